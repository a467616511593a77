package com.lorlavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.utils.CircleImageView;
import com.belvirix.Agriculture.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists expert categories using the shop type item layout.
 */
public class ExpertTypeAdaptet extends Adapter<Map<String, Object>> {
	private Context mContext;
	private LayoutInflater inflater;

	public ExpertTypeAdaptet(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {
		TextView name;

		CircleImageView img;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shopytpe_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.img = (CircleImageView) convertView.findViewById(R.id.img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(map.get("name") + "");
		
		// "全部" in img marks the all-categories entry, drawn from a local image instead of loaded
		// from a URL.
		if ((map.get("img") + "").equals("全部")) {
			holder.img
			.setImageResource(R.drawable.all);
		} else {
			// Every other entry must hold a loadable URL; no fallback image is set.
			BaseActivity.imageLoader.displayImage((map.get("img") + "").trim(),
					holder.img, BaseActivity.options);
		}

		return convertView;
	}

	
}
