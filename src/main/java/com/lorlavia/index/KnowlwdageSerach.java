/*
 * Searches agricultural knowledge entries, page by page. getData posts accessId, page, rows=10 and
 * the saved regUserId, plus the title filter once a search has been run, all signed with
 * Constant.accessKey, and appends each result row to mList. Page 1 creates a new adapter over
 * mList; later pages only refresh it. The search button restarts at page 1 with a cleared list,
 * pull-to-refresh does the same after a two-second delay, and load-more moves to the next page
 * after the same delay.
 */
package com.lorlavia.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.KnowledgeAdapter;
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

/**
 * 农业知识搜索
 */
public class KnowlwdageSerach extends BaseActivity implements XListView.IXListViewListener {

	private EditText edit_text;
	private ImageView rl_selecttype;
	private XListView listView;
	private KnowledgeAdapter adapter;
	private Context mContext;
	Handler mHandler;
	/**
	 * The last submitted search text; empty means no title filter is sent. It persists across
	 * refresh and load-more, so those pages stay within the same search.
	 */
	String searchConnect = "";
	/**
	 * Filled in place and handed to each adapter created for page 1.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledagesearch);
		initView();
		getData();
	}

	private void initView() {
		mContext = this;
		setTitle("农业知识");
		edit_text = (EditText) getView(R.id.edit_text);
		rl_selecttype = (ImageView) getView(R.id.rl_selecttype);
		listView = (XListView) getView(R.id.xlist);
		mHandler = new Handler();
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(mContext, KnowleageDetailsActivity.class);
				// arg2 counts the list header, so subtracting one gives the mList index.
				intent.putExtra("knowledgeId", "" + mList.get(arg2 - 1).get("knowledgeId"));
				intent.putExtra("from", "knowledge");
				startActivity(intent);
			}
		});

		rl_selecttype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text is refused instead of clearing the filter, so once set, the filter
				// can only be replaced by other non-empty text.
				if (edit_text.getText().toString().equals("")) {
					showToast("请输入搜索内容");
				} else {
					searchConnect = edit_text.getText().toString();
					page = 1;
					// Cleared before the request because getData only appends rows.
					mList.clear();
					getData();
				}
			}
		});
	}

	private void getData() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", Constant.accessId);
			map.put("page", "" + page);
			map.put("rows", "10");
			map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			if (!searchConnect.equals("")) {
				map.put("title", searchConnect);
			}
			RequestParams params = new RequestParams(map);
			params.put("sign", ZDevMD5Utils.getMd5(Constant.accessKey, map));
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(5000);
			client.post(Constant.knowLedgeSerach, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("知识搜索" + new String(arg2));
					try {
						JSONObject data = new JSONObject(new JSONObject(new String(arg2)).getString("data"));
						JSONArray array = new JSONArray(data.getString("rows"));
						// Appends without clearing, so anything that starts over must clear mList
						// first, as the search button and onRefresh do.
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("careNum", array.getJSONObject(i).getString("thingNum"));
							// Stored with its label already in front; for example, evaluateNum 3
							// becomes "评论： 3".
							map.put("commentNum", "评论： " + array.getJSONObject(i).getString("evaluateNum"));
							// img holds the full address, Constant.adTop plus imgUrl, whereas
							// TianJianAdapter adds the prefix at display time.
							map.put("img", Constant.adTop + array.getJSONObject(i).getString("imgUrl"));
							map.put("knowledgeId", array.getJSONObject(i).getString("knowledgeId"));
							map.put("title", array.getJSONObject(i).getString("title"));
							map.put("isThing", array.getJSONObject(i).getString("isThing"));
							mList.add(map);
						}
						// Page 1 installs a new adapter, which also returns the list to the top.
						// Later pages keep the adapter and stop the indicators.
						if (page == 1) {
							adapter = new KnowledgeAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
							onLoad();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}

	@Override
	public void onRefresh() {
		// After a two-second delay, restarts from page 1. The indicators are stopped as soon as
		// the request is sent, not when it returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				mList.clear();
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
				// The page is incremented before the request. On success the page-above-1 branch
				// in getData stops the load-more indicator.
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
