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
 * Shows an expert's answered questions, each with the asker's avatar.
 */
public class ExpertMessageAdapter extends Adapter<Map<String, Object>> {
	private Context mContext;
	private LayoutInflater inflater;

	public ExpertMessageAdapter(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {
		CircleImageView headImage;
		TextView question;
		TextView answer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.expertmessage_item, null);
			holder.headImage = (CircleImageView) convertView
					.findViewById(R.id.head);
			holder.question = (TextView) convertView
					.findViewById(R.id.question);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing question displays as the text "null"; a missing answer (none yet) as no text.
		holder.question.setText(map.get("question") + "");
		holder.answer.setText(map.get("answer") == null ? "" : map.get("answer") + "");

		// Concatenation never throws, so a null img reaches the null check; empty or null uses the
		// default avatar.
		if ((map.get("img") + "").equals("") || map.get("img") == null) {
			holder.headImage
					.setImageResource(R.drawable.ease_default_avatar);
		} else {
			BaseActivity.imageLoader.displayImage((map.get("img") + "").trim(),
					holder.headImage, BaseActivity.options);
		}

		return convertView;
	}
}
