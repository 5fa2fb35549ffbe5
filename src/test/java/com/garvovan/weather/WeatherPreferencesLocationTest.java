/*
 * Checks WeatherPreferences' saved-location list and the rule that picks the active location,
 * using a fresh preferences object over the Robolectric application. place and localities are also
 * imported by LocationPickerTest. place builds a WeatherLocation with country code "NO" through
 * WeatherFixtures. localities reduces a list to its names in order, so both content and order can
 * be asserted.
 */
package com.garvovan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.garvovan.weather.model.WeatherFixtures;
import com.garvovan.weather.model.WeatherLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherPreferencesLocationTest {

	static WeatherLocation place(String locality, double latitude, double longitude) {
		return WeatherFixtures.location(locality, "NO", latitude, longitude);
	}

	static List<String> localities(List<WeatherLocation> locations) {
		List<String> names = new ArrayList<>();
		for (WeatherLocation location : locations) {
			names.add(location.getLocality());
		}
		return names;
	}

	final WeatherPreferences prefs = new WeatherPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void savedSlotsShrinkAndRemovalKeepsTheRestInOrder() {
		prefs.setSavedLocations(Arrays.asList(place("Oslo", 59.9, 10.7), place("Lima", -12.0, -77.0), place("Pune", 18.5, 73.8)));
		assertEquals(Arrays.asList("Oslo", "Lima", "Pune"), localities(prefs.getSavedLocations()));
		assertEquals("NO", prefs.getSavedLocations().get(0).getCountryCode());

		// The stored Lima is at -12, -77, yet a Lima at 1, 1 removes it, so removal does not
		// depend on the coordinates matching.
		prefs.removeSavedLocation(place("Lima", 1, 1));
		assertEquals(Arrays.asList("Oslo", "Pune"), localities(prefs.getSavedLocations()));

		// A shorter list clears the slots past its end, so nothing old shows up again.
		prefs.setSavedLocations(Arrays.asList(place("Pune", 18.5, 73.8)));
		assertEquals(Arrays.asList("Pune"), localities(prefs.getSavedLocations()));
		prefs.setSavedLocations(new ArrayList<WeatherLocation>());
		assertTrue(prefs.getSavedLocations().isEmpty());
	}

	@Test
	public void selectedOverridesCurrentAndTheZeroZeroEntryMeansNoSelection() {
		// With nothing stored there is no active location at all, and the result is null.
		assertNull(prefs.getActiveLocation());
		prefs.setCurrentLocation(place("Here", 45.5, -122.6));
		// A current location alone is not a selection; the active location falls back to it.
		assertTrue(prefs.hasNoSelectedLocation());
		assertEquals("Here", prefs.getActiveLocation().getLocality());

		prefs.setSelectedLocation(place("Oslo", 59.9, 10.7));
		assertFalse(prefs.hasNoSelectedLocation());
		assertEquals("Oslo", prefs.getActiveLocation().getLocality());

		// The picker's current-place page is saved at 0,0, which reads back as no selection.
		prefs.setSelectedLocation(place("Your Current Location", 0, 0));
		assertTrue(prefs.hasNoSelectedLocation());
		assertEquals("Here", prefs.getActiveLocation().getLocality());
	}
}
