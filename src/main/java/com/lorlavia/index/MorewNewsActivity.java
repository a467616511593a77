/*
 * Plugs the news list into ArticleListActivity. It names Constant.newsList as the source and
 * NewListAdapter for display, maps each JSON item to newsId, img, title and time, and opens
 * details with from set to "news".
 */
package com.lorlavia.index;

import android.content.Intent;

import com.lorlavia.Constant;
import com.lorlavia.adapter.Adapter;
import com.lorlavia.adapter.NewListAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多农业新闻：分页加载，点击打开新闻详情
 */
public class MorewNewsActivity extends ArticleListActivity {

	@Override
	protected String title() {
		return "农业新闻";
	}

	@Override
	protected Adapter<Map<String, Object>> newAdapter() {
		return new NewListAdapter(this);
	}

	@Override
	protected String listUrl() {
		return Constant.newsList;
	}

	@Override
	protected Map<String, Object> row(JSONObject item) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		// getString throws if any of these four fields is missing. ArticleListActivity catches
		// that, and the rows added before it stay.
		map.put("newsId", item.getString("newsId"));
		map.put("img", item.getString("imgUrl"));
		map.put("title", item.getString("title"));
		map.put("time", item.getString("createTime"));
		return map;
	}

	@Override
	protected void putDetailExtras(Intent intent, Map<String, Object> row) {
		intent.putExtra("newsId", "" + row.get("newsId"));
		intent.putExtra("from", "news");
	}
}
