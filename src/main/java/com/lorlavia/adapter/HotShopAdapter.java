package com.lorlavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.belvirix.Agriculture.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists hot goods with image, description, price and comment count.
 */
public class HotShopAdapter extends Adapter<Map<String, Object>> {
	private Context mContext;
	private LayoutInflater inflater;

	public HotShopAdapter(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {

		ImageView img;
		TextView introtuce;
		TextView price;
		TextView comment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.hotshop_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.introtuce = (TextView) convertView
					.findViewById(R.id.introtuce);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.introtuce.setText(map.get("introtuce") + "");
		// The price is shown after a yuan sign; a missing price shows as "￥null".
		holder.price.setText("￥" + map.get("price"));

		holder.comment.setText(map.get("comment") + "");

		// No fallback image is set, so img must hold a loadable URL.
		BaseActivity.imageLoader.displayImage((map.get("img") + "").trim(),
				holder.img, BaseActivity.options);

		return convertView;
	}
}
