/*
 * Supplies the ArticleListActivity hooks for the notice list: the title, the adapter, the list
 * URL, how each JSON item becomes a row map, and which extras go to the detail screen.
 */
package com.lorlavia.notice;

import android.content.Intent;

import com.lorlavia.Constant;
import com.lorlavia.adapter.Adapter;
import com.lorlavia.adapter.NoticeAdapter;
import com.lorlavia.index.ArticleListActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告列表：分页加载，点击打开通知详情
 */
public class NoticeListActivity extends ArticleListActivity {

	@Override
	protected String title() {
		return "通知公告";
	}

	@Override
	protected Adapter<Map<String, Object>> newAdapter() {
		return new NoticeAdapter(this);
	}

	@Override
	protected String listUrl() {
		return Constant.noticeList;
	}

	@Override
	protected Map<String, Object> row(JSONObject item) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pushId", item.getString("pushId"));
		map.put("title", item.getString("title"));
		// Keys are renamed for NoticeAdapter: createTime becomes date and content becomes connect;
		// getString throws JSONException if any of the four fields is missing.
		map.put("date", item.getString("createTime"));
		map.put("connect", item.getString("content"));
		return map;
	}

	@Override
	protected void putDetailExtras(Intent intent, Map<String, Object> row) {
		intent.putExtra("from", "notice");
		intent.putExtra("pushId", "" + row.get("pushId"));
	}
}
