package com.lorlavia.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.adapter.NewListAdapter;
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
 * 更多农业新闻：分页加载，点击打开新闻详情
 */
public class MorewNewsActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView xListView;
	private int page = 1;
	private Context mContext;
	private NewListAdapter adapter;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticelist);
		initView();
		getData();
	}

	private void initView() {
		mContext = this;
		setTitle("农业新闻");
		xListView = (XListView) getView(R.id.xlist);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		adapter = new NewListAdapter(mContext);
		adapter.setList(mList);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, KnowleageDetailsActivity.class);
				intent.putExtra("newsId", "" + mList.get(position - 1).get("newsId"));
				intent.putExtra("from", "news");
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
			String url = Constant.newsList + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					try {
						JSONObject object = new JSONObject(new String(arg2));
						JSONObject dataObject = new JSONObject(object.getString("data"));
						JSONArray array = new JSONArray(dataObject.getString("rows"));
						if (page == 1) {
							mList.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("newsId", array.getJSONObject(i).getString("newsId"));
							map.put("img", array.getJSONObject(i).getString("imgUrl"));
							map.put("title", array.getJSONObject(i).getString("title"));
							map.put("time", array.getJSONObject(i).getString("createTime"));
							mList.add(map);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
