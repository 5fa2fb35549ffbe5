/*
 * Walks through the app screen by screen and prints what each one shows. run prepares
 * HostServices, a back camera and Play services, and places the device when the location property
 * is set. It then hands LocationActivity to follow, which keeps starting whatever activity the
 * current one started until none is pending. Only when that chain ends on WeatherActivity do the
 * day, unit, camera and pinch-to-picker steps run, followed by a second start. start keeps the
 * single foreground controller in shown, settle runs the looper and real time until the screen
 * stops changing, and screen with texts turns the visible view tree into the printed lines.
 */
package com.garvovan.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.app.Dialog;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import stub.server.StubServers;

/**
 * The README's run command: the app started from its launcher in Robolectric, with the stand-in
 * servers up and the device location given by -Dlocation=lat,lon (and -Dlocality for the
 * geocoder), printing what each screen it reaches shows. Not one of the tests (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	/**
	 * The controller of the screen in front, or null before the first start. start pauses and
	 * stops it before building the next screen, so only one activity is resumed at a time.
	 */
	private ActivityController<? extends Activity> shown;

	@Test
	public void run() throws Exception {
		StubServers.start();
		HostServices host = HostServices.install();
		// The device has a back camera and Google Play services, as phones with the app do.
		HostServices.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 0);
		HostServices.installPlayServices();
		String fix = System.getProperty("location");
		if (fix != null) {
			// The property must be "lat,lon". Without a comma, latLon[1] throws
			// ArrayIndexOutOfBoundsException, and a part that is not a number throws
			// NumberFormatException.
			String[] latLon = fix.split(",");
			Address address = new Address(Locale.getDefault());
			// When these properties are absent, the locality defaults to "Here" and the country
			// code to an empty string.
			address.setLocality(System.getProperty("locality", "Here"));
			address.setCountryCode(System.getProperty("country", ""));
			host.placeDevice(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), address);
		}

		System.out.println("=== First start ===");
		Activity activity = follow(start(LocationActivity.class, null));
		// Any other final screen, such as the error view or the Play services dialog, ends the run
		// after the first start.
		if (activity instanceof WeatherActivity) {
			showDays(activity);
			changeUnit((WeatherActivity) activity);
			cameraAndPicker((WeatherActivity) activity);
			System.out.println("=== Second start of the same install ===");
			follow(start(LocationActivity.class, null));
		}
		StubServers.stop();
	}

	/** Follows the screens a user is taken through, printing each, until one stays. */
	private Activity follow(Activity activity) throws InterruptedException {
		while (true) {
			if (activity instanceof WalkthroughActivity) {
				ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
				// The user swipes page by page through the walkthrough.
				System.out.println("  walkthrough page 1");
				// The loop makes at most ten swipes and stops once the walkthrough finishes, so a
				// walkthrough that never moves on cannot loop forever. Pages are printed 1-based
				// from getCurrentItem.
				for (int swipe = 0; swipe < 10 && !activity.isFinishing(); swipe++) {
					Gestures.swipeLeft(pager);
					settle(activity);
					if (!activity.isFinishing()) {
						System.out.println("  walkthrough page " + (pager.getCurrentItem() + 1));
						print(activity);
					}
				}
			}
			// The pending started intent decides the next screen. Reading it removes it, so the
			// same intent is never followed twice.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				return activity;
			}
			try {
				// The class is loaded from the intent's component name, and the intent itself is
				// passed on so its extras and flags reach the new activity.
				activity = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The user pulls the weather down to the three days, then picks the second day. */
	private void showDays(Activity activity) throws InterruptedException {
		View container = activity.findViewById(R.id.fragment_container);
		// The drag is as long as the chooser is tall: y runs from 100 to 100 + height in steps of
		// 10, and each move is timed y ms after the down event. For example, a height of 300 gives
		// 31 moves ending at y 400. The up event then lands at y 400 at time t + 500.
		int height = activity.findViewById(R.id.weather_extended_chooser).getHeight();
		long t = SystemClock.uptimeMillis();
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 100; y <= 100 + height; y += 10) {
			container.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		container.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + height, MotionEvent.ACTION_UP, 100, 100 + height, 0));
		settle(activity);
		System.out.println("--- The user pulls the weather down to the three days ---");
		print(activity);
		activity.findViewById(R.id.weather_extended_chooser_icon_second).performClick();
		settle(activity);
		System.out.println("--- The user picks the second day ---");
		print(activity);
	}

	private void changeUnit(WeatherActivity activity) throws InterruptedException {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		// Page 0 of the weather pager is printed as the settings page, 1 is the weather and 2 is
		// the camera.
		pager.setCurrentItem(0);
		settle(activity);
		System.out.println("--- Settings page ---");
		print(activity);
		CompoundButton celsius = (CompoundButton) activity.findViewById(R.id.radio_button_celsius);
		CompoundButton fahrenheit = (CompoundButton) activity.findViewById(R.id.radio_button_fahrenheit);
		// Picks whichever unit is not checked, so the run switches unit whatever the stored one
		// is.
		CompoundButton other = celsius.isChecked() ? fahrenheit : celsius;
		System.out.println("--- The user picks " + other.getText() + " and swipes back to the weather ---");
		other.performClick();
		pager.setCurrentItem(1);
		settle(activity);
		print(activity);
	}

	/** The user swipes on to the camera page, back, then pinches the weather to the place picker. */
	private void cameraAndPicker(WeatherActivity activity) throws InterruptedException {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		pager.setCurrentItem(2);
		settle(activity);
		System.out.println("--- Camera page ---");
		print(activity);
		pager.setCurrentItem(1);
		settle(activity);
		View container = activity.findViewById(R.id.fragment_container);
		long t = SystemClock.uptimeMillis();
		// First finger 0 goes down, then pointer 1 goes down with its index in the action's
		// pointer-index bits. Ten moves follow 20 ms apart, each closing both fingers by another
		// 20 px up to 200. Then pointer 1 lifts, and finally finger 0.
		container.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 1, 0));
		container.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0));
		for (int step = 1; step <= 10; step++) {
			container.dispatchTouchEvent(pinch(t + step * 20, MotionEvent.ACTION_MOVE, 2, step * 20));
		}
		container.dispatchTouchEvent(pinch(t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
		container.dispatchTouchEvent(pinch(t + 240, MotionEvent.ACTION_UP, 1, 200));
		settle(activity);
		System.out.println("--- The user pinches the weather ---");
		// follow picks up whatever the pinch started. button_create_location is then looked up on
		// that screen, which is the picker's add button.
		Activity picker = follow(activity);
		picker.findViewById(R.id.button_create_location).performClick();
		settle(picker);
		System.out.println("--- The user taps the add button ---");
		print(picker);
	}

	/** Two fingers 400 px apart, closing in by the given distance each. */
	private static MotionEvent pinch(long downTime, int action, int fingers, int closedBy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 starts at x 100 and finger 1 at x 500, both at y 400, and both move inward
			// by closedBy. At closedBy 200 they meet at x 300. Only the first `fingers` pointers
			// are built, so a one-finger event carries finger 0 alone.
			coords[i].x = i == 0 ? 100 + closedBy : 500 - closedBy;
			coords[i].y = 400;
		}
		// The first argument becomes the event's down time, and the event time is the current
		// uptime. Precision is 1, and meta state, buttons, device, edge flags, source and flags
		// are all 0.
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		if (shown != null) {
			// The screen the user leaves goes to the background, or away if it finished.
			shown.pause().stop();
			// A screen that finished is destroyed; one that did not stays stopped, as a screen
			// left in the task would.
			if (shown.get().isFinishing()) {
				shown.destroy();
			}
		}
		// setup takes the new activity through create, start, resume and being made visible before
		// the screen is settled and printed.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shown = controller;
		settle(controller.get());
		System.out.println("--- " + type.getSimpleName() + " ---");
		print(controller.get());
		return controller.get();
	}

	/** Lets the main thread and the background fetches run until the screen stops changing. */
	private void settle(Activity activity) throws InterruptedException {
		String last = null;
		int same = 0;
		// Each round advances the looper clock 100 ms and sleeps 100 ms of real time so background
		// fetches can post their results. The loop ends after 20 rounds in a row with unchanged
		// output, or after 200 rounds.
		for (int i = 0; i < 200 && same < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Adding the pending started activity means a screen that only starts another one
			// still counts as changing.
			String now = screen(activity) + shadowOf(activity).peekNextStartedActivity();
			same = now.equals(last) ? same + 1 : 0;
			last = now;
			Thread.sleep(100);
		}
	}

	private void print(Activity activity) {
		System.out.print(screen(activity));
	}

	private String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		// The latest dialog is added after the activity's own views, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("  [dialog]\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private void texts(View view, StringBuilder out) {
		// What is on screen: shown, and not off to the side like the pager's other pages.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof ProgressBar) {
			out.append("  [loading]\n");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// IDs whose top byte is 0x7f belong to the app's own resources and are printed by
			// their entry name. Framework and generated IDs print as "text".
			String name = (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "text";
			// Checkable views are marked [x] or [ ], and other views are marked " (selected)" when
			// they are selected.
			String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]")
					: view.isSelected() ? " (selected)" : "";
			out.append("  ").append(name).append(state).append(": ")
					.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
