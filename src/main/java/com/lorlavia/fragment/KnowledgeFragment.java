/*
 * Shows a paged list of knowledge items under a header that holds a search entry and an ad board,
 * both filled from signed POST requests. onCreateView inflates the layout and initView wires the
 * views and listeners. GetLunbo then fills the ad board and getData fetches page 1. XListView
 * calls onRefresh and onLoadMore, which after a 2 s delay reset or advance page and call getData
 * again. page and mList are shared by all these paths: getData appends each response's rows to
 * mList and takes page back when a later page fails.
 */
package com.lorlavia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.KnowledgeAdapter;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.index.KnowlwdageSerach;
import com.lorlavia.lunbo.Advertisements;
import com.lorlavia.lunbo.RequestManager;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.baidu.location.LocationClient;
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

public class KnowledgeFragment extends Fragment implements XListView.IXListViewListener {
	Context mContext;
	Handler mHandler;
	XListView listView;
	private LinearLayout llAdvertiseBoard;
	View headView;
	private LayoutInflater inflaters;
	private TextView textSerach;
	private KnowledgeAdapter adapter;
	/**
	 * Page number sent to the server. It is 1 after initView or a refresh, raised by onLoadMore,
	 * and lowered when a later page fails or the device is offline. The lowering only happens
	 * above 1, so it never drops below 1.
	 */
	int page = 1;
	/**
	 * Rows in arrival order. Each page's rows are appended here, and the whole list is passed to
	 * the adapter after every successful page.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	View view;
	CircularProgress circularProgress;
	LocationClient mLocClient;
	TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView looks up views in this layout, so it must run after this line. GetLunbo and
		// getData use the views that initView finds, so they come after it.
		view = inflater.inflate(R.layout.knowledge, null);
		
		initView();
		GetLunbo();
		getData();
		return view;
	}

	/**
	 * 获取知识列表
	 */
	private void getData() {
		// Offline, no request goes out: the spinner is hidden and a load-more's page step is
		// undone, so the next load-more asks for the same page.
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "99999");
			map.put("page", page + "");
			map.put("rows", "10");
			map.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"regUserId"));
			AsyncHttpClient client = new AsyncHttpClient();
			// getMd5 signs the same map that PJ receives, so a parameter added to map takes part
			// in both the query and the sign.
			String url = Constant.knowLedgeList
					+ "&"
					+ ZDevMD5Utils.PJ(map)
					+ "&sign="
					+ ZDevMD5Utils.getMd5(
							"SIGN_KEY_PLACEHOLDER", map);
			// A request that runs past 5000 ms ends in onFailure.
			client.setTimeout(5000);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					circularProgress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("知识列表" + new String(responseBody));
					try {
						circularProgress.setVisibility(View.GONE);
						JSONObject json = new JSONObject(new String(
								responseBody));
						// data and rows are read as strings and parsed again, so they must hold
						// the text of an object and an array. A missing key throws JSONException,
						// which the catch below handles.
						JSONObject obj = new JSONObject(json.getString("data"));
						JSONArray array = new JSONArray(obj.getString("rows"));
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("careNum", array.getJSONObject(i)
									.getString("thingNum"));
							map.put("commentNum",
									"评论： "
											+ array.getJSONObject(i)
													.getString("evaluateNum"));
							// The image address is Constant.adTop followed by the row's imgUrl,
							// the same prefix GetLunbo uses.
							map.put("img", Constant.adTop
									+ array.getJSONObject(i).getString("imgUrl"));
							map.put("knowledgeId", array.getJSONObject(i)
									.getString("knowledgeId"));
							map.put("title", array.getJSONObject(i).getString(
									"title"));
							map.put("isThing", array.getJSONObject(i).getString(
									"isThing"));
							// Rows are appended, not replaced: page 1 after a refresh starts from
							// the cleared mList, and later pages add to it. If a key is missing
							// partway through, the rows added before it stay in mList.
							mList.add(map);
						}

						// 当page等于1的时候 就new Adaper
						// A later page makes the adapter too when the page-1 response failed.
						if (page == 1 || adapter == null) {
							adapter = new KnowledgeAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
							onLoad();
						} else {
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
							onLoad();
						}

					} catch (JSONException e) {
						// A malformed response is treated like a failed request: a later page is
						// taken back, so the next load-more asks for it again.
						e.printStackTrace();
						if (page > 1) {
							page--;
						}
						onLoad();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					circularProgress.setVisibility(View.GONE);
					if (page > 1) {
						page--;
					}
					onLoad();
				}
			});
		} else {
			circularProgress.setVisibility(View.GONE);
			if (page > 1) {
				page--;
			}
			onLoad();
		}
	}

	/**
	 * Resets page and mList because the fragment object, and so these fields, can outlive its
	 * view. When onCreateView runs again, the new list would otherwise start with the earlier
	 * view's rows.
	 */
	private void initView() {
		mContext = getActivity();
		page = 1;
		if (mList.size() != 0) {
			mList.clear();
		}
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.knowleage_headview, null);
		RequestManager.init(mContext);
		inflaters = LayoutInflater.from(mContext);
		llAdvertiseBoard = (LinearLayout) headView
				.findViewById(R.id.llAdvertiseBoard);
		circularProgress = (CircularProgress) view.findViewById(R.id.Progress);
		textSerach = (TextView) headView.findViewById(R.id.textSerach);
		listView = (XListView) view.findViewById(R.id.xlist);
		// headView is added as a non-selectable header before any adapter is set, so it sits ahead
		// of the data rows.
		listView.addHeaderView(headView, null, false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mContext,
						KnowleageDetailsActivity.class);
				// position counts the rows ahead of the data, headView among them, so subtracting
				// 2 gives the mList index: position 2 opens mList item 0.
				intent.putExtra("knowledgeId", ""
						+ mList.get(position - 2).get("knowledgeId"));
				intent.putExtra("from", "knowledge");
				startActivity(intent);

			}
		});
		textSerach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, KnowlwdageSerach.class));

			}
		});

	}

	@Override
	public void onRefresh() {
		// This runs 2 s later on the main thread. The request is asynchronous, so the onLoad below
		// stops the indicators before the new page arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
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
				// page moves on before the request; a failed request takes it back.
				page++;
				getData();
			}
		}, 2000);
	}

	/**
	 * Stops both XListView indicators. Every path out of getData ends here, and the refresh
	 * runnable calls it right after starting a request.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}

	/**
	 * Turns the data array of one request into JSON objects holding head_img and adId, and hands
	 * them to an Advertisements view added to llAdvertiseBoard. Unlike getData, it signs with
	 * Constant.accessKey and sends Constant.accessId, and a failed request does nothing.
	 */
	private void GetLunbo() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("typeId", "5");
			map.put("accessId", Constant.accessId);
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.Guanggao + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
			client.setTimeout(5000);
			System.out.println("广告" + url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("广告返回" + new String(responseBody));
					try {
						JSONObject json = new JSONObject(
								new String(responseBody));
						JSONArray array = json.getJSONArray("data");
						JSONArray advertiseArray = new JSONArray();
						for (int i = 0; i < array.length(); i++) {
							try {
								// Each ad is built in its own try, so an entry missing imgUrl or
								// adId is dropped and the rest are still shown.
								JSONObject obj = new JSONObject();
								obj.put(
										"head_img",
										Constant.adTop
												+ array.getJSONObject(i)
														.getString("imgUrl"));
								obj.put("adId", array.getJSONObject(i)
										.getString("adId"));
								advertiseArray.put(obj);
							} catch (Exception e) {

							}
						}
						// The check is on the server array, not advertiseArray, so the board is
						// still added when every entry was dropped.
						if (array.length() != 0) {
							llAdvertiseBoard.addView(new Advertisements(
									mContext, true, inflaters, 3000)
									.initView(advertiseArray));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

				}
			});
		} else {
			// Only this request shows the offline toast; getData stays silent when offline.
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}

}
