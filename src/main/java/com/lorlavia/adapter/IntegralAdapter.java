package com.lorlavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvirix.Agriculture.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists points records with description and date.
 */
public class IntegralAdapter extends Adapter<Map<String, Object>> {
	private Context mContext;
	private LayoutInflater inflater;

	public IntegralAdapter(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {
		TextView connect;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.integral_item, null);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Missing fields display as the text "null".
		holder.connect.setText(map.get("connect") + "");

		// Date(String) parses the text with Date.parse and throws IllegalArgumentException on a
		// form it does not accept.
		Date date = new Date(map.get("time") + "");
		// Two-digit year here, unlike the four-digit year in CommentAdapter.
		SimpleDateFormat format = new SimpleDateFormat("yy年MM月dd日");
		holder.time.setText(format.format(date));

		return convertView;
	}
}
