/*
 * Robolectric tests of the full weather screen, with stub servers for the feed and HostServices
 * installed before each launch. open() starts WeatherActivity and waits until the weather page's
 * loading view is gone, which happens after a successful fetch and after a failed one. Tests then
 * read what the screen shows against the Weather stored in settings, which is the same object the
 * screen renders, and cover phrase lines and highlights, day switching, pull-down gestures, the
 * detail page, sharing targets, a unit change that triggers a new fetch, and the upgrade button
 * for free and pro users.
 */
package com.garvovan.weather.camera;

import static com.garvovan.weather.HostServices.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.vending.billing.TestBilling;
import com.garvovan.weather.HostServices;
import com.garvovan.weather.R;
import com.garvovan.weather.Registry;
import com.garvovan.weather.WeatherActivity;
import com.garvovan.weather.api.AuthenticWeather;
import com.garvovan.weather.api.ForecastIo;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.model.WeatherFixtures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stub.server.StubServers;

/** The weather screen as the app opens it, for London in the stand-in forecast (SI units). */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {
	/**
	 * Set by open(), and read by page() and the sharing and upgrade tests.
	 */
	private WeatherActivity activity;

	@Before
	public void setUp() {
		StubServers.start();
		Registry.get().getSettings().setCurrentLocation(WeatherFixtures.location("London", "GB", 51.51, -0.13));
	}

	@After
	public void tearDown() {
		StubServers.stop();
		TestBilling.reset();
	}

	/**
	 * The screen's pages are fragments of one activity, so each is found by its type rather than
	 * by id or tag.
	 */
	private <T extends Fragment> T page(Class<T> type) {
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private View weatherPage() {
		return page(WeatherFragment.class).getView();
	}

	private View open() throws InterruptedException {
		// Host services must be in place before the activity is built, because the activity uses
		// them while starting up.
		HostServices.install();
		activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		// The fetch is asynchronous, and loading becomes GONE both when it succeeds and when it
		// fails.
		waitFor(() -> weatherPage().findViewById(R.id.loading).getVisibility() == View.GONE);
		return weatherPage();
	}

	private static String text(View root, int id) {
		View view = root.findViewById(id);
		// Some fields are TextSwitchers, which animate between two TextViews, and only the current
		// one holds the text on screen.
		if (view instanceof TextSwitcher) {
			view = ((TextSwitcher) view).getCurrentView();
		}
		return ((TextView) view).getText().toString();
	}

	private static Weather shownWeather() {
		// The screen renders the weather stored in settings, so expected values are read from
		// there instead of being repeated here.
		return Registry.get().getSettings().getWeather();
	}

	@Test
	public void showsFetchedWeatherAndSwitchesDays() throws InterruptedException {
		View page = open();
		assertEquals(View.GONE, page.findViewById(R.id.error).getVisibility());
		AuthenticWeather.Response.Phrase phrase = shownWeather().getPhrase();
		ViewGroup phrases = (ViewGroup) page.findViewById(R.id.weather_content_phrases);
		String[] lines = phrase.getTitleLines();
		// There is one view per title line plus one for the subline, which comes last.
		assertEquals(lines.length + 1, phrases.getChildCount());
		boolean highlighted = false;
		for (int i = 0; i < lines.length; i++) {
			Spanned line = (Spanned) ((TextView) phrases.getChildAt(i)).getText();
			assertEquals(lines[i], line.toString());
			for (ForegroundColorSpan span : line.getSpans(0, line.length(), ForegroundColorSpan.class)) {
				// A line counts as highlighted when any of its foreground spans uses the phrase
				// colour.
				highlighted |= span.getForegroundColor() == Color.parseColor(phrase.getColor());
			}
		}
		// Highlights appear exactly when the phrase lists at least one highlight word.
		assertEquals(phrase.getHighlight().length > 0, highlighted);
		assertEquals(phrase.getSubline(), ((TextView) phrases.getChildAt(lines.length)).getText().toString());
		assertEquals(Color.parseColor(phrase.getBackground()),
				((ColorDrawable) page.findViewById(R.id.weather).getBackground()).getColor());
		assertEquals("Your Current Location", text(page, R.id.location_name));

		int[] icons = {R.id.weather_extended_chooser_icon_first, R.id.weather_extended_chooser_icon_second, R.id.weather_extended_chooser_icon_third};
		int[] iconArt = {R.drawable.weather_icon_rain, R.drawable.weather_icon_partly_cloudy_day, R.drawable.weather_icon_clear_day};
		for (int i = 0; i < 3; i++) {
			// The three chooser icons show the first three days, whose conditions are rain, partly
			// cloudy and clear in the stub forecast.
			assertEquals(iconArt[i], shadowOf(((android.widget.ImageView) page.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
		}
		assertEquals(shownWeather().getForecast().getDay(0).getDayName(), text(page, R.id.weather_extended_day));
		assertEquals("Light rain throughout the day.", text(page, R.id.weather_extended_summary));
		// Day 0 shows 11 as its high and 6 as its low, in SI units.
		assertEquals("11", text(page, R.id.weather_extended_temp));
		assertEquals("6", text(page, R.id.weather_extended_temp_min));
		assertEquals("London", text(page, R.id.weather_extended_locality));

		page.findViewById(R.id.weather_extended_chooser_icon_second).performClick();
		// Switching days runs through posted work, such as the TextSwitcher change, so the looper
		// is drained first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shownWeather().getForecast().getDay(1).getDayName(), text(page, R.id.weather_extended_day));
		assertEquals("Mostly cloudy until evening.", text(page, R.id.weather_extended_summary));
		assertEquals("13", text(page, R.id.weather_extended_temp));
		assertTrue(page.findViewById(R.id.weather_extended_chooser_text_second).isSelected());
		// The selection moves from the first chooser entry to the second.
		assertFalse(page.findViewById(R.id.weather_extended_chooser_icon_first).isSelected());
	}

	@Test
	public void failedFetchShowsTheErrorView() throws InterruptedException {
		// With the servers stopped the fetch fails, and open() still returns because loading is
		// hidden on failure too.
		StubServers.stop();
		View page = open();
		assertEquals(View.VISIBLE, page.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void pullingDownMovesThePanelsAndFadesInTheExtendedPanel() throws InterruptedException {
		View page = open();
		View container = page.findViewById(R.id.fragment_container);
		long t = SystemClock.uptimeMillis();
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Moves are sent at y = 111, 122, 133 and 144, so the total drag from the down event at
		// 100 is 44 px.
		for (int y = 111; y <= 144; y += 11) {
			container.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		assertEquals(44f, page.findViewById(R.id.weather).getTranslationY(), 0.01f);
		assertEquals(44f, page.findViewById(R.id.weather_extended_chooser).getTranslationY(), 0.01f);
		// The extended panel fades in as the drag distance over the chooser height, so the panel
		// is fully opaque after a pull of one chooser height.
		assertEquals(44f / page.findViewById(R.id.weather_extended_chooser).getHeight(),
				page.findViewById(R.id.weather_extended).getAlpha(), 0.01f);
	}

	@Test
	public void longPressOpensTheDetail() throws InterruptedException {
		View page = open();
		page.findViewById(R.id.fragment_container).performLongClick();
		// The detail page opens through delayed or animated transitions, so the looper runs one
		// second ahead of the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View detail = page(WeatherDetailFragment.class).getView();
		// London's humidity is 0.57, which times 100 falls just under 57
		assertEquals("57%", text(detail, R.id.weather_detail_humidity));
		assertEquals("7\u00B0", text(detail, R.id.weather_detail_apparent_temp));
		assertEquals("80%", text(detail, R.id.weather_precip_prob));
		assertEquals("9\u00B0", text(detail, R.id.weather_detail_current_temp));
		assertEquals("London", text(detail, R.id.weather_detail_locality));
		// A current temperature of 9 selects the cold background.
		assertEquals(R.drawable.bg_weather_cold, shadowOf(detail.getBackground()).getCreatedFromResId());
	}

	@Test
	public void sharesToTheInstalledAppElseThroughTheChooser() throws Exception {
		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Only the first sharing app is installed, so sharing to it goes straight to its package.
		packages.installPackage(instagram);
		ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Share");
		IntentFilter takesImages = new IntentFilter(Intent.ACTION_SEND);
		takesImages.addCategory(Intent.CATEGORY_DEFAULT);
		takesImages.addDataType("image/*");
		packages.addActivityIfNotPresent(gallery);
		// The added activity is the only one that accepts image sends, so it alone should appear
		// in the chooser.
		packages.addIntentFilterForActivity(gallery, takesImages);
		View page = open();
		File image = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "authentic-weather-share.jpg");
		// The share image is written after the weather loads, and sharing is tried only once the
		// file exists.
		waitFor(image::exists);

		page.findViewById(R.id.weather_social_icon_instagram).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.instagram.android", share.getPackage());
		assertEquals(shownWeather().getPhrase().getAsSingleLine() + " #authenticweather", share.getStringExtra(Intent.EXTRA_TEXT));
		// The stream is a file URI for the saved image, so removing the file scheme leaves the
		// plain path.
		assertEquals(image.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("file://", ""));

		// Facebook is not installed: the system chooser offers the apps that take the image
		page.findViewById(R.id.weather_social_icon_facebook).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Resolving the wrapped intent shows which apps the chooser would offer.
		List<ResolveInfo> offered = activity.getPackageManager().queryIntentActivities(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT), 0);
		assertEquals(1, offered.size());
		assertEquals("org.example.gallery", offered.get(0).activityInfo.packageName);
	}

	@Test
	public void unitChangeInSettingsFetchesAgainInThatUnit() throws InterruptedException {
		View page = open();
		assertEquals(ForecastIo.UnitType.SI, shownWeather().getForecast().getCurrently().getUnitType());
		page(SettingsFragment.class).getView().findViewById(R.id.radio_button_fahrenheit).performClick();
		// The new fetch is asynchronous, so the test waits until the day's high is displayed in
		// Fahrenheit.
		waitFor(() -> "52".equals(text(page, R.id.weather_extended_temp)));
		assertEquals(ForecastIo.UnitType.US, shownWeather().getForecast().getCurrently().getUnitType());
	}

	@Test
	public void upgradeButtonOffersTheUpsellToFreeUsers() throws InterruptedException {
		open();
		View button = page(SettingsFragment.class).getView().findViewById(R.id.upgrade_button);
		// Free users see the upgrade label, and clicking it opens the upsell dialog.
		assertEquals("Upgrade", ((TextView) button).getText().toString());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getFragmentManager().findFragmentByTag("dialog") instanceof UpsellDialog);
	}

	@Test
	public void upgradeButtonOpensTheWebsiteForProUsers() throws InterruptedException {
		TestBilling.ownPro();
		open();
		View button = page(SettingsFragment.class).getView().findViewById(R.id.upgrade_button);
		// Pro users see a label for the website instead, and clicking it opens the site in a
		// browser view intent.
		assertEquals("Visit the website", ((TextView) button).getText().toString());
		button.performClick();
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.forecastapp.example", site.getDataString());
	}
}
