/*
 * Binds shopping-cart rows, each a map read from the local agricultureCar table, to list items
 * with plus, minus and remove controls. Check states live in a static map from row index to
 * Boolean, which each new adapter rebuilds as all false. BuyCarMessageActivity reads that map
 * through getIsSelected to compute totals and build the order. Each button click first writes the
 * change to the table by commodityId, then updates the in-memory row, then calls the activity's
 * doCount, then redraws with notifyDataSetChanged.
 */
package com.lorlavia.shop;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.shop.sqlite.DatabaseHelper;
import com.lorlavia.utils.ToastManager;
import com.belvirix.Agriculture.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 这是展示购物车的适配器
 * 
 *
 */
public class BuyCarAdapter extends BaseAdapter {
	private List<Map<String,Object>> list;
	private BuyCarMessageActivity mContext;
	/**
	 * Static, so it is shared by every instance; its keys must match list positions, which is why
	 * removing a row shifts them.
	 */
	private static HashMap<Integer,Boolean> isSelected;//用来存储checkbox的状态，通过bool值来判断其是否选中
	private LayoutInflater inflater=null;	
	/**
	 * Scratch quantity used by the plus and minus handlers.
	 */
	int countNum;
	
	public BuyCarAdapter(List<Map<String,Object>> mList,BuyCarMessageActivity context){
		mContext = context;
		list =mList;
		this.inflater=LayoutInflater.from(context);
		// Each construction replaces the static map, so an earlier adapter's selection is lost.
		isSelected=new HashMap<Integer, Boolean>();
		initData();
	}
	// 初始化Boolean的值 每个值都为false,刚开始都没选中
	// 用来控制CheckBox的选中状况
	private void initData() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated once and kept in a ViewHolder set as the tag; BuyCarMessageActivity
		// reads the same tag when a row is clicked.
		if(convertView ==null){
			holder =new ViewHolder();
			convertView=inflater.inflate(R.layout.buycar_item,null);
			holder.name =(TextView) convertView.findViewById(R.id.name);
			holder.delete =(TextView) convertView.findViewById(R.id.remove);
			holder.proName =(TextView) convertView.findViewById(R.id.proName);
			holder.descrip =(TextView) convertView.findViewById(R.id.descrip);
			holder.check =(CheckBox) convertView.findViewById(R.id.check);
			holder.num =(TextView) convertView.findViewById(R.id.num);
			holder.nowprice =(TextView) convertView.findViewById(R.id.nowprice);
			holder.imageView =(ImageView) convertView.findViewById(R.id.img);
			holder.img_minus =(ImageView) convertView.findViewById(R.id.delete);
			holder.img_add =(ImageView) convertView.findViewById(R.id.add);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(""+list.get(position).get("commodityName"));
		holder.descrip.setText(""+list.get(position).get("details"));
		holder.num.setText(""+list.get(position).get("num"));
		System.out.println("规格"+list.get(position).get("proName"));
		// A missing key or a null value both concatenate to "null", so the spec is shown only when
		// present, e.g. price 12 and proName "box" gives "￥12/box".
		if (!(""+list.get(position).get("proName")).equals("null")) {//选择了规格的
			holder.nowprice.setText("￥"+list.get(position).get("price")+"/"+list.get(position).get("proName"));
		}else{
			holder.nowprice.setText("￥"+list.get(position).get("price"));
		}
		// Unboxing get(position) needs an entry for every position, which initData and the delete
		// shift keep.
		holder.check.setChecked(getIsSelected().get(position));
		BaseActivity.imageLoader.displayImage((""+list.get(position).get("imgFull")).trim(), holder.imageView, BaseActivity.options);
		// Listeners are attached again on every getView, so a recycled view acts on the row it now
		// shows.
		holder.img_minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatabaseHelper buySqlite=new DatabaseHelper(mContext);
				SQLiteDatabase db=buySqlite.getWritableDatabase();
				// num is a String when read from the database and an Integer after a click;
				// prefixing "" lets parseInt take either.
				countNum=Integer.parseInt(""+list.get(position).get("num"));
				// The quantity cannot go below 1, e.g. 2 becomes 1, but at 1 a toast is shown and
				// the table is left unchanged.
				if(countNum>=2){
					countNum--;
					// The update matches on commodityId, so every table row with that id gets the
					// new quantity.
					db.execSQL("update agricultureCar set num=? where commodityId=?", new String[]{""+countNum,""+list.get(position).get("commodityId")});
					list.get(position).remove("num");
					list.get(position).put("num", countNum);
					db.close();
					mContext.doCount();
					notifyDataSetChanged();
				}else{
					db.close();
					ToastManager.getInstance(mContext).showToast("已经不能再减少了");
				}
				
			}
		});
		holder.img_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatabaseHelper buySqlite=new DatabaseHelper(mContext);
				SQLiteDatabase db=buySqlite.getWritableDatabase();	
				countNum=Integer.parseInt(""+list.get(position).get("num"));
				// Increments have no upper bound.
				countNum++;
				db.execSQL("update agricultureCar set num=? where commodityId=?", new String[]{""+countNum,""+list.get(position).get("commodityId")});
				list.get(position).remove("num");
				list.get(position).put("num", countNum);
				db.close();
				mContext.doCount();
				notifyDataSetChanged();
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatabaseHelper buySqlite=new DatabaseHelper(mContext);
				SQLiteDatabase db=buySqlite.getWritableDatabase();
				// The row is deleted from the table first, then from the shared list, which is the
				// activity's mList.
				db.execSQL("delete from agricultureCar where commodityId=?", new String[]{""+list.get(position).get("commodityId")});
				db.close();
				list.remove(position);
				// the selection of the rows after it moves up with them
				for (int i = position; i < list.size(); i++) {
					isSelected.put(i, isSelected.get(i + 1));
				}
				// E.g. with 4 rows and row 1 deleted, keys 1 and 2 take the old values of 2 and 3,
				// and key 3 is dropped, leaving keys 0 to 2 for the 3 rows.
				isSelected.remove(list.size());
				mContext.doCount();
				notifyDataSetChanged();
				
			}
		});
		
		return convertView;
	}

	/** * 存放控件
	 */
	public class ViewHolder {
		ImageView imageView;//图片
		TextView name;//商品名称
		TextView proName;//商品规格
		TextView descrip;//介绍
		public ImageView img_minus;//减
		public ImageView img_add;//加
		public TextView num;//商品数量
		TextView nowprice;//当前价格
		public TextView delete;
		public CheckBox check;
		
	}
	/**
	* 获得适配器所储存的内容
	* @return Integer,Boolean表示所选中的状态
	*/
	public static HashMap<Integer, Boolean> getIsSelected() {
	return isSelected;
	}
	/**
	* 设置适配器内容所储存的状态
	* @param ischecked
	* 每个item索引对应的选中状态
	* */
	public static void setIsSelected(HashMap<Integer, Boolean> ischecked) {
	// A replacement map needs an entry for every row index, because getView and the activity unbox
	// get(i) directly.
	isSelected = ischecked;
	}

}
