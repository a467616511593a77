/*
 * Binds news rows from maps into items with a title, a formatted date and an optional picture,
 * whose path is appended to Constant.adTop. Rows are inflated once and reused through a
 * ViewHolder.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewListAdapter extends Adapter<Map<String, Object>> {

	private Context mContext;

	private LayoutInflater inflater;

	public NewListAdapter(Context c) {
		super(c);
		this.mContext = c;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		HashMap<String, Object> map = mList.get(arg0);
		ViewHolder holder = null;
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.item_news, null);
			holder.headImage = (ImageView) arg1.findViewById(R.id.img);
			holder.time = (TextView) arg1.findViewById(com.easemob.redpacketui.R.id.time);
			arg1.findViewById(R.id.comment);
			holder.title = (TextView) arg1.findViewById(R.id.title);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}

		// Rows whose img is null or empty hide the picture. Other rows set it visible again,
		// because a reused view may have been hidden for an earlier row.
		if (map.get("img") == null || (map.get("img") + "").equals("")) {
			holder.headImage.setVisibility(View.GONE);
		} else {
			holder.headImage.setVisibility(View.VISIBLE);
			BaseActivity.imageLoader.displayImage(
					Constant.adTop + (map.get("img") + "").trim(),
					holder.headImage, BaseActivity.options);
		}
		holder.title.setText(map.get("title") + "");
		// The time value is parsed by the deprecated Date(String) constructor, which throws
		// IllegalArgumentException for text it cannot parse. The date is then shown as year, month
		// and day, each followed by its Chinese unit character.
		Date date = new Date(map.get("time") + "");
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		holder.time.setText(format.format(date));
		return arg1;
	}

	static class ViewHolder {
		ImageView headImage;
		TextView time;
		TextView title;
	}
}
