/*
 * Checks that a Weather from WeatherFixtures comes back intact after a Parcel round trip and after
 * being saved and read back through WeatherPreferences. assertWorking asserts the same location,
 * unit, temperature, daily and phrase values after either path.
 */
package com.garvovan.weather.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.garvovan.weather.Registry;
import com.garvovan.weather.WeatherPreferences;
import com.garvovan.weather.api.ForecastIo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private static void assertWorking(Weather weather) {
		assertTrue(weather.isValid());
		assertEquals("St Albans", weather.getWeatherLocation().getLocality());
		assertEquals("st-albans", weather.getWeatherLocation().getLocalitySlug());
		assertEquals("greater-london", weather.getWeatherLocation().getAdminAreaSlug());
		assertEquals(51.75, weather.getWeatherLocation().getLocation().getLatitude(), 1e-9);
		assertEquals(ForecastIo.UnitType.US, weather.getForecast().getCurrently().getUnitType());
		// The fixture's 12 F is (12 − 32) × 5 / 9 ≈ −11.11 C. Dividing by 9d keeps the sum in
		// double, where int division would give −11.
		assertEquals((12 - 32) * 5 / 9d, weather.getForecast().getCurrently().getTemperatureC(), 1e-9);
		assertEquals(16, weather.getForecast().getDay(2).getTemperatureMax(), 1e-9);
		// The title 'Rain|again' splits at the bar, and the highlighted word Rain is wrapped in
		// the phrase's color.
		assertArrayEquals(new String[] {"<font color='#123456'>Rain</font>", "again"},
				weather.getPhrase().getHtmlTitleLines());
		assertEquals("Rain again Umbrella.", weather.getPhrase().getAsSingleLine());
	}

	@Test
	public void weatherSurvivesParcel() {
		Weather weather = WeatherFixtures.weather(WeatherFixtures.location("St Albans", "GB", 51.75, -0.34), "us");
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(weather, 0);
		// Reading must start again from position 0 after writing. Weather's class loader lets
		// readParcelable find its class.
		parcel.setDataPosition(0);
		Weather copy = parcel.readParcelable(Weather.class.getClassLoader());
		parcel.recycle();
		assertWorking(copy);
	}

	@Test
	public void weatherSurvivesPreferencesCache() {
		WeatherPreferences prefs = Registry.get().getSettings();
		prefs.saveWeather(WeatherFixtures.weather(WeatherFixtures.location("St Albans", "GB", 51.75, -0.34), "us"));
		assertWorking(new WeatherPreferences(RuntimeEnvironment.getApplication()).getWeather());
	}
}
