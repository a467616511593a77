/*
 * Shows a paged, pull-to-refresh list of experts for the expert class given in the launching
 * intent, with a drop-down filter by area or county. onCreate asks for the first page and,
 * separately, for the city list; when the city list arrives it builds the filter tab and only then
 * attaches its listener. Every page request goes through getExpertList, which reads the shared
 * page, countyId and areaId fields and appends the parsed rows to mList for the adapter. Refresh,
 * load-more and filter choices change those fields before calling it, and onLoad stops the list
 * spinners afterwards.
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

public class ExpertListActivity extends BaseActivity implements XListView.IXListViewListener {
    Context mContext;
    XListView xListView;
    Handler mHandler;
    CircularProgress progress;
    /**
     * 1-based page number sent with each request. Load-more raises it, and each failure path
     * lowers it again but never below 1.
     */
    int page = 1;
    AskListAdapter askAdapter;
    private ViewMiddle viewMiddle;
    private ExpandTabView expandTabView;
    private ArrayList<View> mViewArray = new ArrayList<View>();
    /**
     * Empty until the city list has been parsed and the filter tab built, then "true". onCreate
     * loads cities only while it is empty.
     */
    String boolinitialization = "";
    private UserDao userDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expertlist);
        initView();
        getExpertList();
        if (boolinitialization.equals("")) {
            getCity();
        }
    }

    /**
     * Filters for the expert query. An empty string leaves that filter out of the request, and a
     * filter choice sets at most one of the two.
     */
    String countyId = "";
    String areaId = "";
    /**
     * Areas parsed from the city response, each map holding areaId and areaName, handed to
     * ViewMiddle as its choices.
     */
    List<Map<String, Object>> chooseList = new LinkedList<Map<String, Object>>();

    /**
     * Requests the city list and turns it into the filter dropdown. On failure or a JSON error
     * nothing is built, so the tab is never made visible and expandTabView stays null, which
     * onBackPressed checks for.
     */
    private void getCity() {
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("accessId", "YOUR_ACCESS_ID");
            // The query holds the parameters as produced by ZDevMD5Utils.PJ plus a sign computed
            // by getMd5 over the same map, so any parameter must be put in params before the URL
            // is built.
            String url = Constant.getShiList + "&" + ZDevMD5Utils.PJ(params) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("市" + new String(responseBody));
                    try {
                        JSONArray jsonArray = new JSONArray(new String(responseBody));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("areaId", jsonArray.getJSONObject(i).getString("areaId"));
                            map.put("areaName", jsonArray.getJSONObject(i).getString("areaName"));
                            chooseList.add(map);
                        }
                        // The tab view is looked up only after parsing succeeds. The single
                        // ViewMiddle becomes entry 0 of mViewArray and is paired with the one tab
                        // title.
                        viewMiddle = new ViewMiddle(mContext, chooseList);
                        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
                        mViewArray.add(viewMiddle);
                        expandTabView.setVisibility(View.VISIBLE);
                        ArrayList<String> mTextArray = new ArrayList<String>();
                        mTextArray.add("搜索");
                        expandTabView.setValue(mTextArray, mViewArray);
                        boolinitialization = "true";
                        // The listener is attached only once viewMiddle exists; calling
                        // initListener earlier would dereference null.
                        initListener();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } else {
            showToast("无网络连接");
        }

    }

    /**
     * 获取专家列表
     */
    private void getExpertList() {
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("accessId", "YOUR_ACCESS_ID");
            // page is read when the request is built, so callers must set it first. rows fixes the
            // page size at 10.
            params.put("page", page + "");
            params.put("rows", "10");
            /**
             * 经纬度从SharedPreferences中读取
             */
            params.put("longitude", SharedPreferencesConfig.getStringConfig(mContext, "longitude"));
            params.put("latitude", SharedPreferencesConfig.getStringConfig(mContext, "latitude"));
            // Each filter is sent only when it is non-empty. Choosing an area clears countyId and
            // choosing a county clears areaId, so at most one is sent.
            if (!countyId.equals("")) {
                params.put("countyId", countyId);
            }
            if (!areaId.equals("")) {
                params.put("areaId", areaId);
            }
            params.put("expertClassId", getIntent().getStringExtra("expertClassId"));
            System.out.println("expertClassId" + getIntent().getStringExtra("expertClassId"));
            System.out.println("longitude=" + SharedPreferencesConfig.getStringConfig(mContext, "longitude"));
            System.out.println("latitude=" + SharedPreferencesConfig.getStringConfig(mContext, "latitude"));
            AsyncHttpClient client = new AsyncHttpClient();
            String url = Constant.ExperList + "&" + ZDevMD5Utils.PJ(params) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params);
            // 5000 ms timeout. A timeout ends in onFailure, which takes back a load-more's page.
            client.setTimeout(5000);
            System.out.println("专家3333" + url);
            client.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    progress.setVisibility(View.GONE);
                    System.out.println("返回专家" + new String(responseBody));
                    try {
                        JSONObject object = new JSONObject(new String(responseBody));
                        // Rows are read only when state is "0". For any other state nothing is
                        // added, the progress bar is already hidden, a load-more's page is taken
                        // back and the spinners stop.
                        if (object.getString("state").equals("0")) {
                            JSONObject dataObject = new JSONObject(object.getString("data"));
                            JSONArray array = new JSONArray(dataObject.getString("rows"));
                            for (int i = 0; i < array.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("name", array.getJSONObject(i).getString("nickName"));
                                map.put("regUserName", array.getJSONObject(i).getString("regUserName"));
                                // Photo and distance are optional. If photo is missing, the
                                // exception is swallowed before saveContact, so the contact is not
                                // saved and the row has neither photo nor distance. If only
                                // distance is missing, the contact is saved and photo is kept. A
                                // missing key outside this block reaches the outer catch.
                                try {
                                    EaseUser user = new EaseUser(array.getJSONObject(i).getString("regUserName"));
                                    user.setAvatar(Constant.adTop + array.getJSONObject(i).getString("photo"));
                                    user.setNick(array.getJSONObject(i).getString("nickName"));
                                    userDao.saveContact(user);

                                    map.put("photo", array.getJSONObject(i).getString("photo"));
                                    // The distance string gets a km suffix, so 3.2 becomes
                                    // "3.2km".
                                    map.put("distance", array.getJSONObject(i).getString("distance") + "km");
                                } catch (Exception e) {
                                }
                                // Score and rating share are fixed values, not read from the
                                // response.
                                map.put("score", "5");
                                map.put("goodpingjia", "85%");
                                map.put("introduce", array.getJSONObject(i).getString("introduction"));
                                map.put("num", array.getJSONObject(i).getString("noAnswerCount"));
                                map.put("regUserId", array.getJSONObject(i).getString("regUserId"));
                                // Rows are appended, so mList keeps growing across pages until a
                                // refresh or a filter choice clears it.
                                mList.add(map);
                            }
                            // Page 1, or a later page while no page 1 has arrived, gets a fresh
                            // adapter. Later pages reuse it. Both stop the load-more spinner here;
                            // a refresh stops its own spinner in onRefresh.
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
                        // A malformed body is handled like a failed page.
                        if (page > 1) { page--; }
                        onLoad();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network or HTTP failure: hides the progress bar, takes back a load-more's
                    // page and stops both spinners so the list can be pulled again.
                    ToastManager.getInstance(mContext).showToast("加载失败");
                    progress.setVisibility(View.GONE);
                    if (page > 1) { page--; }
                    onLoad();
                }
            });
        } else {
            // When offline no request is sent, but the recovery is the same as for a failed
            // request.
            ToastManager.getInstance(mContext).showToast("无网络连接");
            progress.setVisibility(View.GONE);
            if (page > 1) { page--; }
            onLoad();
        }
    }

    /**
     * Rows of the current result, used by the adapter and by the item click handler.
     */
    List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    /**
     * Must run before getExpertList, which uses the mContext, progress, userDao and xListView set
     * here.
     */
    private void initView() {
        mContext = this;
        setTitle(getIntent().getStringExtra("expertClass"));
        TextView textBack = (TextView) findViewById(R.id.textBack);
        textBack.setText("返回首页");
        xListView = (XListView) getView(R.id.xlist);
        mHandler = new Handler();
        progress = (CircularProgress) getView(R.id.Progress);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        userDao = new UserDao(mContext);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ExpertMessageActivity.class);
                // The position is offset by one, so position 1 reads mList entry 0.
                intent.putExtra("expertUserId", "" + mList.get(position - 1).get("regUserId"));
                intent.putExtra("expertUserName", "" + mList.get(position - 1).get("name"));
                intent.putExtra("chatId", "" + mList.get(position - 1).get("regUserName"));
                intent.putExtra("introduce", "" + mList.get(position - 1).get("introduce"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay, this resets to page 1, drops the area and county filters and
        // fetches again. onLoad runs right after the request is sent, so the refresh spinner stops
        // before the response arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                mList.clear();
                if (askAdapter != null) { askAdapter.notifyDataSetChanged(); }
                countyId = "";
                areaId = "";
                getExpertList();
                onLoad();
            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {
        // Uses the same 2000 ms delay as refresh before the next page is requested.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances to the next page, which is appended to mList when it arrives; a failed
                // page is taken back.
                page++;
                getExpertList();
            }
        }, 2000);

    }

    /**
     * Stops whichever of the refresh and load-more indicators is running, and passes an empty
     * refresh-time label.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("");
    }

    private void initListener() {
        // getValue updates the tab caption. getId applies the chosen filter and reloads from page
        // 1.
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String showText) {
                updateTabTitle(viewMiddle, showText);
            }

            @Override
            public void getId(String id) {
                System.out.println("获取县城Id" + id);
                expandTabView.onPressBack();
                ExpertListActivity.this.countyId = "";
                areaId = "";
                // "全部"-prefixed ids select a whole area rather than a county
                if (id.contains("全部")) {
                    // Removes the two-character prefix, so an id made of 全部 followed by 37 gives
                    // areaId "37".
                    areaId = id.substring(2, id.length());
                    System.out.println("截取" + id.substring(2, id.length()));
                } else {
                    ExpertListActivity.this.countyId = id;
                }
                // A new filter restarts paging and empties the list, so the new results replace
                // the old ones instead of being appended.
                page = 1;
                if (mList.size() != 0) {
                    mList.clear();
                    if (askAdapter != null) { askAdapter.notifyDataSetChanged(); }
                }
                getExpertList();
            }

        });

    }

    /**
     * Sets the caption of the tab that owns the view. It is skipped when the view is not a tab or
     * the caption is unchanged.
     */
    private void updateTabTitle(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    /**
     * Compares by reference, not equals, and returns -1 when the view is absent. Only one
     * ViewMiddle is ever added, so it is found at 0.
     */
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
        // Before the city list has loaded, expandTabView is null and back finishes at once.
        // Otherwise the tab view gets the back press first, and the activity finishes only when
        // onPressBack returns false.
        if (expandTabView == null || !expandTabView.onPressBack()) {
            finish();
        }
    }
}
