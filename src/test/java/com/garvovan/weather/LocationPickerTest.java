/*
 * Tests LocationPickerActivity, which pages through a current-location entry followed by the saved
 * places kept in the shared settings from Registry. savePlaces stores Oslo and Lima before each
 * test, and open installs HostServices and builds the activity. page scrolls the pager and finds
 * the view showing a given locality. Each test taps something, then checks the stored selection or
 * saved list together with the next started activity. Whether the add button searches or upsells
 * depends on TestBilling ownership, which resetBilling clears after every test.
 */
package com.garvovan.weather;

import static com.garvovan.weather.WeatherPreferencesLocationTest.localities;
import static com.garvovan.weather.WeatherPreferencesLocationTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.TestBilling;
import com.garvovan.weather.camera.UpsellDialog;
import com.google.android.gms.location.places.PlaceEntity;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {

	Application app;
	WeatherPreferences prefs;

	@Before
	public void savePlaces() {
		app = RuntimeEnvironment.getApplication();
		prefs = Registry.get().getSettings();
		// With the current-location page first, the pager has three pages: position 0 is the
		// current location, 1 is Oslo and 2 is Lima.
		prefs.setSavedLocations(Arrays.asList(place("Oslo", 59.9, 10.7), place("Lima", -12.0, -77.0)));
	}

	@After
	public void resetBilling() {
		TestBilling.reset();
	}

	LocationPickerActivity open() {
		// Installing the host here, rather than in savePlaces, means any TestBilling or Play
		// services setup done earlier in the test is already in place. The first test calls open
		// twice and so installs a second host.
		HostServices.install();
		LocationPickerActivity activity = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Pages to the given position and returns the page view showing that place. */
	static View page(LocationPickerActivity activity, int position, String locality) {
		activity.viewPager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager keeps only some pages as children, and their order need not follow positions.
		// So after scrolling, each child is checked by its location_name text instead of being
		// picked by index. Each child wraps the page view as its first child, and empty wrappers
		// are skipped.
		for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
			View page = ((ViewGroup) activity.viewPager.getChildAt(i)).getChildAt(0);
			if (page != null && locality.equals(((TextView) page.findViewById(R.id.location_name)).getText().toString())) {
				return page;
			}
		}
		throw new AssertionError("no page for " + locality);
	}

	static String next(Activity activity) {
		// Throws NullPointerException when nothing was started, so it is only used where the tap
		// must start a screen.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tappingAPagePicksItsPlace() {
		LocationPickerActivity activity = open();
		assertEquals(3, activity.pagerAdapter.getCount());
		page(activity, 2, "Lima").performClick();
		assertEquals("Lima", prefs.getSelectedLocation().getLocality());
		assertEquals(WeatherActivity.class.getName(), next(activity));

		// The current-place page clears the selection and goes back to the launch screen.
		activity = open();
		assertEquals(2, activity.viewPager.getCurrentItem());
		// The current-place page is found by its label "Your Current Location" at position 0.
		page(activity, 0, "Your Current Location").performClick();
		assertTrue(prefs.hasNoSelectedLocation());
		assertEquals(LocationActivity.class.getName(), next(activity));
	}

	@Test
	public void removeButtonRemovesThatSavedPlaceAndItsSelection() {
		prefs.setSelectedLocation(place("Oslo", 59.9, 10.7));
		LocationPickerActivity activity = open();
		// The current-location page hides its remove button; only saved places can be removed.
		assertEquals(View.GONE, page(activity, 0, "Your Current Location").findViewById(R.id.remove_button).getVisibility());
		page(activity, 1, "Oslo").findViewById(R.id.remove_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("Lima"), localities(prefs.getSavedLocations()));
		// Oslo was the selected place, so removing it also clears the selection.
		assertNull(prefs.getSelectedLocation());
		// The count drops from 3 to 2 and Lima moves up to position 1, where page finds it.
		assertEquals(2, activity.pagerAdapter.getCount());
		page(activity, 1, "Lima");
	}

	@Test
	public void addButtonSearchesForProUsersAndSavesThePlaceHandedBack() {
		TestBilling.ownPro();
		HostServices.installPlayServices();
		LocationPickerActivity activity = open();
		activity.findViewById(R.id.button_create_location).performClick();
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PlaceAutocomplete.ACTION_AUTOCOMPLETE, search.intent.getAction());

		// Feeds back the result the autocomplete screen would return: a place named Kyoto at 35.0,
		// 135.8.
		Intent result = new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE,
				new PlaceEntity("Kyoto", new LatLng(35.0, 135.8)));
		shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, result);

		// The returned place is appended after the existing saved places, becomes the selection,
		// and the user is taken to the weather screen.
		assertEquals(Arrays.asList("Oslo", "Lima", "Kyoto"), localities(prefs.getSavedLocations()));
		assertEquals("Kyoto", prefs.getSelectedLocation().getLocality());
		assertEquals(WeatherActivity.class.getName(), next(activity));
	}

	@Test
	public void addButtonShowsTheUpsellToFreeUsers() {
		LocationPickerActivity activity = open();
		assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
		activity.findViewById(R.id.button_create_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.getFragmentManager().findFragmentByTag("dialog") instanceof UpsellDialog);
		// For a free user the click shows the upsell and starts no autocomplete search.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
