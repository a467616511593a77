/*
 * Loads the expert categories with one signed POST request and shows them in a grid, where tapping
 * a cell opens ExpertListActivity for that category. onCreate runs initView before initType, so
 * mContext and gridView exist when the request starts and when its callback fills typeList and
 * binds the adapter. Each typeList row holds name, expertClassId and, when the reply has one, an
 * img URL prefixed with Constant.adTop.
 */
package com.lorlavia.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.adapter.ExpertTypeAdaptet;
import com.lorlavia.utils.GridViewForScrollView;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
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
 * 专家分类
 * 
 */
public class AllTypeActivity extends BaseActivity {
	GridViewForScrollView gridView;
	private ExpertTypeAdaptet typeAdapter;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all);
		initView();
		initType();
	}

	private void initView() {
		mContext = this;
		gridView = (GridViewForScrollView) getView(R.id.grideView);
		setTitle("全部");
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Grid positions index typeList directly, and name and expertClassId are passed as
				// strings.
				Intent intent=new Intent(mContext,ExpertListActivity.class);
				intent.putExtra("expertClass", ""+typeList.get(arg2).get("name"));
				intent.putExtra("expertClassId", ""+typeList.get(arg2).get("expertClassId"));
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取专家分类
	 */
	private void initType() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessId", "99999");
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.ExpertType + "&" + ZDevMD5Utils.PJ(params) + "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_SALT", params);
			// The timeout is 50000 ms. Timeouts and HTTP errors reach onFailure, which only shows
			// the failure toast.
			client.setTimeout(50000);
			client.post(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					System.out.println("专家分累啊");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("专家类型" + new String(responseBody));
					try {
						JSONObject bodyJO = new JSONObject(new String(
								responseBody));
						// There is no state check here. If "data" is missing or not an array, the
						// JSONException leaves the grid empty and shows the failure toast.
						JSONArray jsonArray = new JSONArray(
								bodyJO.getString("data"));
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", jsonArray.getJSONObject(i)
									.getString("expertClassName"));
							map.put("expertClassId", jsonArray.getJSONObject(i).getString(
									"expertClassId"));
							// imgUrl is optional: without it the row has no img entry but is still
							// listed.
							try {
								map.put("img", Constant.adTop
										+ jsonArray.getJSONObject(i)
												.getString("imgUrl"));
							} catch (Exception e) {
							}
							typeList.add(map);
						}
						System.out.println("开始显示数据");
						// Both branches give typeList to the adapter and set it on the grid; the
						// first reply also creates the adapter.
						if (typeAdapter == null) {
							System.out.println("适配器为空");
							typeAdapter = new ExpertTypeAdaptet(mContext);
							typeAdapter.setList(typeList);
							gridView.setAdapter(typeAdapter);
						} else {
							System.out.println("适配器fei空");
							typeAdapter.setList(typeList);
							gridView.setAdapter(typeAdapter);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ToastManager.getInstance(mContext).showToast("加载失败");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastManager.getInstance(mContext).showToast("加载失败");
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}

	/**
	 * Category rows filled by initType's callback and read by the grid's click listener.
	 */
	private List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();

}
