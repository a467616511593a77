/*
 * Lets the user edit one saved shipping address and post the changes to the server. initView fills
 * the form from the map passed in the intent extras under "list". Tapping the region text opens
 * CitySelect1Activity, and onActivityResult writes the chosen region back into that text. Tapping
 * save checks that no field is empty, then posts the fields with an MD5 sign. A reply whose state
 * is "0" closes the screen.
 */
package com.lorlavia.shop.adress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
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
 * 修改地址
 * */
public class UpdateAdressActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set in initView and used as the context for validation toasts.
	 */
	Context mContext;
	TextView tv_city1;

	private EditText edTextName, edTextPhone, edTextDetail;

	private CircularProgress progress;
	private Button btn_save;
	/**
	 * The current region choice; it starts empty and is sent to the selector so it can show the
	 * previous choice.
	 */
	City city;
	private ArrayList<City> toCitys;

	/**
	 * The address being edited; initView reads its "name", "phone", "adress" and "addressId"
	 * entries.
	 */
	HashMap<String, Object> hashMap ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateadress);
		initView();
	}

	private void initView()
	{
		mContext = this;
		hashMap  = (HashMap<String, Object>) this.getIntent().getExtras()
				.getSerializable("list");
		edTextName = (EditText) getView(R.id.et_shouhuoren);
		edTextPhone = (EditText) getView(R.id.et_Mobile);
		edTextDetail = (EditText) getView(R.id.et_xiangxidizhi);
		btn_save = (Button) getView(R.id.btn_save);
		progress = (CircularProgress) getView(R.id.Progress);
		setTitle("编辑地址");
		tv_city1 = (TextView) findViewById(R.id.tv_city1);
		
		edTextName.setText(hashMap.get("name")+"");
		edTextPhone.setText(hashMap.get("phone")+"");
		String adress = hashMap.get("adress")+"";
		System.out.println("地址"+adress);
		// 地址以"￥"分隔为地区和详细地址两部分
		  String[]strings= adress.split("￥");
		
		tv_city1.setText(strings[0]);
		edTextDetail.setText(strings[1]);
		tv_city1.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		city = new City();
		toCitys = new ArrayList<City>();
	}

	@Override
	public void onClick(View v)
	{
		if (v == tv_city1)
		{
			// Request code 1 is the one onActivityResult checks before it applies the returned
			// city.
			Intent in1 = new Intent(UpdateAdressActivity.this,
					CitySelect1Activity.class);
			in1.putExtra("city", city);
			startActivityForResult(in1, 1);
		}

		if (v == btn_save)
		{
			UpdataAdress();
		}
	}

	/**
	 * 修改地址
	 * */
	private void UpdataAdress()

	{

		// Fields are checked in form order, and only the first empty one gets a toast, so nothing
		// is sent until all four are filled.
		if (edTextName.getText().toString().equals(""))
		{
			ToastManager.getInstance(mContext).showToast("收货人不能为空");
		} else if (edTextPhone.getText().toString().equals(""))
		{
			ToastManager.getInstance(mContext).showToast("手机号码不能为空");
		} else if (tv_city1.getText().toString().equals(""))
		{
			ToastManager.getInstance(mContext).showToast("地区不能为空");
		} else if (edTextDetail.getText().toString().equals(""))
		{
			ToastManager.getInstance(mContext).showToast("街道信息不能为空");
		} else
		{
			// The same fields as params except sign; this map is only the input to the signature,
			// so its values must stay equal to those posted.
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "99999");
			map.put("addressId", hashMap.get("addressId")+"");
			map.put("receivingUserName", edTextName.getText().toString());
			map.put("phone", edTextPhone.getText().toString());
			map.put("receivingAddress", tv_city1.getText().toString() + "￥"
					+ edTextDetail.getText().toString());
			map.put("isDefault", "0");
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.upDataAdress;
			RequestParams params = new RequestParams();
			params.put("accessId", "99999");
			params.put("addressId", hashMap.get("addressId")+"");
			params.put("receivingUserName", edTextName.getText().toString());
			params.put("phone", edTextPhone.getText().toString());
			params.put("receivingAddress", tv_city1.getText()
					.toString() + "￥" + edTextDetail.getText().toString());
			params.put("isDefault", "0");
			// The sign is the MD5 helper applied to a fixed string and the map above; "sign" is
			// left out of the map.
			params.put("sign", ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map));
			System.out.println("地址"+tv_city1.getText().toString()+
					edTextDetail.getText().toString());
			client.post(url, params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onStart()
				{
					progress.setVisibility(View.VISIBLE);
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody)
				{
					progress.setVisibility(View.GONE);
					System.out.println("新增地址" + new String(responseBody));
					try
					{
						JSONObject rootJSONObject = new JSONObject(new String(
								responseBody));
						// A state of "0" means success; any other state shows the server's "msg",
						// and a reply that is not valid JSON shows the generic failure toast.
						if (rootJSONObject.getString("state").equals("0"))
						{
							showToast("修改地址成功");
							finish();

						} else
						{
							showToast(rootJSONObject.getString("msg"));
						}

					} catch (JSONException e)
					{
						e.printStackTrace();
						showToast("新增地址失败");

					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error)
				{
					System.out.println("新增失败");
					showToast("新增地址失败");
					progress.setVisibility(View.GONE);

				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 8 is handled; any other result leaves the form unchanged.
		switch (resultCode)
		{
		case 8:
			if (requestCode == 1)
			{
				city = data.getParcelableExtra("city");

				// The parts are joined with no separator, so "A", "B" and "C" become "ABC", and
				// that whole string is the region part of the saved address.
				tv_city1.setText(city.getProvince() + city.getCity()
						+ city.getDistrict());
			}

			else if (requestCode == 2)
			{
				toCitys = data.getParcelableArrayListExtra("toCitys");
				StringBuffer ab = new StringBuffer();
				for (int i = 0; i < toCitys.size(); i++)
				{
					if (i == toCitys.size() - 1)
					{
						ab.append(toCitys.get(i).getCity());
					} else
					{
						ab.append(toCitys.get(i).getCity() + "， ");
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
