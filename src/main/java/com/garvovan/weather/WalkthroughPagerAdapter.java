/*
 * Supplies the walkthrough pager with a fixed number of pages. It builds a fresh
 * WalkthroughStepFragment for each page and passes the page index to it through the fragment's
 * arguments.
 */
package com.garvovan.weather;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.garvovan.weather.fragment.WalkthroughStepFragment;

/**
 * WalkthroughActivity pager adapter
 */
class WalkthroughPagerAdapter extends FragmentStatePagerAdapter {

	final WalkthroughActivity activity;

	public WalkthroughPagerAdapter(WalkthroughActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		// The page index is the only argument, so page 0 gets step 0 and page 3 gets step 3.
		bundle.putInt("com.garvovan.weather.WalkthroughStepFragment.argument.step", position);

		WalkthroughStepFragment fragment = new WalkthroughStepFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * One page for each of WalkthroughStepFragment's four step images.
	 */
	@Override
	public int getCount() {
		return 4;
	}
}
