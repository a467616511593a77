/*
 * Lets a user change their password from three fields: old, new, and confirmation. The save button
 * checks the fields, then modifyPassWord posts the old and new password with a signature. If the
 * server answers state "0", the new password is saved in SharedPreferences under "userPassWord"
 * and the screen closes. Otherwise the server's msg is shown.
 */
package com.lorlavia.person;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class UpdatePassWordActivity extends BaseActivity{
private EditText confirmPassWord;
private EditText newPassWord;
private EditText oldPassword;
private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);
		initView();
	}
	/**
	 * Shows the save button, which starts hidden in the layout, and wires it to the field checks.
	 */
	private void initView(){
		mContext=this;
		setTitle("修改密码");
		oldPassword=(EditText) getView(R.id.oldkey);
		newPassWord=(EditText) getView(R.id.newkey);
		confirmPassWord=(EditText) getView(R.id.orderkey);
		((TextView) findViewById(R.id.save)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and only the first failure is shown. For example, new
				// "abc" with confirm "abd" passes the empty checks and stops at the mismatch
				// toast.
				if(oldPassword.getText().toString().equals("")){
					showToast("请输入原始密码");
				}else if(newPassWord.getText().toString().equals("")){
					showToast("请输入新密码");
				}else if(confirmPassWord.getText().toString().equals("")){
					showToast("请确认密码");
				}else if(!newPassWord.getText().toString().equals(confirmPassWord.getText().toString())){
					showToast("两次输入密码不一致");
				}else{
					//进行修改网络请求
					modifyPassWord();
				}
			}
		});
	}
	
	
	private void modifyPassWord(){
		// With no network nothing is sent and no message is shown.
		if(haveNet()){
			// The map repeats every posted value so the sign covers the same pairs. A new
			// parameter must be added to both the map and params.
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "99999");
			map.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
		    map.put("oldPassword", oldPassword.getText().toString());
		    map.put("password", newPassWord.getText().toString());
			AsyncHttpClient client=new AsyncHttpClient();
			String url=Constant.modifyPassWord;
			RequestParams params=new RequestParams();
			params.put("accessId","99999");
			params.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			params.put("oldPassword",oldPassword.getText().toString());
			params.put("password", newPassWord.getText().toString());
			params.put("sign", ZDevMD5Utils.getMd5(Constant.accessKey,map));
			client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("修改密码"+new String(arg2));
					try {
						JSONObject obj=new JSONObject(new String(arg2));
						if(obj.getString("state").equals("0")){
							// The password is read from the field when the response arrives, not
							// when the request was sent.
							SharedPreferencesConfig.saveStringConfig(mContext, "userPassWord", newPassWord.getText().toString());
							finish();
						}else{
							showToast(obj.getString("msg"));
						}
					} catch (JSONException e) {
						// A response that is not valid JSON leaves the screen open without any
						// message.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// A network failure is only logged, so the user sees no feedback.
					System.out.println("修改昵称失败");
				}
			});
		}
	}

}
