/*
 * Drives LocationActivity in Robolectric against a fresh HostServices and checks which screen the
 * launch leads to and what it stores. Each test may install Play services and place the device
 * with giveFix, then calls launch, which builds the activity and waits for one of its three
 * outcomes. next reads the activity that was started, and the shared settings from Registry show
 * the stored current location. The three cases are a found fix (walkthrough once, then weather),
 * no fix (error view plus an error broadcast for the widget) and missing Play services (dialog,
 * nothing stored).
 */
package com.garvovan.weather;

import static com.garvovan.weather.HostServices.installPlayServices;
import static com.garvovan.weather.HostServices.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garvovan.weather.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
@RunWith(RobolectricTestRunner.class)
public class LocationFlowTest {

	Application app;
	HostServices host;
	LocationService service;

	@Before
	public void hostServices() {
		app = RuntimeEnvironment.getApplication();
		// A new host is installed before each test. The LocationService is taken from it so the
		// no-fix test can call onStartCommand on it directly.
		host = HostServices.install();
		service = host.get(LocationService.class);
	}

	/**
	 * Places the device at the same coordinates the Address carries, so the fix and its geocoded
	 * locality agree. The locality is what the tests read back from the settings.
	 */
	void giveFix(String locality) {
		Address address = new Address(Locale.US);
		address.setLatitude(45.52);
		address.setLongitude(-122.68);
		address.setLocality(locality);
		address.setCountryCode("US");
		host.placeDevice(45.52, -122.68, address);
	}

	/**
	 * The tag the activity's Play services error dialog fragment is found under. launch waits on
	 * it and the missing-services test asserts on it.
	 */
	static final String ERROR_DIALOG_TAG = "com.garvovan.weather.googlePlayErrorDialog";

	LocationActivity launch() throws Exception {
		final LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
		// The lookup finishes asynchronously, so this waits for whichever outcome comes first.
		// Finishing means another screen was started, the visible error view means no fix, and the
		// tagged fragment means Play services are missing.
		waitFor(() -> activity.isFinishing() || activity.errorView.getVisibility() == View.VISIBLE
				|| activity.getFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG) != null);
		return activity;
	}

	static String next(Activity activity) {
		// Robolectric removes the intent it returns, so a second call on the same activity gives
		// null unless another activity was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void foundLocationLeadsThroughTheWalkthroughOnceThenStraightToWeather() throws Exception {
		installPlayServices();
		giveFix("Portland");

		LocationActivity first = launch();
		assertEquals(WalkthroughActivity.class.getName(), next(first));
		assertEquals("Portland", Registry.get().getSettings().getCurrentLocation().getLocality());

		WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
		ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.view_pager);
		// Three swipes move the pager from page 0 to page 3. The main looper is idled after each
		// swipe so the scroll settles before the page is checked.
		for (int page = 1; page < 4; page++) {
			Gestures.swipeLeft(pager);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
		}
		// Nothing is started before the last page, so only a swipe past page 3 leaves the
		// walkthrough.
		assertEquals(null, next(walkthrough));
		Gestures.swipeLeft(pager);
		shadowOf(Looper.getMainLooper()).idle();
		Intent weather = shadowOf(walkthrough).getNextStartedActivity();
		assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
		// back to the weather screen already in the task, as when the walkthrough came from settings
		int backToTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(backToTop, weather.getFlags() & backToTop);

		// A second launch with the same settings goes straight to WeatherActivity, so the
		// walkthrough is shown only once.
		assertEquals(WeatherActivity.class.getName(), next(launch()));
	}

	@Test
	public void noFixShowsNoLocationFoundAndTellsTheWidget() throws Exception {
		installPlayServices();

		LocationActivity activity = launch();
		assertEquals(View.VISIBLE, activity.errorView.getVisibility());
		assertEquals(app.getString(R.string.no_location_found), ((TextView) activity.findViewById(R.id.info_extended)).getText().toString());

		// Broadcasts are cleared first, so the wait below only ends on one sent in answer to this
		// fetch.
		shadowOf(app).clearBroadcastIntents();
		// Without a placed device the fetch finds no fix. The start id is 1 and the flags are 0.
		service.onStartCommand(new Intent("com.garvovan.weather.service.action.WEATHER_FETCH_LOCATION"), 0, 1);
		waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.garvovan.weather.service.action.WEATHER_UPDATE_LOCATION", broadcast.getAction());
		assertTrue(broadcast.getBooleanExtra("com.garvovan.weather.service.extra.ERROR_INDICATOR", false));
	}

	@Test
	public void missingPlayServicesShowsTheirErrorDialog() throws Exception {
		// A fix is available but Play services are not installed, so the empty current location
		// below shows the fix was never stored.
		giveFix("Portland");

		LocationActivity activity = launch();
		assertNotNull(activity.getFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, Registry.get().getSettings().getCurrentLocation());
	}
}
