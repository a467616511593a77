/*
 * Builds a farm-supply shop screen: a scrolling hot-item list whose header holds an ad carousel, a
 * horizontal flash-sale strip, a horizontal product-type strip and four fixed category rows.
 * initView must run first in onCreate, because it sets mContext, inflates the header and finds
 * every view that the four request methods and addListen use. Each request puts its parameters in
 * a map, builds a signed URL with ZDevMD5Utils and posts it with AsyncHttpClient. Its callback
 * parses the JSON into lists of maps that back both the adapters and the click handlers. The hot
 * list is paged through the shared page field, which gethotList, onRefresh and onLoadMore change;
 * onLoad ends the list's indicators.
 */
package com.lorlavia.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.adapter.HotShopAdapter;
import com.lorlavia.adapter.MiaoShaAdapter;
import com.lorlavia.adapter.ShopTypeAdapter;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.lunbo.Advertisements;
import com.lorlavia.lunbo.RequestManager;
import com.lorlavia.shop.ShopListActivity;
import com.lorlavia.shop.ShopMessageActivity;
import com.lorlavia.utils.HorizontalListView;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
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
 * Implements XListView's listener so that pull-to-refresh and load-more gestures on the hot list
 * call onRefresh and onLoadMore.
 */
public class AgricultureShopActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private HorizontalListView horizontalListView, typeHorizontalListView;
	private XListView hotListView;
	private MiaoShaAdapter miaoShaAdapter;
	private HotShopAdapter hotShopAdapter;
	private ShopTypeAdapter typeAdapter;
	private Context mContext;
	private LinearLayout lineNongYao, lineHuaFei, lineNongJI, lineZhongzi;
	private CircularProgress progress;
	/**
	 * Page number for the hot list, starting at 1. onLoadMore raises it, onRefresh sets it back to
	 * 1, and a failed page request lowers it again.
	 */
	private int page = 1;
	/**
	 * Rows of the flash-sale strip. The strip's click handler reads this list by position, so its
	 * order must match the rows shown.
	 */
	private List<Map<String, Object>> miaoshaList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> hotList = new ArrayList<Map<String, Object>>();
	/**
	 * Rows of the product-type strip, read by position in the strip's click handler.
	 */
	private List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
	/**
	 * Posts the refresh and load-more work 2000 ms after the gesture.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, whose findViewById calls look up views in this layout.
		setContentView(R.layout.activity_agricultureshop);
		initView();
		GetLunbo();
		getmiaoshaList();
		gethotList();
		getType();
		addListen();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mContext = this;
		setTitle("农资商城");
		// Sets paging back to the first page and empties the hot list before any request fills it.
		page = 1;
		if (hotList.size() != 0) {
			hotList.clear();
		}
		View headview = LayoutInflater.from(mContext).inflate(
				R.layout.shopfragment_headview, null);
		llAdvertiseBoard = (LinearLayout) headview.findViewById(R.id.llAdvertiseBoard);
		RequestManager.init(mContext);
		inflaters = LayoutInflater.from(mContext);
		lineNongYao = (LinearLayout) headview.findViewById(R.id.linenongyao);
		lineHuaFei = (LinearLayout) headview.findViewById(R.id.linehuafei);
		lineNongJI = (LinearLayout) headview.findViewById(R.id.linenongji);
		lineZhongzi = (LinearLayout) headview.findViewById(R.id.linezhongzi);
		horizontalListView = (HorizontalListView) headview
				.findViewById(R.id.HorizontalListView);
		typeHorizontalListView = (HorizontalListView) headview
				.findViewById(R.id.typeHorizontalListView);
		hotListView = (XListView) findViewById(R.id.xlist);
		// Passing false makes the header row unselectable; rows placed ahead of the data shift the
		// positions that the hot-list click handler receives.
		hotListView.addHeaderView(headview, null, false);
		progress = (CircularProgress) findViewById(R.id.Progress);
		mHandler = new Handler();
		// Turns on the footer that triggers onLoadMore.
		hotListView.setPullLoadEnable(true);
		hotListView.setXListViewListener(this);
		((TextView) findViewById(R.id.search)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.search))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(mContext,
								SearchShopActivity.class));
					}
				});
	}

	/**
	 * 获取秒杀列表
	 */
	private void getmiaoshaList() {
		System.out.println("请求秒杀");
		// When offline, only a toast is shown and no request is sent.
		if (NetworkUtil.isOnline(mContext)) {
			// Cleared before each request, so a repeated call replaces the strip's rows instead of
			// appending to them.
			if (miaoshaList.size() != 0) {
				miaoshaList.clear();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("count", "30");
			AsyncHttpClient client = new AsyncHttpClient();
			// The query from ZDevMD5Utils.PJ and the sign from getMd5 are built from the same map,
			// so a parameter put in after this line would be in neither.
			String url = Constant.MiaoshaShop + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign=" + ZDevMD5Utils.getMd5("YOUR_ACCESS_KEY", map);
			// 5000 ms timeout; when it runs out, onFailure is called.
			client.setTimeout(5000);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("秒杀商品" + new String(responseBody));
					try {
						JSONObject object = new JSONObject(new String(
								responseBody));
						// "data" is read as a string and parsed again as an array.
						JSONArray array = new JSONArray(object.getString("data"));
						// An empty array hides the strip, and no adapter is made.
						if (array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("saleprice", array.getJSONObject(i)
										.getString("price"));
								map.put("commodityId", array.getJSONObject(i)
										.getString("commodityId"));
								map.put("initprice", array.getJSONObject(i)
										.getString("marketPrice"));
								JSONArray imgArray = new JSONArray(array.getJSONObject(i).getString("imgList"));
								// Only the first image is used. An item with an empty imgList is
								// still added, just without an "img" entry.
								try {
									map.put("img",  Constant.adTop + imgArray.getJSONObject(0).getString("imgUrl"));
								} catch (Exception e) {
								}
								miaoshaList.add(map);
							}
							// Both branches set the list and attach the adapter again, so the
							// strip is rebuilt from miaoshaList either way.
							if (miaoShaAdapter == null) {
								miaoShaAdapter = new MiaoShaAdapter(mContext);
								miaoShaAdapter.setList(miaoshaList);
								horizontalListView.setAdapter(miaoShaAdapter);
							} else {
								miaoShaAdapter.setList(miaoshaList);
								horizontalListView.setAdapter(miaoShaAdapter);
							}
						} else {
							horizontalListView.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastManager.getInstance(mContext).showToast("加载失败");
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}

	}

	/**
	 * 获取热销列表
	 */
	private void gethotList() {
		System.out.println("请求热销");
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("page", page + "");
			// Five items per page; page 2 asks for the next five.
			map.put("rows", "5");
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.ShopList + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign=" + ZDevMD5Utils.getMd5("YOUR_ACCESS_KEY", map);
			client.setTimeout(5000);
			System.out.println("商品列表地址" + url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// The spinner is shown when the request starts and hidden in both onSuccess
					// and onFailure.
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					progress.setVisibility(View.GONE);
					System.out.println("商品列表" + new String(responseBody));
					try {
						JSONObject object = new JSONObject(new String(
								responseBody));
						// Here "data" is an object whose "rows" field holds the page's items as an
						// array.
						JSONObject jsonObject = new JSONObject(
								object.getString("data"));
						JSONArray array = new JSONArray(
								jsonObject.getString("rows"));
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("introtuce", array.getJSONObject(i)
									.getString("commodityName"));
							map.put("price", array.getJSONObject(i).getString(
									"price"));
							// Builds the rating text, for example score "4.5" becomes "评分为4.5分".
							map.put("comment",
									"评分为" + array.getJSONObject(i).getString("score") + "分");
							map.put("commodityId", array.getJSONObject(i)
									.getString("commodityId"));
							map.put("productTypeId", array.getJSONObject(i).getString("productTypeId"));
							JSONArray imgArray = new JSONArray(array
									.getJSONObject(i).getString("imgList"));
							try {
								map.put("img", Constant.adTop + imgArray.getJSONObject(0).getString("imgUrl"));
							} catch (Exception e) {
							}
							// Items are appended, so pages add up in hotList; onRefresh clears it
							// before asking for page 1 again.
							hotList.add(map);
						}
						// Page 1 gets a new adapter set on the list, which also covers a refresh, and so
						// does a later page when no page-1 success has made one. Later pages reuse it.
						if(page==1 || hotShopAdapter == null){
							hotShopAdapter = new HotShopAdapter(mContext);
							hotShopAdapter.setList(hotList);
							hotListView.setAdapter(hotShopAdapter);
							onLoad();
						}else{
							hotShopAdapter.setList(hotList);
							hotShopAdapter.notifyDataSetChanged();
							// Ends the load-more indicator after a later page has been appended.
							onLoad();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Shows the items added before the error, takes the page back and ends
						// the indicators, as a failed request does.
						if (hotShopAdapter != null) {
							hotShopAdapter.notifyDataSetChanged();
						}
						if (page > 1) {
							page--;
						}
						onLoad();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastManager.getInstance(mContext).showToast("加载失败");
					progress.setVisibility(View.GONE);
					// Takes the failed page back and stops both indicators, so a failed refresh or
					// load-more does not keep spinning and the next load-more asks for it again.
					if (page > 1) {
						page--;
					}
					onLoad();
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
			if (page > 1) {
				page--;
			}
			onLoad();
		}
	}

	private LinearLayout llAdvertiseBoard;
	private LayoutInflater inflaters;

	/**
	 * 获取轮播
	 */
	private void GetLunbo() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("typeId", "3");
			// Signed with Constant.accessId and Constant.accessKey, where the other requests use
			// literal strings.
			map.put("accessId", Constant.accessId);
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.Guanggao + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
			client.setTimeout(5000);
			System.out.println("广告" + url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("广告返回" + new String(responseBody));
					try {
						JSONObject object = new JSONObject(new String(
								responseBody));
						JSONArray array = object.getJSONArray("data");
						JSONArray advertiseArray = new JSONArray();
						for (int i = 0; i < array.length(); i++) {
							// An item without imgUrl or adId is skipped on its own, and the rest
							// of the ads still go into advertiseArray.
							try {
								JSONObject adItem = new JSONObject();
								adItem.put("head_img", Constant.adTop + array.getJSONObject(i).getString("imgUrl"));
								adItem.put("adId", array.getJSONObject(i).getString("adId"));
								advertiseArray.put(adItem);
							} catch (Exception e) {

							}
						}
						
						// The test is on the server's array, so the carousel is still built when
						// items were skipped above.
						if (array.length() != 0) {
							Advertisements advertisements = new Advertisements(mContext, true, inflaters,
									3000);
							// Adds a new carousel view on each success, so a second call would add
							// a second board under the first.
							llAdvertiseBoard.addView(advertisements.initView(advertiseArray));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A failed ad request changes nothing on screen.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}

	}

	/**
	 * 获取商品类型
	 */
	private void getType() {
		if (NetworkUtil.isOnline(mContext)) {
			if (typeList.size() != 0) {
				typeList.clear();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.ShopType + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign=" + ZDevMD5Utils.getMd5("YOUR_ACCESS_KEY", map);
			// 50000 ms timeout, ten times that of the other requests.
			client.setTimeout(50000);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("商品类型" + new String(responseBody));
					try {
						JSONObject object = new JSONObject(new String(
								responseBody));
						JSONArray array = new JSONArray(
								object.getString("data"));
						if (array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", array.getJSONObject(i)
										.getString("productTypeName"));
								map.put("productTypeId", array.getJSONObject(i)
										.getString("productTypeId"));
								// Type images, like the other images here, are made absolute by
								// putting Constant.adTop before the returned path.
								map.put("img",  Constant.adTop + array.getJSONObject(i)
										.getString("imgUrl"));
								typeList.add(map);
							}
							if (typeAdapter == null) {
								typeAdapter = new ShopTypeAdapter(mContext);
								typeAdapter.setList(typeList);
								typeHorizontalListView.setAdapter(typeAdapter);
							} else {
								typeAdapter.setList(typeList);
								typeHorizontalListView.setAdapter(typeAdapter);
							}
						} else {
							typeHorizontalListView.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastManager.getInstance(mContext).showToast("加载失败");
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}

	/**
	 * 添加监听
	 */
	private void addListen() {
		// Each row gets its own listen instance, which picks the category by the clicked view's
		// id.
		lineHuaFei.setOnClickListener(new listen());
		lineNongJI.setOnClickListener(new listen());
		lineNongYao.setOnClickListener(new listen());
		lineZhongzi.setOnClickListener(new listen());
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ShopMessageActivity.class);
				intent.putExtra("commodityId",
						miaoshaList.get(position).get("commodityId") + "");
				startActivity(intent);
			}
		});
		typeHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mContext, ShopListActivity.class);
				// Both values go to ShopListActivity as strings; adding "" turns a missing entry
				// into the text "null".
				intent.putExtra("name", typeList.get(position).get("name") + "");
				intent.putExtra("productTypeId", typeList.get(position).get("productTypeId") + "");
				startActivity(intent);
			}
		});
		hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ShopMessageActivity.class);
				intent.putExtra("commodityId",
						hotList.get(position - 2).get("commodityId") + "");
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens ShopListActivity with a fixed category name and, unlike the type strip, no
	 * productTypeId.
	 */
	class listen implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linenongyao:
				Intent intent = new Intent(mContext, ShopListActivity.class);
				intent.putExtra("name", "农药");
				startActivity(intent);
				break;
			case R.id.linehuafei:
				Intent intent1 = new Intent(mContext, ShopListActivity.class);
				intent1.putExtra("name", "化肥");
				startActivity(intent1);
				break;
			case R.id.linezhongzi:
				Intent intent2 = new Intent(mContext, ShopListActivity.class);
				intent2.putExtra("name", "种子");
				startActivity(intent2);
				break;
			case R.id.linenongji:
				Intent intent3 = new Intent(mContext, ShopListActivity.class);
				intent3.putExtra("name", "农机");
				startActivity(intent3);
				break;

			// Clicks from any other view are ignored.
			default:
				break;
			}
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Waits 2000 ms before reloading page 1.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				// Clearing and notifying right away removes the old rows while page 1 is loading.
				hotList.clear();
				if (hotShopAdapter != null) {
					hotShopAdapter.notifyDataSetChanged();
				}
				gethotList();
				// Stops the refresh indicator as soon as the request is sent; gethotList's
				// callbacks call onLoad again when the response comes.
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The page number goes up before the request is sent; gethotList lowers it
					// again if the request fails.
					page++;
					gethotList();
				}
			}, 2000);
	}

	/**
	 * Ends both the refresh and the load-more indicator, whichever is running, and sets the
	 * refresh time text to an empty string.
	 */
	private void onLoad() {
		hotListView.stopRefresh();
		hotListView.stopLoadMore();
		hotListView.setRefreshTime("");
	}

}
