/*
 * Shows a paged list of services of one type, taken from the intent's "productTypeId", loading ten
 * rows per request into one shared list of maps. onCreate sets up the XListView and requests page
 * 1. Pull-to-refresh resets page and list before requesting, and load-more raises page first, so
 * getData always sends whatever page currently holds. Each path in getData ends in onLoad, so the
 * list's indicators stop whether the request succeeded, failed to parse, failed over HTTP or was
 * skipped offline. Tapping a row opens ServeMessageActivity with that row's service id and name.
 */
package com.lorlavia.serves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.ServeListAdapter;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置服务分类的列表
 *
 */
public class ServeTypeLsitActivity extends BaseActivity implements XListView.IXListViewListener {

	
	private XListView listView;//列表
	/**
	 * Page number sent to the server, starting at 1; onLoadMore raises it and the failure paths in
	 * getData lower it again, but never below 1.
	 */
	private int page =1;//页码
	private Context mContext;
	/**
	 * Rows gathered across all loaded pages; the adapter is given this same list, and onRefresh
	 * clears it.
	 */
	List<Map<String,Object>> mList =new ArrayList<>();
	private Handler mHandler;
	private ServeListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servetypelist);
		initView();
		getData();
	}
	
	private void initView(){
		mContext =this;
		setTitle(getIntent().getStringExtra("productTypeName"));
		listView =(XListView) findViewById(R.id.list);
		// Turns on the footer, whose pull calls onLoadMore on the listener set below.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		mHandler =new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =new Intent(mContext,ServeMessageActivity.class);
				// Taps are mapped to mList by position-1, e.g. the row at list position 3 reads
				// mList index 2.
				intent.putExtra("serviceId", ""+mList.get(position-1).get("serviceId"));
				intent.putExtra("serviceName", ""+mList.get(position-1).get("name"));
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * 开始请求数据
	 */
	private void getData(){
		// When offline no request is sent, and the else branch rolls page back so the next
		// load-more asks for the same page again.
		if (NetworkUtil.isOnline(mContext)) {
			Map<String,String> map=new HashMap<>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("page", ""+page);
			map.put("rows", "10");
			map.put("longitude", SharedPreferencesConfig.getStringConfig(mContext, "longitude"));
			map.put("latitude", SharedPreferencesConfig.getStringConfig(mContext, "latitude"));
			map.put("serviceTypeId", getIntent().getStringExtra("productTypeId"));
			System.out.println("longitude="+SharedPreferencesConfig.getStringConfig(mContext, "longitude"));
			System.out.println("latitude="+SharedPreferencesConfig.getStringConfig(mContext, "latitude"));
			AsyncHttpClient client = new AsyncHttpClient();
			// The request goes to the ServeList address with the joined parameters and a sign
			// value computed by ZDevMD5Utils from the same map.
			String url =Constant.ServeList+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.setTimeout(5000);
			client.post(url, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("服务列表"+new String(arg2));
					try {
						// The body must be a JSON object whose "data" string is itself JSON
						// holding a "rows" array; any missing key throws JSONException, which is
						// handled below.
						JSONObject object =new JSONObject(new String(arg2));
						JSONObject info =new JSONObject(object.getString("data"));
						JSONArray jsonArray =new JSONArray(info.getString("rows"));
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String,Object> map =new HashMap<>();
							map.put("name", jsonArray.getJSONObject(i).getString("serviceName"));
							map.put("score", jsonArray.getJSONObject(i).getString("score"));
							map.put("img", Constant.adTop+jsonArray.getJSONObject(i).getString("imgUrl"));
							map.put("serviceId", jsonArray.getJSONObject(i).getString("serviceId"));
							// Stored under the key "adress", so readers of these maps must use
							// that spelling.
							map.put("adress",jsonArray.getJSONObject(i).getString("address"));
							map.put("phone", jsonArray.getJSONObject(i).getString("phone"));
							map.put("contactName", jsonArray.getJSONObject(i).getString("contactName"));
							// Rows are appended, so page 2's ten rows follow page 1's in the same
							// list.
							mList.add(map);
						}
						// Page 1 builds a new adapter over mList, and so does a later page when page 1
						// failed. Later pages reuse the existing adapter.
						if (page==1||adapter==null) {
							System.out.println("设置adspter");
							adapter =new ServeListAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
						}else{
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
						}
						onLoad();
						
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("加载失败");
						// Undoes load-more's step, e.g. a failed page 3 leaves page at 2 so the
						// next load-more asks for 3 again.
						if (page>1) {
							page--;
						}
						onLoad();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					showToast("加载失败");
					if (page>1) {
						page--;
					}
					onLoad();
				}
			});
		}else{
			if (page>1) {
				page--;
			}
			onLoad();
		}
	}
	@Override
	public void onRefresh() {
		// The reset and request run on the main thread 2000 ms after the pull.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page =1;
				// Clearing the list and notifying the adapter empties the screen while page 1
				// loads.
				mList.clear();
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				getData();
				// Stops the refresh indicator as soon as the request is sent, before its response
				// arrives.
				onLoad();
				
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The page advances before the request, e.g. 1 becomes 2 for the first load-more;
				// getData takes it back when the request fails.
				page +=1;
				getData();
			}
		}, 2000);
	}
	/**
	 * Resets both the header and the footer state and sets the refresh-time label to an empty
	 * string.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}
	
}
