/*
 * Tests WidgetPrefActivity, the configuration screen opened for one widget id, with and without
 * the pro purchase. setUp clears the shared WidgetPrefs store and creates a widget. open builds
 * the activity for that widget, and click performs a click and idles the looper. A free user gets
 * the upsell and nothing is stored, though confirm still works, while a pro user's theme,
 * transparency and temperature choices are written to WidgetPrefs as they are made. tearDown
 * resets TestBilling so ownership does not carry into the next test.
 */
package com.garvovan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.android.vending.billing.TestBilling;
import com.garvovan.weather.camera.UpsellDialog;
import com.garvovan.weather.d.WidgetPrefs;
import com.garvovan.weather.d.WidgetTheme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetPrefActivityTest {
	Application app;
	int id;
	WidgetPrefActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		WidgetPrefs.getPrefs(app).edit().clear().commit(); // the app keeps one prefs object for good
		id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
	}

	@After
	public void tearDown() {
		TestBilling.reset();
	}

	void open() {
		HostServices.install(); // billing reads what is owned when its service is created
		activity = Robolectric.buildActivity(WidgetPrefActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int view) {
		activity.findViewById(view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void freeUserGetsTheUpsellStoresNothingAndCanStillConfirm() {
		open();
		ShadowActivity shadow = shadowOf(activity);
		// Before confirm, the result is already RESULT_CANCELED with this widget's id, so leaving
		// without confirming reports the configuration as cancelled.
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		click(R.id.camera_color_picker_dark_button);
		assertTrue(activity.getFragmentManager().findFragmentByTag("dialog") instanceof UpsellDialog);
		// For a free user the dark button stays unselected, the checkbox stays unchecked, the seek
		// bar springs back to 0, and the prefs store stays empty.
		assertFalse(activity.findViewById(R.id.camera_color_picker_dark_button).isSelected());
		click(R.id.checkbox_display_current_temp);
		assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_display_current_temp)).isChecked());
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar_bg_transparency);
		bar.setProgress(40);
		assertEquals(0, bar.getProgress());
		assertTrue(WidgetPrefs.getPrefs(app).getAll().isEmpty());

		// Cleared so the service checked below can only be the one that confirm started.
		shadowOf(app).clearStartedServices();
		click(R.id.button_confirm);
		// Confirm reports RESULT_OK for the id, finishes, marks the widget active under its per-id
		// key and starts the location fetch.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(activity.isFinishing());
		assertTrue(WidgetPrefs.getPrefs(app).getBoolean(WidgetPrefs.prefKey("widget_pref_active", id), false));
		assertEquals("com.garvovan.weather.service.action.WEATHER_FETCH_LOCATION", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void billingLetsThemeTransparencyAndTemperatureBeStored() {
		// ownPro has to come before open so the pro purchase is already owned when the host is
		// installed.
		TestBilling.ownPro();
		open();
		click(R.id.camera_color_picker_dark_button);
		assertTrue(activity.findViewById(R.id.camera_color_picker_dark_button).isSelected());
		assertFalse(activity.findViewById(R.id.camera_color_picker_light_button).isSelected());
		((SeekBar) activity.findViewById(R.id.seek_bar_bg_transparency)).setProgress(40);
		click(R.id.checkbox_display_current_temp);
		assertFalse(activity.getFragmentManager().findFragmentByTag("dialog") instanceof UpsellDialog);

		assertEquals(WidgetTheme.DARK, WidgetPrefs.getTheme(app, id));
		// Progress 40 is stored inverted, as alpha 153.
		assertEquals(153, WidgetPrefs.getAlpha(app, id));
		assertTrue(WidgetPrefs.isDisplayTemp(app, id));
		// Picking light again overwrites the stored theme.
		click(R.id.camera_color_picker_light_button);
		assertEquals(WidgetTheme.LIGHT, WidgetPrefs.getTheme(app, id));
	}
}
