/*
 * Resets a password in two steps: send a verification code to a phone number, then submit the code
 * with a new password. The code button validates the phone and calls getCode, which sends a
 * request signed in the query string. On any HTTP success getCode starts the shared TimeCount,
 * which locks the button and shows the seconds left. register checks four fields and posts a
 * signed form; a "state" of "0" opens LoginActivity. onDestroy cancels the same timer so it stops
 * touching btn_Code.
 */
package com.lorlavia.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

    private EditText userNameEditText;
    private EditText codeEditText;
    private EditText pwdEditText;
    private EditText confirmPwdEditText;
    private TextView title_txt;
    private LinearLayout title_btn_left;
    /**
     * One timer instance per activity, shared between the code request callback and onDestroy.
     */
    private TimeCount time;
    Button btn_Code;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        mContext = this;
        // 60000 ms total with a 1000 ms tick gives a countdown of about 60 one-second updates.
        time = new TimeCount(60000, 1000);
        btn_Code = (Button) getView(R.id.btnCode);//获取验证码
        userNameEditText = (EditText) findViewById(R.id.username);
        // Ids and field names differ: the verification code is read from R.id.password, the new
        // password from R.id.confirm_password, and its repeat from R.id.confirm_password2.
        codeEditText = (EditText) findViewById(R.id.password);
        pwdEditText = (EditText) findViewById(R.id.confirm_password);
        confirmPwdEditText = (EditText) findViewById(R.id.confirm_password2);
        title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("忘记密码");
        title_btn_left = (LinearLayout) findViewById(R.id.title_btn_left);
        title_btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_Code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the phone number's format is not validated here.
                if (userNameEditText.getText().toString().equals("")) {
                    ToastManager.getInstance(mContext).showToast("手机号码不能为空");
                } else {
                    getCode();

                }
            }

            // A private method of the anonymous listener, so only this button's onClick can call
            // it.
            private void getCode() {
                // A LinkedHashMap keeps insertion order, so anything that iterates it, such as PJ
                // and getMd5, sees accessId before mobileNo.
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("accessId", Constant.accessId);
                params.put("mobileNo",
                        userNameEditText.getText().toString());
                if (NetworkUtil.isOnline(mContext)) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    String url = Constant.getCode + "&"
                            + ZDevMD5Utils.PJ(params) + "&sign="
                            + ZDevMD5Utils.getMd5(Constant.accessKey, params);
                    System.out.println("验证码地址"+url);
                    client.post(url, new AsyncHttpResponseHandler() {
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {

                            System.out.println("获取验证码" + new String(responseBody));

                            // The countdown starts on any successful HTTP response; the body is
                            // only printed and its state is not checked.
                            time.start();
                        }

                        // On failure the timer is not started, so the button stays usable for a
                        // retry.
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            ToastManager.getInstance(mContext).showToast(
                                    "获取验证码失败");
                        }
                    });
                } else {
                    ToastManager.getInstance(mContext).showToast("当前无网络连接");
                }
            }

        });

    }
    //btn点击事件
    public void register(View v) {


        // Checks run in order and only the first failing one shows a toast; for example, an empty
        // code with mismatched passwords reports only "验证码不能为空".
        if (userNameEditText.getText().toString().equals("")) {
            ToastManager.getInstance(mContext).showToast("手机号码不能为空");
        } else if (codeEditText.getText().toString().equals("")) {
            ToastManager.getInstance(mContext).showToast("验证码不能为空");
        } else if (pwdEditText.getText().toString().equals("")) {
            ToastManager.getInstance(mContext).showToast("密码不能为空");
        } else if (!pwdEditText.getText().toString().equals(confirmPwdEditText.getText().toString())) {
            ToastManager.getInstance(mContext).showToast("两次输入密码不一致");
        } else {

            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("accessId", Constant.accessId);
            params.put("mobileNo",
                    userNameEditText.getText().toString());
            params.put("password", pwdEditText.getText().toString());
            params.put("validateCode",
                    codeEditText.getText().toString());
            if (NetworkUtil.isOnline(mContext)) {
                AsyncHttpClient client = new AsyncHttpClient();
                String url = Constant.ForgetPassword;
                // The body is built from the same four-entry map that is signed, so signed and
                // sent fields match; "sign" itself is added afterwards.
                RequestParams postParams = new RequestParams(params);
                postParams.put("sign", ZDevMD5Utils.getMd5(Constant.accessKey, params));
                System.out.println("忘记密码地址" + Constant.ForgetPassword);
                client.post(url, postParams, new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        System.out.println("忘记密码" + new String(responseBody));
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(new String(responseBody));//忘记密码结果
                            // On success LoginActivity is started but this activity is not
                            // finished, so it stays on the back stack beneath it.
                            if (obj.getString("state").equals("0")) {
                                Intent intent = new Intent(mContext,
                                        LoginActivity.class);
                                startActivity(intent);
                                ToastManager.getInstance(mContext).showToast("成功");

                            } else {
                                ToastManager.getInstance(mContext).showToast(
                                        obj.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        ToastManager.getInstance(mContext).showToast("找回失败");
                    }
                });
            } else {
                ToastManager.getInstance(mContext).showToast("当前无网络连接");
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no later onTick or onFinish writes to btn_Code after
        // the screen is gone.
        time.cancel();
        super.onDestroy();
    }

    //倒计时60s
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Runs once after the full 60 s and unlocks the button so a new code can be requested.
            btn_Code.setText("重新验证");
            btn_Code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabled again on every tick; the seconds come from integer division, so 59500 ms
            // left shows "请等待59秒".
            btn_Code.setClickable(false);
            btn_Code.setText("请等待" + millisUntilFinished / 1000 + "秒");
        }
    }
}
