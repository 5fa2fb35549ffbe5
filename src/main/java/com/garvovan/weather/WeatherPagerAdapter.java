package com.garvovan.weather;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.b.a.k;

import com.garvovan.weather.billing.BaseBillingFragment;
import com.garvovan.weather.camera.CameraFragment;

/**
 * WeatherActivity pager adapter
 */
class WeatherPagerAdapter extends k {

	final WeatherActivity activity;

	public WeatherPagerAdapter(WeatherActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment a(int position) {
		// Any position other than 0, 1 or 2 returns null.
		BaseBillingFragment fragment = null;
		Bundle bundle;
		switch (position) {
			case 0:
				bundle = new Bundle();
				// Positions 0 and 1 return the same fragment objects the activity holds, each time
				// with a fresh empty Bundle. Only position 2 creates a new fragment per call.
				activity.repository.setArguments(bundle);
				fragment = activity.repository;
				break;
			case 1:
				bundle = new Bundle();
				activity.forecastCache.setArguments(bundle);
				fragment = activity.forecastCache;
				break;
			case 2:
				bundle = new Bundle();
				fragment = new CameraFragment();
				fragment.setArguments(bundle);
				break;
		}
		return fragment;
	}

	@Override
	public int b() {
		return 3;
	}
}
