/*
 * Pages through the caller's list of fragments: each position indexes straight into that list, and
 * the page count is its size.
 */
package com.lorlavia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 订单页的分页适配器：每页一个 Fragment
 */
public class OrderPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public OrderPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The list is kept as given, not copied, so the caller must not change it without telling
		// the pager.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
