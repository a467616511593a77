/*
 * Signs a user in with phone number and password in two stages. First a signed form is posted to
 * Constant.login. When its "state" is "0", the returned user fields are stored in
 * SharedPreferences, DemoHelper is given the nickname, and EMClient logs in with the same typed
 * credentials. Whether that second login succeeds or fails, MainActivity is opened. The login
 * button is made unclickable while a request runs and the spinner is shown from onStart; every
 * exit path restores both. Links open registration and password recovery.
 */
package com.lorlavia.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.chat.DemoHelper;
import com.lorlavia.main.MainActivity;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.belvirix.Agriculture.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

   Context mContext;

   /**
    * Spinner shown from the request's onStart and hidden again by each success, error and failure
    * path.
    */
   CircularProgress progress;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_login);
      initView();
   }

   /**
    * Declared here but only assigned in initView, so they are null until onCreate has run it.
    */
   private EditText usernameView;
   private EditText pwdView;

   private void initView() {
      mContext = this;
      usernameView = (EditText) findViewById(R.id.et_username);
      pwdView = (EditText) findViewById(R.id.et_password);
      progress = (CircularProgress) findViewById(R.id.Progress);
      final Button loginBtn = (Button) findViewById(R.id.btn_login);
      loginBtn.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            // 判断网络连接
            if (NetworkUtil.isOnline(mContext)) {
               // Locked before validation; each validation failure below unlocks it again so the
               // user can retry.
               loginBtn.setClickable(false);
               if (usernameView.getText().toString().equals("")) {
                  ToastManager.getInstance(mContext).showToast("用户名不能为空");
                  loginBtn.setClickable(true);
               }
               else if (pwdView.getText().toString().equals("")) {
                  loginBtn.setClickable(true);
                  ToastManager.getInstance(mContext).showToast("密码不能为空");
               }
               else {
                  // Insertion order is accessId, mobileNo, password; the signature covers these
                  // three, and "sign" is added to the body afterwards.
                  LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                  params.put("accessId", Constant.accessId);
                  params.put("mobileNo",
                          usernameView.getText().toString());
                  params.put("password", pwdView.getText().toString());
                  AsyncHttpClient client = new AsyncHttpClient();
                  String url = Constant.login;
                  RequestParams postParams = new RequestParams(params);
                  postParams.put("sign", ZDevMD5Utils.getMd5(Constant.accessKey, params));
                  System.out.println("登录" + Constant.login);
                  client.post(url, postParams, new AsyncHttpResponseHandler() {
                     @Override
                     public void onStart() {
                        progress.setVisibility(View.VISIBLE);
                        super.onStart();
                     }

                     @Override
                     public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        System.out.println("登录" + new String(responseBody));
                        JSONObject obj = null;
                        try {
                           obj = new JSONObject(new String(responseBody));
                           if (obj.getString("state").equals("0")) {
                              // "data" is read as text and parsed again; on a nested object
                              // getString returns its JSON text, so this yields the same object.
                              JSONObject item = new JSONObject(obj.getString("data"));
                              SharedPreferencesConfig.saveStringConfig(
                                      mContext, "regUserId", item
                                              .getString("regUserId"));
                              SharedPreferencesConfig.saveStringConfig(
                                      mContext, "regUserName", item
                                              .getString("regUserName"));
                              SharedPreferencesConfig.saveStringConfig(
                                      mContext, "nickName", item
                                              .getString("nickName"));
                              // The password saved is the one typed into the field, not a value
                              // from the reply.
                              SharedPreferencesConfig.saveStringConfig(
                                      mContext, "userPassWord",
                                      pwdView.getText().toString());
                              SharedPreferencesConfig.saveStringConfig(
                                      mContext, "phone", item
                                              .getString("mobileNo"));
                              // The avatar is optional: if "photo" is missing, the exception is
                              // swallowed and any earlier "userAvatar" value is kept.
                              try {
                                 SharedPreferencesConfig.saveStringConfig(
                                         mContext,
                                         "userAvatar",
                                         Constant.adTop
                                                 + item.getString("photo"));
                              } catch (Exception e) {
                              }
                              // A missing "nickName" (or any earlier required field) throws before
                              // the chat login, and the catch below reports "连接服务器失败".
                              DemoHelper.getInstance().setCurrentUserName(item.getString("nickName"));
                              // Chat login reuses the typed phone number as user name and the same
                              // password; the view changes in both callbacks go through
                              // runOnUiThread so they run on the UI thread whichever thread calls
                              // back.
                              EMClient.getInstance().login(usernameView.getText().toString(), pwdView.getText().toString(), new EMCallBack() {
                                 @Override
                                 public void onSuccess() {
                                    System.out.println("登录环信成功");
                                    runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                          loginBtn.setClickable(true);
                                          progress.setVisibility(View.GONE);
                                       }
                                    });
                                    // This screen is not finished after MainActivity starts, so it
                                    // stays on the back stack.
                                    startActivity(new Intent(mContext,
                                            MainActivity.class));
                                    EMClient.getInstance().getCurrentUser();
                                    System.out.println();
                                 }

                                 @Override
                                 public void onProgress(int progress, String status) {

                                 }

                                 @Override
                                 public void onError(int code, String error) {
                                    runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                          loginBtn.setClickable(true);
                                          progress.setVisibility(View.GONE);
                                          // A chat login error still opens MainActivity and then
                                          // shows the error text as a toast.
                                          startActivity(new Intent(mContext, MainActivity.class));
                                          Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                       }

                                    });
                                 }
                              });
                           } else {
                              // A non-"0" state ends the flow here: spinner hidden, server "msg"
                              // shown, button unlocked.
                              progress.setVisibility(View.GONE);
                              ToastManager.getInstance(mContext).showToast(
                                      obj.getString("msg"));
                              loginBtn.setClickable(true);
                           }
                        } catch (JSONException e) {
                           // Unreadable JSON is reported with the same message as a transport
                           // failure.
                           e.printStackTrace();
                           progress.setVisibility(View.GONE);
                           showToast("连接服务器失败");
                           loginBtn.setClickable(true);
                        }

                     }

                     @Override
                     public void onFailure(int statusCode, Header[] headers,
                                           byte[] responseBody, Throwable error) {
                        // Transport failure: undo the onStart spinner and unlock the button.
                        progress.setVisibility(View.GONE);
                        System.out.println("直接失败");
                        showToast("连接服务器失败");
                        loginBtn.setClickable(true);
                     }
                  });

               }
            } else {
               // Offline taps never lock the button, so there is nothing to restore here.
               ToastManager.getInstance(mContext).showToast("当前无网络连接");
            }
         }
      });

      TextView registerBtn = (TextView) findViewById(R.id.btn_register);
      registerBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Opens registration on top of this screen without finishing it.
            startActivity(new Intent(mContext, RegisterActivity.class));
         }
      });
      TextView btn_forgetKey = (TextView) findViewById(R.id.btn_forgetKey);
      btn_forgetKey.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Opens password recovery; after a successful reset, that screen starts a new
            // LoginActivity.
            startActivity(new Intent(mContext,
                    ForgetPasswordActivity.class));
         }
      });

   }


}
