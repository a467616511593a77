/*
 * Binds service-provider rows showing an image, a name, a star rating, and the address, phone and
 * contact name, each with a fixed label before it. A tap on any item of the row's nested list
 * opens ServeMessageActivity for the provider in that row, passing its serviceId and name as
 * string extras. The stars come from the "score" text, which dealWithSocre rounds to a whole
 * number before parseInt.
 */
package com.lorlavia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.serves.ServeMessageActivity;
import com.lorlavia.utils.ListViewForScrollView;
import com.belvirix.Agriculture.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ServeListAdapter extends Adapter<Map<String, Object>> {
	private LayoutInflater inflater;
	private Context mContext;

	public ServeListAdapter(Context context) {
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {
		ImageView headImage;
		TextView name;
		TextView adress;
		RatingBar ratingBar;
		TextView contactName;
		TextView phone;
		TextView distance;
		ListViewForScrollView listView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final HashMap<String, Object> map = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.servelist_item, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.score);
			holder.listView = (com.lorlavia.utils.ListViewForScrollView) convertView
					.findViewById(R.id.list);
			holder.adress = (TextView) convertView.findViewById(R.id.adress);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.contactName = (TextView) convertView
					.findViewById(R.id.contactName);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Trimming strips surrounding whitespace from the image address; a missing "img" key
		// becomes the text "null".
		BaseActivity.imageLoader.displayImage(("" + map.get("img")).trim(),
				holder.headImage, BaseActivity.options);
		// Makes the bar display-only, so a touch cannot change the shown score.
		holder.ratingBar.setIsIndicator(true);
		holder.name.setText("" + map.get("name"));
		// E.g. score "3.5" rounds half up to "4" and shows four stars, while "3.49" gives 3. Text
		// that is not a decimal number, including "null" from a missing key, makes BigDecimal
		// throw NumberFormatException.
		holder.ratingBar.setRating(Integer.parseInt(dealWithSocre("" + map.get("score"))));
		holder.adress.setText("联系地址: " + map.get("adress"));
		holder.phone.setText("联系电话: " + map.get("phone"));
		holder.contactName.setText("联系人: " + map.get("contactName"));
		// Each bind sets a new listener, so a recycled row drops the previous row's listener and
		// its captured map. The tapped item's position is not used.
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(mContext, ServeMessageActivity.class);
				intent.putExtra("serviceId", ""+map.get("serviceId"));
				intent.putExtra("serviceName", ""+map.get("name"));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Rounds to zero decimal places with HALF_UP and returns the result as text. A half rounds
	 * away from zero, so "-2.5" gives "-3".
	 */
	private String dealWithSocre(String score){
		return ""+new BigDecimal(score).setScale(0, BigDecimal.ROUND_HALF_UP);
	}
}
