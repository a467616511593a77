/*
 * Shows the online help screen: sets the title and loads one help page into the WebView during
 * creation.
 */
package com.lorlavia.index;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.BaseActivity;
import com.belvirix.Agriculture.R;

public class OnLineHelpActivity extends BaseActivity{
	Context mContext;
	WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admessage);
		InitView();
	}
	private void InitView() {
		mContext=this;
		setTitle("在线帮助");
		webview=(WebView) getView(R.id.webview);
		// 帮助页地址取自设置 agri.help，未设置时用默认地址
		String url=System.getProperty("agri.help", "http://203.0.113.6:80/app/help.html");
		// Prints the chosen address before loading, so the effective value shows in the log.
		System.out.println("详情地址"+url);
		webview.loadUrl(url);
	}
}
