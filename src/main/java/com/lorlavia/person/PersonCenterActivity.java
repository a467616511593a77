/*
 * Shows the personal center and sends taps on its six entries to their screens. The activity is
 * the click listener for every entry, and onClick dispatches by view id.
 */
package com.lorlavia.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.BaseActivity;
import com.belvirix.Agriculture.R;
import com.lorlavia.index.AboutUsActivity;
import com.lorlavia.index.MyIntegralListActivity;
import com.lorlavia.index.OnLineHelpActivity;
import com.lorlavia.index.SuggestActivity;
import com.lorlavia.shop.MyOrderListActivity;

/**
 * 个人中心：订单、积分、修改密码、关于我们、在线帮助和意见反馈
 */
public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcenter);
		setTitle("个人中心");
		// Each id here needs a matching case in onClick; an id without one is registered but does
		// nothing when tapped.
		int[] entries = { R.id.myOrder, R.id.myIntegral, R.id.updatePassWord, R.id.aboutUs, R.id.onLineHelp, R.id.suggest };
		for (int id : entries) {
			getView(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myOrder:
			Intent intent = new Intent(this, MyOrderListActivity.class);
			// The order entry is the only one that passes an extra, with from set to buyCar.
			intent.putExtra("from", "buyCar");
			startActivity(intent);
			break;
		case R.id.myIntegral:
			startActivity(new Intent(this, MyIntegralListActivity.class));
			break;
		case R.id.updatePassWord:
			// UpdatePassWordActivity is not imported, so it lives in this same package.
			startActivity(new Intent(this, UpdatePassWordActivity.class));
			break;
		case R.id.aboutUs:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.onLineHelp:
			startActivity(new Intent(this, OnLineHelpActivity.class));
			break;
		case R.id.suggest:
			startActivity(new Intent(this, SuggestActivity.class));
			break;
		}
	}
}
