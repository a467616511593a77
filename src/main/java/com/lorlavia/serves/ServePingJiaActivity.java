/*
 * Lets a user rate and review a service point named by the "serviceComId" extra. After the text is
 * checked, the integer score, content and stored regUserId are posted with a signature. State "0"
 * closes the screen, any other state shows the server's msg, and a network failure shows an error
 * toast.
 */
package com.lorlavia.serves;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.utils.ToastManager;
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

public class ServePingJiaActivity extends BaseActivity{
private Context mContext;
private RatingBar ratingBar;
private EditText editText;
private Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servepingjia);
		initView();
	}
	private void initView(){
		// orderId is only logged and is not sent with the review.
		System.out.println("orderId="+getIntent().getStringExtra("orderId"));
		System.out.println("serviceComId="+getIntent().getStringExtra("serviceComId"));
		mContext=this;
		setTitle("服务订单评价");
		ratingBar=(RatingBar) getView(R.id.score);
		editText=(EditText) getView(R.id.edit_connect);
		btnSubmit=(Button) getView(R.id.btnSubmirt);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The review text is required. The rating alone cannot be submitted.
				if(editText.getText().toString().equals("")){
					showToast("请输入评价内容");
				}else{
					// The cast drops the fraction, so a rating of 3.5 is sent as 3.
					int score=(int) ratingBar.getRating();
					// The map lists the same five pairs as params so the sign covers exactly what
					// is posted.
					Map<String, String> map=new HashMap<String, String>();
					map.put("accessId",Constant.accessId);
					map.put("serviceComId",getIntent().getStringExtra("serviceComId"));
					map.put("content",editText.getText().toString());
					map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
					map.put("score",score+"");
					AsyncHttpClient client=new AsyncHttpClient();
					String url=Constant.severPingjia;
	    	    	// Only logs a query-string form of the request. The real request posts the
	    	    	// values as form parameters.
	    	    	System.out.println("拼接地址"+Constant.severPingjia+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",map));
	    	    	RequestParams params=new RequestParams();
	    	    	params.put("accessId", Constant.accessId);
	    	    	params.put("serviceComId",getIntent().getStringExtra("serviceComId"));
	    	    	params.put("content",editText.getText().toString());
	    	    	params.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
	    	    	params.put("score",score+"");
	    	    	// This sign is built with Constant.accessKey over the map above.
	    	    	params.put("sign", ZDevMD5Utils.getMd5(Constant.accessKey,map));
	    	    	client.post(url, params, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							System.out.println("评价"+new String(arg2));
							try {
								JSONObject obj=new JSONObject(new String(arg2));
								if(obj.getString("state").equals("0")){
									finish();
								}else{
									ToastManager.getInstance(mContext).showToast(obj.getString("msg"));
								}
							} catch (JSONException e) {
								// A response that is not valid JSON leaves the screen open without
								// a message.
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {
							System.out.println("失败");
							// On failure the text stays in the field, so the user can press submit
							// again.
							showToast("评价失败");
						}
					});
				}
			}
		});
	} 
}
