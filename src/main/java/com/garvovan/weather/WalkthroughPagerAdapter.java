package com.garvovan.weather;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.b.a.k;

import com.garvovan.weather.camera.WalkthroughStepFragment;

/**
 * WalkthroughActivity pager adapter
 */
class WalkthroughPagerAdapter extends k {

	final WalkthroughActivity activity;

	public WalkthroughPagerAdapter(WalkthroughActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	/**
	 * Every call builds a new WalkthroughStepFragment. Its only argument is the position, passed
	 * as the step number.
	 */
	@Override
	public Fragment a(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("com.garvovan.weather.WalkthroughStepFragment.argument.step", position);

		WalkthroughStepFragment fragment = new WalkthroughStepFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int b() {
		return 5;
	}
}
