/*
 * A two-list region filter panel. The left list shows the areas given to the constructor, and
 * tapping one fetches that area's counties from the server into the right list. The right list
 * always starts with an added "全部" row, whose id is "全部" followed by the area id, so picking it
 * selects the whole area. A county tap reports a display text and an id through OnSelectListener,
 * which must be set before the user taps. show and hide are empty, so ExpandTabView's calls have
 * no effect here.
 */
package com.lorlavia.spin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlavia.Constant;
import com.lorlavia.adapter.Adapter;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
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
 * 地区筛选面板：左边市，右边所选市的县（第一项为全部）
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {
	private Context mContext;
	private List<Map<String, Object>> areaList;
	/**
	 * Shared with countyAdapter and refilled in place by getCounty.
	 */
	private List<Map<String, Object>> countyList = new ArrayList<Map<String, Object>>();
	private ChooseAdapter countyAdapter;
	/**
	 * The area tapped most recently; the county rows and the 全部 row all belong to it.
	 */
	private Map<String, Object> area;
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		// 显示在标签上的文字
		public void getValue(String showText);

		// 县的Id，或选了全部时的 "全部"+市Id
		public void getId(String id);
	}

	public ViewMiddle(Context context, List<Map<String, Object>> areaList) {
		super(context);
		mContext = context;
		this.areaList = areaList;
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		ListView areaView = (ListView) findViewById(R.id.listView);
		ListView countyView = (ListView) findViewById(R.id.listView2);
		ChooseAdapter areaAdapter = new ChooseAdapter(context, "areaName");
		areaAdapter.setList(areaList);
		areaView.setAdapter(areaAdapter);
		countyAdapter = new ChooseAdapter(context, "countyName");
		countyAdapter.setList(countyList);
		countyView.setAdapter(countyAdapter);
		areaView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				area = ViewMiddle.this.areaList.get(position);
				getCounty();
			}
		});
		countyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 全部 显示市名
				mOnSelectListener.getValue(position == 0 ? area.get("areaName") + ""
						: countyList.get(position).get("countyName") + "");
				// For row 0 this sends "全部" followed by the area id, for example 全部12 when areaId
				// is 12.
				mOnSelectListener.getId(countyList.get(position).get("countyId") + "");
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	private void getCounty() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", Constant.accessId);
			// area values are plain Objects, so appending "" gives their string form for the
			// request.
			map.put("areaId", area.get("areaId") + "");
			String url = Constant.getXianList + "&" + ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5(Constant.accessKey, map);
			new AsyncHttpClient().post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						JSONArray jsonArray = new JSONArray(object.getString("data"));
						// Cleared only after the body has parsed, and the 全部 row is rebuilt from
						// the current area each time, so it always sits at index 0.
						countyList.clear();
						Map<String, Object> all = new HashMap<String, Object>();
						all.put("countyName", "全部");
						all.put("countyId", "全部" + area.get("areaId"));
						countyList.add(all);
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("countyId", jsonArray.getJSONObject(i).getString("countyId"));
							map.put("countyName", jsonArray.getJSONObject(i).getString("countyName"));
							countyList.add(map);
						}
						countyAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ToastManager.getInstance(mContext).showToast("加载失败");
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	/**
	 * Shows one value per row, read from each map under the key chosen at construction, so the
	 * same class serves both lists.
	 */
	private static class ChooseAdapter extends Adapter<Map<String, Object>> {
		private LayoutInflater inflater;
		private String key;

		ChooseAdapter(Context context, String key) {
			super(context);
			inflater = LayoutInflater.from(context);
			this.key = key;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the root of choose_item must be a TextView for the cast
			// below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.choose_item, null);
			}
			((TextView) convertView).setText(mList.get(position).get(key) + "");
			return convertView;
		}
	}
}
