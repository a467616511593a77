/*
 * Shopping cart screen. GetData loads every row of the local agricultureCar table into mList and
 * wraps it in a BuyCarAdapter, whose static selection map starts all false. Checking single rows,
 * the select-all box, and the adapter's quantity and delete actions all update payMoney and the
 * total label. The settlement bar copies the selected rows into new maps and passes them as
 * "infoList", with "from" set to "buyCar", to OrderConfirmActivity, then finishes. onCreate calls
 * initView before GetData because GetData uses mContext and listView, and calls Addlisten last so
 * the listeners find the adapter in place.
 */
package com.lorlavia.shop;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.shop.sqlite.DatabaseHelper;
import com.belvirix.Agriculture.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 * 
 *
 */
public class BuyCarMessageActivity extends BaseActivity {

	private ListView listView;
	private Context mContext;
	private TextView totalPrice;//总价格
	private LinearLayout settLement;	
	private CheckBox chooseAll;//全选
	/**
	 * The same list object the adapter holds, so its removals and quantity changes are seen here.
	 */
	private List<Map<String,Object>> mList =new LinkedList<>();//存放列表数据
	private SQLiteDatabase db;
	/**
	 * Sum of price × quantity over the selected rows.
	 */
	private double payMoney=0;//待支付的价格
	private BuyCarAdapter adapter;
	/**
	 * Holder of the most recently clicked row, read from the view's tag.
	 */
	private BuyCarAdapter.ViewHolder holder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buycar);
		initView();
		GetData();
		Addlisten();
	}
	
	private void initView(){
		mContext =this;
		setTitle("购物车");
		listView =(ListView) getView(R.id.list);
		chooseAll=(CheckBox) getView(R.id.chooseall);
		totalPrice=(TextView) getView(R.id.totalprice);
		settLement=(LinearLayout) getView(R.id.ll_jiesuan);
		settLement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Map<String,Object>> paylist =new LinkedList<>();
				for (int i = 0; i < mList.size(); i++) {
					// Unboxing get(i) needs a selection entry for every index of mList.
					if (BuyCarAdapter.getIsSelected().get(i)) {
						Map<String,Object> map =new HashMap<>();
						map.put("imgFull",mList.get(i).get("imgFull"));
						map.put("commodityId", mList.get(i).get("commodityId"));
						map.put("commodityName",mList.get(i).get("commodityName"));
						map.put("marketPrice",mList.get(i).get("marketPrice"));
						map.put("price", mList.get(i).get("price"));
						map.put("details",mList.get(i).get("details"));
						map.put("classId", mList.get(i).get("classId"));
						map.put("num", mList.get(i).get("num"));
						map.put("proName", mList.get(i).get("proName"));
						paylist.add(map);
					}
				}
				// With nothing selected a toast is shown and the screen stays open.
				if (paylist.size()==0) {
					showToast("请选择需要支付的商品");
				}else{
					Intent intent =new Intent(mContext,OrderConfirmActivity.class);
					// The LinkedList of HashMaps is cast to Serializable so it can travel as an
					// intent extra.
					intent.putExtra("infoList", (Serializable)paylist);
					intent.putExtra("from", "buyCar");
					startActivity(intent);
					// Closing the cart means Back from the order screen does not return here.
					finish();
				}
				
			}
		});
		
		
		
	}
	
	private void Addlisten(){
		chooseAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				double total=0;
				double notTotal=0;
				// The total is split between rows that were already checked and rows being checked
				// now; together they cover every row, e.g. 10×2 checked and 5×3 unchecked give 20
				// + 15 = 35.
				if (isChecked) {
					// 遍历list的长度，将BuyCarAdapter中的map值全部设为true
					for (int i = 0; i < mList.size(); i++) {						
						if(BuyCarAdapter.getIsSelected().get(i)){
							total +=Double.valueOf(""+mList.get(i).get("price"))*Integer.parseInt(""+mList.get(i).get("num"));
						}
						if(!BuyCarAdapter.getIsSelected().get(i)){
							BuyCarAdapter.getIsSelected().put(i, true);
							notTotal +=Double.valueOf(""+mList.get(i).get("price"))*Integer.parseInt(""+mList.get(i).get("num"));
						}
					}
					payMoney =total+notTotal;
					totalPrice.setText("合计"+payMoney+"元");
			        // 刷新listview的显示
					dataChanged();
				} else{
			        // 遍历list的长度，将BuyCarAdapter中的map值全部设为false
			        for (int i = 0; i < mList.size(); i++) {
			        	// Unchecking sets every entry to false, and payMoney is reset to 0 rather
			        	// than recomputed.
			        	if(BuyCarAdapter.getIsSelected().get(i)){
			        		BuyCarAdapter.getIsSelected().put(i, false);
		            	}
			        }
			        payMoney =0;
			        totalPrice.setText("合计"+payMoney+"元");
			        // 刷新listview的显示
					dataChanged();
				}
				
			}
		});
		
	    //用户点击了这行就切换选中状况
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                holder = (BuyCarAdapter.ViewHolder) view.getTag();
                // 改变CheckBox的状态
                holder.check.toggle();
                //将CheckBox的选中状况记录下来
                BuyCarAdapter.getIsSelected().put(position, holder.check.isChecked());
                //调整选定条目
                if (holder.check.isChecked()) {
                	// Only this row's amount is added or subtracted, e.g. price 4.5 with num 2
                	// changes payMoney by 9.0.
                	payMoney =payMoney+Double.valueOf(""+mList.get(position).get("price"))*Integer.parseInt(""+mList.get(position).get("num"));
                	totalPrice.setText("合计"+payMoney+"元");
                } else {
                	payMoney =payMoney-Double.valueOf(""+mList.get(position).get("price"))*Integer.parseInt(""+mList.get(position).get("num"));
                	totalPrice.setText("合计"+payMoney+"元");
                }
        	}
        });
		
	}
	private void GetData(){
		DatabaseHelper buySqlite =new DatabaseHelper(mContext);
		db =buySqlite.getWritableDatabase();
		// The condition _id>0 selects every row with a positive id.
		Cursor res=db.rawQuery("select * from agricultureCar where _id>? ", new String[]{"0"});
		while (res.moveToNext()) {
			Map<String,Object> map =new HashMap<>();
			map.put("imgFull", res.getString(res.getColumnIndex("imgFull")));
			map.put("commodityId", res.getString(res.getColumnIndex("commodityId")));
			map.put("commodityName",res.getString(res.getColumnIndex("commodityName")));
			map.put("marketPrice",res.getString(res.getColumnIndex("marketPrice")));
			map.put("price", res.getString(res.getColumnIndex("price")));
			map.put("details",res.getString(res.getColumnIndex("details")));
			map.put("num", res.getString(res.getColumnIndex("num")));
			// The table column properyname is stored under the key proName, which the adapter
			// reads for the spec label.
			map.put("proName", res.getString(res.getColumnIndex("properyname")));
			mList.add(map);
		}
		res.close();
		// The database is closed after reading; the adapter opens its own helper for each click.
		db.close();
		System.out.println("内容="+mList.toString());
		// A new adapter resets selection to all false, which matches payMoney starting at 0.
		adapter =new BuyCarAdapter(mList,this);
		listView.setAdapter(adapter);
	
	}
	private void dataChanged(){
		adapter.notifyDataSetChanged();
	}
	public static void main(String[] args) {
		
	}
	/**
	 * Called by the adapter after a quantity change or a delete. It rebuilds payMoney from scratch
	 * over the selected rows instead of adjusting it, so it stays correct after rows move.
	 */
	public void doCount(){
		payMoney =0;
        for (int i = 0; i < mList.size(); i++) {
        	if(BuyCarAdapter.getIsSelected().get(i)){
        		payMoney +=Double.valueOf(""+mList.get(i).get("price"))*Integer.parseInt(""+mList.get(i).get("num"));
        	}
        }
        totalPrice.setText("合计:"+payMoney);
	}
	
	class ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.remove:
				
				break;

			default:
				break;
			}
		}
	}
}
