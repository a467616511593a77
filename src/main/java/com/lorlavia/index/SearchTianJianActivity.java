/*
 * Searches and lists field showcase entries ten per page, and opens a details screen for the
 * tapped entry. getData signs and posts the page, count, access id and optional styleName, appends
 * each returned row to mList, and either binds a new adapter or refreshes the existing one. The
 * search button, pull-to-refresh and load-more all go through it via the shared page counter.
 * Every failure path hands back the page load-more advanced, and onLoad stops the list indicators.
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
import com.lorlavia.adapter.TianJianSearchAdapter;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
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

/**田间风采
 */
public class SearchTianJianActivity extends BaseActivity implements XListView.IXListViewListener {

	private EditText edit_text;
	private ImageView rl_selecttype;
	private XListView listView;
	private TianJianSearchAdapter adapter;
	private Context mContext;
	Handler mHandler;
	/**
	 * Empty means no styleName filter is sent; it is replaced only by a non-empty search.
	 */
	String searchConnect = "";
	/**
	 * Accumulates rows across pages; each map holds styleId, title, phone, imgUrl, desInfo and
	 * thingNum as strings from the response.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tianjian);
		initView();
		getData();
	}

	private void initView() {
		mContext = this;
		setTitle("田园风采");
		edit_text = (EditText) getView(R.id.edit_text);
		rl_selecttype = (ImageView) getView(R.id.rl_selecttype);
		listView = (XListView) getView(com.easemob.redpacketui.R.id.list);
		mHandler = new Handler();
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(mContext,KnowleageDetailsActivity.class);
				// Position minus one indexes mList, so the first data row at position 1 maps to
				// index 0; the id and the from marker both travel as string extras.
				intent.putExtra("styleId", ""+mList.get(arg2-1).get("styleId"));
				intent.putExtra("from", "tianjian");
				startActivity(intent);
			}		
		});

		rl_selecttype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank input only shows a prompt; a new term resets page to 1 and empties the
				// list before requesting, so old results are not mixed in.
				if (edit_text.getText().toString().equals("")) {
					showToast("请输入搜索内容");
				} else {
					searchConnect = edit_text.getText().toString();
					page = 1;
					if (mList.size() > 0) {
						mList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					getData();
				}
			}
		});

	}

	private void getData() {
		if (NetworkUtil.isOnline(mContext)) {
			// map is hashed into sign while params is posted; both get the same keys under the
			// same searchConnect check, so the signature matches the sent fields.
			Map<String, String> map = new HashMap<String, String>();

			map.put("page", "" + page);
			map.put("accessId", Constant.accessId);
			map.put("rows", "10");
			if (!searchConnect.equals("")) {
				map.put("styleName", searchConnect);
			}
			RequestParams params = new RequestParams();
			params.put("page", "" + page);
			params.put("accessId", Constant.accessId);
			params.put("rows", "10");
			if (!searchConnect.equals("")) {
				params.put("styleName", searchConnect);
			}
			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
			AsyncHttpClient client = new AsyncHttpClient();
			String uri = Constant.searchTianJian;
			client.setTimeout(5000);
			System.out.println("田间风采"+uri);
			client.post(uri, params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(int arg0, Header[] arg1,byte[] arg2) {
							System.out.println("田间返回"+new String(arg2));
							
							try {
								JSONObject obeject=new JSONObject(new String(arg2));
								JSONObject data=new JSONObject(obeject.getString("data"));
								// A missing field in any row throws JSONException and abandons the
								// rest of the page, while rows parsed before it stay in mList.
								JSONArray  array=data.getJSONArray("rows");
								for(int i=0;i<array.length();i++){
									Map<String, Object> map=new HashMap<String, Object>();
									map.put("styleId", array.getJSONObject(i).getString("styleId"));
									map.put("title", array.getJSONObject(i).getString("title"));
									map.put("phone", array.getJSONObject(i).getString("phone"));
									map.put("imgUrl", array.getJSONObject(i).getString("imgUrl"));
									map.put("desInfo", array.getJSONObject(i).getString("desInfo"));
									map.put("thingNum", array.getJSONObject(i).getString("thingNum"));
									mList.add(map);
								}
								if(page==1||adapter==null){// a later page makes it too when page 1 failed
								adapter=new TianJianSearchAdapter(mContext);
								adapter.setList(mList);
								listView.setAdapter(adapter);
								onLoad();
								}else{
									adapter.setList(mList);
									adapter.notifyDataSetChanged();
									onLoad();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed response is handled like a failed request: page 3
								// drops back to 2, so load-more retries page 3.
								if(page>1){
									page--;
								}
								onLoad();
							}
							
						
						}
						@Override
						public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
							showToast("加载失败");
							if(page>1){
								page--;
							}
							onLoad();
						}
					});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
			// Offline no request is sent, so the counter is rolled back here and the indicators
			// are stopped directly.
			if(page>1){
				page--;
			}
			onLoad();
		}

	}
	@Override
	public void onRefresh() {
		// After a two second delay the list restarts from page 1; clearing and notifying first
		// empties the view while the request runs.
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
				// Raised before fetching so getData requests the next page; the failure paths
				// lower it again.
				page++;
				getData();
			}
		}, 2000);
	}	
	/**
	 * Stops both pull indicators with an empty refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}
}
