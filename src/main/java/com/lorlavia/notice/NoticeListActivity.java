package com.lorlavia.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.adapter.NoticeAdapter;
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
 * 通知公告列表：分页加载，点击打开通知详情
 */
public class NoticeListActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView xListView;
	private int page = 1;
	private Context mContext;
	private NoticeAdapter adapter;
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
		setTitle("通知公告");
		xListView = (XListView) getView(R.id.xlist);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		adapter = new NoticeAdapter(mContext);
		adapter.setList(mList);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, KnowleageDetailsActivity.class);
				intent.putExtra("from", "notice");
				intent.putExtra("pushId", "" + mList.get(position - 1).get("pushId"));
				startActivity(intent);
			}
		});
	}

	private void getData() {
		if (haveNet()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", "" + page);
			map.put("rows", "10");
			map.put("accessId", Constant.accessId);
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.noticeList + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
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
							map.put("pushId", array.getJSONObject(i).getString("pushId"));
							map.put("title", array.getJSONObject(i).getString("title"));
							map.put("date", array.getJSONObject(i).getString("createTime"));
							map.put("connect", array.getJSONObject(i).getString("content"));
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
