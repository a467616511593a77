/*
 * Shows one service point from a JSON string passed as the "message" extra. Its name, contact
 * name, phone and address fill the text views. Its image path, prefixed with Constant.adTop, is
 * loaded into the image view, and its HTML content is rendered in the WebView through webHtml.
 */
package com.lorlavia.serves;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.belvirix.Agriculture.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ServeDelitesActivity extends BaseActivity {
private WebView webView;
private TextView name;
private TextView phone;
private ImageView imageView;
private TextView contactName;
private TextView contactAdress;
String serviceComId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servedelites);
		initView();
	}
private void initView(){
	webView=(WebView) getView(R.id.webView);
	setTitle("服务点详情");
	name=(TextView) getView(com.easemob.redpacketui.R.id.name);
	phone=(TextView) getView(R.id.phone);
	imageView=(ImageView) getView(R.id.img);
	contactName=(TextView) getView(R.id.contactName);
	contactAdress=(TextView) getView(R.id.contactAdress);
	System.out.println("message="+getIntent().getStringExtra("message"));
	try {
		// If a key is missing, the JSONException is caught. Views set before that key keep their
		// text and the rest stay at their layout defaults.
		JSONObject obj=new JSONObject(getIntent().getStringExtra("message"));
		name.setText(obj.getString("serviceComName"));
		contactName.setText("联系人:"+obj.getString("contactName"));
		phone.setText("联系电话:"+obj.getString("phone"));
		contactAdress.setText("联系地址:"+obj.getString("address"));
		serviceComId=obj.getString("serviceComId");
		imageLoader.displayImage(Constant.adTop+obj.getString("serviceComImg"), imageView, options);
		webHtml(obj.getString("content"), webView);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
}
}
