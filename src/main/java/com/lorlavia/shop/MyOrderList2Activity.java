/*
 * Shows the signed-in user's orders in a pull-to-refresh list, fetched ten at a time from the
 * order service. getData builds a parameter map, signs it with the access key and posts it. It
 * then turns each entry of data.rows into a ResultsList through json2Bean and appends it to
 * resultsLists, which the adapter reads directly. onRefresh and onLoadMore wait two seconds on
 * mHandler, reset or advance page, then call getData. onLoad closes the list's refresh and
 * load-more headers.
 */
package com.lorlavia.shop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.MyOrderAdapter;
import com.lorlavia.shop.javabeen.ResultsList;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.google.gson.Gson;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderList2Activity extends BaseActivity implements
		XListView.IXListViewListener {
	private Handler mHandler;
	private Context mContext;
	private XListView listView;
	/**
	 * One-based page number sent with each request. onLoadMore raises it, onRefresh resets it, and
	 * a failed later page lowers it again.
	 */
	private int page = 1;
	private MyOrderAdapter adapter;
	/**
	 * Every page is appended to this one list, and the adapter is built over it, so clearing it
	 * empties what is shown.
	 */
	private List<ResultsList> resultsLists = new LinkedList<ResultsList>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_orderlist);
		initView();
		getData();
	}

	/**
	 * 控件绑定
	 */
	private void initView() {
		mContext = this;
		setTitle("我的订单");
		listView = (XListView) findViewById(com.easemob.redpacketui.R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		mHandler = new Handler();
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessId", Constant.accessId);
		map.put("rows", "10");
		// "1" (service orders) when opened after booking a service (from "serve"), otherwise "0" (shop orders).
		map.put("orderType", "serve".equals(getIntent().getStringExtra("from")) ? "1" : "0");
		// The page goes out as text; after two load-mores it is "3".
		map.put("page", page + "");
		map.put("stateId", "1,2,3,4");
		map.put("regUserId",
				SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
		AsyncHttpClient client = new AsyncHttpClient();
		// The query string from ZDevMD5Utils.PJ(map) is followed by a sign computed from accessKey
		// over the same map, so any parameter put into the map after this line is neither sent nor
		// signed.
		String url = Constant.Myorder + "&" + ZDevMD5Utils.PJ(map) + "&sign="
				+ ZDevMD5Utils.getMd5(Constant.accessKey, map);
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("我的订单" + new String(responseBody));
				try {
					JSONObject jb = new JSONObject(new String(responseBody));
					// The data field is read as a string and parsed again. A missing "data" or
					// "rows" throws JSONException, which the catch below turns into a toast.
					JSONObject data = new JSONObject(jb.getString("data"));
					JSONArray rowsJsonArray = new JSONArray(data
							.getString("rows"));

					for (int i = 0; i < rowsJsonArray.length(); i++) {
						// 转成 ResultsList 并添加到集合
						resultsLists.add(json2Bean(rowsJsonArray
								.getJSONObject(i).toString(), ResultsList.class));

					}// end of for

					// Page one builds a new adapter over the shared list; later pages only notify
					// the existing adapter, or build it when the page-one load failed.
					if (page == 1 || adapter == null) {
						adapter = new MyOrderAdapter((Activity) mContext,
								resultsLists);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					onLoad();
				} catch (JSONException e) {
					e.printStackTrace();
					if (page > 1) { page--; }
					onLoad();
					ToastManager.getInstance(mContext).showToast("加载失败");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastManager.getInstance(mContext).showToast("加载失败");
				// The page is taken back so the next load-more asks for it again.
				if (page > 1) { page--; }
				onLoad();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Both pull gestures wait 2000 ms before acting.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				// The old rows are dropped before page one is requested. The onLoad call right
				// after getData closes the refresh header before the response arrives.
				resultsLists.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is raised before the request, and the failure paths lower it again.
				page = page + 1;
				getData();
			}
		}, 2000);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}

	// 将json字符串转换成java对象
	public static <T> T json2Bean(String jsonStr, Class<T> objClass) {
		// A new Gson instance on each call maps JSON fields onto the class's fields by name.
		Gson gson = new Gson();
		return gson.fromJson(jsonStr, objClass);
	}
}
