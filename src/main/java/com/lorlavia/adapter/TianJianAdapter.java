/*
 * Shows each row's title and an image loaded from the server. The image address is the row's
 * imgUrl appended to Constant.adTop.
 */
package com.lorlavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.belvirix.Agriculture.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 田园风采列表：图片和标题
 */
public class TianJianAdapter extends Adapter<Map<String, Object>> {

	private LayoutInflater inflater;

	public TianJianAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = mList.get(position);
		if (convertView == null) {
			// Inflated without a parent, so the item's root layout params are not applied. A
			// recycled view is reused as given.
			convertView = inflater.inflate(R.layout.tianjian_item, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText("" + map.get("title"));
		// Uses BaseActivity's static loader and options, which need a BaseActivity to have been
		// created first so that the loader is initialised.
		BaseActivity.imageLoader.displayImage(Constant.adTop + map.get("imgUrl"),
				(ImageView) convertView.findViewById(R.id.img), BaseActivity.options);
		return convertView;
	}
}
