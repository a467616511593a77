/*
 * Lists the user's delivery addresses and fetches them from the server again on every onResume.
 * The list field is shared with the adapter, so getData refills it in place and then notifies the
 * adapter. When the screen is started with comeFrom set to "order", tapping a row returns that
 * row's map to the caller under "list" with result code 8 and closes the screen.
 */
package com.lorlavia.shop.adress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.utils.ZDevMD5Utils;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址管理；从确认订单进来时点一行就把这个地址带回去
 */
public class AdressManageActivity extends BaseActivity {
	Context mContext;
	private ListView listView;
	private AdressAdapter adapter;
	/**
	 * Handed to the adapter once in onCreate; it must be cleared and refilled in place, never
	 * replaced, or the adapter keeps showing the old list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adressmanage);
		mContext = this;
		setTitle("收货地址");
		listView = (ListView) getView(R.id.list);
		adapter = new AdressAdapter(mContext);
		adapter.setList(list);
		listView.setAdapter(adapter);
		getView(R.id.addNewAdress).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, AddAdressActivity.class));
			}
		});
		if ("order".equals(getIntent().getStringExtra("comeFrom"))) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent data = new Intent();
					// Each row is a HashMap built in getData, so the cast holds, and the map goes
					// into the Intent as a Serializable.
					data.putExtra("list", (HashMap<String, Object>) list.get(position));
					setResult(8, data);
					finish();
				}
			});
		}
	}

	// 新增和编辑页保存后直接 finish，回到这里时重新取一次
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessId", "99999");
		map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
		AsyncHttpClient client = new AsyncHttpClient();
		// The query string and the sign value are both built from map, so any new parameter must
		// be put into map before this line.
		String url = Constant.getAdress + '&' + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] body) {
				try {
					JSONObject object = new JSONObject(new String(body));
					JSONArray array = new JSONArray(object.getString("data"));
					// Cleared only after the body and its data array have parsed, so a malformed
					// response or a failed request leaves the previous rows on screen.
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", array.getJSONObject(i).getString("receivingUserName"));
						map.put("adress", array.getJSONObject(i).getString("receivingAddress"));
						map.put("phone", array.getJSONObject(i).getString("phone"));
						map.put("addressId", array.getJSONObject(i).getString("addressId"));
						map.put("isDefault", array.getJSONObject(i).getString("isDefault"));
						list.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("加载失败");
			}
		});
	}
}
