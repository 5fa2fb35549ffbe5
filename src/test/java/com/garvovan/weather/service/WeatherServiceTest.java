/*
 * Runs WeatherService under Robolectric with StubServers started before and stopped after each
 * test, and London set as the current location. fetch() builds a service, asks for weather and
 * waits until the callback has collected one result, which may be null. lastUpdate() reads the
 * last broadcast sent. The tests cover a successful fetch in Fahrenheit, a failed fetch, and the
 * rules isCacheValid keeps on unit, locality and age, including the shorter expiry once pro is
 * purchased.
 */
package com.garvovan.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garvovan.weather.Registry;
import com.garvovan.weather.WeatherPreferences;
import com.garvovan.weather.api.ForecastIo;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.model.WeatherFixtures;
import com.garvovan.weather.model.WeatherLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
	private static final String UPDATE = "com.garvovan.weather.service.action.WEATHER_UPDATE";
	private static final long MINUTE = 60 * 1000;

	private final WeatherLocation london = WeatherFixtures.location("London", "GB", 51.51, -0.13);
	private final List<Weather> received = new ArrayList<>();
	private final WeatherCallback callback = new WeatherCallback() {
		@Override public void onStart() { }
		@Override public void onWeather(Weather weather) { received.add(weather); }
		@Override public void onComplete() { }
	};
	private WeatherPreferences prefs;

	@Before
	public void setUp() {
		StubServers.start();
		prefs = Registry.get().getSettings();
		prefs.setCurrentLocation(london);
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	private WeatherService fetch() throws InterruptedException {
		WeatherService service = Robolectric.buildService(WeatherService.class).create().get();
		service.fetchWeather(callback, true);
		service.refreshWeather();
		// Polls up to 500 times at 20 ms, about ten seconds, idling the main looper each time so
		// results posted to it are delivered. A null weather also ends the wait, since
		// received.add(null) makes the list non-empty.
		for (int i = 0; i < 500 && received.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one callback per fetch is expected; a second delivery would fail here.
		assertEquals(1, received.size());
		return service;
	}

	private Intent lastUpdate() {
		List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Fails with an index error if nothing has been broadcast yet.
		Intent intent = intents.get(intents.size() - 1);
		assertEquals(UPDATE, intent.getAction());
		return intent;
	}

	@Test
	public void fetchesFromStandInsInChosenUnits() throws InterruptedException {
		prefs.setTemperatureUnit(ForecastIo.UnitType.US);
		fetch();

		Weather weather = received.get(0);
		assertTrue(weather.isValid());
		assertNotNull(weather.getPhrase().getSubline());
		// The stand-in's London: 9.4 C and rain now, sent in Fahrenheit for "us".
		ForecastIo.Forecast.Day now = weather.getForecast().getCurrently();
		assertEquals("rain", now.getIcon());
		// 9.4 C × 9 / 5 + 32 = 48.92 F.
		assertEquals(48.92, now.getTemperature(), 0.01);
		assertEquals(9.4, now.getTemperatureC(), 0.01);
		assertNotNull(weather.getForecast().getDay(2));

		Intent intent = lastUpdate();
		// The default is true, so a missing extra fails the check; the failure test uses default
		// false for the same reason.
		assertFalse(intent.getBooleanExtra("com.garvovan.weather.service.extra.ERROR_INDICATOR", true));
		assertSame(weather, intent.getParcelableExtra("com.garvovan.weather.service.extra.WEATHER"));
		assertEquals(ForecastIo.UnitType.US, prefs.getLastFetchedUnitType());
		assertTrue(prefs.getWeather().isValid());
	}

	@Test
	public void failedFetchHandsNullAndBroadcastsError() throws InterruptedException {
		// The phrase feed answers 404 to a forecast request.
		System.setProperty("forecast.endpoint", System.getProperty("phrases.endpoint"));
		fetch();

		assertNull(received.get(0));
		assertTrue(lastUpdate().getBooleanExtra("com.garvovan.weather.service.extra.ERROR_INDICATOR", false));
	}

	@Test
	public void cacheHoldsForSameUnitAndLocalityWithinExpiry() {
		WeatherService service = Robolectric.buildService(WeatherService.class).create().get();
		prefs.setTemperatureUnit(ForecastIo.UnitType.SI);
		service.weather = WeatherFixtures.weather(london, "si");
		service.unitType = ForecastIo.UnitType.SI;

		// With the same unit and locality, 19 minutes old holds and 21 fails, so the expiry lies
		// between them. After the pro purchase it lies between 9 and 11 minutes.
		service.lastUpdateTime = System.currentTimeMillis() - 19 * MINUTE;
		assertTrue(service.isCacheValid(london));
		assertFalse(service.isCacheValid(WeatherFixtures.location("Paris", "FR", 48.86, 2.35)));
		// The cache was fetched in SI, so asking for US now invalidates it until SI is set back.
		prefs.setTemperatureUnit(ForecastIo.UnitType.US);
		assertFalse(service.isCacheValid(london));
		prefs.setTemperatureUnit(ForecastIo.UnitType.SI);
		service.lastUpdateTime = System.currentTimeMillis() - 21 * MINUTE;
		assertFalse(service.isCacheValid(london));

		prefs.setPurchasedPro(true);
		service.lastUpdateTime = System.currentTimeMillis() - 11 * MINUTE;
		assertFalse(service.isCacheValid(london));
		service.lastUpdateTime = System.currentTimeMillis() - 9 * MINUTE;
		assertTrue(service.isCacheValid(london));

		// A valid cache is handed out again without a fetch.
		Weather cached = service.weather;
		service.fetchWeather(callback, true);
		service.refreshWeather();
		// One idle of the main looper is enough here, with no polling. assertSame shows the cached
		// object itself is handed back.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(cached, received.get(0));
	}
}
