/*
 * Builds the shop home screen: a header with an advertisement board, four fixed category rows, a
 * horizontal flash-sale strip and a horizontal product-type strip, shown above a paged hot-product
 * XListView. onCreateView runs initView first to set mContext and find the views, then starts four
 * independent signed POST requests (ads, flash sale, hot list, types), and finally attaches the
 * click listeners. Each response is parsed into lists of string maps, which back the adapters and
 * which the click handlers index into. Only the hot list pages: page and hotList are shared by
 * gethotList, onRefresh and onLoadMore, and page is rolled back whenever a request for a later
 * page fails.
 */
package com.lorlavia.fragment;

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

public class ShopFragment extends Fragment implements XListView.IXListViewListener {
    private View view;
    private HorizontalListView horizontalListView, typeHorizontalListView;
    private XListView hotListView;
    private MiaoShaAdapter miaoShaAdapter;
    private HotShopAdapter hotShopAdapter;
    private ShopTypeAdapter typeAdapter;
    private Context mContext;
    /**
     * Category rows inside the header view; the listen handler opens ShopListActivity with a fixed
     * name for each one.
     */
    private LinearLayout lineNongYao, lineHuaFei, lineNongJI, lineZhongzi;
    private LinearLayout llAdvertiseBoard;
    /**
     * Kept for the Advertisements board built in GetLunbo.
     */
    private LayoutInflater inflaters;
    /**
     * Spinner shown while a hot-list request is in flight.
     */
    private CircularProgress progress;
    private Handler mHandler;
    /**
     * One-based page of the hot list; only initView, gethotList, onRefresh and onLoadMore read or
     * change it.
     */
    private int page = 1;
    /**
     * Flash-sale items, each a map with saleprice, initprice and commodityId, plus img when the
     * item has an image.
     */
    private List<Map<String, Object>> miaoshaList = new ArrayList<Map<String, Object>>();
    /**
     * Hot products accumulated across pages since the last refresh, keyed introtuce, price,
     * comment, commodityId, productTypeId and img.
     */
    private List<Map<String, Object>> hotList = new ArrayList<Map<String, Object>>();
    /**
     * Product types with name, productTypeId and img; the list is rebuilt on each getType call.
     */
    private List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shop_fragment, null);
        // initView has to run before the loaders, because each of them reads mContext and writes
        // into views found there; addListen runs last, but its handlers read the lists only when
        // tapped.
        initView();
        GetLunbo();
        getmiaoshaList();
        gethotList();
        getType();
        addListen();
        return view;
    }

    /**
     * typeList is cleared before the request, so the strip's list stays empty until a response
     * arrives; when offline it stays empty and only a toast is shown.
     */
    private void getType() {
        if (typeList.size() != 0) {
            typeList.clear();
        }
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            @SuppressWarnings("deprecation")
            AsyncHttpClient client = new AsyncHttpClient();
            String url = Constant.ShopType + "&" + ZDevMD5Utils.PJ(map)
                    + "&sign=" + ZDevMD5Utils.getMd5("YOUR_ACCESS_KEY", map);
            // 50 * 1000 ms is a 50 second timeout, ten times the 5 second timeout of the other
            // three requests.
            client.setTimeout(50 * 1000);
            client.post(url, new AsyncHttpResponseHandler() {
                public void onStart() {
                    super.onStart();
                }

                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    System.out.println("商品类型" + new String(responseBody));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(new String(responseBody));
                        // Here data is read directly as an array, unlike the hot list, where data
                        // is an object holding rows.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("name", jsonArray.getJSONObject(i).getString("productTypeName"));
                                map.put("productTypeId", jsonArray.getJSONObject(i).getString("productTypeId"));
                                // Constant.adTop is put in front of each image path from the
                                // server.
                                map.put("img", Constant.adTop + jsonArray.getJSONObject(i).getString("imgUrl"));
                                typeList.add(map);
                            }
                            // Both branches hand typeList to the adapter and set it on the strip
                            // again; only the first call creates the adapter.
                            if (typeAdapter == null) {
                                typeAdapter = new ShopTypeAdapter(mContext);
                                typeAdapter.setList(typeList);
                                typeHorizontalListView.setAdapter(typeAdapter);
                            } else {
                                typeAdapter.setList(typeList);
                                typeHorizontalListView.setAdapter(typeAdapter);
                            }
                        } else {
                            // An empty data array hides the type strip.
                            typeHorizontalListView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    ToastManager.getInstance(mContext).showToast("加载失败");
                }
            });
        } else {
            ToastManager.getInstance(mContext).showToast("无网络连接");
        }
    }

    private void gethotList() {
        System.out.println("请求热销");
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("page", page + "");
            map.put("rows", "5");
            @SuppressWarnings("deprecation")
            AsyncHttpClient client = new AsyncHttpClient();
            String url = Constant.ShopList + "&" + ZDevMD5Utils.PJ(map)
                    + "&sign=" + ZDevMD5Utils.getMd5("YOUR_ACCESS_KEY", map);
            client.setTimeout(5000);
            System.out.println("商品列表地址" + url);
            client.post(url, new AsyncHttpResponseHandler() {
                public void onStart() {
                    super.onStart();
                    // Shown for every hot-list request, including refresh and load-more; each
                    // response path hides it again.
                    progress.setVisibility(View.VISIBLE);
                }

                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    progress.setVisibility(View.GONE);
                    System.out.println("商品列表" + new String(responseBody));
                    JSONObject jsonObject;
                    JSONObject jsonObject2;
                    try {
                        jsonObject = new JSONObject(new String(responseBody));
                        jsonObject2 = new JSONObject(jsonObject.getString("data"));
                        JSONArray jsonArray = new JSONArray(jsonObject2.getString("rows"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("introtuce", jsonArray.getJSONObject(i).getString("commodityName"));
                            map.put("price", jsonArray.getJSONObject(i).getString("price"));
                            // The score is wrapped in fixed text for display.
                            map.put("comment", "评分为" + jsonArray.getJSONObject(i).getString("score") + "分");
                            map.put("commodityId", jsonArray.getJSONObject(i).getString("commodityId"));
                            map.put("productTypeId", jsonArray.getJSONObject(i).getString("productTypeId"));
                            // A missing imgList key throws to the outer catch and ends the parse;
                            // only a missing or malformed first image entry is swallowed by the
                            // inner catch, which leaves the map without img.
                            JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("imgList"));
                            try {
                                map.put("img", Constant.adTop + jsonArray2.getJSONObject(0).getString("imgUrl"));
                            } catch (Exception e) {
                            }
                            // Rows are appended to whatever earlier pages left, so hotList grows
                            // with each response until onRefresh clears it.
                            hotList.add(map);
                        }
                        // Page 1 creates a fresh adapter, and so does a later page when no page-1
                        // response has arrived; later pages reuse it.
                        if (page == 1 || hotShopAdapter == null) {
                            hotShopAdapter = new HotShopAdapter(mContext);
                            hotShopAdapter.setList(hotList);
                            hotListView.setAdapter(hotShopAdapter);
                            onLoad();
                        } else {
                            hotShopAdapter.setList(hotList);
                            hotShopAdapter.notifyDataSetChanged();
                            onLoad();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // Rows parsed before the failing one stay in hotList, and the notify shows
                        // them.
                        if (hotShopAdapter != null) {
                            hotShopAdapter.notifyDataSetChanged();
                        }
                        // Example: a load-more takes page from 1 to 2, the response cannot be
                        // parsed, and page goes back to 1 so the next load-more requests 2 again.
                        if (page > 1) {
                            page--;
                        }
                        onLoad();
                    }

                }

                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    ToastManager.getInstance(mContext).showToast("加载失败");
                    progress.setVisibility(View.GONE);
                    // Takes the failed page back and ends the pull indicators, so that the next
                    // load-more asks for it again.
                    if (page > 1) {
                        page--;
                    }
                    onLoad();
                }
            });
        } else {
            // Offline is handled like a failed request: page goes back and the pull indicators
            // stop, so a load-more can be retried.
            ToastManager.getInstance(mContext).showToast("无网络连接");
            progress.setVisibility(View.GONE);
            if (page > 1) {
                page--;
            }
            onLoad();
        }
    }

    private void getmiaoshaList() {
        System.out.println("请求秒杀");
        // Clearing before each call makes a repeat call replace the strip's items instead of
        // adding to them.
        if (miaoshaList.size() != 0) {
            miaoshaList.clear();
        }
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("count", "30");
            @SuppressWarnings("deprecation")
            AsyncHttpClient client = new AsyncHttpClient();
            String url = Constant.MiaoshaShop + "&" + ZDevMD5Utils.PJ(map)
                    + "&sign=" + ZDevMD5Utils.getMd5("YOUR_ACCESS_KEY", map);
            client.setTimeout(5000);
            client.post(url, new AsyncHttpResponseHandler() {
                public void onStart() {
                    super.onStart();
                }

                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    System.out.println("秒杀商品" + new String(responseBody));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(new String(responseBody));
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        // An empty data array hides the flash-sale strip.
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("saleprice", jsonArray.getJSONObject(i).getString("price"));
                                map.put("commodityId", jsonArray.getJSONObject(i).getString("commodityId"));
                                map.put("initprice", jsonArray.getJSONObject(i).getString("marketPrice"));
                                // An empty imgList leaves the item without an img key instead of
                                // ending the parse before any adapter is set.
                                JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("imgList"));
                                try {
                                    map.put("img", Constant.adTop + jsonArray2.getJSONObject(0).getString("imgUrl"));
                                } catch (Exception e) {
                                }
                                miaoshaList.add(map);
                            }
                            // Both branches hand miaoshaList to the adapter and set it on the
                            // strip, so the strip draws from the list that the click handler
                            // reads.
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

                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    ToastManager.getInstance(mContext).showToast("加载失败");
                }
            });
        } else {
            ToastManager.getInstance(mContext).showToast("无网络连接");
        }

    }

    private void initView() {
        mContext = getActivity();
        // Resetting page and hotList here matters when onCreateView runs again on the same
        // fragment instance, because fields outlive the view: the new view then starts from page 1
        // with no old rows.
        page = 1;
        if (hotList.size() != 0) {
            hotList.clear();
        }
        // The header layout holds the ad board, the category rows and both horizontal strips, and
        // it scrolls with the hot list because it is added as a header below.
        View headview = LayoutInflater.from(mContext).inflate(R.layout.shopfragment_headview, null);
        llAdvertiseBoard = (LinearLayout) headview.findViewById(R.id.llAdvertiseBoard);
        // RequestManager is initialised with the context before GetLunbo builds the ad board.
        RequestManager.init(mContext);
        inflaters = LayoutInflater.from(mContext);
        lineNongYao = (LinearLayout) headview.findViewById(R.id.linenongyao);
        lineHuaFei = (LinearLayout) headview.findViewById(R.id.linehuafei);
        lineNongJI = (LinearLayout) headview.findViewById(R.id.linenongji);
        lineZhongzi = (LinearLayout) headview.findViewById(R.id.linezhongzi);
        horizontalListView = (HorizontalListView) headview.findViewById(R.id.HorizontalListView);
        typeHorizontalListView = (HorizontalListView) headview.findViewById(R.id.typeHorizontalListView);
        hotListView = (XListView) view.findViewById(R.id.xlist);
        // The false argument makes the header not selectable; the header still shifts hot-list
        // item positions, which the click handler offsets.
        hotListView.addHeaderView(headview, null, false);
        progress = (CircularProgress) view.findViewById(R.id.Progress);
        // Created on the UI thread here, so the delayed runnables of onRefresh and onLoadMore run
        // on that thread.
        mHandler = new Handler();
        // Enables the load-more footer and routes both pull callbacks to this fragment's onRefresh
        // and onLoadMore.
        hotListView.setPullLoadEnable(true);
        hotListView.setXListViewListener(this);
    }

    @SuppressWarnings("deprecation")
    private void GetLunbo() {
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("typeId", "3");
            map.put("accessId", Constant.accessId);
            final AsyncHttpClient client = new AsyncHttpClient();
            String url = Constant.Guanggao + "&" + ZDevMD5Utils.PJ(map)
                    + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
            client.setTimeout(1000*5);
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
                        // Each ad keeps its image path with Constant.adTop in front and its adId;
                        // an entry missing either key is skipped by the inner catch.
                        JSONArray jsonArray = new JSONObject(new String(responseBody)).getJSONArray("data");
                        JSONArray ads = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject head_img0 = new JSONObject();
                                head_img0.put("head_img", Constant.adTop + jsonArray.getJSONObject(i).getString("imgUrl"));
                                head_img0.put("adId", jsonArray.getJSONObject(i).getString("adId"));
                                ads.put(head_img0);
                            } catch (Exception e) {
                            }
                        }
                        // The board is added whenever data has entries, built from whichever of
                        // them parsed.
                        if (jsonArray.length() != 0) {
                            llAdvertiseBoard.addView(new Advertisements(mContext, true, inflaters, 3000).initView(ads));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed ad request leaves the board empty and shows no message.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {

                }
            });
        } else {
            ToastManager.getInstance(mContext).showToast("无网络连接");
        }
    }

    private void addListen() {
        // Each row gets its own listen instance, and listen tells the rows apart by view id.
        lineHuaFei.setOnClickListener(new listen());
        lineNongJI.setOnClickListener(new listen());
        lineNongYao.setOnClickListener(new listen());
        lineZhongzi.setOnClickListener(new listen());
        // The flash-sale strip has no header rows, so position indexes miaoshaList directly.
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
        // Type taps pass both name and productTypeId, while the fixed category rows in listen pass
        // only a name.
        typeHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(mContext, ShopListActivity.class);
                intent.putExtra("name", typeList.get(position).get("name")+"");
                intent.putExtra("productTypeId",
                        typeList.get(position).get("productTypeId") + "");
                startActivity(intent);
            }
        });
        // Example: tapping position 2 opens hotList.get(0), and position 3 opens hotList.get(1).
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The offset of 2 has to change if a header view is added to or removed from
                // hotListView.
                Intent intent = new Intent(mContext, ShopMessageActivity.class);
                // skip the list's header rows
                intent.putExtra("commodityId",
                        hotList.get(position - 2).get("commodityId") + "");
                startActivity(intent);
            }
        });
    }

    /**
     * Shared click handler for the four fixed category rows; an id outside the four cases does
     * nothing.
     */
    class listen implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linenongyao:
                    Intent intent1 = new Intent(mContext, ShopListActivity.class);
                    intent1.putExtra("name", "农药");
                    startActivity(intent1);
                    break;
                case R.id.linehuafei:
                    Intent intent2 = new Intent(mContext, ShopListActivity.class);
                    intent2.putExtra("name", "化肥");
                    startActivity(intent2);
                    break;
                case R.id.linezhongzi:
                    Intent intent3 = new Intent(mContext, ShopListActivity.class);
                    intent3.putExtra("name", "种子");
                    startActivity(intent3);
                    break;
                case R.id.linenongji:
                    Intent intent4 = new Intent(mContext, ShopListActivity.class);
                    intent4.putExtra("name", "农机");
                    startActivity(intent4);
                    break;
            }
        }

    }

    @Override
    public void onRefresh() {
        // After 2000 ms this resets to page 1, empties hotList and redraws the list empty, then
        // requests page 1, whose response builds a new adapter.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                hotList.clear();
                if (hotShopAdapter != null) {
                    hotShopAdapter.notifyDataSetChanged();
                }
                gethotList();
                // This stops the pull indicators as soon as the request is sent, not when it
                // returns.
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Runs after 2000 ms on the Handler created in initView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is raised before the request, and gethotList takes it back when the
                // request fails.
                page++;
                gethotList();
            }
        }, 2000);
    }

    /**
     * Stops both pull indicators and sets the refresh-time label to an empty string; every end of
     * a hot-list request calls it.
     */
    private void onLoad() {
        hotListView.stopRefresh();
        hotListView.stopLoadMore();
        hotListView.setRefreshTime("");
    }
}
