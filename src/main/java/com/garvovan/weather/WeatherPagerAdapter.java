/*
 * Maps the weather pager's three positions to fragments. Positions 0 and 1 reuse the settings and
 * weather fragments held by the owning activity, while position 2 gets a new CameraFragment on
 * every call. Each fragment gets an empty argument bundle before it is returned.
 */
package com.garvovan.weather;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.garvovan.weather.billing.BaseBillingFragment;
import com.garvovan.weather.camera.CameraFragment;

/**
 * WeatherActivity pager adapter
 */
class WeatherPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Kept so getItem can hand out the activity's own fragment instances.
	 */
	final WeatherActivity activity;

	public WeatherPagerAdapter(WeatherActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		BaseBillingFragment fragment = null;
		Bundle bundle;
		switch (position) {
			case 0:
				bundle = new Bundle();
				activity.settingsFragment.setArguments(bundle);
				fragment = activity.settingsFragment;
				break;
			case 1:
				bundle = new Bundle();
				activity.weatherFragment.setArguments(bundle);
				fragment = activity.weatherFragment;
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
	public int getCount() {
		return 3;
	}
}
