package com.android.vending.billing;

/**
 * Test-only switches of the billing stand-in. Call reset() after each test that uses them.
 */
public final class TestBilling {
	/** The device's Play account owns the pro item. */
	public static void ownPro() {
		InAppBillingService.owned.add("pro");
	}

	/** The Play Store offers no billing, so setup fails. */
	public static void makeUnavailable() {
		InAppBillingService.unavailable = true;
	}

	public static void reset() {
		InAppBillingService.owned.clear();
		InAppBillingService.unavailable = false;
	}
}
