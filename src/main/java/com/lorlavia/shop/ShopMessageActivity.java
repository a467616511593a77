/*
 * Shows one product's detail screen. It takes a commodity id from the launching intent, sends a
 * signed request for that product, and fills in the name, prices, HTML details, an image carousel
 * and the follow icon. The response fields are also cached in buyMap. The three buttons read
 * buyMap: one starts an order with a single item, one inserts a row into the local agricultureCar
 * table, and one opens the cart screen. Each onResume sums that table's num column to drive the
 * cart badge.
 */
package com.lorlavia.shop;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.lunbo.Advertisements;
import com.lorlavia.shop.sqlite.DatabaseHelper;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.google.gson.Gson;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class ShopMessageActivity extends BaseActivity {

	// 商品详情网页样式
	public static final String WEB_STYLE = "<style>* {font-size:16px;line-height:20px;} p {color:#333;} a {color:#3E62A6;} img {max-width:330px;} img.alignleft {float:left;max-width:120px;margin:0 10px 5px 0;border:1px solid #ccc;background:#fff;padding:2px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;} a.tag {font-size:15px;text-decoration:none;background-color:#bbd6f3;border-bottom:2px solid #3E6D8E;border-right:2px solid #7F9FB6;color:#284a7b;margin:2px 2px 2px 0;padding:2px 2px;white-space:nowrap;}</style>";

	/**
	 * Launching intent, kept by initView so it can read the commodityId extra.
	 */
	Intent intent;

	TextView className;

	/**
	 * Replaced in initView by the intent extra, so it is null if the launcher passed no
	 * "commodityId".
	 */
	String commodityId = "";

	WebView webView;

	private final String mimeType = "text/html";

	private final String encoding = "utf-8";

	// 商品名称
	TextView shopName;

	// 现价
	TextView nowprice;

	// 商品规格及附加属性
	private LinearLayout goods_attur_ll;

	// 市场价
	TextView marketprice;

	Context mContext;

	private LinearLayout llAdvertiseBoard;

	private LayoutInflater inflater;

	private RelativeLayout buyNow;

	private RelativeLayout buyCar;

	private ImageView imgCare;

	// 购物车商品数量
	private TextView unBuyNum;

	private LinearLayout joinBuyCar;

	private DatabaseHelper buySqlite;

	private SQLiteDatabase db;

	String properyName;

	int properyNum;

	/**
	 * Filled only by the detail response. Its keys "marketprice" and "descrip" are renamed to
	 * "marketPrice" and "details" when copied into orders or cart rows.
	 */
	Map<String, Object> buyMap = new HashMap<String, Object>();

	private HashMap<String, String> goodsAtt = new HashMap<String, String>();

	/**
	 * Holds the server's isAttention string; "0" shows the plain care icon and any other value
	 * shows the red one.
	 */
	String isAttention = "";

	/**
	 * initView must run first because getData and addListen use mContext, commodityId and the
	 * views it assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopmessage);
		initView();
		getData();
		addListen();

	}

	private void addListen() {
		buyNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 直接购买
				List<Map<String, Object>> paylist = new LinkedList<Map<String, Object>>();
				// Builds a single-item order with quantity "1". Concatenating with "" turns every
				// value into a String, but proName keeps the raw object.
				Map<String, Object> payMap = new HashMap<String, Object>();
				payMap.put("imgFull", "" + buyMap.get("imgFull"));
				payMap.put("commodityId", "" + buyMap.get("commodityId"));
				payMap.put("commodityName", "" + buyMap.get("commodityName"));
				payMap.put("marketPrice", "" + buyMap.get("marketprice"));
				payMap.put("price", "" + buyMap.get("price"));
				payMap.put("details", "" + buyMap.get("descrip"));

				payMap.put("classId", "");
				payMap.put("num", "1"); // 商品数量
				payMap.put("proName", buyMap.get("unitName")); // 商品单位.比如几袋，几斤.....
				paylist.add(payMap);

				Intent intent = new Intent(mContext, OrderConfirmActivity.class);
				// LinkedList and HashMap are both Serializable, so the whole list can travel as
				// one extra.
				intent.putExtra("infoList", (Serializable) paylist);
				intent.putExtra("from", "buyCar");
				mContext.startActivity(intent);
			}
		});

		joinBuyCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 购物车
				db = buySqlite.getWritableDatabase();
				// 先判断有没有添加
				Cursor re = db
						.rawQuery(
								"select count(*) as total from agricultureCar where commodityId=?",
								new String[] { "" + buyMap.get("commodityId") });
				re.moveToFirst();
				// count(*) always returns exactly one row, so moveToFirst succeeds even when the
				// table is empty.
				int total = re.getInt(re.getColumnIndex("total"));
				re.close();
				// 判断是否已经买过
				System.out.println(total + "添加总数");
				// An item already in the cart is neither inserted again nor has its num raised;
				// the user only gets a toast.
				if (total > 0) {
					showToast("您已经添加该商品");
					db.close();
				} else {
					// The quantity is fixed as '1' in the SQL itself, and the properyname column
					// receives the unit name.
					String sql = "insert into agricultureCar(imgFull,"
							+ "commodityId,commodityName,marketPrice,price,details,num,properyname)"
							+ "values(?,?,?,?,?,?,'1',?) ";

					db.execSQL(sql, new Object[] {
							String.valueOf(buyMap.get("imgFull")),
							String.valueOf(buyMap.get("commodityId")),
							String.valueOf(buyMap.get("commodityName")),
							String.valueOf(buyMap.get("marketprice")),
							String.valueOf(buyMap.get("price")),
							String.valueOf(buyMap.get("descrip")),
							String.valueOf(buyMap.get("unitName")) });
					db.close();
					showToast("添加购物车成功");
					startActivity(new Intent(mContext,BuyCarMessageActivity.class));
				}

			}
		});

		buyCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 进入购物车
				startActivity(new Intent(mContext, BuyCarMessageActivity.class));
			}
		});
	}

	/**
	 * Builds the request parameters (access id, commodity id, the stored regUserId) and posts them
	 * to the shop-detail URL.
	 */
	private void getData() {

		if (NetworkUtil.isOnline(mContext)) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", Constant.accessId);
			map.put("commodityId", commodityId);

			map.put("regUserId", SharedPreferencesConfig.getStringConfig(
					mContext, "regUserId"));
			AsyncHttpClient client = new AsyncHttpClient();
			// The sign is computed by getMd5 from accessKey over the same map passed to PJ, so the
			// map must not change between the two calls.
			String url = Constant.ShopMessage + '&'
					+ ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5(Constant.accessKey, map);
			System.out.println("帮帮忙地址" + url);

			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// 得到数据
					System.out.println("商品详情" + new String(responseBody));

					try {
						JSONObject object = new JSONObject(new String(
								responseBody));
						// The payload sits under "data" and is parsed again as its own JSONObject.
						JSONObject object2 = new JSONObject(object
								.getString("data"));

						// 广告位
						JSONArray imgArray = new JSONArray(object2
								.getString("imgList"));

						String message = object2.getString("details");

						// Empty details hide the WebView instead of rendering an empty page.
						if (!message.equals("")) {

							String html = "<!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//ENhttp://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd><html xmlns=http://www.w3.org/1999/xhtml><head><meta http-equiv=Content-Type content=text/html; charset=utf-8/>"
									+ WEB_STYLE
									+ "<body>"
									+ message
									+ "</body></html>";

							// WEB_STYLE is injected before the body so the server HTML is rendered
							// with fixed fonts and a maximum image width.
							webView.loadDataWithBaseURL(null, html, mimeType,
									encoding, null); // 数据加载
						} else {
							webView.setVisibility(View.GONE);
						}

						buyMap.put("marketprice",
								object2.getString("marketPrice"));

						// Stores the details as Html.fromHtml output, so the cart and order see
						// text with tags removed rather than raw HTML.
						if (!object2.getString("details").equals("")) {
							buyMap.put(
									"descrip",
									Html.fromHtml(object2.getString("details")));
						}
						buyMap.put("commodityId",
								object2.getString("commodityId"));
						buyMap.put("commodityName",
								object2.getString("commodityName"));
						// Only the first gallery image goes into the cart or order. A good with an
						// empty imgList goes without one.
						try {
							buyMap.put(
									"imgFull",
									Constant.adTop
											+ imgArray.getJSONObject(0).getString(
													"imgUrl"));
						} catch (Exception e) {
						}

						buyMap.put("price", object2.getString("price"));
						buyMap.put("num", "1");

						// unitName is optional. A missing key throws, the exception is swallowed,
						// and buyMap then has no unitName.
						try {
							buyMap.put("unitName",
									object2.getString("unitName"));
						} catch (Exception e) {
						}

						shopName.setText(object2.getString("commodityName"));

						// With price "12" and unitName "斤" the label reads "现价：￥12/斤". An empty or
						// missing unit leaves "现价：￥12".
						try {
							if (!object2.getString("unitName").equals("")) {
								nowprice.setText("现价：￥"
										+ object2.getString("price") + "/"
										+ object2.getString("unitName"));
							} else {
								nowprice.setText("现价：￥"
										+ object2.getString("price"));
							}
						} catch (Exception e) {
							nowprice.setText("现价：￥"
									+ object2.getString("price"));
						}

						marketprice.setText("市场价:￥"
								+ object2.getString("marketPrice"));
						// setFlags replaces the paint's whole flag set with strike-through, rather
						// than adding to the existing flags.
						marketprice.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);

						isAttention = object2.getString("isAttention");

						if (object2.getString("isAttention").equals("0")) {
							imgCare.setImageResource(R.drawable.care);

						} else {
							imgCare.setImageResource(R.drawable.care_red);
						}

						// Turns each imgList entry into a {head_img, adId} object, prefixing each
						// image path with Constant.adTop, for the carousel.
						JSONArray advertiseArray = new JSONArray();
						for (int i = 0; i < imgArray.length(); i++) {
							JSONObject head_img0 = new JSONObject();
							head_img0.put(
									"head_img",
									Constant.adTop
											+ imgArray.getJSONObject(i)
													.getString("imgUrl"));
							head_img0.put("adId",
									imgArray.getJSONObject(i).getString("imgId"));
							advertiseArray.put(head_img0);
						}

						Advertisements mAdvertisements = new Advertisements(
								mContext, true, inflater, 3000);

						// addView appends, so every successful response adds another carousel to
						// the board.
						llAdvertiseBoard
								.addView(mAdvertisements.initView(advertiseArray));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Network or HTTP failure only shows a toast; the screen keeps its empty
					// layout.
					ToastManager.getInstance(mContext).showToast("数据获取失败");
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}

	private void initView() {
		// Set first because the database helper and the later calls all depend on this context.
		mContext = this;
		setTitle("商品详情");
		intent = getIntent();

		buySqlite = new DatabaseHelper(mContext);

		className = (TextView) getView(R.id.className);
		webView = (WebView) getView(R.id.webview);
		shopName = (TextView) getView(R.id.shopName);
		nowprice = (TextView) getView(R.id.nowprice);
		marketprice = (TextView) getView(R.id.marketprice);

		goods_attur_ll = (LinearLayout) getView(R.id.goods_attur_ll);
		// Read after the views are bound but before getData runs, which sends this id to the
		// server.
		commodityId = intent.getStringExtra("commodityId");

		llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
		inflater = LayoutInflater.from(this);

		buyNow = (RelativeLayout) getView(R.id.caerAbout);
		buyCar = (RelativeLayout) getView(R.id.buyCar);
		joinBuyCar = (LinearLayout) getView(R.id.joinBuyCar);
		imgCare = (ImageView) getView(R.id.imgCare);
		unBuyNum = (TextView) getView(R.id.unBuyNum);

	}

	/**
	 * json转成数据类
	 *
	 * @param json json字符串
	 * @param clazz 数据类
	 * @param <T> 数据类型
	 * @return 类对象
	 */
	public static <T> T json2Bean(String json, Class<T> clazz) {
		// A new Gson instance is created per call; a malformed json string makes fromJson throw
		// rather than return null.
		Gson gson = new Gson();
		return gson.fromJson(json, clazz);
	}


	/**
	 * Runs after onCreate and again whenever the screen returns, such as after visiting the cart,
	 * so the badge tracks the current table.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 统计购物车商品数量
		int num = 0;
		db = buySqlite.getWritableDatabase();
		// Every row counts unless its _id is not positive. Rows with num 1 and 2 give a badge of
		// "3".
		Cursor res = db.rawQuery("select * from agricultureCar where _id>? ",
				new String[] { "0" });
		while (res.moveToNext()) {
			num += res.getInt(res.getColumnIndex("num"));
		}
		res.close();

		System.out.println("购物车num" + num);

		if (num > 0) {
			unBuyNum.setText(num + "");
			unBuyNum.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's layout space, so the surrounding views
			// do not shift.
			unBuyNum.setVisibility(View.INVISIBLE);
		}

	}
}
