package com.garvovan.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

/**
 * Shows the walkthrough steps as pages. Swiping on from the last page ends the walkthrough and
 * goes back to the WeatherActivity already in the task, or opens one.
 */
public class WalkthroughActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ViewPager viewPager = new ViewPager(this);
		// The pager's fragments are added to the view with this id.
		viewPager.setId(R.id.view_pager);
		setContentView(viewPager);

		final WalkthroughPagerAdapter pagerAdapter = new WalkthroughPagerAdapter(this, getFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			int last = pagerAdapter.getCount() - 1;
			int draggedFrom = -1;

			@Override
			public void onPageScrollStateChanged(int state) {
				if(state == ViewPager.SCROLL_STATE_DRAGGING) {
					draggedFrom = viewPager.getCurrentItem();
				} else if(draggedFrom == last && viewPager.getCurrentItem() == last) {
					// A drag from the last page that settles there found no page after it.
					Intent intent = new Intent(WalkthroughActivity.this, WeatherActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				} else {
					draggedFrom = -1;
				}
			}
		});
	}
}
