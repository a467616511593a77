/*
 * Keyword search over a server list, where each result row opens KnowleageDetailsActivity with its
 * URL. Tapping rl_selecttype takes the text in edit_text, resets paging and requests page 1.
 * getData posts page, rows and an optional key as form parameters and appends the returned rows to
 * mList. XListView calls onRefresh and onLoadMore, which rerun getData after 2 s for page 1 or the
 * next page. searchConnect holds the keyword in use, so load-more keeps the search that page 1
 * used, while a refresh takes whatever edit_text holds then.
 */
package com.lorlavia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.adapter.ServeAdapter;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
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

public class RoboitActivity extends BaseActivity implements XListView.IXListViewListener {
	XListView listView;
	private Context mContext;
	private EditText edit_text;// 搜索框
	private ImageView rl_selecttype;
	Handler mHandler;
	int page = 1;
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private ServeAdapter adapter;
	private CircularProgress progress;
	/**
	 * Keyword sent as key. While it is empty no key parameter is sent at all, which is the case
	 * until the first search or refresh.
	 */
	private String searchConnect = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roboit);
		initView();
	}

	private void initView() {
		setTitle("智能搜索");
		mContext = this;
		edit_text = (EditText) findViewById(R.id.edit_text);
		listView = (XListView) findViewById(R.id.xlist);
		rl_selecttype = (ImageView) findViewById(R.id.rl_selecttype);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		progress = (CircularProgress) findViewById(R.id.Progress);
		mHandler = new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mContext,
						KnowleageDetailsActivity.class);
				// No header is added here, so only one row ahead of the data is skipped: position
				// 1 opens mList item 0. The details screen gets the row's URL rather than an id.
				intent.putExtra("url", "" + mList.get(position - 1).get("URL"));
				intent.putExtra("from", "roboit");
				startActivity(intent);
			}
		});
		rl_selecttype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box only shows a prompt and leaves the current results and page
				// unchanged.
				if (edit_text.getText().toString().equals("")) {
					showToast("请输入搜索关键词");
				} else {
					page = 1;
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// searchConnect is set before getData so that the request carries the new
					// keyword.
					searchConnect = edit_text.getText().toString();
					// 收起键盘
					InputMethodManager imm = (InputMethodManager) edit_text
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					getData();
					onLoad();
				}
			}
		});

	}

	private void getData() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "99999");
			map.put("page", page + "");
			map.put("rows", "10");
			// map and params are built separately with the same entries. The sign comes from map
			// while params is what is sent, so any entry added to one must be added to the other.
			if (!searchConnect.equals("")) {
				map.put("key", searchConnect);
			}
			RequestParams params = new RequestParams();
			params.put("accessId", "99999");
			params.put("page", page + "");
			params.put("rows", "10");
			if (!searchConnect.equals("")) {
				params.put("key", searchConnect);
			}

			// The sign is computed from map and added to params only, so it is not part of what it
			// signs.
			params.put("sign", ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map));
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.zhinengsearch;
			client.setTimeout(5000);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					progress.setVisibility(View.GONE);
					System.out.println("智能搜索" + new String(responseBody));
					Log.d("msg", "智能搜索" + new String(responseBody));
					try {
						JSONObject json = new JSONObject(
								new String(responseBody));
						JSONObject obj = new JSONObject(json.getString("data"));
						JSONArray array = new JSONArray(obj.getString("rows"));
						// With no rows, nothing is appended and the adapter is left alone. After a
						// new search the list stays empty, because mList was cleared and notified
						// before the request.
						if (array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// The server's upper-case keys are stored under the same keys
								// ServeListFragment fills for ServeAdapter (imgUrl, title,
								// desInfo), with NEWS_TYPE shown as desInfo.
								map.put("imgUrl", array.getJSONObject(i)
										.getString("IMG_URL"));
								map.put("URL", array.getJSONObject(i)
										.getString("URL"));
								map.put("title", array.getJSONObject(i)
										.getString("TITLE"));
								map.put("desInfo", array.getJSONObject(i)
										.getString("NEWS_TYPE"));
								mList.add(map);
							}
							// A later page makes the adapter too while no page has filled it.
							if (page == 1 || adapter == null) {
								adapter = new ServeAdapter(mContext);
								adapter.setList(mList);
								listView.setAdapter(adapter);
								onLoad();
							} else {
								adapter.setList(mList);
								adapter.notifyDataSetChanged();
								onLoad();
							}
						} else {
							showToast("无相关数据");
							onLoad();
						}
					} catch (JSONException e) {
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
					progress.setVisibility(View.GONE);
					if (page > 1) {
						page--;
					}
					onLoad();
				}
			});
		} else {
			// Unlike the two fragments, being offline shows a toast here, and the spinner is not
			// touched.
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
				page = 1;
				mList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// A refresh reads edit_text again, so text typed after the last search becomes the
				// keyword without tapping the button. An empty box drops the key.
				searchConnect = edit_text.getText().toString();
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
				// page moves on before the request and stays there if it returns no rows; a failed
				// request takes it back.
				page++;
				getData();
			}
		}, 2000);
	}

	/**
	 * Called right after getData in both the button handler and the refresh runnable, so the pull
	 * indicators stop before the response arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}
}
