/*
 * Shows a board of showcase entries that are fetched once when the screen opens. onCreate runs
 * initView and then getData, in that order. getData sends a signed request with topValue 4 and
 * turns each element of the reply's "data" array into an item object under the keys the
 * IndexAdvertisements board reads. It then adds that board into llAdvertiseBoard. A "更多" title
 * button opens SearchTianJianActivity.
 */
package com.lorlavia.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.adapter.TianJianAdapter;
import com.lorlavia.lunbo.RequestManager;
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

public class TianJianActivity extends BaseActivity {

    private TianJianAdapter adapter;
    private Context mContext;
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * Inflater created in initView and passed into each IndexAdvertisements board built in
     * getData.
     */
    private LayoutInflater inflaters;
    private LinearLayout llAdvertiseBoard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tianjian);
        initView();
        getData();
    }

    /**
     * Must run before getData, because getData reads mContext for the network check and needs
     * llAdvertiseBoard and inflaters when the reply arrives.
     */
    private void initView() {
        mContext=this;
        setTitle("田园风采");
        llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
        // Called during initView, so it always runs before any board is built from a response.
        RequestManager.init(this);
        inflaters = LayoutInflater.from(this);
        ((TextView) findViewById(R.id.search)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.search)).setText("更多");
        ((TextView) findViewById(R.id.search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TianJianActivity.this,SearchTianJianActivity.class));
            }
        });

    }
    private void getData() {
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("topValue", "4");
            params.put("accessId", Constant.accessId);
            AsyncHttpClient client = new AsyncHttpClient();
            // The base URL is joined with "&", so Constant.TianJian is expected to already contain
            // a query part; both the query pairs and the sign come from the same two-entry map.
            String url = Constant.TianJian + "&" + ZDevMD5Utils.PJ(params)
                    + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, params);
            // Requests that get no answer within 5000 ms end in onFailure, which does nothing
            // here.
            client.setTimeout(5000);
            System.out.println("田间风采"+url);
            client.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("田间返回"+new String(responseBody));
                    try {
                        JSONObject obj = new JSONObject(new String(responseBody));
                        JSONArray array = obj.getJSONArray("data");
                        JSONArray advert = new JSONArray();
                        // Every field is read before advert.put, so an element that lacks any of
                        // the seven fields throws inside the inner try and is dropped on its own,
                        // while the other elements are kept.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject item = new JSONObject();
                                // imgUrl is treated as a relative path and prefixed with
                                // Constant.adTop, so the board receives a full image address under
                                // "head_img".
                                item.put("head_img", Constant.adTop
                                        + array.getJSONObject(i)
                                        .getString("imgUrl"));
                                item.put("styleId", array.getJSONObject(i)
                                        .getString("styleId"));
                                item.put("name", array.getJSONObject(i)
                                        .getString("title"));
                                item.put("introduce", array.getJSONObject(i)
                                        .getString("desInfo"));
                                item.put("details", array.getJSONObject(i)
                                        .getString("details"));
                                item.put("thingNum", array.getJSONObject(i)
                                        .getString("thingNum"));
                                item.put("phone", array.getJSONObject(i)
                                        .getString("phone"));
                                advert.put(item);
                            } catch (Exception e) {
                            }
                        }
                        // The check uses the raw array, so a board with an empty advert list is
                        // still added when every element was dropped.
                        if (array.length() != 0) {
                            // Each successful reply appends a new board view; getData is only
                            // called from onCreate, so normally only one board is added.
                            llAdvertiseBoard.addView(new IndexAdvertisements(
                                    mContext, true, inflaters).initView(advert));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failures, including the 5000 ms timeout, are ignored, so the board area stays
                // empty.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                }
            });
        } else {

            // When offline, no request is made and only this toast is shown.
            ToastManager.getInstance(mContext).showToast("无网络连接");
        }
    }
}
