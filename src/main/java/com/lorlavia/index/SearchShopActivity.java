/*
 * Lists shop commodities five per page with an optional name search, and opens a detail screen
 * when a row is tapped. getData posts the page, row count, optional commodityName and a signature
 * over those same fields, then appends the parsed rows to the shared mList. The search button,
 * pull-to-refresh and load-more all drive it through the page counter. A circular progress view
 * shows while a request is running, and onLoad stops the list indicators and sets a refresh time.
 */
package com.lorlavia.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.adapter.HotShopAdapter;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.shop.ShopMessageActivity;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopActivity extends BaseActivity implements XListView.IXListViewListener{
	HotShopAdapter adapter;
	Context mContext;
	Handler mHandler;
	int page=1;
	List<Map<String, Object>> mList=new ArrayList<Map<String,Object>>();
	XListView xListView;
	CircularProgress progress;
	 private EditText edit_text;
	 private ImageView rl_selecttype;
	/**
	 * Current search term; empty means no name filter is sent, and it changes only when search is
	 * pressed with non-empty text.
	 */
	String searchConnect="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shop);
		initView();
		getData();
	}
	
	private void initView() {
		mContext=this;
		setTitle(getIntent().getStringExtra("name"));
		xListView=(XListView) getView(R.id.xlist);
		progress=(CircularProgress) getView(R.id.CircularProgress);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler=new Handler();
		setTitle("农资商城");
		edit_text = (EditText) getView(R.id.edit_text);
		rl_selecttype = (ImageView) getView(R.id.rl_selecttype);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent=new Intent(mContext,ShopMessageActivity.class);
				// The clicked position is shifted down by one before indexing mList, so position 1
				// opens the commodity at index 0.
				intent.putExtra("commodityId", ""+mList.get(arg2-1).get("commodityId"));
				startActivity(intent);
			}
		});
		rl_selecttype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input sends nothing; otherwise the term is kept, paging restarts at 1, and
				// old rows are cleared and redrawn before the new request.
				if (edit_text.getText().toString().equals("")) {
					showToast("请输入搜索内容");
				} else {
					searchConnect = edit_text.getText().toString();
					page=1;
					if(mList.size()>0){
						mList.clear();
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
					getData();
				}
			}
		});
	}
	private void getData() {
		if(NetworkUtil.isOnline(mContext)){
			// map only feeds the signature and params is what gets posted; both get the same keys
			// under the same condition, so the sign covers exactly the posted fields.
			Map<String, String> map=new HashMap<String, String>();
			map.put("accessId", "99999");
			map.put("page", page+"");
			map.put("rows", "5");
			if(!searchConnect.equals("")){
				map.put("commodityName", searchConnect);
			}
			RequestParams params=new RequestParams();
			params.put("accessId", "99999");
			params.put("page", page+"");
			params.put("rows", "5");
			if(!searchConnect.equals("")){
				params.put("commodityName", searchConnect);
			}
			// sign goes only into params, after map is hashed, so it is never part of its own
			// input.
			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
			AsyncHttpClient client=new AsyncHttpClient();
			String uri=Constant.ShopListPost;
			client.setTimeout(5000);
			System.out.println("商品列表地址"+uri);
			client.post(uri, params,new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					progress.setVisibility(View.VISIBLE);
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					progress.setVisibility(View.GONE);
					 System.out.println("商品列表"+new String(arg2));
					try {
						JSONObject object=new JSONObject(new String(arg2));
						JSONObject josnobject=new JSONObject(object.getString("data"));
						JSONArray jsonArray=new JSONArray(josnobject.getString("rows"));
						for(int i=0;i<jsonArray.length();i++){
							JSONObject myObject=jsonArray.getJSONObject(i);
							Map<String, Object>map =new HashMap<String, Object>();
							map.put("introtuce", myObject.getString("commodityName"));
							map.put("price", myObject.getString("price"));
							// Each row keeps display text plus commodityId and productTypeId, with
							// the score wrapped into a ready-made label for the adapter.
							map.put("comment", "评分为"+myObject.getString("score")+"分");
							map.put("commodityId", myObject.getString("commodityId"));
							map.put("productTypeId", myObject.getString("productTypeId"));
							JSONArray array=new JSONArray(myObject.getString("imgList"));
							// Only the first image is used, prefixed with Constant.adTop; an empty
							// imgList throws here and the error is swallowed, so the row has no
							// "img" key.
							try{
								map.put("img", Constant.adTop+array.getJSONObject(0).getString("imgUrl"));
							}catch (Exception e) {
							
							}
							mList.add(map);
						}
						if(page == 1 || adapter == null){
							adapter = new HotShopAdapter(mContext);
							adapter.setList(mList);
							xListView.setAdapter(adapter);
							onLoad();
						}else{
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
							onLoad();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						// A parse error hands back the page load-more advanced, e.g. page 4
						// returns to 3, so the same page is requested next time.
						if(page > 1){
							page--;
						}
						onLoad();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					ToastManager.getInstance(mContext).showToast("加载失败");
					progress.setVisibility(View.GONE);
					if(page > 1){
						page--;
					}
					onLoad();
				}
			});
		}else{
			ToastManager.getInstance(mContext).showToast("无网络连接");
			// Offline no request is made, so the counter is rolled back and the indicators are
			// stopped right away.
			if(page > 1){
				page--;
			}
			onLoad();
		}
	}
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page=1;
				// Rows are cleared and the adapter notified before fetching, so the list shows
				// empty until page 1 arrives.
				mList.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				getData();
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				getData();
			}
		}, 2000);
	}
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// The refresh label starts from the current time in whole seconds as a string; for
		// example, 5000 ms since the epoch becomes "5" before TimetoData formats it.
		xListView.setRefreshTime(TimetoData(Long.toString(new Date().getTime() / 1000)));
	}

}
