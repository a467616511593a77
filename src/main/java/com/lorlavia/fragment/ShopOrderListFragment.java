/*
 * Shows the orders for the user id stored in preferences, in a pull-to-refresh list. onCreateView
 * builds the list and fetches the first page. The list's refresh and load-more callbacks each wait
 * two seconds, change the shared page counter, then fetch again. Every fetch posts a signed
 * request and appends the parsed rows to resultsLists, which the adapter displays. Success, parse
 * failure and network failure all end in onLoad, which stops the list's indicators.
 */
package com.lorlavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Order list that loads ten rows per page and appends each page to one shared list; page 1 (or the
 * first page to arrive) creates the adapter and later pages refresh it.
 */
public class ShopOrderListFragment extends Fragment implements XListView.IXListViewListener {
	
	View view;
	private Context mContext;
	
	private XListView listView;
	private MyOrderAdapter adapter;
	private Handler mHandler;
	
	/**
	 * One-based page number sent as the page parameter; load-more raises it before fetching and
	 * failures step it back, never below 1.
	 */
	private int page = 1;
	/**
	 * The adapter is given this same list object, so appending here and then calling
	 * notifyDataSetChanged is how new rows reach the screen.
	 */
	private List<ResultsList> resultsLists = new LinkedList<ResultsList>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_orderlist, null);
		initView();
		
		getData();
		
		return view;
	}
	
	private void initView() {
		mContext = getActivity();
		listView=(XListView) view.findViewById(com.easemob.redpacketui.R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// Created on the thread running onCreateView, the main thread, so the delayed runnables
		// below run there and may touch the list view.
		mHandler = new Handler();
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessId", Constant.accessId);
		map.put("rows", "10");
		map.put("orderType", "0");
		map.put("page", page+"");
		map.put("stateId", "1,2,3,4");
		map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
		AsyncHttpClient client = new AsyncHttpClient();
		// signed request: query parameters followed by their MD5 signature
		String url = Constant.Myorder+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5(Constant.accessKey, map);
		client.post(url,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				System.out.println("我的订单"+new String(responseBody));
				
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// The body must have the shape {data: {rows: [...]}}; a missing key throws
					// JSONException and goes to the catch, which rolls the page back.
					JSONObject jData = new JSONObject(jsonObject.getString("data"));
					JSONArray jArray = new JSONArray(jData.getString("rows"));
					
					for (int i = 0; i < jArray.length(); i++) {
						resultsLists.add(json2Bean(jArray.getJSONObject(i).toString(), ResultsList.class));
					}
					
					// Later pages reuse the adapter; a later page creates it when page 1 failed.
					if (page == 1 || adapter == null) {
						adapter = new MyOrderAdapter((Activity) mContext, resultsLists);
						listView.setAdapter(adapter);
					}else {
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
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Reset before getData so the request asks for page 1 and its success path
				// rebuilds the adapter.
				page = 1;
				// Cleared and notified so old rows disappear while the new first page is loading.
				resultsLists.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getData();
				// Runs right after the request is sent, so the refresh indicator stops before the
				// response arrives.
				onLoad();
				
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Raised before the request; a successful response keeps the new value, and either
				// failure path takes it back.
				page ++;
				getData();
			}
		}, 2000);
	}
	
	/**
	 * Called on every outcome of a fetch so that neither the refresh nor the load-more indicator
	 * is left running.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}
	
	/**
	 * Builds a new Gson on each call and maps one row object onto the bean's fields by name.
	 */
	public static  <T> T json2Bean(String jsonStr, Class<T> cl) {
		Gson gson = new Gson();
		return gson.fromJson(jsonStr, cl);
	}
	
	
	
}
