/*
 * Binds sale rows from maps into items that show a product image, a sale price and an original
 * price, both prefixed with a yen sign, with the original price drawn struck through. Rows are
 * inflated once and then reused through a ViewHolder.
 */
package com.lorlavia.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.belvirix.Agriculture.R;

import java.util.HashMap;
import java.util.Map;

public class MiaoShaAdapter extends Adapter<Map<String, Object>> {

	private Context mContext;

	private LayoutInflater inflater;

	public MiaoShaAdapter(Context c) {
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
			arg1 = inflater.inflate(R.layout.miaosha_item, null);
			holder.shopimg = (ImageView) arg1.findViewById(R.id.shopimg);
			holder.saleprice = (TextView) arg1.findViewById(R.id.saleprice);
			holder.initprice = (TextView) arg1.findViewById(R.id.initprice);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		holder.saleprice.setText("￥" + map.get("saleprice"));
		holder.initprice.setText("￥" + map.get("initprice"));
		// setFlags replaces all of the paint's flags with strike-through alone. It runs on every
		// bind, so reused views keep the flag as well.
		holder.initprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		BaseActivity.imageLoader.displayImage(
				(map.get("img") + "").trim(), holder.shopimg,
				BaseActivity.options);
		return arg1;
	}

	static class ViewHolder {
		ImageView shopimg;
		TextView saleprice;
		TextView initprice;
	}
}
