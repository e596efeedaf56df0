/*
 * getItem returns the same fragment instance for a position every time, so a page's fragment can
 * be reached and filled through the array the owner passed in. The page count is the array length.
 */
package com.draratra.driver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages the given fragments in array order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private Fragment[] fragments;

	public ViewPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
