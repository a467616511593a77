/*
 * Binds service entries into recycled rows showing a title, a description and an image. Child
 * views are cached in a ViewHolder on the view's tag, and the image load is handed to the shared
 * BaseActivity.imageLoader with BaseActivity.options.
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

public class ServeAdapter extends Adapter<Map<String, Object>> {
	private LayoutInflater inflater;
	private Context mContext;

	public ServeAdapter(Context context) {
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	class ViewHolder {
		TextView title;
		TextView connect;
		ImageView img;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		HashMap<String, Object> map = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_serve_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(""+map.get("title"));
		holder.connect.setText("" + map.get("desInfo"));
		// The row's "imgUrl" is joined directly after Constant.adTop with no separator added, so
		// any slash between them must come from one of the two values.
		BaseActivity.imageLoader.displayImage(Constant.adTop + map.get("imgUrl"), holder.img,
				BaseActivity.options);
		return convertView;
	}
}
