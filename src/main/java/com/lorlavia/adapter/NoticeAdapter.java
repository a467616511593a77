/*
 * Fills recycled notice rows with a reformatted date, a title and a plain-text body from each
 * row's map. Child views are found once per inflated row and kept in a ViewHolder on the view's
 * tag, and each getView call rewrites all three fields.
 */
package com.lorlavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlavia.utils.HtmlUtil;
import com.belvirix.Agriculture.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NoticeAdapter extends Adapter<Map<String, Object>> {
	private LayoutInflater inflater;
	private Context mContext;

	public NoticeAdapter(Context context) {
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	class ViewHolder {
		TextView title;
		TextView date;
		TextView connect;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final HashMap<String, Object> map = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.proprtynotice_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The legacy Date(String) constructor parses the "date" text, which is then reformatted as
		// year, month and day with Chinese unit characters; text it cannot parse throws
		// IllegalArgumentException.
		Date date = new Date("" + map.get("date"));
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy年MM月dd日");
		holder.date.setText(simpleDate.format(date));
		holder.title.setText("" + map.get("title"));
		// A missing or empty "connect" shows a fixed placeholder; any other value has its HTML
		// reduced to text by HtmlUtil.getTextFromHtml.
		if(map.get("connect")==null || ("" + map.get("connect")).equals(""))
			holder.connect.setText("您未填写相关描述");
		else 
			holder.connect.setText(HtmlUtil.getTextFromHtml(""+ map.get("connect")));
		return convertView;
	}
}
