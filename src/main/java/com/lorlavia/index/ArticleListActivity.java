/*
 * Template for paged article lists. Subclasses supply the title, row adapter, list address,
 * JSON-to-row conversion and detail extras, while this class handles pull-to-refresh, load-more
 * and taps. Each request carries page and rows=10 and a signature over the same parameters. Page 1
 * replaces the rows and later pages append to them. Success and failure both end the refresh and
 * load-more indicators through onLoad.
 */
package com.lorlavia.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.adapter.Adapter;
import com.lorlavia.ask.KnowleageDetailsActivity;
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

/**
 * 分页的文章列表（农业新闻、通知公告）：分页加载，点击打开详情
 */
public abstract class ArticleListActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView xListView;
	/**
	 * One-based page number. onRefresh resets it to 1 and onLoadMore increments it before each
	 * request.
	 */
	private int page = 1;
	private Adapter<Map<String, Object>> adapter;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	/** 标题栏文字 */
	protected abstract String title();

	/** 显示一行的适配器 */
	protected abstract Adapter<Map<String, Object>> newAdapter();

	/** 列表接口地址 */
	protected abstract String listUrl();

	/** 接口返回的一行转成列表的一行 */
	protected abstract Map<String, Object> row(JSONObject item) throws JSONException;

	/** 点击一行时交给详情页的参数 */
	protected abstract void putDetailExtras(Intent intent, Map<String, Object> row);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticelist);
		initView();
		getData();
	}

	private void initView() {
		setTitle(title());
		xListView = (XListView) getView(R.id.xlist);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		adapter = newAdapter();
		// The adapter views this same list, so appending to mList and calling notifyDataSetChanged
		// is enough to show new rows.
		adapter.setList(mList);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ArticleListActivity.this, KnowleageDetailsActivity.class);
				// Subtracts one for the list's header row, so position 1 maps to mList index 0.
				putDetailExtras(intent, mList.get(position - 1));
				startActivity(intent);
			}
		});
	}

	private void getData() {
		if (haveNet()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", Constant.accessId);
			map.put("page", "" + page);
			map.put("rows", "10");
			AsyncHttpClient client = new AsyncHttpClient();
			// PJ turns the map into the query part, and getMd5 signs the same map, so any entry
			// added to the map is both sent and covered by the signature.
			String url = listUrl() + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					try {
						JSONObject object = new JSONObject(new String(arg2));
						// Re-parses each level from its string form, which works whether the
						// server nests objects or sends JSON text. A missing key throws
						// JSONException, and any rows added before that stay.
						JSONObject dataObject = new JSONObject(object.getString("data"));
						JSONArray array = new JSONArray(dataObject.getString("rows"));
						// The list is cleared only once the response arrives, so old rows stay on
						// screen during a refresh.
						if (page == 1) {
							mList.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							mList.add(row(array.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even after a parse error, so the indicators stop either way.
					onLoad();
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					showToast("加载失败");
					onLoad();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		page++;
		getData();
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("");
	}
}
