/*
 * Shows a paged list of one product type, taken from the intent extras name and productTypeId.
 * getData posts a signed request for the current page of five rows. It turns each returned row
 * into a map appended to mList, then creates or refreshes the adapter. Pull-to-refresh resets to
 * page 1 and clears the list, and load-more moves to the next page; both run 2 seconds later
 * through mHandler. After a failed request, unreadable JSON or no network, page steps back by one,
 * but never below 1. Tapping a row opens ShopMessageActivity with that product's commodityId.
 */
package com.lorlavia.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.adapter.HotShopAdapter;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	HotShopAdapter adapter;
	Context mContext;
	XListView xListView;
	CircularProgress progress;
	Handler mHandler;
	/**
	 * 1-based number of the most recently requested page.
	 */
	int page = 1;
	/**
	 * Holds the rows of every loaded page in order; the adapter is handed this same list.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoplist);
		initView();

		getData();
	}

	private void initView() {
		mContext = ShopListActivity.this;
		setTitle(getIntent().getStringExtra("name"));
		xListView = (XListView) getView(R.id.xlist);
		progress = (CircularProgress) getView(R.id.CircularProgress);
		/*** 上拉下拉 */
		// 是否用上拉
		xListView.setPullLoadEnable(true);
		// 设置自身监听
		xListView.setXListViewListener(ShopListActivity.this);
		mHandler = new Handler();
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the list header takes position 0
				Intent intent = new Intent(mContext,ShopMessageActivity.class);
				intent.putExtra("commodityId",""+mList.get(arg2-1).get("commodityId"));
				startActivity(intent);
				
			}
		});
		
	}

	private void getData() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<>();
			// The url is built from this map twice, once as the query string and once as input to
			// the sign value. Every parameter must be put in before the url is built.
			map.put("accessId", "99999");
			map.put("page", page + "");
			map.put("rows", "5");
			map.put("productTypeId", getIntent().getStringExtra("productTypeId"));
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.ShopList + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			// Timeout in milliseconds for the request.
			client.setTimeout(5000);
			System.out.println("商品列表地址" + url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					progress.setVisibility(View.GONE);
					System.out.println("商品列表" + new String(responseBody));
					JSONObject jsonObject = null;
					JSONObject jsonObject2 = null;
					JSONArray jsonArray2;
					try {
						jsonObject = new JSONObject(new String(responseBody));
						// The data field and its rows field are read as JSON text and parsed
						// again. The expected shape is an object whose data holds rows, an array
						// of products.
						jsonObject2 = new JSONObject(
								jsonObject.getString("data"));
						jsonArray2 = new JSONArray(jsonObject2
								.getString("rows"));
						for (int i = 0; i < jsonArray2.length(); i++) {
							Map<String, Object> map = new HashMap<>();
							map.put("introtuce", jsonArray2.getJSONObject(i)
									.getString("commodityName"));
							map.put("price", jsonArray2.getJSONObject(i)
									.getString("price"));
							// For example, a score of 4.5 gives 评分为4.5分.
							map.put("comment", "评分为"
									+ jsonArray2.getJSONObject(i).getString(
											"score") + "分");
							map.put("commodityId", jsonArray2.getJSONObject(i)
									.getString("commodityId"));
							map.put("productTypeId", jsonArray2.getJSONObject(i)
									.getString("productTypeId"));

							JSONArray imgJsonArray = new JSONArray(
									jsonArray2.getJSONObject(i).getString(
											"imgList"));
							// A product with an empty or unreadable imgList gets no img key, and
							// this inner catch still keeps the row.
							try {
								map.put("img", Constant.adTop
										+ imgJsonArray.getJSONObject(0)
												.getString("imgUrl"));
							} catch (Exception e) {
							}

							mList.add(map);
						}
						// The first page, or a later page when no first page arrived, creates and
						// attaches the adapter. Later pages reuse it and end the load-more state.
						if (page == 1 || adapter == null) {

							adapter = new HotShopAdapter(mContext);
							adapter.setList(mList);
							xListView.setAdapter(adapter);
							onLoad();
						} else {
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
							onLoad();
						}

					} catch (JSONException e) {
						// Rows added before the parse error stay in mList, so the adapter is told
						// to show them.
						e.printStackTrace();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// Stepping back lets the next load-more request the same page again; page
						// 1 is never lowered.
						if (page > 1) {
							page--;
						}
						onLoad();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					ToastManager.getInstance(mContext).showToast("加载失败");
					progress.setVisibility(View.GONE);
					if (page > 1) {
						page--;
					}
					onLoad();
					

				}
			});
		}
		else
		{
			ToastManager.getInstance(mContext).showToast("无网络连接");	
			if (page > 1) {
				page--;
			}
			onLoad();
		}
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resetting page before getData makes the request fetch page 1 and the success
				// path build a new adapter.
				page = 1;
				mList.clear();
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
				// Advances before the request, so getData asks for the following page of five;
				// getData takes it back if that page fails.
				page++;
				getData();

			}
		}, 2000);
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// The current time is passed in whole seconds as a string.
		xListView.setRefreshTime(TimetoData(new Date().getTime() / 1000 + ""));

	}

}
