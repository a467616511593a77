/*
 * Shows an expert-consultation screen: a pull-to-refresh, paged list of experts under a header
 * holding category shortcuts, an ad carousel, a grid of expert types and a search box.
 * onCreateView runs initView, which resets paging, builds the header and either loads experts at
 * once from stored coordinates or starts location first; GetLunbo and initType fill the header;
 * addListen wires the clicks. The fields mList, page and expertClassId are shared by
 * getExpertList, refresh, load-more, the category clicks and the item clicks, so each of them
 * resets or advances these before requesting. A chat connection listener logs in again after some
 * disconnects.
 */
package com.lorlavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.WeaterActivity;
import com.lorlavia.adapter.AskListAdapter;
import com.lorlavia.adapter.ExpertTypeAdaptet;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.chat.db.UserDao;
import com.lorlavia.index.AllSearchActivity;
import com.lorlavia.index.AllTypeActivity;
import com.lorlavia.index.ExpertListActivity;
import com.lorlavia.index.ExpertMessageActivity;
import com.lorlavia.lunbo.Advertisements;
import com.lorlavia.lunbo.RequestManager;
import com.lorlavia.utils.GridViewForScrollView;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvirix.Agriculture.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.util.NetUtils;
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
 * Acts as the XListView listener, so pull-down and pull-up gestures arrive in onRefresh and
 * onLoadMore.
 */
public class AskFragment extends Fragment implements XListView.IXListViewListener {
	Context mContext;
	View view;
	private XListView xListView;
	// 滚动播放
	private LayoutInflater inflaters;
	private Handler mHandler;
	private LinearLayout llAdvertiseBoard;
	// 客服
	private LinearLayout keFu;
	// 天气
	private LinearLayout weather;
	// 普通专家
	private LinearLayout normalPerson;
	// 机器人
	private LinearLayout Robit;

	// 专家列表数据
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	// 专家分类
	private GridViewForScrollView gridView;
	// 搜索框
	private TextView textSerach;
	// 水稻问诊专家
	private LinearLayout shuiDaoExpert;
	// 农机问诊专家
	private LinearLayout nongJiExpert;
	// 种子问诊专家
	private LinearLayout zhongZiExpert;
	// 化肥问诊专家
	private LinearLayout huaFeiExpert;
	// 病虫问诊专家
	private LinearLayout bingChongExpert;
	// 贷款
	private LinearLayout daiKuan;

	/**
	 * Created only when no latitude is stored; the location listener stops it once a fix is saved
	 * or fails.
	 */
	private LocationClient mLocClient;

	/**
	 * Shown in a request's onStart and hidden on every success, failure and offline path of
	 * getExpertList.
	 */
	private CircularProgress progress;
	/**
	 * Stays null until the first page of experts is parsed, so onResume and the category clicks
	 * check for null before notifying it.
	 */
	private AskListAdapter askAdapter;
	/**
	 * Both listeners are created with the fragment, so the same instances are registered with the
	 * location client and the chat client.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	private MyConnectionListener connectionListener = new MyConnectionListener();
	/**
	 * One-based page number sent with rows of 10; initView, refresh and the category clicks reset
	 * it to 1, load-more raises it, and the response handlers lower it again when a later page
	 * fails.
	 */
	private int page = 1;
	// 专业类型
	private String expertClassId = "";
	// adapter
	private ExpertTypeAdaptet typeAdapter;
	// 数据源
	private List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();

	/**
	 * Stores each listed expert as a chat contact with avatar and nickname, so chat screens can
	 * show them.
	 */
	private UserDao userDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fields read by GetLunbo and addListen are set in initView, so initView has to run
		// before either of them.
		view = inflater.inflate(R.layout.ask_fragment, null);
		initView();
		GetLunbo();
		addListen();
		// Registered on every view creation with the same listener instance.
		EMClient.getInstance().addConnectionListener(connectionListener);
		return view;
	}

	// 初始化类型
	private void initType() {
		// 清除数据
		if (typeList.size() != 0) {
			// Cleared before the request so a repeated call rebuilds the grid instead of appending
			// a second set of tiles.
			typeList.clear();
		}
		// 判断网络
		if (NetworkUtil.isOnline(mContext)) {
			// The sign is computed over this map when the URL is built, so any parameter has to be
			// put in before the URL line.
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			AsyncHttpClient client = new AsyncHttpClient();
			// The URL carries the PJ output of the map plus a sign from getMd5 over that same map.
			String url = Constant.ExpertType + "&"
					+ ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			// loopj takes the timeout in milliseconds, so this is 50 seconds.
			client.setTimeout(50000);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("专家类型" + new String(responseBody));
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						// The "data" field is read as a string and parsed again as an array; a
						// missing field throws and ends in the catch below.
						JSONArray jsonArray = new JSONArray(jsonObject
								.getString("data"));
						// Reads the first seven entries (all of them when there are fewer), then
						// appends a synthetic "全部" tile, so the grid holds at most eight items
						// whenever the response is non-empty.
						if (jsonArray.length() != 0) {
							System.out.println("专家类型长度为"+jsonArray.length());
							// 添加前7个专家类型
							for (int i = 0; i < 7 && i < jsonArray.length(); i++) {
								// Each tile map holds "name", "expertClassId" and, when present,
								// "img" built from the ad host prefix.
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name",
										jsonArray.getJSONObject(i)
												.getString("expertClassName"));
								map.put("expertClassId",
										jsonArray.getJSONObject(i).getString(
												"expertClassId"));
								// A missing imgUrl only leaves "img" out of this tile; the tile is
								// still added.
								try {
									map.put(
											"img",
											Constant.adTop
													+ jsonArray.getJSONObject(i)
															.getString(
																	"imgUrl"));
								} catch (Exception e) {

								}

								typeList.add(map);
							}
							// 添加全部
							Map<String, Object> map = new HashMap<String, Object>();
							// The closing "全部" tile carries id "7", but the grid click tells it
							// apart by its name, not by this id.
							map.put("name", "全部");
							map.put("img", "全部");
							map.put("expertClassId", "7");
							typeList.add(map);
							System.out.println("开始显示数据");
							// A new adapter is built on each successful load, pointing at the
							// shared typeList.
							typeAdapter = new ExpertTypeAdaptet(mContext);
							typeAdapter.setList(typeList);
							gridView.setAdapter(typeAdapter);
						} else {
							System.out.println("专家类型长度为0");
							// With no types, the whole grid is hidden rather than left empty.
							gridView.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// Failure only shows a toast; typeList was already cleared, so the grid keeps
					// whatever adapter it had.
					ToastManager.getInstance(mContext).showToast("加载失败");
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}

	}

	/**
	 * 获取专家列表
	 */
	private void getExpertList() {
		// 判断网络
		if (NetworkUtil.isOnline(mContext)) {
			// Page and row count go in every request; 10 rows per page means page 3 asks for
			// experts 21 to 30.
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("page", page + "");
			map.put("rows", "10");
			// An empty id sends no class filter, so the server's unfiltered list is returned.
			if (!expertClassId.equals("")) {
				map.put("expertClassId", expertClassId);
			}

			// Coordinates come from preferences saved by the location listener; on the direct path
			// in initView they were saved earlier.
			map.put("longitude", SharedPreferencesConfig.getStringConfig(
					mContext, "longitude"));
			map.put("latitude", SharedPreferencesConfig.getStringConfig(
					mContext, "latitude"));
			System.out.println("longitude="
					+ SharedPreferencesConfig.getStringConfig(mContext,
							"longitude"));
			System.out.println("latitude="
					+ SharedPreferencesConfig.getStringConfig(mContext,
							"latitude"));
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.ExperList + "&"
					+ ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			// A 5-second timeout, far shorter than the type request's.
			client.setTimeout(5000);
			System.out.println("专家3333" + url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// The indicator is shown only once the request has actually started.
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					progress.setVisibility(View.GONE);
					System.out.println("返回专家" + new String(responseBody));
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						// Only state "0" is handled; any other state leaves the list as it is,
						// takes a load-more's page back and stops the indicators.
						if (object.getString("state").equals("0")) {
							// "data" is parsed as an object whose "rows" string is itself a JSON
							// array.
							JSONObject object2 = new JSONObject(object
									.getString("data"));
							JSONArray jsonArray = new JSONArray(object2
									.getString("rows"));
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// A missing photo or distance skips the contact save and leaves
								// those keys out of the row; the row is still added.
								try {
									// 传递用户EaseUser 数据
									EaseUser user = new EaseUser(jsonArray
											.getJSONObject(i).getString(
													"regUserName"));
									user.setAvatar(Constant.adTop+ jsonArray.getJSONObject(i).getString("photo"));
									user.setNick(jsonArray.getJSONObject(i).getString("nickName"));
									userDao.saveContact(user);
									map.put("photo", jsonArray.getJSONObject(i).getString("photo"));
									map.put("distance", jsonArray.getJSONObject(i).getString("distance") + "km");
								} catch (Exception e) {
								}
								// These reads sit outside the inner try, so a missing field throws
								// to the outer catch, ending the loop; rows already appended stay
								// in mList.
								map.put("score",
										jsonArray.getJSONObject(i).getString(
												"score"));
								// 好评率
								map.put("goodpingjia", "85%");
								// The name shown in the list is the server's nickName.
								map.put("name",
										jsonArray.getJSONObject(i).getString(
												"nickName"));
								// 传递环信ID
								map.put("regUserName", jsonArray.getJSONObject(i).getString("regUserName"));
								// 介绍
								map.put("introduce",
										jsonArray.getJSONObject(i).getString(
												"introduction"));
								// 咨询数量
								map.put("num",
										jsonArray.getJSONObject(i).getString(
												"consulationCount"));
								// 专家ID
								map.put("regUserId",
										jsonArray.getJSONObject(i).getString(
												"regUserId"));
								// Appended, not replaced, so a load-more page adds to the rows of
								// earlier pages.
								mList.add(map);
							}
							// Page 1, or a later page while no page 1 has arrived, builds a fresh
							// adapter on mList. Later pages reuse the same adapter and list, so rows
							// from earlier pages stay and new ones are appended.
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
						// Invalid JSON is treated like a failed request: a load-more's page is
						// taken back and the indicators stop.
						if (page > 1) { page--; }
						onLoad();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					ToastManager.getInstance(mContext).showToast("加载失败");
					progress.setVisibility(View.GONE);
					// Takes a load-more's page back, so the next load-more asks for it again, and
					// stops pull-to-refresh and load-more so the list does not stay in a loading
					// state after a failed request.
					if (page > 1) { page--; }
					onLoad();
				}
			});
		} else {
			// Offline follows the same rollback path as a failed request, so the list never waits
			// on a request that was not sent.
			ToastManager.getInstance(mContext).showToast("无网络连接");
			progress.setVisibility(View.GONE);
			if (page > 1) { page--; }
			onLoad();
		}

	}

	/**
	 * 初始化系统
	 */
	private void initView() {
		// 初始化page
		page = 1;
		// 清楚数据
		if (mList.size() != 0) {
			// Cleared so a recreated view does not show the previous view's rows twice.
			mList.clear();
		}

		// Every later call in this class uses this context, so it has to be set before anything
		// else.
		mContext = getActivity();
		// EaseUser
		userDao = new UserDao(mContext);
		xListView = (XListView) view.findViewById(R.id.xlist);
		// 加载进度
		progress = (CircularProgress) view.findViewById(R.id.Progress);

		// 已保存经纬度时直接加载专家列表，否则先定位
		if (!SharedPreferencesConfig.getStringConfig(mContext, "latitude")
				.equals("")
				&& !SharedPreferencesConfig.getStringConfig(mContext,
						"latitude").equals("longitude")) {
			// Coordinates already stored, so experts are requested straight away without starting
			// location.
			System.out.println("没有经过获取经纬度");
			getExpertList();
		} else {
			// 定位初始化
			mLocClient = new LocationClient(mContext);
			// The listener saves coordinates and then calls getExpertList, so the list loads only
			// after a fix on this path.
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// A 1000 ms scan span makes the client report fixes repeatedly until the listener
			// stops it.
			option.setScanSpan(1000);
			// 返回地址信息
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}

		// Every shortcut, the grid, the search box and the carousel live in this header, which is
		// inflated separately from the fragment layout.
		View headView = LayoutInflater.from(mContext).inflate(
				R.layout.ask_headview, null);
		// 水稻专家
		shuiDaoExpert = (LinearLayout) headView.findViewById(R.id.shuidaoExpert);
		// 农机专家
		nongJiExpert = (LinearLayout) headView.findViewById(R.id.nongjiExpert);
		// 种子专家
		zhongZiExpert = (LinearLayout) headView
				.findViewById(R.id.zhongziExpert);
		// 化肥专家
		huaFeiExpert = (LinearLayout) headView.findViewById(R.id.huafeiExpert);
		// 病虫专家
		bingChongExpert = (LinearLayout) headView
				.findViewById(R.id.bingchongExpert);
		// 贷款
		daiKuan = (LinearLayout) headView.findViewById(R.id.daiKuan);
		// 客服
		keFu = (LinearLayout) headView.findViewById(R.id.kefu);
		// 天气
		weather = (LinearLayout) headView.findViewById(R.id.weather);
		// grideview
		gridView = (GridViewForScrollView) headView
				.findViewById(R.id.grideView);
		// 全局搜索
		textSerach = (TextView) headView.findViewById(R.id.all_search);
		// 滚动播放
		llAdvertiseBoard = (LinearLayout) headView
				.findViewById(R.id.llAdvertiseBoard);
		// Initialised here, before GetLunbo builds the carousel.
		RequestManager.init(mContext);
		inflaters = LayoutInflater.from(mContext);
		// 普通专家
		normalPerson = (LinearLayout) headView.findViewById(R.id.putongzhuanjia);
		// 机器人
		Robit = (LinearLayout) headView.findViewById(R.id.robot);

		// 获取最大分类
		initType();

		// Passing false keeps the header from being selectable; it also shifts list positions,
		// which the item click allows for.
		xListView.addHeaderView(headView, null, false);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		// Refresh and load-more post their delayed work on this handler.
		mHandler = new Handler();
	}

	/*
	 * 获取heard滚动视图图片
	 */
	private void GetLunbo() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> maps = new HashMap<String, String>();
			// Type id "2" selects which carousel set the server returns.
			maps.put("typeId", "2");
			maps.put("accessId", Constant.accessId);
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.Guanggao + "&"
					+ ZDevMD5Utils.PJ(maps) + "&sign="
					+ ZDevMD5Utils.getMd5(Constant.accessKey, maps);
			client.setTimeout(5000);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						JSONArray jsonArray = object.getJSONArray("data");
						// Only entries with both imgUrl and adId reach optArray; a malformed entry
						// is skipped alone.
						JSONArray optArray = new JSONArray();
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								JSONObject head_img = new JSONObject();
								head_img.put("head_img", Constant.adTop+ jsonArray.getJSONObject(i).getString("imgUrl"));
								head_img.put("adId", jsonArray.getJSONObject(i).getString("adId"));
								optArray.put(head_img);
							} catch (Exception e) {

							}
						}
							// The test is on the raw array, so the carousel is added whenever the
							// server sent any entries, even if all of them were skipped.
							if (jsonArray.length() != 0){
							// Each successful response adds a new view to the board.
							llAdvertiseBoard.addView(new Advertisements(mContext, true, inflaters, 3000).initView(optArray));
							}
								
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A failed carousel request is ignored; the board just stays empty.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}

	/**
	 * Shared by the category shortcuts and weather; each category case clears the list, refreshes
	 * the adapter so old rows vanish at once, sets page 1 and the class id, then reloads.
	 */
	private class listen implements View.OnClickListener{
		/**
		 * Held as a field of each listener instance and replaced on every weather click.
		 */
		Intent intent = null;// 页面
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The ids "1" to "5" set below are sent as expertClassId in getExpertList.
			case R.id.shuidaoExpert:// 水稻专家
				mList.clear();
				if (askAdapter != null) { askAdapter.notifyDataSetChanged(); }
				expertClassId = "1";
				page = 1;
				getExpertList();
				break;
			case R.id.nongjiExpert:// 农机专家
				page = 1;
				mList.clear();
				if (askAdapter != null) { askAdapter.notifyDataSetChanged(); }
				expertClassId = "2";
				getExpertList();
				break;
			case R.id.zhongziExpert:// 种子专家
				mList.clear();
				if (askAdapter != null) { askAdapter.notifyDataSetChanged(); }
				page = 1;
				expertClassId = "3";
				getExpertList();
				break;
			case R.id.huafeiExpert:// 化肥专家
				mList.clear();
				if (askAdapter != null) { askAdapter.notifyDataSetChanged(); }
				expertClassId = "4";
				page = 1;
				getExpertList();
				break;
			case R.id.bingchongExpert:// 病虫专家
				mList.clear();
				if (askAdapter != null) { askAdapter.notifyDataSetChanged(); }
				page = 1;
				expertClassId = "5";
				getExpertList();
				break;
			// Weather is opened with an empty city name in its extras.
			case R.id.weather:// 气象
				intent = new Intent(mContext, WeaterActivity.class);
				intent.putExtra("cityName","");
				startActivity(intent);
				break;
			}

		}
	}

	/**
	 * 添加监听
	 */
	private void addListen() {
		// 显示详情
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The offset of two maps a list position past the rows ahead of the first expert,
				// one of them the header from initView, onto its index in mList.
				Intent intent = new Intent(mContext, ExpertMessageActivity.class);
				// 传递用户id
				intent.putExtra("expertUserId",
						"" + mList.get(arg2 - 2).get("regUserId"));
				// 传递专家名称
				intent.putExtra("expertUserName",
						"" + mList.get(arg2 - 2).get("name"));
				// 传递环信ID
				intent.putExtra("chatId",
						mList.get(arg2 - 2).get("regUserName") + "");
				// 加入简介
				intent.putExtra("introduce",
						mList.get(arg2 - 2).get("introduce") + "");
				// Every value is passed as a string, so a missing key arrives as "null".
				startActivity(intent);
			}
		});

		// 普通专家
		normalPerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 机器人
		Robit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the robot screen with no extras.
				Intent intent = new Intent();
				intent.setClass(mContext, RoboitActivity.class);
				startActivity(intent);
			}
		});
		// 点击水稻
		shuiDaoExpert.setOnClickListener(new listen());

		// 点击农机问诊问答
		nongJiExpert.setOnClickListener(new listen());

		// 点击种子问诊问答
		zhongZiExpert.setOnClickListener(new listen());

		// 点击化肥问诊问答
		huaFeiExpert.setOnClickListener(new listen());

		// 点击病虫问诊问答
		bingChongExpert.setOnClickListener(new listen());

		// 点击贷款金融问答
		daiKuan.setOnClickListener(new listen());

		// 点击客服问答
		keFu.setOnClickListener(new listen());

		// 天气
		weather.setOnClickListener(new listen());
		

		// 增加grid监听
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 判断是否全部
				if (("" + typeList.get(position).get("name")).equals("全部")) {
					startActivity(new Intent(mContext, AllTypeActivity.class));
				} else {
					Intent intent = new Intent(mContext,
							ExpertListActivity.class);
					// 传递标题
					intent.putExtra("expertClass",
							"" + typeList.get(position).get("name"));
					// 传递ID
					intent.putExtra("expertClassId",
							"" + typeList.get(position).get("expertClassId"));
					startActivity(intent);
				}
			}
		});

		// 全局搜索监听
		textSerach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Search needs no data from this screen, so the intent carries no extras.
				Intent intent = new Intent(mContext, AllSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		// Redraws rows on return to this screen; before the first page loads there is nothing to
		// redraw.
		if (askAdapter != null) {
			askAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// The reload runs 2 seconds after the pull.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				// Refresh also drops any category filter, so the unfiltered list comes back.
				expertClassId = "";
				mList.clear();
				if (askAdapter != null) { askAdapter.notifyDataSetChanged(); }
				getExpertList();
				// This stops the pull indicator as soon as the request is sent; the response
				// handler calls onLoad again when it returns.
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Advances before the request, so page always names the page being fetched; the
				// listener's onLoad then stops the load-more indicator, and a failed page is taken
				// back.
				page++;
				getExpertList();
			}
		}, 2000);

	}

	/**
	 * Stops both indicators whichever one was running, so every response path can call it the same
	 * way.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// The "last refreshed" text is set empty.
		xListView.setRefreshTime("");
	}

	/**
	 * 定位监听
	 */
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Runs for each fix from the client, up to once a second, until stop is called.
			System.out.println("当前城市" + location.getCity());
			try {
				// Drops the last character of the city name, so "北京市" is saved as "北京"; a null
				// city throws and lands in the catch.
				SharedPreferencesConfig.saveStringConfig(mContext, "cityName",
						location.getCity().substring(0,
								location.getCity().length() - 1));
				SharedPreferencesConfig.saveStringConfig(mContext, "latitude",
						location.getLatitude() + "");
				SharedPreferencesConfig.saveStringConfig(mContext, "longitude",
						location.getLongitude() + "");
				// Stopped before loading so repeated fixes do not trigger more list requests.
				mLocClient.stop();
				// 开始获取数据
				getExpertList();
			} catch (Exception e) {
				// On failure no coordinates may be saved and no list request is made.
				mLocClient.stop();
			}
		}
	}

	/**
	 * Only onDisconnected acts; each branch re-logs in with the stored chat user name and
	 * password.
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {

		}

		@Override
		public void onDisconnected(final int error) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 207: 不处理；206 或无网络时重新登录环信
					if (error == 207) {
					} else if (error == 206) {
						// A login is tried only when both stored credentials are non-empty.
						if (!SharedPreferencesConfig.getStringConfig(mContext,
								"regUserName").equals("")
								&& !SharedPreferencesConfig.getStringConfig(
										mContext, "userPassWord").equals("")) {
							EMClient.getInstance()
									.login(
											SharedPreferencesConfig
													.getStringConfig(mContext,
															"regUserName"),
											SharedPreferencesConfig
													.getStringConfig(mContext,
															"userPassWord"),
											new EMCallBack() {

												// The login outcome is only printed; nothing on
												// screen changes.
												@Override
												public void onSuccess() {
													System.out
															.println("咨询页面登录环信成功");
												}

												@Override
												public void onProgress(
														int progress,
														String status) {
													System.out
															.println("咨询页面登录环信开始");
												}

												@Override
												public void onError(int code,
														String message) {
													System.out
															.println("咨询页面登录环信失败");

												}
											});
						}
					} else if (!NetUtils.hasNetwork(mContext)) {
						// Any other code reaches this branch only while the device has no network,
						// and tries the same stored login.
						if (!SharedPreferencesConfig.getStringConfig(
								mContext, "regUserName").equals("")
								&& !SharedPreferencesConfig
										.getStringConfig(mContext,
												"userPassWord").equals("")) {
							EMClient.getInstance()
									.login(
											SharedPreferencesConfig
													.getStringConfig(
															mContext,
															"regUserName"),
											SharedPreferencesConfig
													.getStringConfig(
															mContext,
															"userPassWord"),
											new EMCallBack() {

												@Override
												public void onSuccess() {
													System.out
															.println("咨询页面登录环信成功");
												}

												@Override
												public void onProgress(
														int progress,
														String status) {
													System.out
															.println("咨询页面登录环信开始");
												}

												@Override
												public void onError(
														int code,
														String message) {
													System.out
															.println("咨询页面登录环信失败");
												}
											});
						}
					}
				}
			});
		}
	}
}
