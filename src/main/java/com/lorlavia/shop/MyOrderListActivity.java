/*
 * Hosts two order lists in a ViewPager, shop orders at index 0 and service orders at index 1, with
 * a text tab above each. InitView builds both fragments and picks the start page from the intent
 * extra "from". It then wires the tabs and the pager so that currentPageIndex follows the visible
 * page and setTabColors highlights the matching tab.
 */
package com.lorlavia.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorlavia.adapter.OrderPagerAdapter;
import com.lorlavia.fragment.ServeOrderListFragment;
import com.lorlavia.fragment.ShopOrderListFragment;
import com.belvirix.Agriculture.R;

import java.util.ArrayList;

/**
 * 我的订单
 * 
 */
@SuppressLint("NewApi")
public class MyOrderListActivity extends FragmentActivity {
	private Context mContext;
	private TextView ServeOrderList, ShopOrderList;// 商品、服务订单
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	/**
	 * Index of the page shown, 0 for shop orders and 1 for service orders, read by setTabColors.
	 */
	private int currentPageIndex = 0;
	private ShopOrderListFragment shopOrderListFragment;
	private ServeOrderListFragment serveOrderListFragment;// 商品、服务订单页

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myorder);
		InitView();

	}

	/**
	 * 控件绑定
	 */
	private void InitView() {
		mContext = this;
		((TextView) findViewById(R.id.title_txt)).setText("我的订单");
		ShopOrderList = (TextView) findViewById(R.id.shoporder);
		ServeOrderList = (TextView) findViewById(R.id.serveorder);
		viewPager = (ViewPager) findViewById(R.id.viewpager_doctor);
		shopOrderListFragment = new ShopOrderListFragment();
		serveOrderListFragment = new ServeOrderListFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(shopOrderListFragment);
		fragments.add(serveOrderListFragment);
		// "buyCar" opens the shop tab; any other value opens the service tab.
		if (getIntent().getStringExtra("from").equals("buyCar")) {
			currentPageIndex = 0;
		} else {
			currentPageIndex = 1;
		}

		OrderPagerAdapter adapter = new OrderPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);

		// Selecting the start page here does not call setTabColors, so the tab colours depend on the
		// layout until a tab is tapped or the page changes.
		viewPager.setCurrentItem(currentPageIndex);
		// Tapping a tab sets the index and recolours the tabs before switching the page.
		// onPageSelected then runs and repeats the same two steps with the same index.
		ShopOrderList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentPageIndex = 0;
				setTabColors();

				viewPager.setCurrentItem(currentPageIndex);
			}
		});

		ServeOrderList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentPageIndex = 1;
				setTabColors();

				viewPager.setCurrentItem(currentPageIndex);
			}
		});

		// Keeps the index and the tab colours in step when the user swipes between pages instead
		// of tapping a tab.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				currentPageIndex = index;

				setTabColors();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Ends this activity and returns to the previous screen.
	 */
	public void leftbuttonclick(View v) {
		finish();
	}

	/**
	 * The selected tab takes the title-bar colour and the other takes deep black. An index other
	 * than 0 or 1 leaves both colours as they are.
	 */
	private void setTabColors() {
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.common_title_bar_background);
		ColorStateList cs2 = resource
				.getColorStateList(com.hyphenate.easeui.R.color.black_deep);
		if (currentPageIndex == 0) {

			ShopOrderList.setTextColor(csl);
			ServeOrderList.setTextColor(cs2);
		}

		if (currentPageIndex == 1) {
			ShopOrderList.setTextColor(cs2);
			ServeOrderList.setTextColor(csl);
		}

	}
}
