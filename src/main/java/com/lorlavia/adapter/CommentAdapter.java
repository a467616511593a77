package com.lorlavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.utils.CircleImageView;
import com.belvirix.Agriculture.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows user comments with avatar, whole-star score and date.
 */
public class CommentAdapter extends Adapter<Map<String, Object>> {

	private Context mContext;
	private LayoutInflater inflater;

	public CommentAdapter(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {
		CircleImageView headImage;
		TextView name;
		RatingBar ratingBar;
		TextView comment;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder.headImage = (CircleImageView) convertView
					.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.score);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any non-empty img is loaded; an empty or null one falls back to the local person avatar.
		if (!(map.get("img") + "").equals("") && map.get("img")!=null) {
			BaseActivity.imageLoader.displayImage((map.get("img") + "")
					.trim(), holder.headImage, BaseActivity.options);
			
		} else {
			holder.headImage
					.setImageResource(R.drawable.person_head);
		}
		holder.ratingBar.setIsIndicator(true);
		holder.name.setText(map.get("name") + "");
		// Unlike the expert lists this is not rounded, so score must be a whole-number string such
		// as "4".
		holder.ratingBar.setRating(Integer.parseInt(map.get("score") + ""));
		holder.comment.setText(map.get("comment") + "");
		// Date(String) parses the text with Date.parse and throws IllegalArgumentException on a
		// form it does not accept.
		Date date = new Date(map.get("time") + "");
		// Four-digit year, then two-digit month and day, each followed by 年, 月, 日.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		holder.time.setText(format.format(date));
		return convertView;
	}
}
