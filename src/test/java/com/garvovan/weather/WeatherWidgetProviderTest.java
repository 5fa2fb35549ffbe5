/*
 * Tests WeatherWidgetProvider and WidgetPrefs through Robolectric's app widget shadow. setUp
 * clears the shared WidgetPrefs store, and addWidgets creates two widgets, the second one dark at
 * transparency 40. Tests send broadcasts with receive, which idles the main looper so the provider
 * has handled them. They then check what each widget drew with drawn and background, which service
 * was started with startedService, and which alarm was set. The first test runs the whole path
 * with StubServers and a placed device; the others drive the provider with hand-made broadcasts
 * alone.
 */
package com.garvovan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Looper;
import android.widget.ImageView;

import com.garvovan.weather.d.WidgetPrefs;
import com.garvovan.weather.d.WidgetTheme;
import com.garvovan.weather.model.WeatherFixtures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Locale;

import stub.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetProviderTest {
	/**
	 * The prefix of the service actions and the error extra the provider reacts to; intents here
	 * are built from them.
	 */
	static final String ACTION = "com.garvovan.weather.service.action.";
	static final String ERROR = "com.garvovan.weather.service.extra.ERROR_INDICATOR";
	/**
	 * One minute in milliseconds, used to express the alarm windows.
	 */
	static final long MINUTE = 60 * 1000;

	Application app;
	ShadowAppWidgetManager widgets;
	int[] ids;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		WidgetPrefs.getPrefs(app).edit().clear().commit(); // the app keeps one prefs object for good
	}

	/** A light, opaque widget and a dark one at transparency 40. */
	void addWidgets() {
		// ids[0] keeps the default theme and transparency, so it stays light and opaque.
		ids = widgets.createWidgets(WeatherWidgetProvider.class, R.layout.widget_weather, 2);
		WidgetPrefs.setTheme(app, ids[1], WidgetTheme.DARK);
		// Transparency 40 reads back as alpha 153, which is why the dark widget's background is
		// 0x99000000 (0x99 is 153).
		WidgetPrefs.setAlpha(app, ids[1], 40);
	}

	@After
	public void tearDown() {
		StubServers.stop();
	}

	/** What the widget's image was drawn from (Robolectric records the drawn resources). */
	String drawn(int id) {
		ImageView image = (ImageView) widgets.getViewFor(id).findViewById(R.id.weather);
		// The bitmap's description lists the resources it was drawn from, so the tests match on
		// "drawable/name ". The trailing space keeps "rain " from matching "rain_white".
		return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription();
	}

	int background(int id) {
		return ((ColorDrawable) widgets.getViewFor(id).findViewById(R.id.weather_widget_container).getBackground()).getColor();
	}

	void receive(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	String startedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Gives the short class name and the action, for example ".service.LocationService"
		// followed by the fetch action, or null when no service is pending. Reading the intent
		// removes it.
		return intent == null ? null : intent.getComponent().getShortClassName() + " " + intent.getAction();
	}

	@Test
	public void confirmedWidgetsGoFromPlaceholderThroughLocationAndSyncToTheDrawnWeather() throws Exception {
		StubServers.start();
		HostServices host = HostServices.install();
		HostServices.installPlayServices();
		Address address = new Address(Locale.US);
		address.setLocality("Portland");
		address.setCountryCode("US");
		host.placeDevice(45.52, -122.68, address);
		addWidgets();

		WidgetPrefActivity activity = Robolectric.buildActivity(WidgetPrefActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0])).setup().get();
		activity.findViewById(R.id.button_confirm).performClick();
		// Right after confirm, before any service runs, both widgets show the clear_day
		// placeholder in their own theme's variant.
		assertTrue(drawn(ids[0]).contains("drawable/clear_day "));
		assertTrue(drawn(ids[1]).contains("drawable/clear_day_white "));

		// Polls up to 500 rounds 20 ms apart, running the services the widgets started and idling
		// the looper each time. It stops once the dark widget has a click listener, the condition
		// taken to mean the weather has been drawn.
		for (int i = 0; i < 500 && !widgets.getViewFor(ids[1]).findViewById(R.id.weather_widget_container).hasOnClickListeners(); i++) {
			host.runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("Portland", Registry.get().getSettings().getCurrentLocation().getLocality());
		assertTrue(drawn(ids[0]), drawn(ids[0]).matches("(?s).*drawable/weather_icon_\\w+ .*"));
		assertFalse(drawn(ids[0]), drawn(ids[0]).contains("_white")); // nothing of the dark widget
		assertTrue(drawn(ids[1]), drawn(ids[1]).matches("(?s).*drawable/\\w+_white .*"));
		// The light widget gets an opaque white background, and the dark one black at alpha 0x99.
		assertEquals(0xFFFFFFFF, background(ids[0]));
		assertEquals(0x99000000, background(ids[1]));
		assertTrue(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() != null);
	}

	@Test
	public void broadcastsPickTheNextStepAndFailuresShowTheErrorOnEveryWidget() {
		addWidgets();
		shadowOf(app).clearStartedServices(); // adding them fetched the location already
		receive(new Intent("com.garvovan.weather.widget.action.UPDATE"));
		// With no selected location, an update fetches the location first. Once a location is
		// selected, the same update starts the weather sync directly.
		assertEquals(".service.LocationService " + ACTION + "WEATHER_FETCH_LOCATION", startedService());
		Registry.get().getSettings().setSelectedLocation(WeatherFixtures.location("London", "GB", 51.5, -0.1));
		receive(new Intent("com.garvovan.weather.widget.action.UPDATE"));
		assertEquals(".service.WeatherService " + ACTION + "WEATHER_SYNC", startedService());

		// A successful location update moves on to the sync. A failed one starts nothing and draws
		// the rain icon on both widgets as the error.
		receive(new Intent(ACTION + "WEATHER_UPDATE_LOCATION").putExtra(ERROR, false));
		assertEquals(".service.WeatherService " + ACTION + "WEATHER_SYNC", startedService());
		receive(new Intent(ACTION + "WEATHER_UPDATE_LOCATION").putExtra(ERROR, true));
		assertNull(startedService());
		assertTrue(drawn(ids[0]).contains("drawable/rain "));
		assertTrue(drawn(ids[1]).contains("drawable/rain_white "));

		// After the placeholders, a failed weather update again shows the rain icon and keeps each
		// widget's own background.
		WeatherWidgetProvider.showPlaceholders(app);
		receive(new Intent(ACTION + "WEATHER_UPDATE").putExtra(ERROR, true).putExtra(ACTION + "ERROR_MESSAGE", "down"));
		assertTrue(drawn(ids[0]).contains("drawable/rain "));
		assertTrue(drawn(ids[1]).contains("drawable/rain_white "));
		assertEquals(0xFFFFFFFF, background(ids[0]));
		assertEquals(0x99000000, background(ids[1]));
	}

	@Test
	public void nextUpdateIsOneAlarmInTheFreeOrProWindowAndNoneWithoutWidgets() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		receive(new Intent("com.garvovan.weather.widget.action.UPDATE"));
		// With no widgets, an update schedules no alarm and starts no service.
		assertNull(alarms.peekNextScheduledAlarm());
		assertNull(startedService());

		addWidgets();
		long now = System.currentTimeMillis();
		receive(new Intent(ACTION + "WEATHER_UPDATE").putExtra(ERROR, true));
		receive(new Intent(ACTION + "WEATHER_UPDATE").putExtra(ERROR, true));
		// Two updates leave a single alarm, so each reschedule replaces the previous one. The free
		// window is 55 to 60 minutes from now, with 1000 ms of slack.
		assertEquals(1, alarms.getScheduledAlarms().size());
		long at = alarms.getNextScheduledAlarm().getTriggerAtMs();
		assertTrue(at - now >= 55 * MINUTE && at - now <= 60 * MINUTE + 1000);

		// Owning pro moves the next update to 25 to 30 minutes from now.
		Registry.get().getSettings().setPurchasedPro(true);
		now = System.currentTimeMillis();
		receive(new Intent("com.garvovan.weather.widget.action.UPDATE"));
		at = alarms.getNextScheduledAlarm().getTriggerAtMs();
		assertTrue(at - now >= 25 * MINUTE && at - now <= 30 * MINUTE + 1000);
	}

	@Test
	public void widgetPrefsInvertTheTransparencyAndKeepEachWidgetApart() {
		addWidgets();
		// Widget 7 has nothing stored, so it reads the defaults: alpha 255, light theme and no
		// temperature.
		assertEquals(255, WidgetPrefs.getAlpha(app, 7));
		WidgetPrefs.setAlpha(app, 7, 0);
		assertEquals(255, WidgetPrefs.getAlpha(app, 7));
		// Transparency is inverted on the way in: 0 reads back as 255 and 100 as 0. Together with
		// 40 giving 153, these fit alpha = 255 × (100 − t) / 100.
		WidgetPrefs.setAlpha(app, 7, 100);
		assertEquals(0, WidgetPrefs.getAlpha(app, 7));
		assertEquals(153, WidgetPrefs.getAlpha(app, ids[1]));

		WidgetPrefs.setDisplayTemp(app, 7, true);
		assertEquals(WidgetTheme.DARK, WidgetPrefs.getTheme(app, ids[1]));
		assertEquals(WidgetTheme.LIGHT, WidgetPrefs.getTheme(app, 7));
		// Keys are kept per id, so widget 7's setting does not leak to widget 71 even though one
		// key is a prefix of the other.
		assertEquals(false, WidgetPrefs.isDisplayTemp(app, 71));
		assertTrue(WidgetPrefs.getPrefs(app).getBoolean("widget_pref_display_temp_7", false));
	}
}
