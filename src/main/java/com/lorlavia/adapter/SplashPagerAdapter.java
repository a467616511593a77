/*
 * Pages over a prebuilt list of views for the guide screens. Each view is added to the pager when
 * its page is created and removed when the page is destroyed.
 */
package com.lorlavia.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavia.utils.CustomViewPager;

/**
 * 引导页
 */
public class SplashPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private ArrayList<View> mViews;
	private int count;
	private int typeFlag;

	public SplashPagerAdapter(Context context, ArrayList<View> views, int count, CustomViewPager pager) {
		this.mViews = views;
		// The page count comes from the caller, not from the list, so it must not exceed
		// mViews.size(), or instantiateItem indexes past the end.
		this.count = count;
	}

	public void setTypeFlag(int typeFlag) {
		this.typeFlag = typeFlag;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the view itself as the page's key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
