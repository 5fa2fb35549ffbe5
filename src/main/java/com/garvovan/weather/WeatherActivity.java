/*
 * Shows the main screen as a ViewPager filled by WeatherPagerAdapter and opens it on page 1 rather
 * than the first page.
 */
package com.garvovan.weather;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.garvovan.weather.billing.BaseBillingActivity;
import com.garvovan.weather.camera.SettingsFragment;
import com.garvovan.weather.camera.WeatherFragment;

public class WeatherActivity extends BaseBillingActivity {

	SettingsFragment settingsFragment;
	WeatherFragment weatherFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

		settingsFragment = new SettingsFragment();
		weatherFragment = new WeatherFragment();

		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		// Up to three pages on each side of the current one stay attached, so swiping between them
		// does not rebuild them.
		viewPager.setOffscreenPageLimit(3);

		viewPager.setAdapter(new WeatherPagerAdapter(this, getFragmentManager()));
		viewPager.setCurrentItem(1);
    }
}
