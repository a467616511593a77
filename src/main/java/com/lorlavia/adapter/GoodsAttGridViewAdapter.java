package com.lorlavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlavia.shop.javabeen.ProperyList;
import com.belvirix.Agriculture.R;

/**
 * Grid of the values of one goods attribute, one cell per comma-separated value.
 */
public class GoodsAttGridViewAdapter extends BaseAdapter {

	private Context context;
	public ProperyList att;
	String[] avalueList;
	public GoodsAttGridViewAdapter(Context context,ProperyList att){
		this.context=context;
		this.att=att;
		// split drops trailing empty pieces, e.g. "red,blue," gives two cells; an empty skuValue
		// gives one empty cell.
		avalueList=att.skuValue.split(",");
	}
	@Override
	public int getCount() {
		return avalueList.length;
	}

	@Override
	public Object getItem(int position) {
		return avalueList[position];
	}

	@Override
	public long getItemId(int position) {
		// Items have no own ids, so the position is used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String val=avalueList[position];
		ViewHold viewHold=null;
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.goods_att_item, null);
			viewHold=new ViewHold();
			viewHold.textView=(TextView) convertView.findViewById(R.id.rb_att);
			convertView.setTag(viewHold);
		}else {
			viewHold=(ViewHold) convertView.getTag();
		}
		viewHold.textView.setText(val);
		// The text holds the value and the tag holds the attribute name it belongs to.
		viewHold.textView.setTag(att.skuName);
		return convertView;
	}
	private final class ViewHold{
		public TextView textView;
	}
}
