/*
 * Supplies the location pager with one LocationFragment per page. Page 0 shows the activity's
 * current location, and each later page shows the saved location at index position minus one. The
 * constructor writes the activity's currentLocation field, so building the adapter also sets that
 * shared state. getItemPosition answers POSITION_NONE, so each setLocations call rebuilds every
 * page.
 */
package com.garvovan.weather;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.garvovan.weather.camera.LocationFragment;
import com.garvovan.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter manages location pager views
 */
class LocationPagerAdapter extends FragmentStatePagerAdapter {

	final LocationPickerActivity activity;

	/**
	 * Saved locations, shown after the current location page
	 */
	List<WeatherLocation> locations = new ArrayList<WeatherLocation>();

	public LocationPagerAdapter(LocationPickerActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		this.activity.currentLocation = activity.createCurrentLocation();
	}

	public void setLocations(final List<WeatherLocation> locations) {
		this.locations = locations;
		notifyDataSetChanged();
	}

	public List<WeatherLocation> getLocations() {
		return locations;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 uses currentLocation, and position 3 uses locations.get(2). The boolean is
		// false only for the page equal to the activity's currentPage at the moment the fragment
		// is created.
		return LocationFragment.newInstance(position == 0 ? activity.currentLocation : locations.get(position - 1), activity.currentPage != position);
	}

	@Override
	public int getCount() {
		// The extra page is the current location, so an empty list still gives one page.
		return locations.size() + 1;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE; // pages are recreated on every data change
	}

}
