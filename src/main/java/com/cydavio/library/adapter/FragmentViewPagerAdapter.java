/*
 * Serves a fixed array of fragments to a pager: position indexes the array directly and the count
 * is its length, so passing no fragments gives an empty pager.
 */
package com.cydavio.library.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
	private Fragment[] mFragments;

	public FragmentViewPagerAdapter(FragmentManager fm, Fragment... fragments) {
		super(fm);
		this.mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}
}
