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
import com.lorlavia.Constant;
import com.lorlavia.chat.ChatActivity;
import com.lorlavia.index.ExpertMessageActivity;
import com.lorlavia.utils.CircleImageView;
import com.belvirix.Agriculture.R;
import com.hyphenate.chat.EMClient;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 问一问首页列表adapter
 */
public class AskListAdapter extends Adapter<Map<String, Object>> {
	/**
	 * Context used for inflation, image-free lookups and for starting the detail and chat screens
	 * from row clicks.
	 */
	private Context mContext;
	private LayoutInflater inflater;

	public AskListAdapter(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Child views of one row, looked up once and kept in the row's tag so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		CircleImageView headImage;
		TextView name;
		TextView introduce;
		TextView num;
		TextView goodPingjia;
		RatingBar ratingBar;
		Button askButton;
		TextView distance;
		TextView unread_msg_number;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = mList.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.asklist_item, null);
			holder.headImage = (CircleImageView) convertView
					.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.score);
			holder.introduce = (TextView) convertView
					.findViewById(R.id.introtuce);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.goodPingjia = (TextView) convertView
					.findViewById(R.id.goodpingjia);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.askButton = (Button) convertView
					.findViewById(R.id.askbutton);
			holder.unread_msg_number = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception from the chat lookup leaves this at 0, which hides the unread badge
		// instead of failing the row.
		int unreader = 0;
		/*
		 * 取未读消息数量
		 */
		try {
			unreader = EMClient.getInstance().chatManager()
					.getConversation(map.get("regUserName") + "")
					.getUnreadMsgCount();
		} catch (Exception e) {
		}

		holder.ratingBar.setIsIndicator(true);
		holder.name.setText(map.get("name") + "");
		holder.distance.setText(map.get("distance") + "");
		try {
			// The score is rounded half up before parsing, e.g. "3.5" gives 4 and "2.49" gives 2;
			// scale 0 leaves no decimal point for parseInt. A missing or non-numeric score shows
			// no stars.
			holder.ratingBar.setRating(Integer.parseInt(dealWithSocre(map.get("score") + "")));
		} catch (Exception e) {
			holder.ratingBar.setRating(0);
			System.out.println("取整结果"+map.get("score"));
		}

		holder.goodPingjia.setText(map.get("goodpingjia") + "");
		holder.introduce.setText(map.get("introduce") + "");
		holder.num.setText(map.get("num") + "");
		// Concatenation never throws, so the null check still runs; a null photo becomes "null"
		// and fails the empty test first.
		if ((map.get("photo") + "").equals("") || map.get("photo") == null) {
			holder.headImage.setImageResource(R.drawable.head_img);
		} else {
			// The stored photo is a path joined to Constant.adTop; trim applies to the whole URL.
			BaseActivity.imageLoader.displayImage(
					(Constant.adTop + map.get("photo")).trim(),
					holder.headImage, BaseActivity.options);
		}
		// Both branches set visibility, so a recycled row never keeps the previous expert's badge.
		if (unreader > 0) {
			holder.unread_msg_number.setText(String.valueOf(unreader));
			holder.unread_msg_number.setVisibility(View.VISIBLE);
		} else {
			holder.unread_msg_number.setVisibility(View.INVISIBLE);
		}

		// Listeners are set on every bind because the holder is reused; each captures this
		// position's map.
		holder.headImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						ExpertMessageActivity.class);
				intent.putExtra("expertUserId", map.get("regUserId") + "");

				intent.putExtra("expertUserName", map.get("name") + "");
				// The chat id is the expert's regUserName, the same key used for the unread lookup
				// above.
				intent.putExtra("chatId", map.get("regUserName") + "");
				intent.putExtra("introduce", map.get("introduce") + "");
				mContext.startActivity(intent);

			}
		});

		holder.askButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(
						new Intent(mContext, ChatActivity.class)
								.putExtra("userId",
										map.get("regUserName") + "")
								.putExtra("expertUserId",
										map.get("regUserId") + ""));
			}
		});
		return convertView;
	}
	
	//处理四舍五入的方法
		private String dealWithSocre(String avgScore) {
			return ""+(new  BigDecimal(avgScore)).setScale(0,BigDecimal.ROUND_HALF_UP);
		} 

}
