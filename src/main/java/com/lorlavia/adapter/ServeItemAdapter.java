/*
 * Lists service points as plain text views, each showing its row's serviceComName.
 */
package com.lorlavia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

/**
 * 服务点的名称列表
 */
public class ServeItemAdapter extends Adapter<Map<String, Object>> {
	private Context mContext;

	public ServeItemAdapter(Context context) {
		super(context);
		mContext = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled TextView when one is passed in. Because of the string concatenation,
		// a row without a name shows the text "null".
		TextView name = convertView == null ? new TextView(mContext) : (TextView) convertView;
		name.setText("" + mList.get(position).get("serviceComName"));
		return name;
	}
}
