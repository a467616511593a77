/*
 * Shows a paged, searchable list of service news in an XListView. getData posts the page number,
 * 10 rows and an optional title filter with a signature, then appends the returned rows to mList,
 * which the ServeAdapter displays. The page field is the shared cursor: load-more increments it,
 * refresh and search reset it to 1 and clear mList, and every failed fetch rolls it back. Tapping
 * a row opens KnowleageDetailsActivity with that row's serverNewsId and from "serve".
 */
package com.lorlavia.serves;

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
import com.lorlavia.adapter.ServeAdapter;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServeListActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView listView;
	private ImageView rl_selecttype;
	private EditText edit_text;
	private ServeAdapter adapter;
	/**
	 * This is the 1-based page of the latest request. It is never rolled back below 1.
	 */
	private int page=1;
	private Handler mHandler;
	private Context mContext;
	/**
	 * Rows build up across pages. Only refresh or a new search clears them.
	 */
	List<Map<String, Object>> mList=new ArrayList<>();
	/**
	 * An empty value sends no title filter. A search value stays set, so later refreshes and
	 * load-mores keep filtering by it.
	 */
	String searchConnect="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servelist);
		initView();
		getData();
	}
	private void getData(){
		if(NetworkUtil.isOnline(mContext)){
			// The sign map mirrors params, including the optional title, so both must change
			// together.
			Map<String , String> map =new HashMap<String, String>();
			map.put("accessId", "99999");
			map.put("page", ""+page);
			map.put("rows", "10");
			if(!searchConnect.equals("")){
			map.put("title", searchConnect);}
			AsyncHttpClient client=new AsyncHttpClient();
			String url=Constant.Serve;
			// The timeout is 5000 ms.
			client.setTimeout(5000);
			RequestParams params=new RequestParams();
			params.put("accessId", "99999");
			params.put("page", ""+page);
			params.put("rows", "10");
			if(!searchConnect.equals("")){
			params.put("title", searchConnect);}
			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",map));
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					showLoading();
				}
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("服务列表"+new String(arg2));
					hideLoading();
					try {
						JSONObject obj=new JSONObject(new String(arg2));
						JSONObject obj2=new JSONObject(obj.getString("data"));
						JSONArray arr=obj2.getJSONArray("rows");
						for (int i = 0; i < arr.length(); i++) {
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("serverNewsId", arr.getJSONObject(i).getString("serverNewsId"));
							map.put("title", arr.getJSONObject(i).getString("title"));
							map.put("imgUrl", arr.getJSONObject(i).getString("imgUrl"));
							map.put("desInfo", arr.getJSONObject(i).getString("desInfo"));
							// If a later row lacks a key, rows parsed before it stay in mList even
							// though the catch rolls back the page.
							mList.add(map);
						}
						// Page 1 builds a fresh adapter. Later pages hand the same list to the
						// existing adapter and notify it.
						if(page==1||adapter==null){
							//说明是第一次请求(或第一页失败了)
							adapter=new ServeAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
						}else{
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
						}
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
						// Rolling back makes the next load-more ask for the same page again. For
						// example, a failed page 3 resets page to 2, and the next load-more
						// requests 3.
						if(page>1){
							page--;
						}
						onLoad();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					hideLoading();
					if(page>1){
						page--;
					}
					onLoad();
				}
			});
		}else{
			// Offline, the page is rolled back and the indicators are stopped without a request or
			// message.
			if(page>1){
				page--;
			}
			onLoad();
		}
	}
	
	
	private void initView(){
		mContext=this;
		setTitle("农业服务");
		listView=(XListView) findViewById(R.id.xlist);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		edit_text=(EditText) getView(R.id.edit_text);
		rl_selecttype=(ImageView) getView(R.id.rl_selecttype);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(mContext,KnowleageDetailsActivity.class);
				// The code treats list position 1 as mList index 0.
				intent.putExtra("serverNewsId", mList.get(position-1).get("serverNewsId")+"");
				intent.putExtra("from", "serve");
				startActivity(intent);
			}
		});
		rl_selecttype.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input only shows a toast and keeps the previous search and results.
				if(edit_text.getText().toString().equals("")){
					showToast("请输入搜索内容");
				}else{
					searchConnect=edit_text.getText().toString();
					page=1;
					// Old results are cleared and the list is redrawn before the new request, so
					// stale rows disappear at once.
					if(mList.size()>0){
						mList.clear();
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
					getData();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more both wait 2000 ms before fetching.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				page=1;
				mList.clear();
				if(adapter!=null){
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
				// The page is advanced before the fetch, and getData undoes this on any failure.
				page++;
				getData();
			}
		}, 2000);
	}

	/**
	 * Stops both the pull-refresh and load-more indicators, because either one may have started
	 * the fetch.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}
}
