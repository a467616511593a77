/*
 * Shows one service, titled from the "serviceName" extra. getBuyData fetches it by the "serviceId"
 * extra and fills the contact texts. It renders the details HTML, or hides the WebView when the
 * details are empty. It also turns serviceComList into buyList, the rows of service points shown
 * by BuyServeAdapter. Tapping a row opens ServeDelitesActivity with that row's JSON as the
 * "message" extra.
 */
package com.lorlavia.serves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.BuyServeAdapter;
import com.lorlavia.utils.ListViewForScrollView;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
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

public class ServeMessageActivity extends BaseActivity{
private ListViewForScrollView listViewForScrollView;
private WebView webView;
private BuyServeAdapter buyServeAdapter;
private Context mContext;
/**
 * Each map is one service point. Display strings are prebuilt, and "message" holds the whole
 * JSONObject for the detail screen.
 */
private List<Map<String, Object>> buyList=new ArrayList<Map<String,Object>>();
private List<Map<String, Object>> comList=new ArrayList<Map<String,Object>>();
private TextView contactName;
private TextView contactAdress;
private TextView contactPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servemessage);
		initView();
		getBuyData();
	}
	private void initView(){
		mContext=this;
		setTitle(getIntent().getStringExtra("serviceName"));
		listViewForScrollView=(ListViewForScrollView) findViewById(R.id.ListViewForScrollView);
		webView=(WebView) findViewById(R.id.webview);
		contactName=(TextView) getView(R.id.contactName);
		contactAdress=(TextView) getView(R.id.contactAdress);
		contactPhone=(TextView) getView(R.id.contactPhone);
		listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(mContext,ServeDelitesActivity.class);
				// Appending "" turns the stored JSONObject into its JSON text, which
				// ServeDelitesActivity parses back.
				intent.putExtra("message", buyList.get(position).get("message")+"");
				startActivity(intent);
			}
		});
	}
	private void getBuyData(){
		if(NetworkUtil.isOnline(mContext)){
			Map<String, String> map=new HashMap<String, String>();
			map.put("accessId", "99999");
			map.put("serviceId", getIntent().getStringExtra("serviceId"));
			// regUserId is sent, and covered by the sign, only when a non-empty value is stored.
			if(!SharedPreferencesConfig.getStringConfig(mContext, "regUserId").equals("")){
				map.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			}
			AsyncHttpClient client=new AsyncHttpClient();
			// All values travel in the URL query: the Constant.ServeMessagetype prefix, then
			// ZDevMD5Utils.PJ(map), then the sign. The post itself has no body parameters.
			String url=Constant.ServeMessagetype+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",map);
			client.post(url, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("服务详情"+new String(arg2));
					try {
						JSONObject obj=new JSONObject(new String(arg2));
						JSONObject obj2=new JSONObject(obj.getString("data"));
						contactName.setText("联系人: "+obj2.getString("contactName"));
						contactAdress.setText("联系地址: "+obj2.getString("address"));
						contactPhone.setText("联系电话: "+obj2.getString("phone"));
						// Any error reading or rendering "details" is swallowed. The contact texts
						// stay filled and the list is still built.
						try {
							String artice=obj2.getString("details");
							if(artice.equals("")){
								webView.setVisibility(View.GONE);
							}else{
								webHtml(artice, webView);
							}
						} catch (Exception e) {
						}
						// serviceComList is read as a string and then parsed as an array. A
						// malformed value jumps to the outer catch and leaves the list empty.
						JSONArray arr=new JSONArray(obj2.getString("serviceComList"));
						for (int i = 0; i < arr.length(); i++) {
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("serviceComId", arr.getJSONObject(i).getString("serviceComId"));
							map.put("name", arr.getJSONObject(i).getString("serviceComName"));
							map.put("score", arr.getJSONObject(i).getString("score"));
							map.put("introduce","联系电话："+arr.getJSONObject(i).getString("phone"));
							map.put("price", arr.getJSONObject(i).getString("price"));
							map.put("num", "有"+arr.getJSONObject(i).getString("buyCount")+"人购买");
							// The positive-rating text is a fixed "80%" for every row, not a value
							// from the response.
							map.put("goodpingjia", "80%");
							map.put("contactName", arr.getJSONObject(i).getString("contactName"));
							map.put("address", arr.getJSONObject(i).getString("address"));
							map.put("message", arr.getJSONObject(i));
							map.put("img", Constant.adTop+arr.getJSONObject(i).getString("serviceComImg"));
							buyList.add(map);
						}
						// The first response creates and attaches the adapter. Any later response
						// only notifies it, because the adapter was already given buyList.
						if(buyServeAdapter==null){
							buyServeAdapter=new BuyServeAdapter(mContext);
							buyServeAdapter.setList(buyList);
							listViewForScrollView.setAdapter(buyServeAdapter);
						}else{
							buyServeAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// Both a failed request and a missing network show a toast instead of leaving
					// the screen silently empty.
					ToastManager.getInstance(mContext).showToast("加载失败");
				}
			});
			}else{
				ToastManager.getInstance(mContext).showToast("无网络连接");
			}
		
	}
	
	
}
