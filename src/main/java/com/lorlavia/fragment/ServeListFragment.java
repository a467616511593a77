/*
 * Shows a paged list of service news under the header from the knowledge layout, with its ad board
 * hidden, plus a bar of service categories filled from the server. onCreateView inflates the
 * layout and initView wires the list and header. getData then fetches page 1 and getServeType
 * fills the category bar, with both requests running at once. XListView's refresh and load-more
 * callbacks reset or advance page after 2 s and call getData, which appends rows to mList and
 * takes page back when a later page fails. A news row opens KnowleageDetailsActivity, a category
 * opens ServeTypeLsitActivity, and the search text opens ServeListActivity.
 */
package com.lorlavia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlavia.Constant;
import com.lorlavia.adapter.ServeAdapter;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.serves.ServeListActivity;
import com.lorlavia.serves.ServeTypeLsitActivity;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServeListFragment extends Fragment implements XListView.IXListViewListener {
	private Context mContext;
	private XListView listView;
	private Handler mHandler;
	private TextView textSerach;
	private LinearLayout llAdvertiseBoard;
	View headView;
	private ServeAdapter adapter;
	/**
	 * Same paging rule as the knowledge list: 1 after initView or a refresh, raised before a
	 * load-more request, lowered if that request fails, and never below 1.
	 */
	private int page = 1;
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	View view;
	CircularProgress circularProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.servefragment, null);
		initView();
		getData();
		getServeType();
		return view;
	}

	/** 服务分类：每个分类打开该分类的服务列表 */
	private void getServeType() {
		// Unlike getData, this request has no online check, no timeout and no spinner, and a
		// failure leaves the bar empty.
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessId", "99999");
		String url = Constant.serveType + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map);
		final LinearLayout types = (LinearLayout) view.findViewById(R.id.serve);
		new AsyncHttpClient().post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// data must be an array of objects. A type missing serviceTypeName throws here
					// and ends the loop, and the entries already added stay.
					JSONArray array = new JSONObject(new String(responseBody)).getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						// Declared final so the click listener can read this type's name and id
						// later; optString gives an empty string if either key is absent.
						final JSONObject type = array.getJSONObject(i);
						TextView text = new TextView(mContext);
						text.setText(type.getString("serviceTypeName"));
						text.setGravity(Gravity.CENTER);
						text.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, ServeTypeLsitActivity.class);
								intent.putExtra("productTypeName", type.optString("serviceTypeName"));
								intent.putExtra("productTypeId", type.optString("serviceTypeId"));
								startActivity(intent);
							}
						});
						// Width 0 with weight 1 gives each category an equal share of the bar:
						// with four types, each takes a quarter.
						types.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * When offline, no request is sent: no toast and no change to the spinner, and a load-more takes
	 * its page back and stops.
	 */
	private void getData() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "99999");
			map.put("page", page + "");
			map.put("rows", "10");
			AsyncHttpClient client = new AsyncHttpClient();
			// The fields go out in params while the sign is computed from map. The two must list
			// the same entries for the sign to cover what is sent.
			String url = Constant.Serve;
			client.setTimeout(5000);
			RequestParams params = new RequestParams();
			params.put("accessId", "99999");
			params.put("page", page + "");
			params.put("rows", "10");
			params.put("sign", ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map));
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					circularProgress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("服务列表" + new String(responseBody));
					circularProgress.setVisibility(View.GONE);
					try {
						JSONObject json = new JSONObject(
								new String(responseBody));
						JSONObject obj = new JSONObject(json.getString("data"));
						// rows is read as an array directly, unlike data, which is parsed again
						// from its string form.
						JSONArray array = obj.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("serverNewsId", array.getJSONObject(i)
									.getString("serverNewsId"));
							map.put("title", array.getJSONObject(i).getString(
									"title"));
							map.put("imgUrl", array.getJSONObject(i).getString(
									"imgUrl"));
							map.put("desInfo", array.getJSONObject(i).getString(
									"desInfo"));
							mList.add(map);
						}

						// 当page等于1或者还没有Adapter(第一页失败)的时候 就new Adaper
						if (page == 1 || adapter == null) {
							adapter = new ServeAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
						} else {
							// The adapter made by an earlier page is reused.
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
						}
						onLoad();

					} catch (JSONException e) {
						e.printStackTrace();
						if (page > 1) {
							page--;
						}
						onLoad();
					}
				}

				// The spinner shown in onStart is hidden, and a failed later page is taken back so
				// the next load-more asks for it again.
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
			if (page > 1) {
				page--;
			}
			onLoad();
		}
	}

	private void initView() {
		mContext = getActivity();
		page = 1;
		if (mList.size() != 0) {
			mList.clear();
		}
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.knowleage_headview, null);
		llAdvertiseBoard = (LinearLayout) headView
				.findViewById(R.id.llAdvertiseBoard);
		// The header layout is shared with the knowledge list, and its ad board is hidden because
		// nothing here fills it.
		llAdvertiseBoard.setVisibility(View.GONE);
		textSerach = (TextView) headView.findViewById(R.id.textSerach);
		listView = (XListView) view.findViewById(R.id.xlist);
		listView.addHeaderView(headView, null, false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		circularProgress = (CircularProgress) view.findViewById(R.id.Progress);
		mHandler = new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mContext,
						KnowleageDetailsActivity.class);
				// Subtracting 2 skips the rows ahead of the data, headView among them, as in
				// KnowledgeFragment: position 2 is mList item 0.
				intent.putExtra("serverNewsId", ""
						+ mList.get(position - 2).get("serverNewsId"));
				intent.putExtra("from", "serve");
				startActivity(intent);

			}
		});
		textSerach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ServeListActivity.class));

			}
		});

	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				mList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getData();
				// onLoad runs as soon as getData starts, so the pull indicator stops while the
				// request is still out, and the spinner from onStart shows progress instead.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// page is raised before the request, and onFailure, a parse error or being offline
				// lowers it again.
				page++;
				getData();
			}
		}, 2000);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}
}
