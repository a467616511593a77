/*
 * Shows a pull-to-refresh, load-more list of orders fetched ten at a time from the
 * Constant.Myorder endpoint. onCreateView wires the XListView in initView and then requests the
 * first page with getData, while onRefresh and onLoadMore post delayed reruns of getData after
 * changing the shared page counter. Each successful response appends parsed ResultsList rows to
 * resultsLists, which backs the adapter. Every outcome ends in onLoad, which stops the list's
 * indicators.
 */
package com.lorlavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.MyOrderAdapter;
import com.lorlavia.shop.javabeen.ResultsList;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.google.gson.Gson;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServeOrderListFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Set from getActivity in initView; getData reads it for the stored user id, and the success
     * path casts it to Activity for the adapter.
     */
    private Context mContext;
    private XListView listView;
    View view;
    private Handler mHandler;
    /**
     * One-based page number sent with each request; onLoadMore raises it before a request and the
     * failure paths lower it again, never below 1.
     */
    private int page = 1;
    /**
     * Holds every row loaded since the last refresh; only onRefresh clears it.
     */
    private List<ResultsList> resultsLists = new LinkedList<ResultsList>();
    private MyOrderAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_orderlist, null);
        // initView must run first, because getData needs mContext for the stored user id and its
        // callbacks need listView.
        initView();
        getData();
        return view;
    }

    private void initView() {
        mContext = getActivity();
        listView = (XListView) view.findViewById(com.easemob.redpacketui.R.id.list);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mHandler = new Handler();
    }

    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessId", Constant.accessId);
        map.put("rows", "10");
        map.put("orderType", "1");
        // page is read here, when the request is built, so a later change to page does not alter a
        // request already sent.
        map.put("page", page + "");
        map.put("stateId", "1,2,3,4");
        map.put("regUserId",
                SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
        @SuppressWarnings("deprecation")
        AsyncHttpClient client = new AsyncHttpClient();
        // The sign value is computed over the same map as the query, so a parameter put into map
        // after this line would be sent in neither.
        String url = Constant.Myorder + "&" + ZDevMD5Utils.PJ(map) + "&sign="
                + ZDevMD5Utils.getMd5(Constant.accessKey, map);
        System.out.println("服务订单地址"+url);
        client.post(url, new AsyncHttpResponseHandler() {
            public void onStart() {
                super.onStart();
            }

            @SuppressWarnings("deprecation")
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                System.out.println("我的订单"+new String(responseBody));
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // data is read as a string and parsed again, and its rows array holds the
                    // orders; a missing key at any level throws JSONException and takes the catch
                    // below.
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                    JSONArray jsonArray = new JSONArray(jsonObject2.getString("rows"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        resultsLists.add(json2Bean(
                                jsonArray.getJSONObject(i).toString(), ResultsList.class));
                    }
                    // Page 1 builds a new adapter over resultsLists, and so does a later page when
                    // page 1 failed; otherwise later pages only notify it.
                    if (page == 1 || adapter == null) {
                        adapter = new MyOrderAdapter((Activity) mContext,
                                resultsLists);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    onLoad();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastManager.getInstance(mContext).showToast("加载失败");
                    // Example: a load-more raises page from 2 to 3, this response fails to parse,
                    // and page returns to 2 so the next load-more requests 3 again.
                    if (page > 1) { page--; }
                    onLoad();
                }
            }

            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                ToastManager.getInstance(mContext).showToast("加载失败");
                // The page is taken back so the next load-more asks for it again.
                if (page > 1) { page--; }
                onLoad();
            }
        });

    }

    @Override
    public void onRefresh() {
        // The 2000 ms delay runs on the Handler made in initView, on the thread that created it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                // Clearing and notifying before the request empties the visible list at once; the
                // page-1 response then builds a new adapter.
                resultsLists.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getData();
                // This stops the refresh indicator as soon as the request is sent.
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: after page 1 has loaded this sends page 2, and a failure puts page back
                // to 1.
                page++;
                getData();
            }
        }, 2000);
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("");
    }

    /**
     * Parses one JSON object string into an instance of cls, using a new Gson for each call.
     */
    public static <T> T json2Bean(String jsonString, Class<T> cls) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, cls);
    }
}
