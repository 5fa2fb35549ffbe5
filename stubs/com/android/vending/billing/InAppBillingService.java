/*
 * Stand-in for Google Play In-app Billing (the Play Store's com.android.vending.billing
 * InAppBillingService, API version 3), run in this process instead of bound over AIDL.
 * Billing is supported, nothing is owned, and the buy intent it hands out leads to no payment:
 * the purchase flow comes back unpaid and the item stays not owned. Only test code (same package,
 * under src/test) can mark an item owned or make billing unavailable.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class InAppBillingService {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BUY_INTENT = "BUY_INTENT";
	public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";

	/** Items the device's Play account owns; no payment happens here, so only tests add to it. */
	static final Set<String> owned = new HashSet<>();
	/** Set by tests only, for a device whose Play Store offers no billing. */
	static boolean unavailable;

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return unavailable ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE : BILLING_RESPONSE_RESULT_OK;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		bundle.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<>(owned));
		return bundle;
	}

	/**
	 * The intent opens the Play Store's purchase screen; it pays for nothing, so its result never
	 * adds to the owned items.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		bundle.putParcelable(BUY_INTENT, new Intent("com.android.vending.billing.PURCHASE")
				.setPackage("com.android.vending")
				.putExtra("ITEM_ID", sku)
				.putExtra("PACKAGE_NAME", packageName));
		return bundle;
	}
}
