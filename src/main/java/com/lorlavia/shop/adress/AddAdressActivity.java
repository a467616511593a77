/*
 * Lets the user enter a consignee name, phone, region and street, then posts them as a new
 * delivery address. Tapping the region text opens CitySelect1Activity with the current City, and
 * onActivityResult writes the chosen province, city and district back into that text. Saving first
 * checks the fields in a fixed order and stops at the first empty or short one with a toast. When
 * all pass, it sends a signed form post; a reply whose state is "0" closes the screen, and any
 * other state shows the server's msg.
 */
package com.lorlavia.shop.adress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址界面
 */

public class AddAdressActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Context for toasts and preference reads; set to this activity in initView.
	 */
	Context mContext;
	private EditText edTextName, edTextPhone, edTextDetail;
	private TextView tv_city1;
	private Button btn_save;
	private ToggleButton togglebutton;
	CircularProgress progress;
	/**
	 * Filled only from a result with request code 2; starts empty.
	 */
	private ArrayList<City> toCitys;
	/**
	 * Last region chosen; sent to the picker as its starting value and replaced when the picker
	 * returns with result code 8.
	 */
	private City city;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addadress);
		initView();
	}

	/**
	 * 初始化各个控件和变量
	 */
	private void initView() {
		// Must run before any tap is handled, because the click listeners and the initial City are
		// set up here.
		mContext = this;
		edTextName = (EditText) getView(R.id.et_shouhuoren);
		edTextPhone = (EditText) getView(R.id.et_Mobile);
		edTextDetail = (EditText) getView(R.id.et_xiangxidizhi);
		btn_save = (Button) getView(R.id.btn_save);
		setTitle("新增收货地址");
		progress = (CircularProgress) getView(R.id.Progress);
		togglebutton = (ToggleButton) getView(R.id.togglebutton);
		tv_city1 = (TextView) findViewById(R.id.tv_city1);
		tv_city1.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		city = new City();
		toCitys = new ArrayList<City>();
	}

	@Override
	public void onClick(View view) {
		if (view == tv_city1) {
			Intent in = new Intent(this, CitySelect1Activity.class);
			in.putExtra("city", city);
			// Request code 1 tells onActivityResult to read a single City from the "city" extra.
			startActivityForResult(in, 1);
		}
		if (view == btn_save) {
			addAdress();
		}
	}

	/**
	 * 添加地址
	 */
	private void addAdress() {
		// Checks run in this order and only the first failing one is reported, so one tap shows at
		// most one toast.
		if (edTextName.getText().toString().equals("")) {
			ToastManager.getInstance(mContext).showToast("收货人不能为空");
		} else if (edTextPhone.getText().toString().equals("")) {
			ToastManager.getInstance(mContext).showToast("手机号码不能为空");
		} else if (edTextPhone.getText().toString().length() < 11) {
			ToastManager.getInstance(mContext).showToast("请确认手机号码");
		} else if (tv_city1.getText().toString().equals("")) {
			ToastManager.getInstance(mContext).showToast("地区不能为空");
		} else if (edTextDetail.getText().toString().equals("")) {
			ToastManager.getInstance(mContext).showToast("街道信息不能为空");
		} else {
			// This map holds the same fields as params so that the sign computed from it covers
			// exactly what is posted; a field added to one must be added to the other.
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "99999");
			map.put("receivingUserName", edTextName.getText().toString());
			map.put("phone", edTextPhone.getText().toString());
			// Region and street are joined with ￥ so AdressAdapter can split them apart again,
			// e.g. "广东省广州市天河区" + "￥" + "XX路1号".
			map.put("receivingAddress", tv_city1.getText().toString() + "￥" + edTextDetail.getText().toString());
			map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			// A checked toggle makes this address the default ("1"); unchecked sends "0".
			if (togglebutton.isChecked()) {
				map.put("isDefault", "1");
			} else {
				map.put("isDefault", "0");
			}
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.addAdress;
			RequestParams params = new RequestParams();
			params.put("accessId", "99999");
			params.put("receivingUserName", edTextName.getText().toString());
			params.put("phone", edTextPhone.getText().toString());
			params.put("receivingAddress", tv_city1.getText().toString() + "￥" + edTextDetail.getText().toString());
			params.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			if (togglebutton.isChecked()) {
				params.put("isDefault", "1");
			} else {
				params.put("isDefault", "0");
			}
			// The sign field is derived by ZDevMD5Utils.getMd5 from the key and the map above, not
			// from params.
			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
			System.out.println("地址" + tv_city1.getText().toString() + edTextDetail.getText().toString());
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// The progress indicator is shown when the request starts and hidden again on
					// both success and failure.
					progress.setVisibility(View.VISIBLE);
					super.onStart();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] body) {
					progress.setVisibility(View.GONE);
					System.out.println("新增地址" + new String(body));
					try {
						JSONObject object = new JSONObject(new String(body));
						// State "0" means success. If the body is not valid JSON, the error is
						// only printed, so the progress is hidden but no toast appears and the
						// screen stays open.
						if (object.getString("state").equals("0")) {
							showToast("新增地址成功");
							finish();
						} else {
							showToast(object.getString("msg"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					System.out.println("新增失败");
					progress.setVisibility(View.GONE);
					showToast("新增地址失败");

				}

			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 8 is handled; any other result, such as leaving the picker with back,
		// keeps the current city and text.
		if (resultCode == 8) {
			if (requestCode == 1) {
				city = data.getParcelableExtra("city");
				// The parts are joined with no separator, e.g. "广东省" + "广州市" + "天河区".
				tv_city1.setText(city.getProvince() + city.getCity() + city.getDistrict());

			}
			else if (requestCode == 2) {
				toCitys = data.getParcelableArrayListExtra("toCitys");
				StringBuffer ab = new StringBuffer();
				for (int i = 0; i < toCitys.size(); i++) {
					if (i == toCitys.size() - 1) {
						ab.append(toCitys.get(i).getCity());
					} else {
						ab.append(toCitys.get(i).getCity() + "， ");
					}
				}

			}
		}
	}
}
