/*
 * Shows a paged list of question-and-answer messages fetched over HTTP, and opens a message detail
 * screen when a row is tapped. onCreate sets up the list and requests page 1. Pull-to-refresh
 * resets page to 1 and clears mList, and load-more advances page. Both run after a 2-second delay
 * on mHandler and then call getData. getData signs the page request, parses each returned row into
 * a map appended to the shared mList, and hands that list to ExpertMessageAdapter. onLoad stops
 * the list's refresh and load-more indicators.
 */
package com.lorlavia.ask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.adapter.ExpertMessageAdapter;
import com.lorlavia.index.AskMessageActivity;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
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

public class KnowleageAskActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView xListView;
	/**
	 * Page number sent with each request, starting at 1; onRefresh resets it, onLoadMore raises
	 * it, and onFailure lowers it again when it is above 1.
	 */
	private int page = 1;
	private Handler mHandler;
	private Context mContext;
	private ExpertMessageAdapter adapter;
	/**
	 * Rows gathered across every loaded page; the adapter is given this same list, so clearing it
	 * empties the visible rows once the adapter is notified.
	 */
	private List<Map<String, Object>> mList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledgelist);
		initView();
		getData();
	}

	private void initView() {
		mContext = this;
		setTitle("知识问答");
		xListView = (XListView) findViewById(R.id.xlist);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Intent intent = new Intent(mContext, AskMessageActivity.class);
				// The tapped position is shifted down by one before indexing mList, so position 1
				// opens mList entry 0.
				intent.putExtra("messageMainId", "" + mList.get(position - 1).get("messageMainId"));
				intent.putExtra("isVisable", "fasle");
				startActivity(intent);
			}
		});
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessId", "99999");
		map.put("page", "" + page);
		map.put("rows", "10");
		AsyncHttpClient client = new AsyncHttpClient();
		// The query string and the signature are built from the same map, so the sent parameters
		// match the signed ones; on page 3 the map holds accessId, page=3 and rows=10.
		String url = Constant.TuiJinaWenda + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
		client.post(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				System.out.println("知识列表" + new String(arg2));
				try {
					// The body must be an object whose data field holds a rows array; a missing
					// field throws JSONException and is handled by the catch at the end.
					JSONObject object = new JSONObject(new String(arg2));
					JSONObject object2 = new JSONObject(object.getString("data"));
					JSONArray array = new JSONArray(object2.getString("rows"));

					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("messageMainId", array.getJSONObject(i).getString("messageMainId"));
						map.put("expertUserId", array.getJSONObject(i).getString("expertUserId"));
						JSONArray array2 = new JSONArray(array.getJSONObject(i).getString("userMessageInfoList"));
						JSONObject jsonObject=null;
						try {
							// If regUserInfo or its photo is absent, the row gets no img entry and
							// parsing continues.
							jsonObject = new JSONObject(array.getJSONObject(i).getString("regUserInfo"));
							map.put("img", Constant.adTop+jsonObject.getString("photo"));
						} catch (Exception e) {
						}
						try {
							// Only rows whose user info has expertClassId get an answer; any
							// failure here, including a reply list with fewer than two entries,
							// leaves answer unset.
							jsonObject.getString("expertClassId");
							map.put("answer", "回答： " + array2.getJSONObject(1).getString("messageContent")); // the answer is the reply, entry 1
						} catch (Exception e) {
						}
						
						// The first userMessageInfoList entry is the question. If that list is
						// empty, this throws and parsing of the rest of the page stops, but rows
						// already added stay in mList and the catch below shows them.
						map.put("question", "问题: " + array2.getJSONObject(0).getString("messageContent"));
						mList.add(map);
					}
					// Page 1, or a later page while no page 1 has arrived, creates the adapter.
					if (page == 1 || adapter == null) {
						adapter = new ExpertMessageAdapter(mContext);
						adapter.setList(mList);
						xListView.setAdapter(adapter);
						onLoad();
					} else {
						// Later pages reuse the existing adapter; setList receives the same mList,
						// which already holds the newly added rows.
						adapter.setList(mList);
						adapter.notifyDataSetChanged();
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (adapter != null) { adapter.notifyDataSetChanged(); }
					onLoad();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("获取失败");
				// Undoes the page advanced by onLoadMore; page 1 is never lowered, so a failed
				// refresh asks for page 1 again.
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
				// Resetting page and clearing rows before fetching makes the first page replace
				// all earlier rows instead of being appended.
				page = 1;
				mList.clear();
				if (adapter != null) { adapter.notifyDataSetChanged(); }
				getData();
				// The indicators are stopped as soon as the request is sent, not when it answers;
				// the response handler calls onLoad again.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page is advanced before the request and is rolled back on failure, so the
				// next load-more asks for the same page again.
				page++;
				getData();
			}
		}, 2000);
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("");
	}

}
