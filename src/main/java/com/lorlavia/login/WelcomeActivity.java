/*
 * Runs the launch screen: it starts a location request whose first readable fix stores city,
 * latitude and longitude in preferences, and signs in to the chat service with saved credentials
 * when no chat user is active. It then asks the server for the latest version. If the installed
 * version is current, StartTiaozhuan either shows a three-page guide leading to LoginActivity when
 * no user id is saved, or opens MainActivity. A newer version hands off to UpdateManager. No
 * network, an HTTP failure or an unreadable reply all go straight to MainActivity.
 */
package com.lorlavia.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.SplashPagerAdapter;
import com.lorlavia.main.MainActivity;
import com.lorlavia.update.UpdateManager;
import com.lorlavia.utils.CustomViewPager;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ZDevMD5Utils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvirix.Agriculture.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity {


	ImageView imageView;
	private CustomViewPager mCustomViewPager;
	private SplashPagerAdapter mSplashPagerAdapter;

	private LocationClient mLocClient;
	/**
	 * Created with the activity so it can be registered before the location client starts.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	Context mContext;
	private ArrayList<View> mViews = new ArrayList<View>();

	/**
	 * Filled from the version reply's fileurl and passed to UpdateManager when a newer build
	 * exists.
	 */
	public String apkurl="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		mContext = this;
		
		
		imageView = (ImageView) findViewById(R.id.spalsh_img);

		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
		// 设置定位条件
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); 
		option.setCoorType("bd09ll"); 
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		// A saved login signs in to chat when the app starts, as the ask tab does after a takeover.
		if (EMClient.getInstance().getCurrentUser() == null
				&& !SharedPreferencesConfig.getStringConfig(mContext, "regUserName").equals("")
				&& !SharedPreferencesConfig.getStringConfig(mContext, "userPassWord").equals("")) {
			EMClient.getInstance().login(SharedPreferencesConfig.getStringConfig(mContext, "regUserName"),
					SharedPreferencesConfig.getStringConfig(mContext, "userPassWord"), new EMCallBack() {

						@Override
						public void onSuccess() {
							System.out.println("启动时登录环信成功");
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							System.out.println("启动时登录环信失败");
						}
					});
		}
		//获取版本号
		GetVerson();
		
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocClient.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			System.out.println("当前城市" + location.getCity());
			try {
				// The city loses its last character: a name of n characters is stored as its first
				// n-1. A null or empty city throws inside the try, nothing is saved, and the
				// client keeps scanning until onStop.
				SharedPreferencesConfig.saveStringConfig(mContext, "cityName", location.getCity().substring(0, location.getCity().length()-1));
				SharedPreferencesConfig.saveStringConfig(mContext, "latitude",location.getLatitude()+"");
				SharedPreferencesConfig.saveStringConfig(mContext, "longitude",location.getLongitude()+"");
				mLocClient.stop();
			} catch (Exception e) {
			}
		}
	}

	
	/**
	 * 获取版本号
	 */
	private void GetVerson(){
		
		if(NetworkUtil.isOnline(mContext)){
			// HashMap gives no insertion order, unlike the LinkedHashMap used for registration, so
			// parameter order in the query string follows the map's iteration.
			Map<String, String > params = new HashMap<String, String >();
			params.put("accessId", "99999");
			params.put("sysType", "0");
			String url = Constant.Verson + "&" + ZDevMD5Utils.PJ(params) + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, params);
			System.out.println("URL"+url);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						System.out.println("获取版本号"+new String(responseBody));
						JSONObject jsonObject=new JSONObject(new String(responseBody));
						JSONObject dataobject=new JSONObject(jsonObject.getString("data"));
						int verson=dataobject.getInt("version");
						System.out.println("verson="+verson);
						System.out.println("getVersionCode="+getVersionCode(mContext));
						apkurl=dataobject.getString("fileurl");
						System.out.println("apkurl="+apkurl);
						// Server version 5 with installed 5 goes on to navigation; server 6
						// against installed 5 starts the update check instead.
						if(verson<=getVersionCode(mContext)){
							StartTiaozhuan();
						}else{
							// On this path the activity neither navigates nor finishes; what
							// happens next is left to UpdateManager.
							UpdateManager manager = new UpdateManager(mContext,apkurl);
					        // 检查软件更新
					        manager.checkUpdateInfo();
						}
						
					} catch (JSONException e) {
						// A missing data, version or fileurl key lands here and, like HTTP failure
						// and offline start, opens MainActivity with page "0", skipping both the
						// guide and the saved-user check.
						System.out.println("加载失败跳转");
						Intent intent = new Intent();
						intent.setClass(mContext, MainActivity.class);
						intent.putExtra("page", "0");
						startActivity(intent);  
						WelcomeActivity.this.finish();
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					Intent intent = new Intent();
					intent.setClass(mContext, MainActivity.class);
					intent.putExtra("page", "0");
					startActivity(intent);  
					WelcomeActivity.this.finish();
				}
			});
		}else{
			showToast("无网络连接");
			Intent intent = new Intent();
			intent.setClass(mContext, MainActivity.class);
			intent.putExtra("page", "0");
			startActivity(intent);  
			finish();
		}
		
	}
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public int getVersionCode(Context context) {
		Integer versionCode = null;
		try {
			 // The version is read from this app's own package through the activity's package
			 // manager.
			 PackageManager packageManager = getPackageManager();
			 PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			 versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 判断跳转
	 */
	private void StartTiaozhuan(){
		
		// An empty saved regUserId means no signed-in user, which shows the guide; otherwise
		// MainActivity opens after 500 ms.
		if (SharedPreferencesConfig.getStringConfig(mContext, "regUserId").equals("")) {
			
			// The handler posts to the looper of the thread that builds it; the 2500 ms delay
			// keeps the splash image showing before the pager replaces it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
				
					imageView.setVisibility(View.GONE);
					
					mCustomViewPager = (CustomViewPager)findViewById(R.id.vPage_introduce);
					
					mCustomViewPager.setHorizontalScrollBarEnabled(false);
					LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					// Three full-size pages with one background each; only the third reacts to a
					// tap, opening LoginActivity with page "0" and finishing this screen.
					LinearLayout llFirst = new LinearLayout(mContext);
					llFirst.setLayoutParams(LP_FW);
					llFirst.setBackgroundResource(R.drawable.page_one);
					LinearLayout llSecond = new LinearLayout(mContext);
					llSecond.setLayoutParams(LP_FW);
					llSecond.setBackgroundResource(R.drawable.page_two);
					LinearLayout llThird = new LinearLayout(mContext);
					llThird.setLayoutParams(LP_FW);
					llThird.setBackgroundResource(R.drawable.page_three);
					llThird.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, LoginActivity.class);
							intent.putExtra("page", "0");
							startActivity(intent);  
							WelcomeActivity.this.finish();
						}
					});
					

					mViews.add(llFirst);
					mViews.add(llSecond);
					mViews.add(llThird);
					// 初始化Adapter
					mSplashPagerAdapter = new SplashPagerAdapter(mContext, mViews, 3, mCustomViewPager);
					mSplashPagerAdapter.setTypeFlag(1);
					mCustomViewPager.setOnPageChangeListener(mSplashPagerAdapter);
					mCustomViewPager.setAdapter(mSplashPagerAdapter);
					mSplashPagerAdapter.notifyDataSetChanged();
					
					// FirstLogin is saved as "true" as soon as the guide is built, whether or not
					// the user reaches the last page.
					SharedPreferencesConfig.saveStringConfig(mContext, "FirstLogin","true");
				}
			}, 2500);
			
		} else {
			

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					// The saved-user path opens MainActivity with no page extra, unlike the
					// fallback paths that pass "0".
					Intent intent = new Intent();
					intent.setClass(mContext, MainActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();

				}
			}, 500);
		}
		
	}
	
}
