/*
 * Builds the home screen of the app: it inflates one layout, wires its tiles and lists to other
 * activities, and fills four sections from signed HTTP requests (advert carousel, expert-type
 * grid, recommended questions, news) plus a notice line and a weather panel. onCreateView fixes
 * the order: initView must run first, because it sets mContext and every view field the loaders
 * and listeners use. Each loader clears its backing list, posts asynchronously, and in its success
 * callback parses JSON into maps of strings that feed the adapters. Click handlers later read
 * those same lists by position to build the Intent extras. Weather goes through a static helper
 * that fills todayList and yubao, which the weather tile then hands to WeaterActivity.
 */
package com.lorlavia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.WeaterActivity;
import com.lorlavia.adapter.ExpertTypeAdaptet;
import com.lorlavia.adapter.IndexTuiJianAdapter;
import com.lorlavia.adapter.NewListAdapter;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.ask.KnowleageAskActivity;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.index.AgricultureShopActivity;
import com.lorlavia.index.AllSearchActivity;
import com.lorlavia.index.AllTypeActivity;
import com.lorlavia.index.AskMessageActivity;
import com.lorlavia.index.ExpertListActivity;
import com.lorlavia.index.KnowlwdageSerach;
import com.lorlavia.index.MorewNewsActivity;
import com.lorlavia.index.TianJianActivity;
import com.lorlavia.lunbo.Advertisements;
import com.lorlavia.lunbo.RequestManager;
import com.lorlavia.notice.NoticeListActivity;
import com.lorlavia.serves.ServeListActivity;
import com.lorlavia.utils.GridViewForScrollView;
import com.lorlavia.utils.ListViewForScrollView;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.baidu.apistore.sdk.ApiCallBack;
import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.network.Parameters;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment{
	private LinearLayout tianJian,more,agrilshop;
   private RelativeLayout moreNews,moreKnowledge;
	View view;
	private TextView temp, city, weather, textSerach,WS;
	private LinearLayout llAdvertiseBoard,shuiDaoExpert,nongJiExpert,zhongZiExpert,huaFeiExpert,bingChongExpert,daiKuan
			,lineQixiang,lineServe,noticeList,keFu;
	private ImageView imgWeather;
	private LayoutInflater inflaters;
	private GridViewForScrollView gridView;
	private ExpertTypeAdaptet typeAdapter;
	/**
	 * Cells of the expert-type grid: up to seven server types plus a trailing 全部 entry, each a map
	 * with name, expertClassId and, when the server sent one, img.
	 */
	private List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
	/**
	 * Recommended question rows from getTuiJian; the grid-independent click handler reads
	 * messageMainId and regUserId from here by list position.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private IndexTuiJianAdapter adapter;
	Context mContext;
	private LinearLayout rlWeather;
	private TextView notice_title,notice_conect;
	/**
	 * Three forecast days (date, fengxiang, hightemp, lowtemp, type) filled by the static
	 * getWeather and passed to WeaterActivity as a Serializable extra.
	 */
	List<Map<String, Object>>yubao=new ArrayList<Map<String,Object>>();
	/**
	 * Today's weather as five strings in fixed slots: 0 current temperature, 1 condition text, 2
	 * city, 3 "min℃~max℃" range, 4 forecast date.
	 */
	List<String> todayList=new ArrayList<String>();
	CircularProgress circularProgress;
	ListViewForScrollView listMoreNews,listViewForScrollView;
	private NewListAdapter newAdapter;
	/**
	 * News rows (details, img, title, time, newsId) from getnewsList; the news click handler takes
	 * newsId from here by position.
	 */
	private List<Map<String, Object>> mListNews = new ArrayList<Map<String, Object>>();
	private  RelativeLayout recommendAsk;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view field must be set before initView, which looks up every child through it.
		view = inflater.inflate(R.layout.index_fragment, null);
		initView();
		addListen();
		// The four loaders only start requests; their results arrive later in callbacks, in
		// whatever order the server answers.
		GetLunbo();
		initType();
		initNotice();
		getTuiJian();
		getnewsList();
		// getWeather only hands a request to ApiStoreSDK, so the thread ends as soon as the call
		// is queued; the panel is filled later by the callback.
		new Thread(new Runnable() {
			public void run() {
				try {
					getWeather();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return view;
	}

	/**
	 * Sets mContext from the hosting activity and caches every view the rest of the fragment
	 * touches; a missing id in the layout leaves a null field that fails on its first use.
	 */
	private void initView() {
		mContext = getActivity();
		llAdvertiseBoard = (LinearLayout)view.findViewById(R.id.llAdvertiseBoard);
		temp=(TextView)view.findViewById(R.id.temp);
		city=(TextView)view.findViewById(R.id.city);
		weather=(TextView)view.findViewById(R.id.weather1);
		WS=(TextView)view.findViewById(R.id.WS);
		imgWeather=(ImageView)view.findViewById(R.id.weatherimg);
		rlWeather=(LinearLayout)view.findViewById(R.id.ll_weather);
		RequestManager.init(mContext);
		inflaters= LayoutInflater.from(mContext);
		gridView =(GridViewForScrollView)view.findViewById(R.id.grideView);
		tianJian=(LinearLayout)view.findViewById(R.id.linetianjian);
		moreKnowledge=(RelativeLayout)view.findViewById(R.id.moreKnowledge);
		lineQixiang=(LinearLayout)view.findViewById(R.id.lineQixiang);
		lineServe=(LinearLayout)view.findViewById(R.id.lineserve);
		recommendAsk=(RelativeLayout)view.findViewById(R.id.recommendAsk);
		shuiDaoExpert=(LinearLayout)view.findViewById(R.id.shuidaoExpert);
		nongJiExpert=(LinearLayout)view.findViewById(R.id.nongjiExpert);
		zhongZiExpert=(LinearLayout)view.findViewById(R.id.zhongziExpert);
		huaFeiExpert=(LinearLayout)view.findViewById(R.id.huafeiExpert);
		bingChongExpert=(LinearLayout)view.findViewById(R.id.bingchongExpert);
		noticeList=(LinearLayout)view.findViewById(R.id.noticeList);
		daiKuan=(LinearLayout)view.findViewById(R.id.daikuan);
		more=(LinearLayout)view.findViewById(R.id.more);
		keFu=(LinearLayout)view.findViewById(R.id.kefu);
		agrilshop=(LinearLayout) view.findViewById(R.id.agrilshop);
		textSerach=(TextView) view.findViewById(R.id.textSerach);
		listMoreNews=(ListViewForScrollView) view.findViewById(R.id.Listnews);
		moreNews=(RelativeLayout) view.findViewById(R.id.moreNews);
		circularProgress=(CircularProgress) view.findViewById(R.id.Progress);
		listViewForScrollView=(ListViewForScrollView) view.findViewById(R.id.ListViewForScrollView);
		notice_title=(TextView) view.findViewById(R.id.notice_title);
		notice_conect=(TextView) view.findViewById(R.id.notice_connect);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The 全部 cell is recognised by its name, so a server type with that exact name
				// would also open AllTypeActivity.
				if((""+typeList.get(position).get("name")).equals("全部")){
					startActivity(new Intent(mContext, AllTypeActivity.class));
				}else{
					Intent intent=new Intent(mContext, ExpertListActivity.class);
					intent.putExtra("expertClass", ""+typeList.get(position).get("name"));
					intent.putExtra("expertClassId", ""+typeList.get(position).get("expertClassId"));
					startActivity(intent);
				}
			}
		});
		// Position indexes mListNews directly, which holds because the adapter was given that same
		// list.
		listMoreNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(mContext, KnowleageDetailsActivity.class);
				intent.putExtra("newsId", ""+mListNews.get(position).get("newsId"));
				intent.putExtra("from","news");
				startActivity(intent);
			}
		});
		// Opens the question thread; isVisable is "ture" only when the logged-in regUserId saved
		// in preferences equals the asker's regUserId, otherwise "fasle", and those exact strings
		// are what the receiver gets.
		listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent=new Intent(mContext, AskMessageActivity.class);
				intent.putExtra("messageMainId", ""+mList.get(position).get("messageMainId"));
				System.out.println("messageMainId"+mList.get(position).get("messageMainId"));
				if(!SharedPreferencesConfig.getStringConfig(mContext, "regUserId").equals(""+mList.get(position).get("regUserId"))){
					intent.putExtra("isVisable", "fasle");
				}else{
					intent.putExtra("isVisable", "ture");
				}
				startActivity(intent);
			}
		});
		textSerach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, AllSearchActivity.class);
				startActivity(intent);
			}
		});
		rlWeather.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, WeaterActivity.class);
				// Both lists are ArrayLists, so the casts succeed; if weather has not arrived yet
				// they are passed empty.
				intent.putExtra("yubao", (Serializable) yubao);
				intent.putExtra("todayList", (Serializable) todayList);
				startActivity(intent);
			}
		});
	}
	/**
	 * A separate listen instance is attached to each view; the switch on the view id picks the
	 * target screen.
	 */
	private void addListen(){
		tianJian.setOnClickListener(new listen());
		shuiDaoExpert.setOnClickListener(new listen());
		nongJiExpert.setOnClickListener(new listen());
		zhongZiExpert.setOnClickListener(new listen());
		huaFeiExpert.setOnClickListener(new listen());
		bingChongExpert.setOnClickListener(new listen());
		daiKuan.setOnClickListener(new listen());
		keFu.setOnClickListener(new listen());
		more.setOnClickListener(new listen());
		lineQixiang.setOnClickListener(new listen());
		moreKnowledge.setOnClickListener(new listen());
		lineServe.setOnClickListener(new listen());
		noticeList.setOnClickListener(new listen());
		recommendAsk.setOnClickListener(new listen());
		agrilshop.setOnClickListener(new listen());
		moreNews.setOnClickListener(new listen());
	}
	/**
	 * Maps a tapped view id to an activity; ids with no case reach default and start nothing.
	 */
	private class listen implements View.OnClickListener {
		/**
		 * Reused by the cases that assign it; since each view has its own instance, no state is
		 * shared between views.
		 */
		Intent intent = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The five expert tiles open the same ExpertListActivity with a fixed class name
				// and id from "1" to "5", the same extras the grid cells pass with server values.
				case R.id.shuidaoExpert:
					intent=new Intent(mContext, ExpertListActivity.class);
					intent.putExtra("expertClass", "水稻专家");
					intent.putExtra("expertClassId", "1");
					startActivity(intent);
					break;
				case R.id.nongjiExpert:
					intent=new Intent(mContext, ExpertListActivity.class);
					intent.putExtra("expertClass", "农机专家");
					intent.putExtra("expertClassId", "2");
					startActivity(intent);
					break;
				case R.id.zhongziExpert:
					intent=new Intent(mContext, ExpertListActivity.class);
					intent.putExtra("expertClass", "种子专家");
					intent.putExtra("expertClassId", "3");
					startActivity(intent);
					break;
				case R.id.huafeiExpert:
					intent=new Intent(mContext, ExpertListActivity.class);
					intent.putExtra("expertClass", "化肥专家");
					intent.putExtra("expertClassId", "4");
					startActivity(intent);
					break;
				case R.id.bingchongExpert:
					intent=new Intent(mContext, ExpertListActivity.class);
					intent.putExtra("expertClass", "病虫害专家");
					intent.putExtra("expertClassId", "5");
					startActivity(intent);
					break;
			case R.id.noticeList:
				startActivity(new Intent(mContext, NoticeListActivity.class));
				break;
			case R.id.lineQixiang:
				System.out.println("点击农业知识");
				intent = new Intent(mContext, KnowlwdageSerach.class);
				startActivity(intent);
				break;
			case R.id.lineserve:
				startActivity(new Intent(mContext, ServeListActivity.class));
				break;
				case R.id.linetianjian:
					intent = new Intent(mContext, TianJianActivity.class);
					startActivity(intent);
					break;
				case R.id.agrilshop:
					System.out.println("点击农资商城");
					startActivity(new Intent(mContext, AgricultureShopActivity.class));
					break;
				case R.id.moreNews:
					startActivity(new Intent(mContext, MorewNewsActivity.class));
					break;
				// moreKnowledge and recommendAsk lead to the same screen.
				case R.id.moreKnowledge:
					startActivity(new Intent(mContext, KnowleageAskActivity.class));
					break;
				case R.id.recommendAsk:
					startActivity(new Intent(mContext, KnowleageAskActivity.class));
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Loads the advert carousel; when offline it only shows the no-network toast and adds no
	 * board.
	 */
	private void GetLunbo() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("typeId", "1");
			map.put("accessId", Constant.accessId);
			AsyncHttpClient client = new AsyncHttpClient();
			// The same map feeds both the query part and the sign value, so a parameter added to
			// the query must also be added to the map before both calls.
			String url = Constant.Guanggao + "&"
					+ ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5(Constant.accessKey, map);
			// This request waits 5 s. getnewsList, initType and getTuiJian wait 50 s.
			client.setTimeout(5000);
			System.out.println("广告" + url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
										  Throwable arg3) {
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("广告返回" + new String(arg2));

					try {
						JSONObject object = new JSONObject(new String(arg2));
						JSONArray array = object.getJSONArray("data");
						JSONArray advertiseArray=new JSONArray();
						for (int i = 0; i < array.length(); i++) {
							// An entry missing imgUrl or adId is skipped by this inner catch and
							// the rest still load; each image URL is prefixed with Constant.adTop.
							try {
								JSONObject json=new JSONObject();
								json.put("head_img", Constant.adTop+array.getJSONObject(i).getString("imgUrl"));
								json.put("adId", array.getJSONObject(i).getString("adId"));
								advertiseArray.put(json);
							} catch (Exception e) {
							}
						}
						// The board is only added when the server returned at least one entry; the
						// JSONException catch below covers a body without a data array.
						if (array.length() != 0) {
							llAdvertiseBoard.addView(new Advertisements(mContext,true,inflaters,3000).initView(advertiseArray));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}

	}


	/**
	 * Loads the news list; mListNews is cleared when the request is sent, not when it answers, so
	 * the list is empty while the request is in flight.
	 */
	private void getnewsList(){
		if (NetworkUtil.isOnline(mContext)) {
			if(mListNews.size()!=0){
				mListNews.clear();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("page", "1");
			map.put("rows", "5");
			AsyncHttpClient client = new AsyncHttpClient();
			String url=Constant.newsList+"&"+ZDevMD5Utils.PJ(map)
					+ "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.setTimeout(50000);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("问答消息"+new String(arg2));
					try {
						JSONObject object=new JSONObject(new String(arg2));
						JSONObject dataObject=new JSONObject(object.getString("data"));
						JSONArray array=new JSONArray(dataObject.getString("rows"));
						if(array.length()!=0){
							int k;
							// Caps the rows at ten, though the request asks for five per page; for
							// example 12 rows give k = 10 and 3 rows give k = 3.
							if (array.length() > 10) {
								k = 10;
							} else {
								k = array.length();
							}
								for (int i = 0; i < k; i++) {
									Map<String, Object> map=new HashMap<String, Object>();
									// A row without any of these five keys throws, ending the
									// loop; rows already added stay in mListNews but no adapter is
									// set on that pass.
									map.put("details", array.getJSONObject(i).getString("details"));
									map.put("img",array.getJSONObject(i).getString("imgUrl"));
									map.put("title", array.getJSONObject(i).getString("title"));
									map.put("time", array.getJSONObject(i).getString("createTime"));
									map.put("newsId", array.getJSONObject(i).getString("newsId"));
									mListNews.add(map);
								}
							// The adapter is created once; later loads hand it the refilled list
							// and attach it again.
							if(newAdapter==null){
								newAdapter =new NewListAdapter(mContext);
								newAdapter.setList(mListNews);
								listMoreNews.setAdapter(newAdapter);
							}else{
								System.out.println("适配器fei空");
								newAdapter.setList(mListNews);
								listMoreNews.setAdapter(newAdapter);
							}
						}else{
							System.out.println("农业新闻长度0");
							// An empty result hides the news list rather than showing an empty
							// one.
							listMoreNews.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
					ToastManager.getInstance(mContext).showToast("加载失败");
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}
	/**
	 * Loads the expert-type grid and drives the progress spinner, which is hidden on success, on
	 * failure and when offline.
	 */
	private void initType() {
		if (NetworkUtil.isOnline(mContext)) {
			if(typeList.size()!=0){
				typeList.clear();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			AsyncHttpClient client = new AsyncHttpClient();
			String url=Constant.ExpertType+"&"+ZDevMD5Utils.PJ(map)
					+ "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.setTimeout(50000);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					circularProgress.setVisibility(View.VISIBLE);
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("专家类型"+new String(arg2));
					circularProgress.setVisibility(View.GONE);
					try {
						JSONObject object=new JSONObject(new String(arg2));
						JSONArray array=new JSONArray(object.getString("data"));
						if(array.length()!=0){
							System.out.println("专家类型长度为"+array.length());
							int k;
							// Reads the first seven expert types returned by the server, or all of
							// them when there are fewer. The 全部 entry added after them makes the
							// last grid cell.
							k=array.length()<7?array.length():7;
								for (int i = 0; i < k; i++) {
									Map<String, Object> map=new HashMap<String, Object>();
									map.put("name", array.getJSONObject(i).getString("expertClassName"));
									map.put("expertClassId", array.getJSONObject(i).getString("expertClassId"));
									// imgUrl is optional: without it the map has no img key and
									// the cell is still added.
									try{
										map.put("img",Constant.adTop+array.getJSONObject(i).getString("imgUrl"));
									}catch (Exception e){
									}
									typeList.add(map);
								}
							// The 全部 entry is added after the loop and has expertClassId "all", so
							// it is always the last cell whenever the server returned any type.
							Map<String, Object> map2=new HashMap<String, Object>();
							map2.put("name", "全部");
							map2.put("img","全部");
							map2.put("expertClassId", "all");
							typeList.add(map2);
							System.out.println("开始显示数据");
							if(typeAdapter==null){
								System.out.println("适配器为空");
								typeAdapter=new ExpertTypeAdaptet(mContext);
								typeAdapter.setList(typeList);
								gridView.setAdapter(typeAdapter);
							}else{
								System.out.println("适配器fei空");
								typeAdapter.setList(typeList);
								gridView.setAdapter(typeAdapter);
							}
						}else{
							System.out.println("专家类型长度为0");
							// With no types at all the grid is hidden, and 全部 is not shown either.
							gridView.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
					ToastManager.getInstance(mContext).showToast("加载失败");
					circularProgress.setVisibility(View.GONE);
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
			circularProgress.setVisibility(View.GONE);
		}
	}
	/**
	 * Loads recommended questions into mList; like getnewsList it clears the list when sending.
	 */
	private void getTuiJian() {
		if (NetworkUtil.isOnline(mContext)) {
			if(mList.size()!=0){
				mList.clear();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("page", "1");
			map.put("rows", "5");
			AsyncHttpClient client = new AsyncHttpClient();
			String url=Constant.TuiJinaWenda+"&"+ZDevMD5Utils.PJ(map)+ "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.setTimeout(50000);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("推荐问答"+new String(arg2));
					try {
						JSONObject object=new JSONObject(new String(arg2));
						JSONObject dataObject=new JSONObject(object.getString("data"));
						JSONArray array=new JSONArray(dataObject.getString("rows"));
						if(array.length()!=0){
							int k;
							k=array.length();
							// All rows are kept here, with no cap.
							for (int i = 0; i < k; i++) {
									Map<String, Object> map=new HashMap<String, Object>();
								// regUserId, messageMainId, expertUserId, userMessageInfoList and
								// regUserInfo are required: any missing one throws a JSONException
								// that stops the whole parse, caught below.
								map.put("regUserId", array.getJSONObject(i).getString("regUserId"));
									map.put("messageMainId", array.getJSONObject(i).getString("messageMainId"));
								map.put("expertUserId", array.getJSONObject(i).getString("expertUserId"));
								JSONArray userMessage=new JSONArray(array.getJSONObject(i).getString("userMessageInfoList"));
									JSONObject userInfo=new JSONObject(array.getJSONObject(i).getString("regUserInfo"));
								// The photo is optional; without it the row has no img key.
								try{
									map.put("img", Constant.adTop+userInfo.getString("photo"));
								}catch (Exception e){
								}
								try{
									// throws when the user has no expertClassId, so no answer is set
									userInfo.getString("expertClassId");
									// the answer is the reply, entry 1; entry 0 is the question
									map.put("answer", "回答： "+userMessage.getJSONObject(1).getString("messageContent"));
								}catch (Exception e){
								}
								// Entry 0 of userMessageInfoList must exist, so a row with no
								// messages ends the parse.
								map.put("question", "问题: "+userMessage.getJSONObject(0).getString("messageContent"));
									mList.add(map);
								}
                            if(adapter==null){
                                adapter=new IndexTuiJianAdapter(mContext);
                                adapter.setList(mList);
                                listViewForScrollView.setAdapter(adapter);
                            }else{
                                System.out.println("适配器fei空");
                                adapter.setList(mList);
                                listViewForScrollView.setAdapter(adapter);
                            }
                        }else{
						System.out.println("专家类型长度为0");
						// An empty result hides the question list.
						listViewForScrollView.setVisibility(View.GONE);
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					ToastManager.getInstance(mContext).showToast("加载失败");
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}
	/**
	 * Shows the newest notice title in notice_title; the notice request sets no timeout and fails
	 * silently.
	 */
	private void initNotice(){
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", "1");
			map.put("rows", "10");
			map.put("accessId",Constant.accessId);
			AsyncHttpClient client = new AsyncHttpClient();
			String url=Constant.noticeList+"&"+ZDevMD5Utils.PJ(map)+ "&sign="+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("通知列表"+new String(arg2));
					Log.d("msg", "通知列表"+new String(arg2));
					try {
						JSONObject object=new JSONObject(new String(arg2));
						JSONObject dataObject=new JSONObject(object.getString("data"));
						JSONArray array=new JSONArray(dataObject.getString("rows"));
						// Takes the first row only; an empty rows array makes getJSONObject(0)
						// throw, caught below, so the title keeps its layout text.
						SpannableStringBuilder builder=new SpannableStringBuilder(array.getJSONObject(0).getString("title")+"[查看详情]");
						// The title part, from 0 to the title length, is drawn in black.
						builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, array.getJSONObject(0).getString("title").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The six characters after the title are exactly "[查看详情]"; for a title of
						// length 3 the colour span covers 3 to 9.
						builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_title_bar_background)), array.getJSONObject(0).getString("title").length(), array.getJSONObject(0).getString("title").length()+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						notice_title.setText(builder);
						// The notice content is only converted and printed, not shown.
						System.out.println("      "+Html.fromHtml(array.getJSONObject(0).getString("content")));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3){

				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}
	
	/**
	 * Cuts a TextView to three lines after it has been laid out, since the line count is only
	 * known once layout has run.
	 */
	public void setLines(TextView tv){
	     ViewTreeObserver observer = tv.getViewTreeObserver();
	     observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	         @Override
	         public void onGlobalLayout() {
	             ViewTreeObserver obs = tv.getViewTreeObserver();
	             // The listener removes itself on its first call, so the text is trimmed once and
	             // the shortened text does not trigger another pass.
	             obs.removeGlobalOnLayoutListener(this);
	              
	             if(tv.getLineCount() > 3) {
	                 // getLineEnd(2) is the end of the third line; the text up to it is kept and
	                 // "...详情" is appended.
	                 int indexEnd = tv.getLayout().getLineEnd(2);
	                 tv.setText(tv.getText().toString().substring(0, indexEnd)+"..."+"详情");
	             }
	        }
	     });
	}
	/**
	 * Shortens notice text for display; s must not be null, since equals is called on it.
	 */
	private String dealString(String s){
		if(s.equals("")){
			s="暂无通知";
		}else{
			// Only strings longer than 35 characters are cut, and then to 30 plus "..."; a
			// 40-character string becomes 33 characters, a 35-character one is left as is.
			if(s.length()>35){
				s=s.substring(0, 30)+"...";
			}
		}
		return s;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Moves focus to the notice content view each time the fragment resumes.
		notice_conect.setFocusable(true);
		notice_conect.requestFocus();
		// An empty temperature means no weather has arrived yet, so it is requested again; on the
		// first resume this can run beside the request started in onCreateView.
		if(temp.getText().toString().equals("")){
			try {
				getWeather();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads the saved cityName and fills the panel from todayList once the static getWeather has
	 * loaded it.
	 */
	private void getWeather() throws UnsupportedEncodingException {

		System.out.println("开始获取天气"+SharedPreferencesConfig.getStringConfig(mContext, "cityName"));
		getWeather(SharedPreferencesConfig.getStringConfig(mContext, "cityName"), todayList, yubao, new Runnable() {
			@Override
			public void run() {
				// Reads slots 1, 0 and 2, so it relies on the static getWeather having written at
				// least three entries before running this.
				weather.setText(todayList.get(1));
				temp.setText(todayList.get(0));
				city.setText(todayList.get(2));
				setWeatherImage(imgWeather, todayList.get(1));
			}
		});
	}

	/**
	 * The home's weather call, which WeaterActivity also makes when no weather is handed in to it:
	 * fills todayList and yubao for cityName, then runs onWeather.
	 */
	public static void getWeather(final String cityName, final List<String> todayList,
			final List<Map<String, Object>> yubao, final Runnable onWeather) {
		// Uses ApiStoreSDK rather than AsyncHttpClient, with no signed parameters; only the city
		// name is sent.
		Parameters para = new Parameters();

		// The city is also stored in todayList.
		para.put("city",cityName);
		ApiStoreSDK.execute("http://apis.baidu.com/heweather/pro/weather",
				"GET",
				para,
				new ApiCallBack() {
					@Override
					public void onSuccess(int status, String responseString) {
						Log.i("sdkdemo", "onSuccess");
						System.out.println("天气"+responseString);
						try {
							JSONObject objectall=new JSONObject(responseString);
							// The response holds one array under a single top-level key; only its
							// first element is read.
							JSONArray arrayweather=new JSONArray(objectall.getString("HeWeather data service 3.0"));
							System.out.println("===============================天气长度"+arrayweather.length());
							JSONObject object=new JSONObject(arrayweather.getJSONObject(0).getString("now"));
							JSONObject object2=new JSONObject(object.getString("cond"));
							System.out.println("==============================="+object2.getString("txt"));
							// todayList is cleared only after the current conditions parsed, so a
							// body without them leaves the old values in place.
							if(todayList.size()>0){
								todayList.clear();
							}
							todayList.add(object.getString("tmp")+"℃");
							todayList.add(object2.getString("txt"));
							JSONArray qujianArray=new JSONArray(arrayweather.getJSONObject(0).getString("daily_forecast"));
							JSONObject qujianObjiect=new JSONObject(qujianArray.getJSONObject(0).getString("tmp"));
							todayList.add(cityName);
							// For a min of "18" and a max of "26" this slot holds "18℃~26℃", taken
							// from forecast day 0.
							todayList.add(qujianObjiect.getString("min")+"℃~"+qujianObjiect.getString("max")+"℃");
							todayList.add(qujianArray.getJSONObject(0).getString("date"));
							if(yubao.size()>0){
								yubao.clear();
							}
							// Forecast days 1 to 3 are read and day 0 is skipped, since it already
							// fills slots 3 and 4 of todayList; fewer than four days throws here,
							// leaving yubao partly filled and onWeather not run.
							for(int x=1;x<4;x++){
								Map<String, Object> map=new HashMap<String, Object>();
								map.put("date", qujianArray.getJSONObject(x).getString("date"));
								JSONObject windObject=new JSONObject(qujianArray.getJSONObject(x).getString("wind"));
								map.put("fengxiang",windObject.getString("dir"));
								JSONObject tempObject=new JSONObject(qujianArray.getJSONObject(x).getString("tmp"));
								map.put("hightemp", tempObject.getString("max")+"℃");
								map.put("lowtemp", tempObject.getString("min")+"℃");
								JSONObject condObject=new JSONObject(qujianArray.getJSONObject(x).getString("cond"));
								map.put("type",condObject.getString("txt_d"));

								yubao.add(map);
							}
							// Runs only after both lists are complete; any JSONException before it
							// means no callback, and errors in onError are ignored.
							onWeather.run();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onComplete() {
						Log.i("sdkdemo", "onComplete");
					}

					@Override
					public void onError(int status, String responseString, Exception e) {
					}

				});
	}

	/**
	 * Picks an icon by exact match on the condition text; a text not in the list leaves the
	 * current image unchanged.
	 */
	public void setWeatherImage(ImageView mWeatherImage,String weather) {
		if(weather.equals("多云")||weather.equals("多云转阴")||weather.equals("多云转晴")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_duoyun);
		}else if(weather.equals("中雨")||weather.equals("中到大雨")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_zhongyu);
		}else if(weather.equals("雷阵雨")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_leizhenyu);
		}else if(weather.equals("阵雨")||weather.equals("阵雨转多云")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_zhenyu);
		}else if(weather.equals("暴雪")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_baoxue);
		}else if(weather.equals("暴雨")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_baoyu);
		}else if(weather.equals("大暴雨")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_dabaoyu);
		}else if(weather.equals("大雪")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_daxue);
		}else if(weather.equals("大雨")||weather.equals("大雨转中雨")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_dayu);
		}else if(weather.equals("雷阵雨冰雹")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_leizhenyubingbao);
		}else if(weather.equals("晴")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_qing);
		}else if(weather.equals("沙尘暴")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_shachenbao);
		}else if(weather.equals("特大暴雨")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_tedabaoyu);
		}else if(weather.equals("雾")||weather.equals("雾霾")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_wu);
		}else if(weather.equals("小雪")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_xiaoxue);
		}else if(weather.equals("小雨")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_xiaoyu);
		}else if(weather.equals("阴")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_yin);
		}else if(weather.equals("雨夹雪")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_yujiaxue);
		}else if(weather.equals("阵雪")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_zhenxue);
		}else if(weather.equals("中雪")){
			mWeatherImage.setImageResource(R.drawable.biz_plugin_weather_zhongxue);
		}
	}
}
