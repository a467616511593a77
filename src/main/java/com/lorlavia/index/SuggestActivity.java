/*
 * Sends the user's free-text feedback to the suggestion endpoint as a signed form post. The button
 * listener rejects empty text and then calls submitSuggestion. That method puts the same three
 * values into a signing map and into the form body, and adds an MD5 "sign" computed over the map.
 * A reply whose "state" is "0" closes the screen; any other state shows the server's "msg" as a
 * toast.
 */
package com.lorlavia.index;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.utils.ZDevMD5Utils;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity{
	/**
	 * Assigned in onCreate and later used for the SharedPreferences lookup of regUserId.
	 */
	Context mContext;
	private EditText connect;
	private Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		mContext = this;
		connect = (EditText) getView(R.id.edit_connect);
		btnSubmit = (Button) getView(R.id.btn_submit);
		//点击事件
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected, so text made only of spaces is still
				// sent.
				if(connect.getText().toString().equals("")){
					showToast("内容不能为空");
				}
				else{
					submitSuggestion();
				}
			}
		});

	}
	/**
	 * When haveNet() returns false this returns without sending anything or showing a message.
	 */
	private void submitSuggestion(){
		if(haveNet()){
			// 签名用的参数：accessId、用户id和内容
			Map<String, String> params = new HashMap<String, String>();
			params.put("accessId", "99999");
			params.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			params.put("content",connect.getText().toString());//输入的内容
			// 网络请求
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.suggest;
			RequestParams postParams = new RequestParams();
			postParams.put("accessId", "99999");
			postParams.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			postParams.put("content",connect.getText().toString());//输入的内容
			// "sign" is added to the body after the signature is computed, so it is not part of
			// the signed values.
			postParams.put("sign", ZDevMD5Utils.getMd5(Constant.accessKey, params));
			client.post(url, postParams ,new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("提交建议" + new String(responseBody));
					JSONObject obj = null;
					try {
						obj = new JSONObject(new String(responseBody));
						// If "state" or "msg" is missing, getString throws, the catch below only
						// prints it, and the user sees nothing.
						if(obj.getString("state").equals("0")){
							showToast("提交成功");
							finish();
						}else{
							showToast(obj.getString("msg"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					System.out.println("提交失败");
				}
			});
		}
	}
}
