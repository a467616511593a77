/*
 * Shows the signed-in user's point balance and a paged history of point records. onCreate fills
 * the name and phone from stored preferences, then starts two independent async POSTs. One writes
 * the balance into the current-points view; the other fetches page 1 of the history.
 * Pull-to-refresh and load-more reuse getData through the shared page counter and mList, which
 * keeps rows across pages, and onLoad stops the list's indicators after each round.
 */
package com.lorlavia.index;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.IntegralAdapter;
import com.lorlavia.utils.CircleImageView;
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

public class MyIntegralListActivity extends BaseActivity implements XListView.IXListViewListener{
	private Context mContext;
	private CircleImageView Head;
	private TextView nickName;
	private TextView currentjifen;
	private TextView phone;
	private Handler mHandler;
	XListView xListView;
	IntegralAdapter adapter;
	/**
	 * Holds every loaded history row, page after page; each map carries "connect" (the record's
	 * remark) and "time" (its starttime) for the adapter, and only a refresh empties it.
	 */
	private List<Map<String, Object>> mList=new ArrayList<Map<String,Object>>();
	/**
	 * Page sent in the next request, starting at 1; load-more raises it before fetching and a
	 * failed request lowers it again, so the same page is retried.
	 */
	private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinterlistactivity);
		initView();
		initPersonInfo();
		getData();
	}
	
	/**
	 * Requests the profile for the stored regUserId and shows only its integral field; data is
	 * read with getString and reparsed, which org.json accepts whether the server sends an object
	 * or quoted JSON.
	 */
	private void initPersonInfo() {
		if(NetworkUtil.isOnline(mContext)){
			Map<String, String> params=new HashMap<String, String>();
			params.put("accessId","99999");
			params.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			AsyncHttpClient client=new AsyncHttpClient();
			// Parameters are joined into the query string and the signature is computed over that
			// same map, so anything added to params is both sent and signed.
			String url= Constant.userInfo+"&"+ZDevMD5Utils.PJ(params)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",params);
			System.out.println("个人信息地址"+url);
			client.post(url, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("个人信息"+new String(arg2));
					try {
						JSONObject object=new JSONObject(new String(arg2));
						JSONObject messageObject=new JSONObject(object.getString("data"));
						currentjifen.setText(messageObject.getString("integral"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					System.out.println("个人信息失败啦");
				}
			});
		}else{
			showToast("无网络连接");
		}
	}
	
	private void initView() {
		// Must be set before initPersonInfo and getData run, since both hand mContext to the
		// network and preference helpers.
		mContext=this;
		setTitle("我的积分");
		Head = (CircleImageView) getView(R.id.head);
		nickName = (TextView) getView(com.easemob.redpacketui.R.id.name);
		currentjifen=(TextView) getView(R.id.current_jifen);
		phone=(TextView) getView(R.id.phone);
		nickName.setText(SharedPreferencesConfig.getStringConfig(mContext, "nickName"));
		phone.setText(SharedPreferencesConfig.getStringConfig(mContext, "regUserName"));
		// Created during onCreate on the UI thread, so the delayed refresh and load-more tasks run
		// there and may touch the views.
		mHandler=new Handler();
		xListView=(XListView) getView(R.id.xlist);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
	}
	/**
	 * Fetches ten records for the current page and appends them to mList; with no connection
	 * nothing is sent.
	 */
	private void getData(){
		if(haveNet()){
			Map<String, String> params=new HashMap<String, String>();
			params.put("accessId","99999");
			params.put("page", page+"");
			params.put("rows", "10");
			params.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			System.out.println(SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			AsyncHttpClient client=new AsyncHttpClient();
			String url=Constant.IntegralList+"&"+ZDevMD5Utils.PJ(params)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params);
			System.out.println("积分地址"+url);
			client.post(url, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("积分列表"+new String(arg2));
					try {
						JSONObject object=new JSONObject(new String(arg2));
						JSONObject data=new JSONObject(object.getString("data"));
						JSONArray array=new JSONArray(data.getString("rows"));
						for(int i=0;i<array.length();i++){
							Map<String, Object> map =new HashMap<String, Object>();
							map.put("connect", array.getJSONObject(i).getString("remark"));
							map.put("time", array.getJSONObject(i).getString("starttime"));
							mList.add(map);
						}
						// Page 1 gets a fresh adapter bound to the list, and later pages reuse it
						// and notify; after pages 1 and 2 of ten rows each, mList holds 20 maps
						// and all are shown.
						if(page==1||adapter==null){
							adapter=new IntegralAdapter(mContext);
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
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// Hands back the page load-more advanced: if page 3 fails, page returns to 2
					// and the next load-more asks for 3 again; page 1 is never lowered.
					if(page>1){
						page--;
					}
					onLoad();
				}
			});
		}
	}
	@Override
	public void onRefresh() {
		// After two seconds, resets to page 1 and empties mList before fetching, so the response
		// is not appended to old rows.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page=1;
				mList.clear();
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
	/**
	 * Stops both pull indicators, so whichever gesture started the load is ended.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("");
	}
}
