/*
 * Displays one detail page in a WebView, choosing the endpoint and title from the intent's from
 * extra. initView configures the WebView, keeps link navigation inside it, and drives the progress
 * bar from load progress. Each from value builds a parameter map with an item id and accessId.
 * That map is appended to a base URL along with an MD5 sign over the same map, and the result is
 * loaded. The from checks are separate if statements against distinct literals, so at most one
 * branch runs.
 */
package com.lorlavia.ask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.utils.ZDevMD5Utils;
import com.belvirix.Agriculture.R;

import java.util.LinkedHashMap;

public class KnowleageDetailsActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Holds the URL built by the knowledge, weather and notice branches; the other branches
	 * declare a local url that shadows this field.
	 */
	String url = "";
	private ProgressBar progressBar;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledgeddatis);
		initView();
	}

	@SuppressWarnings("unused")
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mContext = this;
		webView = (WebView) getView(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.pergress);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js：启用JS脚本
		webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true);// 设置是否使用 WebView 的概述模式加载页面
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				System.out.println("Page开始  " + url + "   " + favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				System.out.println("Page结束  " + url);

			}

			// Loading the requested URL into the same view and returning true keeps every followed
			// link inside this WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.d("jiejie", "ProgressChanged++  " + newProgress);
				// The bar hides at 100 and reappears with the new value for any lower progress, so
				// a later navigation shows it again.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					// 网页加载完成
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}

		});
		if (getIntent().getStringExtra("from").equals("knowledge")) {
			setTitle("农业知识详情");
			// A LinkedHashMap keeps insertion order, so PJ and getMd5 see knowledgeId before
			// accessId, the order they are put here.
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("knowledgeId", getIntent().getStringExtra("knowledgeId"));
			map.put("accessId", Constant.accessId);
			// Any exception while building or loading the URL is swallowed, which leaves the title
			// set but no page loaded.
			try {
				url = Constant.Knowledetails + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
				System.out.println("农业详情url" + url);
				webView.loadUrl(url);
			} catch (Exception e) {
			}
		}
		if (getIntent().getStringExtra("from").equals("news")) {
			setTitle("农业新闻详情");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("accessId", Constant.accessId);
			map.put("newsId", getIntent().getStringExtra("newsId"));
			try {
				String url = Constant.newsDelitals + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
				System.out.println("智能搜索" + url);
				webView.loadUrl(url);
			} catch (Exception e) {
			}
		}

		if (getIntent().getStringExtra("from").equals("roboit")) {
			setTitle("智能搜索详情");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("accessId", Constant.accessId);
			try {
				// The url extra is a path appended to Constant.top; only accessId goes into the
				// map, so the path itself is outside the signed parameters.
				String url = Constant.top + getIntent().getStringExtra("url") + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
				System.out.println("智能搜索" + url);
				webView.loadUrl(url);
			} catch (Exception e) {
			}
		}

		if (getIntent().getStringExtra("from").equals("weather")) {
			setTitle("气象详情");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("newsId", getIntent().getStringExtra("newsId"));
			map.put("accessId", Constant.accessId);
			try {
				url = Constant.weaterDetails + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
				System.out.println("通知详情url" + url);
				webView.loadUrl(url);
			} catch (Exception e) {
			}
		}
		if (getIntent().getStringExtra("from").equals("xgpush")) {
			setTitle("新闻详情");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("pushId", getIntent().getStringExtra("pushId"));
			map.put("accessId", Constant.accessId);
			// The signature covers pushId and accessId, while the query carries the url extra, a
			// literal accessId and the sign.
			String url = Constant.top + getIntent().getStringExtra("url") + "&accessId=99999" + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
			System.out.println("通知详情url" + url);
			webView.loadUrl(url);
		}
		// This branch and the next two have no try block, so an exception while building the URL
		// propagates out of initView and onCreate.
		if (getIntent().getStringExtra("from").equals("tianjian")) {
			setTitle("田间风采");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("styleId", getIntent().getStringExtra("styleId"));
			map.put("accessId", Constant.accessId);
			String url = Constant.tianjiandelitas + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
			System.out.println("通知详情url" + url);
			webView.loadUrl(url);
		}
		if (getIntent().getStringExtra("from").equals("serve")) {
			setTitle("服务详情");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("serverNewsId", getIntent().getStringExtra("serverNewsId"));
			map.put("accessId", Constant.accessId);
			String url = Constant.fuwu + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
			System.out.println("通知详情url" + url);
			webView.loadUrl(url);
		}
		// notice reads pushId as xgpush does, but builds the full signed query on
		// Constant.Noticedetails instead of a path taken from the intent.
		if (getIntent().getStringExtra("from").equals("notice")) {
			setTitle("新闻详情");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("pushId", getIntent().getStringExtra("pushId"));
			map.put("accessId", Constant.accessId);
			try {
				url = Constant.Noticedetails + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5(Constant.accessKey, map);
				System.out.println("通知详情url" + url);
				webView.loadUrl(url);
			} catch (Exception e) {
			}
		}

	}
}
