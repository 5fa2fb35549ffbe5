/*
 * Robolectric tests that drive WidgetPrefActivity through its billing states, with TestBilling
 * standing in for the store. Each test sets up billing, starts the activity with start(), drains
 * the main looper so queued billing callbacks run, and then checks the pro flag in
 * WeatherPreferences, the dialog tagged "dialog" (upsell or congrats), and UI that pro unlocks,
 * such as the transparency seek bar range. The preferences are read through Registry and outlive
 * each activity, and TestBilling is reset after every test, so the upsell counter carries across
 * restarts within a test but not between tests.
 */
package com.garvovan.weather.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.android.vending.billing.TestBilling;
import com.garvovan.weather.R;
import com.garvovan.weather.Registry;
import com.garvovan.weather.WeatherPreferences;
import com.garvovan.weather.WidgetPrefActivity;
import com.garvovan.weather.camera.CongratsDialog;
import com.garvovan.weather.camera.UpsellDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	@After
	public void resetBilling() {
		// TestBilling keeps its ownership and availability flags statically, so without this reset
		// a purchase made in one test would leak into the next.
		TestBilling.reset();
	}

	private static void idle() {
		// Billing setup and inventory results arrive as messages posted to the main looper, and
		// nothing reaches the activity until they run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WeatherPreferences settings() {
		return Registry.get().getSettings();
	}

	private static ActivityController<WidgetPrefActivity> start() {
		// setup() takes the activity through create, start, resume and visible, and the idle that
		// follows lets billing finish its setup.
		ActivityController<WidgetPrefActivity> controller = Robolectric.buildActivity(WidgetPrefActivity.class).setup();
		idle();
		return controller;
	}

	private static Fragment dialog(Activity activity) {
		return activity.getFragmentManager().findFragmentByTag("dialog");
	}

	private static void restart(ActivityController<WidgetPrefActivity> controller) {
		// The activity is torn down completely, and the next start() builds a fresh instance that
		// reads the counters kept in the shared settings.
		controller.pause().stop().destroy();
		idle();
	}

	@Test
	public void freeUser_upsellOnSecondStart_purchaseEndsUnpaid() {
		// The stale flag must be cleared once billing reports that nothing is owned, which the
		// next asserts check.
		settings().setPurchasedPro(true); // stale flag from an earlier install: billing decides
		ActivityController<WidgetPrefActivity> first = start();
		WidgetPrefActivity activity = first.get();
		assertFalse(activity.isBillingAvailable());
		assertFalse(settings().isPurchasedPro());
		assertNull(dialog(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.widget_pref_info).getVisibility());
		final int[] told = {0};
		// The listener is called once as soon as it is added, which is why the counter is already
		// 1 with no further billing event.
		activity.addListener(() -> told[0]++);
		assertEquals(1, told[0]);
		restart(first);

		// This second launch is the one that shows the upsell, because the first launch showed
		// none.
		activity = start().get();
		UpsellDialog upsell = (UpsellDialog) dialog(activity);
		assertNotNull(upsell);
		upsell.getView().findViewById(R.id.button_confirm_upsell).performClick();
		idle();
		// Confirming dismisses the dialog before the purchase screen is opened for a result.
		assertNull(dialog(activity));
		ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();

		// the Play screen comes back without a payment, then a forged "paid" answer
		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
		// Even a result that claims success and carries purchase data leaves the pro flag unset,
		// so a purchase result alone does not grant pro.
		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK,
				new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"pro\"}"));
		idle();
		assertFalse(activity.isBillingAvailable());
		assertFalse(settings().isPurchasedPro());
		// The transparency control is locked to a range of 0 for free users, compared with 100 for
		// pro users below.
		assertEquals(0, ((SeekBar) activity.findViewById(R.id.seek_bar_bg_transparency)).getMax());
	}

	@Test
	public void upsellNeverAfterThirdShow() {
		for (int i = 0; i < 3; i++) {
			// Three earlier showings put the counter at its limit.
			settings().incrementUpsellCount();
		}
		for (int i = 0; i < 10; i++) {
			ActivityController<WidgetPrefActivity> controller = start();
			assertNull(dialog(controller.get()));
			restart(controller);
		}
		// A launch that shows no upsell also leaves the counter as it is, so the count stays at 3
		// after ten launches.
		assertEquals(3, (int) settings().getUpsellCount());
	}

	@Test
	public void proUser_congratsOnce_noUpsell() {
		TestBilling.ownPro();
		ActivityController<WidgetPrefActivity> first = start();
		WidgetPrefActivity activity = first.get();
		assertTrue(activity.isBillingAvailable());
		assertTrue(settings().isPurchasedPro());
		// An owned purchase shows the congrats dialog on the first launch instead of the upsell.
		assertTrue(dialog(activity) instanceof CongratsDialog);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.widget_pref_info).getVisibility());
		assertEquals(100, ((SeekBar) activity.findViewById(R.id.seek_bar_bg_transparency)).getMax());
		restart(first);

		for (int i = 0; i < 2; i++) {
			ActivityController<WidgetPrefActivity> later = start();
			// Congrats is shown only once, and pro users never get the upsell.
			assertNull(dialog(later.get()));
			restart(later);
		}
		// The counter stays at 0, so launches by a pro user are not counted toward the upsell
		// limit.
		assertEquals(0, (int) settings().getUpsellCount());
	}

	@Test
	public void resultBeforeInventory_isReplayedOnceReady() {
		// The first activity stays alive so the billing service stays bound, and its inventory
		// query has already run before ownership changes.
		ActivityController<WidgetPrefActivity> holder = start(); // keeps the service, which found nothing owned
		TestBilling.ownPro(); // paid on the Play screen meanwhile
		// The second activity is created and started but the looper is not idled, so its inventory
		// query has not finished yet.
		BaseBillingActivity activity = Robolectric.buildActivity(WidgetPrefActivity.class).create().start().get();
		holder.get().launchPurchaseFlow();
		// The request code comes from a real launch by the first activity, so it matches the code
		// that the purchase result handler looks for.
		int requestCode = shadowOf(holder.get()).getNextStartedActivityForResult().requestCode;
		activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
		// A result that arrives before the inventory is queued in pendingResults rather than
		// handled or dropped.
		assertEquals(1, activity.pendingResults.size());
		assertFalse(activity.isBillingAvailable());

		// Once the inventory arrives, the queued result is replayed and removed, and ownership is
		// picked up.
		idle();
		assertTrue(activity.pendingResults.isEmpty());
		assertTrue(activity.isBillingAvailable());
		assertTrue(settings().isPurchasedPro());
	}

	@Test
	public void setupFailure_toastInsteadOfPurchase() {
		TestBilling.makeUnavailable();
		WidgetPrefActivity activity = start().get();
		assertFalse(activity.isBillingAvailable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.widget_pref_info).getVisibility());

		activity.launchPurchaseFlow();
		// With setup failed, no purchase screen is started, and the user gets a toast instead.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not setup Google Play In-app Billing"));
	}
}
