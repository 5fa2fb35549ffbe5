package com.garvovan.weather.billing;

import android.app.Fragment;
import android.os.Bundle;

import com.garvovan.weather.WeatherPreferences;

/**
 * The host activity must be a BaseBillingActivity; getBillingActivity casts and throws
 * ClassCastException otherwise.
 */
public abstract class BaseBillingFragment extends Fragment {

	public WeatherPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A separate WeatherPreferences instance over the same preferences file.
		settings = new WeatherPreferences(getActivity().getApplicationContext());
		// Registered in onCreate and removed in onDestroy. Registering can call
		// onBillingStateChanged immediately.
		getBillingActivity().addListener(listener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getBillingActivity().removeListener(listener);
	}

	public BaseBillingActivity getBillingActivity(){
		return ((BaseBillingActivity)getActivity());
	}

	/**
	 * Returns true if the fragment is added to an activity,
	 * and the activity has retrieved the billing state
	 */
	protected boolean hasProductsLoaded() {
		return isAdded() && getBillingActivity().isProductsLoaded();
	}

	public boolean isBillingAvailable() {
		return isAdded() && getBillingActivity().isBillingAvailable();
	}

	public void launchPurchase() {
		if(isAdded()) {
			getBillingActivity().launchPurchaseFlow();
		}
	}

	public String getDialogTag() {
		// Null when the fragment is detached.
		if (!isAdded()) {
			return null;
		}
		return getBillingActivity().getDialogTag();
	}

	public void onBillingStateChanged() {
		// Subclasses should override and handle state changes from their billing activity
	}

	BillingStateListener listener = new BillingStateListener() {
		@Override
		public void onStateChanged() {
			onBillingStateChanged();
		}
	};
}
