/*
 * Shows a paged list of experts with an optional region filter, fetched through signed POST
 * requests. onCreate runs initView, then sends the first expert page request and the city list
 * request, so both are in flight together. The city reply builds the one-tab dropdown and attaches
 * its selection listener. Pull-to-refresh, load-more and dropdown choices all change the shared
 * page, countyId and areaId fields and call getExpertList again. Its callback appends rows to
 * mList, rebinds or refreshes the adapter, and ends in onLoad to stop the list's spinners.
 */
package com.lorlavia.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.AskListAdapter;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.chat.db.UserDao;
import com.lorlavia.spin.ExpandTabView;
import com.lorlavia.spin.ViewMiddle;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.belvirix.Agriculture.R;
import com.hyphenate.easeui.domain.EaseUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSearchActivity extends BaseActivity implements XListView.IXListViewListener {
	Context mContext;
	XListView xListView;
	CircularProgress progress;
	Handler mHandler;
	/**
	 * Page number sent to the server, starting at 1. Load-more raises it before the request, and a
	 * failed page above 1 lowers it again so the next load-more asks for the same page.
	 */
	int page = 1;
	AskListAdapter askAdapter;
	private UserDao userDao;
	private ViewMiddle viewMiddle;// 下拉菜单
	private ExpandTabView expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	String boolinitialization = "";
	/**
	 * Region filters for getExpertList, where an empty string means the parameter is left out. The
	 * dropdown clears both and then sets at most one of them.
	 */
	String countyId = "";
	String areaId = "";
	/**
	 * Rows of areaId and areaName from the city reply, handed to ViewMiddle to build the dropdown.
	 */
	List<Map<String, Object>> chooseList = new LinkedList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allsearch);
		// initView must run first because it sets mContext, the list, the progress view and
		// userDao, which both requests and their callbacks use.
		initView();
		getExpertList();
		getCity();
	}

	/**
	 * 获取城市列表
	 * 
	 */
	private void getCity() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessId", "99999");
		// The endpoint, the joined parameters and the sign are all computed from the same params
		// map, so any parameter must be put in the map before both calls.
		String url = Constant.getShiList + "&" + ZDevMD5Utils.PJ(params) + "&sign="
				+ ZDevMD5Utils.getMd5("YOUR_SIGN_SALT", params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				System.out.println("市"+new String(arg2));
				try {
					// The reply is a bare JSON array. A missing areaId or areaName throws before
					// the dropdown is looked up, so expandTabView stays null.
					JSONArray jsonArray=new JSONArray(new String(arg2));					
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("areaId",jsonArray.getJSONObject(i).getString("areaId"));
						map.put("areaName",jsonArray.getJSONObject(i).getString("areaName"));
					
						chooseList.add(map);
					}
					// The dropdown exists only after the cities arrive, which is why initListener
					// runs here: viewMiddle must be built before its listener is set.
					viewMiddle = new ViewMiddle(mContext,chooseList);
					expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
					mViewArray.add(viewMiddle);
					expandTabView.setVisibility(View.VISIBLE);
					ArrayList<String> mTextArray = new ArrayList<String>();
					mTextArray.add("搜索");
					expandTabView.setValue(mTextArray, mViewArray);
					initListener();
					boolinitialization="true";
					 	
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
			
			// A failed city request leaves expandTabView null, which onBackPressed allows for.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
			}
		});
	

	}

	private void getExpertList() {
		// When offline, no request is sent; a load-more's page is taken back and the spinners are
		// stopped.
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessId", "99999");
			params.put("page", page + "");
			params.put("rows", "10");
			// Coordinates are read from shared preferences under the keys longitude and latitude
			// and sent as stored.
			params.put("longitude",
					SharedPreferencesConfig.getStringConfig(mContext, "longitude"));
			params.put("latitude",
					SharedPreferencesConfig.getStringConfig(mContext, "latitude"));			
			if (!countyId.equals("")) {
				params.put("countyId", countyId);
			}
			if (!areaId.equals("")) {
				params.put("areaId", areaId);
			}
			System.out.println("longitude="
					+ SharedPreferencesConfig.getStringConfig(mContext, "longitude"));
			System.out.println("latitude="
					+ SharedPreferencesConfig.getStringConfig(mContext, "latitude"));
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.ExperList + "&" + ZDevMD5Utils.PJ(params) + "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_SALT", params);
			// The timeout is 5000 ms. A timeout reaches onFailure, which shows the failure toast,
			// takes the page back and stops the spinners.
			client.setTimeout(5000);
			System.out.println("专家3333" + url);
			client.post(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					progress.setVisibility(View.GONE);
					System.out.println("返回专家" + new String(responseBody));
					try {
						JSONObject bodyJO = new JSONObject(new String(
								responseBody));
						// Only state "0" is shown. Any other state leaves the list untouched,
						// takes a load-more's page back and stops the list's spinners.
						if (bodyJO.getString("state").equals("0")) {
							JSONObject jsonObject = new JSONObject(
									bodyJO.getString("data"));
							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("rows"));
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", jsonArray.getJSONObject(i)
										.getString("nickName"));
								map.put("regUserName", jsonArray.getJSONObject(i)
										.getString("regUserName"));
								// Photo, distance and the contact save are optional for each row:
								// if any of them throws, the row is still listed without photo or
								// distance. The saved contact uses regUserName as its id, the
								// photo URL prefixed with Constant.adTop, and the nickname.
								try {
									EaseUser easeUser = new EaseUser(jsonArray.getJSONObject(i)
											.getString("regUserName"));
									easeUser.setAvatar(Constant.adTop+jsonArray.getJSONObject(i).getString("photo"));
									easeUser.setNick(jsonArray.getJSONObject(i).getString("nickName"));
									userDao.saveContact(easeUser);
									map.put("photo",
											jsonArray.getJSONObject(i)
													.getString("photo"));
									map.put("distance",
											jsonArray.getJSONObject(i)
													.getString("distance")
													+ "km");
								} catch (Exception e) {
								}

								// The score and positive-rating values are fixed and are not read
								// from the reply.
								map.put("score", "5");
								map.put("goodpingjia", "85%");
								// A missing introduction, noAnswerCount or regUserId throws to the
								// outer catch, which ends this page with its earlier rows already
								// added to mList.
								map.put("introduce", jsonArray.getJSONObject(i)
										.getString("introduction"));
								map.put("num", jsonArray.getJSONObject(i)
										.getString("noAnswerCount"));
								map.put("regUserId", jsonArray.getJSONObject(i)
										.getString("regUserId"));
								mList.add(map);
							}
							// Page 1, or a later page while no page 1 has arrived, builds a fresh
							// adapter, so refresh and filter changes reset page and clear mList
							// first. Later pages reuse the adapter over the same growing list.
							if (page == 1 || askAdapter == null) {
								askAdapter = new AskListAdapter(mContext);
								askAdapter.setList(mList);
								xListView.setAdapter(askAdapter);
								onLoad();
							} else {
								askAdapter.setList(mList);
								askAdapter.notifyDataSetChanged();
								onLoad();
							}

						} else {
							if (page > 1) { page--; }
							onLoad();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						if (page > 1) { page--; }
						onLoad();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastManager.getInstance(mContext).showToast("加载失败");
					progress.setVisibility(View.GONE);
					if (page > 1) { page--; }
					onLoad();
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
			if (page > 1) { page--; }
			onLoad();
		}
	}

	/**
	 * Expert rows shared by the request callback, the adapter, item clicks, refresh and filter
	 * changes. Each row maps keys such as name, regUserName, regUserId and introduce to values.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	/**
	 * 初始化控件
	 */
	private void initView() {
		mContext = this;
		setTitle("专家咨询");
		xListView = (XListView) getView(R.id.xlist);
		mHandler = new Handler();
		progress = (CircularProgress) getView(R.id.Progress);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		userDao = new UserDao(mContext);
		TextView textBack=(TextView) findViewById(R.id.textBack);
		textBack.setText("返回首页");
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions run one ahead of mList indexes, so tapping position 1 opens mList row
				// 0. The four extras are read from that row as strings.
				Intent intent = new Intent(mContext, ExpertMessageActivity.class);
				intent.putExtra("expertUserId",
						"" + mList.get(arg2 - 1).get("regUserId"));
				intent.putExtra("expertUserName",
						"" + mList.get(arg2 - 1).get("name"));
				intent.putExtra("chatId",
						"" + mList.get(arg2 - 1).get("regUserName"));
				intent.putExtra("introduce",
						"" + mList.get(arg2 - 1).get("introduce"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		// After a 2000 ms delay the list is emptied and page 1 is requested. onLoad runs right
		// after the request is sent, so the refresh spinner stops before the reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				mList.clear();
				if (askAdapter != null) { askAdapter.notifyDataSetChanged(); }
				getExpertList();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The next page is appended to mList by getExpertList's callback; a failed page
				// is taken back.
				page += 1;
				getExpertList();
			}
		}, 2000);
	}

	/**
	 * Stops both the refresh and the load-more indicators and sets an empty refresh-time label.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("");
	}
	private void initListener() {
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				updateTabTitle(viewMiddle, showText);
			}
			@Override
			public void getId(String id) {
				System.out.println("获取县城Id" + id);
				expandTabView.onPressBack();
				countyId = "";
				areaId = "";
				// An id containing the marker selects a whole area and loses its first two
				// characters, so "全部12" gives areaId "12". Any other id is used whole as countyId.
				if (id.contains("全部")) {
					areaId = id.substring(2, id.length());
					System.out.println("截取"
							+ id.substring(2, id.length()));
				} else {
					countyId = id;
				}
				// A new filter restarts from page 1 with an emptied list, so the callback builds a
				// fresh adapter.
				page = 1;
				if (mList.size() != 0) {
					mList.clear();
					if (askAdapter != null) { askAdapter.notifyDataSetChanged(); }
				}
				getExpertList();
			}
		});
	}

	private void updateTabTitle(View view, String showText) {
		expandTabView.onPressBack();
		// getPositon matches the view by identity. If it returns -1 (view not in mViewArray), or
		// the title is unchanged, the tab title stays as it is.
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// 城市列表未加载时没有下拉菜单
		if (expandTabView == null || !expandTabView.onPressBack()) {
			finish();
		}
	}
}
