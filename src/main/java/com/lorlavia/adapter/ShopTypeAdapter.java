/*
 * Binds shop-type rows, each showing a name and an image in a CircleImageView. A new row's views
 * are looked up once and kept in a ViewHolder on the view's tag, and recycled rows are refilled
 * from the map at the current position.
 */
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

public class ShopTypeAdapter extends Adapter<Map<String, Object>> {
	private LayoutInflater inflater;
	private Context mContext;

	public ShopTypeAdapter(Context context) {
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {
		CircleImageView img;
		TextView name;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final HashMap<String, Object> map = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shopytpe_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.img = (CircleImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.name.setText("" + map.get("name"));
		// The trimmed "img" value is used as the full address with no base prefix, unlike the rows
		// whose adapters prepend Constant.adTop.
		BaseActivity.imageLoader.displayImage(("" + map.get("img")).trim(),
				holder.img, BaseActivity.options);
		return convertView;
	}
}
