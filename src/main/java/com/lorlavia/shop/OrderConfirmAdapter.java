/*
 * Shows the order's cart rows, one map per product, and lets the user change each quantity in
 * place. getView fills a recycled row with the name, details, count, price and image. The minus
 * and plus buttons write the new count to the num column of agricultureCar for that row's
 * commodityId and put the same count back into the row map. They then call the activity's doCount
 * and redraw the list. Minus does nothing below a count of 1 except show a toast.
 */
package com.lorlavia.shop;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.shop.sqlite.DatabaseHelper;
import com.lorlavia.utils.ToastManager;
import com.belvirix.Agriculture.R;

import java.util.List;
import java.util.Map;

public class OrderConfirmAdapter extends BaseAdapter {

	/**
	 * Rows are read by the keys commodityName, details, num, price, proName, imgFull and
	 * commodityId. The caller's list is kept by reference, so a quantity written into a row map is
	 * also seen by the activity.
	 */
	private List<Map<String, Object>> list;
	private LayoutInflater inflater = null;
	private OrderConfirmActivity mContext;
	/**
	 * Scratch count shared by both click handlers; each handler reads it again from the row's num
	 * before using it.
	 */
	int countNum;
	public OrderConfirmAdapter(List<Map<String, Object>> mList,
			OrderConfirmActivity mContext) {
		super();
		this.mContext = mContext;
		this.list = mList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {

		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Inflate only when no recycled row is passed in; the holder stored as the view's tag
		// spares the findViewById calls when a row is reused.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.orderconfirm_item, null);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.descrip = (TextView) convertView.findViewById(R.id.descrip);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.nowprice = (TextView) convertView.findViewById(R.id.nowprice);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);

			holder.img_minus = (ImageView) convertView.findViewById(R.id.delete);
			holder.img_add = (ImageView) convertView.findViewById(R.id.add);
			holder.proName = (TextView) convertView.findViewById(R.id.proName);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText("" + list.get(position).get("commodityName"));
		holder.descrip.setText("" + list.get(position).get("details"));
		holder.num.setText("" + list.get(position).get("num"));
		// Concatenating with "" turns a missing or null proName into the text "null", so this test
		// decides whether a unit is shown. For example, price 12 with proName kg shows ￥12/kg, and
		// no proName shows ￥12.
		if (!(""+list.get(position).get("proName")).equals("null")) {
			holder.nowprice.setText("￥"+list.get(position).get("price") + "/"
					+ list.get(position).get("proName"));
		} else {
			holder.nowprice.setText("￥"+list.get(position).get("price"));

		}
	
		BaseActivity.imageLoader.displayImage(
				"" + list.get(position).get("imgFull"), holder.imageView,
				BaseActivity.options);

		holder.img_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				DatabaseHelper buySqlite = new DatabaseHelper(mContext);
				SQLiteDatabase db = buySqlite.getWritableDatabase();
				countNum = Integer.parseInt(""
						+ list.get(position)
								.get("num"));
				// Only counts of 2 or more are lowered, so 3 becomes 2 in both the table and the
				// map, while 1 stays at 1.
				if(countNum >=2)
				{
				countNum = Integer.parseInt(""
						+ list.get(position)
								.get("num"))-1;
				db.execSQL(
						"update agricultureCar"
								+ " set num=?"
								+ " where commodityId=?",
						new String[] { countNum+"",
								"" + list.get(position)
										.get("commodityId") });
				// After a click, num holds an Integer instead of whatever was loaded; the "" +
				// concatenation used before parseInt handles either type.
				list.get(position).remove("num");
				list.get(position).put("num", countNum);
				
				db.close();
			
				// Called only after the map has the new count, so the activity's totals include
				// it.
				mContext.doCount();
				notifyDataSetChanged();
				}
				else 
				{
					db.close();
					ToastManager.getInstance(mContext).showToast("已经不能再减少了");
				}
				
				
			}
			
		});
		holder.img_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DatabaseHelper buySqlite = new DatabaseHelper(mContext);
				SQLiteDatabase db = buySqlite.getWritableDatabase();
				countNum = Integer.parseInt(list.get(position).get("num")+"");
			
				  countNum++;
			
				  db.execSQL(
							"update agricultureCar"
									+ " set num=?"
									+ " where commodityId=?",
							new String[] { countNum+"",
									"" + list.get(position)
											.get("commodityId") });
					list.get(position).remove("num");
					list.get(position).put("num", countNum);
			
				db.close();
				mContext.doCount();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public class ViewHolder {

		TextView name;
		TextView descrip;
		public TextView num;
		TextView nowprice;
		TextView proName;

		ImageView imageView;

		public ImageView img_minus;
		public ImageView img_add;
	}
}
