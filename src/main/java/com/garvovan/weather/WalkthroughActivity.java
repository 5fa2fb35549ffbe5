package com.garvovan.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

/**
 * Shows the walkthrough steps as pages. Swiping on to the adapter's last page, which holds no
 * step image, ends the walkthrough and opens WeatherActivity.
 */
public class WalkthroughActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewPager viewPager = new ViewPager(this);
		// The pager's fragments are added to the view with this id.
		viewPager.setId(R.id.view_pager);
		setContentView(viewPager);

		final WalkthroughPagerAdapter pagerAdapter = new WalkthroughPagerAdapter(this, getFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position == pagerAdapter.getCount() - 1) {
					Intent intent = new Intent(WalkthroughActivity.this, WeatherActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		});
	}
}
