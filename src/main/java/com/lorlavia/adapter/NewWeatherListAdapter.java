/*
 * Binds each weather entry, a map keyed by field name, into a recycled list row. A new row's five
 * child views are looked up once and cached in a ViewHolder on the view's tag, and every getView
 * call refills them from the map at that position. The icon comes from
 * BaseActivity.setWeatherImage, using the same "type" value that is shown as text.
 */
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

public class NewWeatherListAdapter extends Adapter<Map<String, Object>> {
	private LayoutInflater inflater;
	private Context mContext;

	public NewWeatherListAdapter(Context context) {
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Static, so it holds no reference to the adapter; it only caches the child views so recycled
	 * rows skip findViewById.
	 */
	static class ViewHolder {
		TextView date;
		TextView wind;
		TextView weather;
		TextView qujian;
		ImageView img;
	}

	ServeItemAdapter adapter;

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final HashMap<String, Object> map = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.newweatherlist_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.wind = (TextView) convertView.findViewById(R.id.wind);
			holder.weather = (TextView) convertView.findViewById(R.id.weather);
			holder.qujian = (TextView) convertView.findViewById(R.id.qujian);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Joining with "" means a missing key shows as the text "null" rather than passing null to
		// setText.
		holder.date.setText("" + map.get("date"));
		holder.wind.setText("" + map.get("fengxiang"));
		holder.weather.setText("" + map.get("type"));
		// Shows the range low to high, e.g. lowtemp 3 and hightemp 12 give "3~12".
		holder.qujian.setText(map.get("lowtemp") + "~" + map.get("hightemp"));
		BaseActivity.setWeatherImage(holder.img, ""
				+ map.get("type"));
		return convertView;
	}
}
