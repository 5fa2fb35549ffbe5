/*
 * A DialogFragment that carries a reference to the billing activity, which the caller sets before
 * showing it, as showUpsellDialog does.
 */
package com.garvovan.weather.billing;

import android.app.DialogFragment;

public class BillingDialogFragment extends DialogFragment {

	private BaseBillingActivity billingActivity;

	public BaseBillingActivity getBillingActivity() {
		return billingActivity;
	}

	public void setBillingActivity(BaseBillingActivity billingActivity) {
		this.billingActivity = billingActivity;
	}

}
