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
 * Home recommendations: question, answer and the avatar of the person who asked.
 */
public class IndexTuiJianAdapter extends Adapter<Map<String, Object>> {
	private Context mContext;
	private LayoutInflater inflater;

	public IndexTuiJianAdapter(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {

		TextView question;
		TextView answer;
		CircleImageView circleImageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.indextuijian_item, null);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);
			holder.question = (TextView) convertView.findViewById(R.id.question);
			holder.circleImageView = (CircleImageView) convertView
					.findViewById(R.id.head_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.answer.setText(map.get("answer") == null ? "" : map.get("answer") + ""); // an unanswered question shows no text
		holder.question.setText(map.get("question") + "");

		// Null is tested first, then the empty string; either uses the default avatar.
		if (map.get("img") == null  || (map.get("img")+"").equals("")) {
			holder.circleImageView
					.setImageResource(R.drawable.ease_default_avatar);
		} else {
			// The URL is trimmed before loading.
			BaseActivity.imageLoader.displayImage((map.get("img") + "").trim(),
					holder.circleImageView, BaseActivity.options);
			}

		return convertView;
	}
}
