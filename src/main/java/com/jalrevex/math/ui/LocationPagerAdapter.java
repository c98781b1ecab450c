package com.jalrevex.math.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.homeworks.yscompany.R;

/**
 * Pager adapter that creates one LocationItemFragment per tab and registers it on the owner.
 */
class LocationPagerAdapter extends FragmentPagerAdapter {

	private final String[] titles;
	final LocationFragment owner;

	public LocationPagerAdapter(LocationFragment owner,
			FragmentManager fm, Context context) {
		super(fm);
		this.owner = owner;
		this.titles = context.getResources().getStringArray(R.array.locations);
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is stored on the owner each time the pager asks for one. This keeps the
		// owner's item fields pointing at the live pages; a page restored without getItem registers
		// itself as it attaches.
		LocationItemFragment fragment = LocationItemFragment.newInstance(position);
		owner.registerItem(fragment, position);
		return fragment;
	}

	/**
	 * The page count comes from the length of the locations string array, and LocationFragment
	 * handles only three pages.
	 */
	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
