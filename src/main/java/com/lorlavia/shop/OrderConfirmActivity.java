/*
 * Confirms a purchase by showing the delivery address, the items passed in "infoList" and their
 * total, then submitting an order. InitView fills the address from saved preferences, and doCount
 * sums price times num. The buy button builds an OderSubmitVO from the address fields, the remark
 * and the items, turns it into JSON with Gson and hands it to doOrder. doOrder posts the signed
 * JSON, and on state "0" it removes the ordered items from the local agricultureCar table and
 * opens MyOrderList2Activity. The address can be replaced through AdressManageActivity, and
 * onActivityResult reads the returned choice.
 */
package com.lorlavia.shop;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.shop.adress.AdressManageActivity;
import com.lorlavia.shop.javabeen.OderSubmitVO;
import com.lorlavia.shop.javabeen.OrderCommodityVO;
import com.lorlavia.shop.sqlite.DatabaseHelper;
import com.lorlavia.utils.ZDevMD5Utils;
import com.google.gson.Gson;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品购买
 * 
 */
public class OrderConfirmActivity extends BaseActivity {
	private LinearLayout adressShow;
	private LinearLayout adressChoose;
	private Button ok_buy_btn, offline_buy_btn;
	private ListView shop_list;
	/**
	 * Each map is read by the keys commodityId, num, proName and price. Every value is turned into
	 * a string before it is parsed or sent.
	 */
	List<Map<String, Object>> mList = new LinkedList<Map<String, Object>>();
	Intent intent;
	double payMoney = 0;
	OrderConfirmAdapter adapter;
	Context mContext;
	private TextView user_name, user_phone, user_address, price_tv;
	private EditText remark_edit;
	CircularProgress progress;
	HashMap<String, Object> hashMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderfirm);
		InitView();
	}

	private void InitView() {
		mContext = this;
		setTitle("确认订单");
		intent = getIntent();
		user_name = (TextView) getView(R.id.user_name);
		user_phone = (TextView) getView(R.id.user_phone);
		user_address = (TextView) getView(R.id.user_address);
		ok_buy_btn = (Button) getView(R.id.ok_buy_btn);
		shop_list = (ListView) getView(R.id.shop_list);
		remark_edit = (EditText) getView(R.id.remark_edit);
		price_tv = (TextView) getView(R.id.price_tv);
		offline_buy_btn = (Button) getView(R.id.offline_buy_btn);
		adressChoose = (LinearLayout) getView(R.id.lineAdress);
		adressShow = (LinearLayout) getView(R.id.lineadress);
		progress = (CircularProgress) getView(R.id.Progress);
		// The address panel is shown only when all three saved values are non-empty. Otherwise it
		// is hidden and the text views keep their layout text.
		if (SharedPreferencesConfig.getStringConfig(mContext, "userAdressName")
				.equals("")
				|| SharedPreferencesConfig.getStringConfig(mContext,
						"userAdressPhone").equals("")
				|| SharedPreferencesConfig.getStringConfig(mContext,
						"userAdress").equals("")) {
			adressShow.setVisibility(View.GONE);
		} else {
			adressShow.setVisibility(View.VISIBLE);
			user_name.setText(SharedPreferencesConfig.getStringConfig(mContext,
					"userAdressName"));
			user_phone.setText(SharedPreferencesConfig.getStringConfig(
					mContext, "userAdressPhone"));
			user_address.setText(SharedPreferencesConfig.getStringConfig(
					mContext, "userAdress"));
		}
		// Without an item list there is nothing to confirm, so the activity closes and returns
		// before doCount or the adapter can touch a null list.
		mList = (List<Map<String, Object>>) intent
				.getSerializableExtra("infoList");
		if (mList == null) {
			finish();
			return;
		}
		doCount();

		adapter = new OrderConfirmAdapter(mList, this);
		shop_list.setAdapter(adapter);

		ok_buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("开始下单");
				// The check reads the text views, not the preferences, so an address chosen in
				// onActivityResult also passes it.
				if (user_name.getText().toString().equals("")
						|| user_phone.getText().toString().equals("")
						|| user_address.getText().toString().equals("")) {
					ok_buy_btn.setClickable(true);
					showToast("地址信息不完整");
					return;
				}

				OderSubmitVO order = new OderSubmitVO();
				order.phone = user_phone.getText().toString();
				// 0：电商，1：服务
				if (getIntent().getStringExtra("from").equals("buyCar")) {
					// "buyCar" marks a shop order; any other value marks a service order.
					order.orderType = 0;
				} else {
					order.orderType = 1;

				}
				order.receivingAddress = user_address.getText().toString();
				order.receivingUserName = user_name.getText().toString();
				order.regUserId = SharedPreferencesConfig.getStringConfig(
						mContext, "regUserId");

				String remarkf = remark_edit.getText().toString();
				// The remark is set only when the user typed something.
				if (!remarkf.equals("")) {
					order.remark = remarkf;
				}

				order.orderCommodityList = new ArrayList<OrderCommodityVO>();
				for (int i = 0; i < mList.size(); i++) {
					OrderCommodityVO o = new OrderCommodityVO();
					o.commodityId = "" + mList.get(i).get("commodityId");
					// The count is parsed from its string form, so a non-numeric num throws
					// NumberFormatException inside the click handler.
					o.num = Integer.parseInt("" + mList.get(i).get("num"));
					// The product name stored under proName is sent as the SKU name.
					o.skuName = "" + mList.get(i).get("proName");
					order.orderCommodityList.add(o);
				}

				String orderJson = bean2Json(order);

				System.out.println("下单的Json=" + orderJson);

				doOrder(orderJson);

			}
		});

		// 设置地址
		adressChoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(OrderConfirmActivity.this,
						AdressManageActivity.class);
				in.putExtra("comeFrom", "order");
				startActivityForResult(in, 1);
			}
		});

	}

	private void doOrder(String orderJson) {
		AsyncHttpClient client = new AsyncHttpClient();
		// This map holds exactly the two values posted below, so the sign covers accessId and
		// orderJson.
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessId", Constant.accessId);
		map.put("orderJson", orderJson);

		String url = Constant.creatOrder;
		RequestParams params = new RequestParams();
		params.put("accessId", Constant.accessId);
		params.put("orderJson", orderJson);
		// Here the sign travels in the POST body with the other two parameters, not in the URL.
		params.put("sign", ZDevMD5Utils.getMd5(Constant.accessKey, map));
		System.out.println("sign="
				+ ZDevMD5Utils.getMd5(Constant.accessKey, map));
		System.out.println("完整地址" + Constant.creatOrder + "&"
				+ ZDevMD5Utils.PJ(map) + "&sign="
				+ ZDevMD5Utils.getMd5("ACCESS_KEY_PLACEHOLDER", map));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				progress.setVisibility(View.VISIBLE);
				// The button stays disabled while the request runs. It is enabled again only on a
				// non-zero state, an unreadable reply or a failure, so a successful order cannot be
				// submitted twice from this screen.
				ok_buy_btn.setClickable(false);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				progress.setVisibility(View.GONE);
				System.out.println("下单结果" + new String(responseBody));
				try {

					JSONObject jb = new JSONObject(new String(responseBody));
					// Only state "0" counts as success; any other state shows the server's msg and
					// enables the button again.
					if (jb.getString("state").equals("0")) {
						showToast("下单成功");
						DatabaseHelper buySqlite = new DatabaseHelper(mContext);
						SQLiteDatabase db = buySqlite.getWritableDatabase();
						// Each ordered commodity is deleted from the local cart table by its
						// commodityId, passed as a bound argument.
						for (int i = 0; i < mList.size(); i++) {
							db.execSQL("delete from agricultureCar where commodityId=?",
									new Object[] { "" + mList.get(i).get("commodityId") });
						}
						db.close();
						Intent intent = new Intent(mContext,
								MyOrderList2Activity.class);
						// The "from" value is passed on so the order list asks for the matching
						// order type. "buyCar" is forwarded as it is, and anything else becomes
						// "serve", which that screen sends as type "1".
						if (getIntent().getStringExtra("from").equals("buyCar")) {
							intent.putExtra("from", "buyCar");
						}else{
							intent.putExtra("from", "serve");
						}
						startActivity(intent);

					} else {
						ok_buy_btn.setClickable(true);
						showToast(jb.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast("下单失败");
					ok_buy_btn.setClickable(true);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progress.setVisibility(View.GONE);
				showToast("下单失败");
				ok_buy_btn.setClickable(true);

			}
		});
	}

	public void doCount() {
		// The total is reset first so repeated calls do not add up. For example, price "12.5" with
		// num "2" plus price "3" with num "1" gives 28.0, shown as "合计:28.0".
		payMoney = 0;
		for (int i = 0; i < mList.size(); i++) {
			payMoney = payMoney
					+ Double.valueOf("" + mList.get(i).get("price"))
					* Integer.parseInt("" + mList.get(i).get("num"));
		}
		price_tv.setText("合计:" + payMoney);
	}

	// 将java对象转换成json字符串
	public static <T> String bean2Json(T obj) {
		// A null object gives null instead of the JSON text "null".
		if (obj == null) {
			return null;
		} else {
			Gson gson = new Gson();
			return gson.toJson(obj);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the address chooser started above, and only result code 8 carries a
		// chosen address.
		if (resultCode == 8 && requestCode == 1) {
			System.out.println("返回为1");
			hashMap = (HashMap<String, Object>) data.getExtras()
					.getSerializable("list");

			if (hashMap != null) {
				adressShow.setVisibility(View.VISIBLE);
				user_name.setText("" + hashMap.get("name"));
				user_phone.setText("" + hashMap.get("phone"));
				// The stored address is split at the full-width yen sign, and its first two parts
				// are joined without a separator, so "A￥B" is shown as "AB".
				String[] address = ("" + hashMap.get("adress")).split("\uffe5");
				user_address.setText(address[0] + address[1]);
			}
		}
	}
}
