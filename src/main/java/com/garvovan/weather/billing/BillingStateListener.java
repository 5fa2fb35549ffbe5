/*
 * Callback that BaseBillingActivity runs when its billing state changes.
 */
package com.garvovan.weather.billing;

public interface BillingStateListener {
	void onStateChanged();
}
