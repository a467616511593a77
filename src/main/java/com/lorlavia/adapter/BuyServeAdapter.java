package com.lorlavia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.shop.OrderConfirmActivity;
import com.lorlavia.utils.CircleImageView;
import com.belvirix.Agriculture.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lists buyable services; each row's button opens order confirmation for that service.
 */
public class BuyServeAdapter extends Adapter<Map<String, Object>> {
	private Context mContext;
	private LayoutInflater inflater;

	public BuyServeAdapter(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {
		CircleImageView headImage;
		TextView name;
		TextView introduce;
		TextView num;
		TextView goodPingjia;
		RatingBar ratingBar;
		Button askButton;
		TextView contactName;
		TextView contactAdress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.buyserve_item, null);
			holder.headImage = (CircleImageView) convertView
					.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.score);
			holder.introduce = (TextView) convertView
					.findViewById(R.id.introtuce);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.goodPingjia = (TextView) convertView
					.findViewById(R.id.goodpingjia);
			holder.contactName = (TextView) convertView
					.findViewById(R.id.contactName);
			holder.contactAdress = (TextView) convertView
					.findViewById(R.id.contactAdress);
			holder.askButton = (Button) convertView
					.findViewById(R.id.askbutton);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// No fallback image here, so img must hold a full URL; unlike AskListAdapter no prefix is
		// added.
		BaseActivity.imageLoader.displayImage((map.get("img") + "").trim(),
				holder.headImage, BaseActivity.options);

		holder.ratingBar.setIsIndicator(true);
		holder.name.setText(map.get("name") + "");
		// Score must be a numeric string; it is rounded half up, e.g. "3.6" shows 4 stars.
		holder.ratingBar.setRating(Integer.parseInt(dealWithSocre(map.get("score") + "")));
		holder.goodPingjia.setText(map.get("goodpingjia") + "");
		holder.introduce.setText(map.get("introduce") + "");
		holder.num.setText(map.get("num") + "");
		// A missing contact field shows as "null" after the label.
		holder.contactName.setText("联系人:" + map.get("contactName"));
		holder.contactAdress.setText("联系地址:" + map.get("address"));

		holder.askButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a one-item order in the map shape OrderConfirmActivity reads; fields a
				// service lacks are left empty.
				List<Map<String, Object>> paylist = new LinkedList<Map<String, Object>>();
				Map<String, Object> payMap = new HashMap<String, Object>();

				payMap.put("imgFull", map.get("img") + "");
				payMap.put("commodityId", map.get("serviceComId") + "");
				payMap.put("commodityName", map.get("name") + "");
				payMap.put("marketPrice", "");
				payMap.put("price", map.get("price") + "");
				payMap.put("details", "");
				payMap.put("classId", "");
				// A service is always ordered with quantity 1.
				payMap.put("num", "1");
				payMap.put("proName", "服务下单");
				paylist.add(payMap);
				Intent intent = new Intent(mContext, OrderConfirmActivity.class);
				// LinkedList and HashMap are both Serializable, which lets the list travel as an
				// intent extra.
				intent.putExtra("infoList", (Serializable) paylist);
				// "serve" tells the order screen the item is a service, not a shop product.
				intent.putExtra("from", "serve");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * 处理四舍五入的方法
	 */
	private String dealWithSocre(String avgScore) {
		
		return ""+(new  BigDecimal(avgScore)).setScale(0,BigDecimal.ROUND_HALF_UP);
	} 

}
