/*
 * Robolectric tests of the camera page that WeatherActivity hosts, with stub servers for the
 * weather feed and shadow cameras added per test. Camera opening, preview start, capture and
 * weather loading finish asynchronously, so tests poll flags such as previewReady, weatherLoaded,
 * capturing and hasError through waitFor before asserting. The covered paths are the upsell
 * overlay for free users, preview with the weather phrase, capture into the edit panel with drag
 * and retake, camera release and reopen across stop and restart, text colour switching, a
 * subline-only phrase, sharing the picture, and the error and retry flow when no camera exists.
 */
package com.garvovan.weather.camera;

import static com.garvovan.weather.HostServices.addCamera;
import static com.garvovan.weather.HostServices.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.TestBilling;
import com.garvovan.weather.R;
import com.garvovan.weather.Registry;
import com.garvovan.weather.WeatherActivity;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.model.WeatherFixtures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import stub.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

	@Before
	public void setUp() {
		// Shadow camera info is static, so it is cleared first and each test then chooses its
		// cameras with addCamera, or adds none.
		ShadowCamera.clearCameraInfo();
		StubServers.start();
		// A fixed current location gives the weather request to the stub servers a known place.
		Registry.get().getSettings().setCurrentLocation(WeatherFixtures.location("London", "GB", 51.51, -0.13));
	}

	@After
	public void tearDown() {
		TestBilling.reset();
		StubServers.stop();
	}

	/** The camera page as WeatherActivity opens it (page 2 of its pager). */
	private static CameraFragment open() throws InterruptedException {
		return page(Robolectric.buildActivity(WeatherActivity.class).setup().get());
	}

	private static CameraFragment page(WeatherActivity activity) {
		// Fragments are attached by transactions posted to the main looper, so the looper is
		// drained before the search.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof CameraFragment) {
				return (CameraFragment) f;
			}
		}
		throw new AssertionError("no camera page");
	}

	private static CameraFragment openReady() throws InterruptedException {
		TestBilling.ownPro();
		// Camera id 0 faces back with orientation 90, and later asserts expect id 0 to be the one
		// opened.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		final CameraFragment fragment = open();
		// The preview and the weather load independently, so both flags must be set before the
		// page is fully shown.
		waitFor(() -> fragment.previewReady && fragment.weatherLoaded);
		return fragment;
	}

	private static View view(CameraFragment fragment, int id) {
		return fragment.getView().findViewById(id);
	}

	private static void touch(View view, int action, float y) {
		// Down and up time are the same instant, the x stays at 100, and only y varies, so each
		// drag step is purely vertical.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void takePicture(final CameraFragment fragment) throws InterruptedException {
		view(fragment, R.id.take_picture_button).performClick();
		// Waiting only for the panel is not enough, because capturing has to be cleared as well
		// before the frozen image can be used.
		waitFor(() -> fragment.editPanelShown && !fragment.capturing);
	}

	@Test
	public void freeUser_overlayBlocksTouches_andOpensUpsell() throws InterruptedException {
		CameraFragment fragment = open();
		View upsell = view(fragment, R.id.camera_upsell);
		assertEquals(View.VISIBLE, upsell.getVisibility());
		// The overlay consumes the touch by returning true, so the camera controls under it get
		// nothing.
		assertTrue(upsell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

		upsell.findViewById(R.id.button_confirm_upsell).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		UpsellDialog dialog = (UpsellDialog) fragment.getFragmentManager().findFragmentByTag("dialog");
		assertNotNull(dialog);
		// The dialog's billing activity is the page's host activity, so a purchase flow started
		// from the dialog runs there.
		assertSame(fragment.getActivity(), dialog.getBillingActivity());
	}

	@Test
	public void proUser_previewWithPhrase_pictureIntoEditPanel_retake() throws InterruptedException {
		CameraFragment fragment = openReady();
		assertEquals(View.GONE, view(fragment, R.id.camera_upsell).getVisibility());
		assertEquals(View.INVISIBLE, view(fragment, R.id.loading).getVisibility());
		assertEquals(View.INVISIBLE, view(fragment, R.id.error).getVisibility());
		assertTrue(shadowOf(fragment.cameraHolder.getCamera()).isPreviewing());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(fragment.weather.getPhrase().getTitleLines()[0],
				((TextView) view(fragment, R.id.phrase_line_1)).getText().toString());

		takePicture(fragment);
		View image = view(fragment, R.id.preview_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(fragment.previewImage.getDrawable());

		// a drag on the frozen image moves it by the dragged distance
		View wrapper = view(fragment, R.id.preview_wrapper);
		touch(wrapper, MotionEvent.ACTION_DOWN, 300);
		touch(wrapper, MotionEvent.ACTION_MOVE, 280);
		touch(wrapper, MotionEvent.ACTION_MOVE, 260);
		// The image follows the finger: y moves from 300 to 260, so the translation is 260 - 300 =
		// -40, allowing 1 px of tolerance.
		assertEquals(-40f, image.getTranslationY(), 1f);
		touch(wrapper, MotionEvent.ACTION_UP, 260);

		view(fragment, R.id.retake_button).performClick();
		assertFalse(fragment.editPanelShown);
		assertEquals(View.INVISIBLE, image.getVisibility());
		// Retake resets the drag offset, so the next picture starts centred, and the preview is
		// restarted.
		assertEquals(0f, image.getTranslationY(), 0f);
		assertTrue(shadowOf(fragment.cameraHolder.getCamera()).isPreviewing());
	}

	@Test
	public void cameraClosedInTheBackgroundOpensAgainOnReturn() throws InterruptedException {
		TestBilling.ownPro();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class).setup();
		final CameraFragment fragment = page(controller.get());
		waitFor(() -> fragment.previewReady && fragment.weatherLoaded);
		controller.pause().stop();
		// Stopping the activity releases the camera, which happens asynchronously.
		waitFor(() -> fragment.cameraHolder.getCamera() == null);
		controller.restart().start().resume();
		// Restart and resume reopen the camera and set previewReady again, while the loading view
		// stays hidden.
		waitFor(() -> fragment.previewReady && fragment.weatherLoaded);
		assertTrue(shadowOf(fragment.cameraHolder.getCamera()).isPreviewing());
		assertEquals(View.INVISIBLE, view(fragment, R.id.loading).getVisibility());
	}

	@Test
	public void lightAndDarkText() throws InterruptedException {
		CameraFragment fragment = openReady();
		TextView line = (TextView) view(fragment, R.id.phrase_line_1);
		View light = view(fragment, R.id.camera_color_picker_light_button);
		View dark = view(fragment, R.id.camera_color_picker_dark_button);
		// The light text colour is selected by default.
		assertTrue(light.isSelected());

		dark.performClick();
		// The second click on dark is not a toggle, so the colour stays black and the buttons stay
		// mutually exclusive.
		dark.performClick();
		assertEquals(Color.BLACK, line.getCurrentTextColor());
		assertTrue(dark.isSelected());
		assertFalse(light.isSelected());

		light.performClick();
		assertEquals(Color.WHITE, line.getCurrentTextColor());
		assertTrue(light.isSelected());

		// The toggle button flips between the two colours and ignores which picker was used last.
		view(fragment, R.id.toggle_color_button).performClick();
		assertEquals(Color.BLACK, line.getCurrentTextColor());
		view(fragment, R.id.toggle_color_button).performClick();
		assertEquals(Color.WHITE, line.getCurrentTextColor());
	}

	@Test
	public void untitledPhraseShowsTheSublineAlone() throws InterruptedException {
		CameraFragment fragment = openReady();
		// The observer is called directly, reusing the loaded location and forecast, so only the
		// phrase changes.
		new CameraFragment.CurrentWeatherObserver(fragment).onWeather(new Weather(fragment.weather.getWeatherLocation(),
				fragment.weather.getForecast(), WeatherFixtures.phrase("'subline':'Just this.'")));
		ViewGroup phrases = (ViewGroup) view(fragment, R.id.weather_content_phrases);
		// With no title lines, the phrase container holds only the subline view.
		assertEquals(1, phrases.getChildCount());
		assertEquals("Just this.", ((TextView) phrases.getChildAt(0)).getText().toString());
	}

	@Test
	public void share_writesPictureArea_thenShareIntent() throws InterruptedException {
		final CameraFragment fragment = openReady();
		takePicture(fragment);
		File file = new File(fragment.picturesDir, "authentic-weather-camera-share.jpg");
		// The share file is written only when sharing starts, not when the picture is taken.
		assertFalse(file.exists());

		view(fragment, R.id.weather_social_icon_twitter).performClick();
		// The picture is written off the main thread, and the share intent starts only after that,
		// so the file is non-empty once the intent appears.
		waitFor(() -> shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
		assertTrue(file.length() > 0);
		Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
		// Twitter is not installed, so the system chooser offers the share
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share is not addressed to any package, so the chooser can offer any app that accepts
		// it.
		assertNull(share.getPackage());
		// The stream URI points at the file just written.
		assertEquals(file.getAbsolutePath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The share text is the phrase on one line followed by the app hashtag.
		assertEquals(fragment.weather.getPhrase().getAsSingleLine() + " #authenticweather",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void noCamera_errorReportedAndShown_retryResets() throws InterruptedException {
		TestBilling.ownPro();
		final CameraFragment fragment = open();
		// With no camera added, opening fails and sets hasError, while the weather still loads.
		waitFor(() -> fragment.hasError && fragment.weatherLoaded);
		assertNull(fragment.cameraHolder.getCamera()); // no camera was opened
		assertEquals(View.VISIBLE, view(fragment, R.id.error).getVisibility());
		assertEquals(View.INVISIBLE, view(fragment, R.id.loading).getVisibility());
		// The flip control is hidden while the page is in the error state.
		assertEquals(View.INVISIBLE, view(fragment, R.id.flip_button).getVisibility());

		view(fragment, R.id.retry_button).performClick();
		// Retry clears the error and shows loading straight away, before any new camera attempt
		// finishes.
		assertFalse(fragment.hasError);
		assertEquals(View.VISIBLE, view(fragment, R.id.loading).getVisibility());
	}
}
