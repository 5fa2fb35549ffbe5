/*
 * Connects an activity to the bound ProductStatusService and tracks billing readiness for its
 * fragments. onStart binds the service, and the connection registers two listeners. An inventory
 * callback marks the service ready and replays purchase results that arrived earlier, while an
 * error callback or a product update marks products loaded and notifies the registered
 * BillingStateListeners. Each notification then checks whether to show the upsell or congrats
 * dialog. onStop drops the listeners and unbinds, so readiness is rebuilt on every start.
 */
package com.garvovan.weather.billing;

import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.garvovan.weather.Registry;
import com.garvovan.weather.WeatherPreferences;
import com.garvovan.weather.camera.CongratsDialog;
import com.garvovan.weather.camera.UpsellDialog;
import com.garvovan.weather.iab.BillingErrorResult;
import com.garvovan.weather.iab.BillingSetupResult;
import com.garvovan.weather.service.IabListener;
import com.garvovan.weather.service.ProductStatusBinder;
import com.garvovan.weather.service.ProductStatusService;
import com.garvovan.weather.service.UpdateListener;
import com.garvovan.weather.d.RandomUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBillingActivity extends FragmentActivity {
	protected WeatherPreferences settings;
	protected boolean dialogShown;

	boolean setupFailed;//error when connecting or creating default inventory
	boolean serviceReady;
	boolean productsLoaded;
	protected ProductStatusService billingService;
	/**
	 * Holds activity results received before the service was ready; onInventory replays them in
	 * order.
	 */
	List<PurchaseResult> pendingResults = new ArrayList<>();

	private List<BillingStateListener> listeners = new ArrayList<>();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = Registry.get().getSettings();
	}

	@Override
	public void onStart() {
		super.onStart();
		bindService(new Intent(this, ProductStatusService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared first so results arriving after stop are queued rather than sent to an unbound
		// service.
		serviceReady = false;
		if(billingService != null) {
			billingService.removeListeners(billingListener, productListener);
		}
		unbindService(serviceConnection);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;

		// When a result is queued, handled stays false, so the result also goes to the superclass.
		if(serviceReady && !setupFailed) {
			handled = billingService.handleActivityResult(requestCode, resultCode, data);
		} else {
			pendingResults.add(new PurchaseResult(requestCode, resultCode, data));
		}

		if (!handled) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/////////////////////////////////////////////////////////////////
	/// Billing related
	/////////////////////////////////////////////////////////////////
	IabListener billingListener = new IabListener() {
		@Override
		public void onInventory(BillingSetupResult result) {
			// Only this callback replays pending results, and it neither sets productsLoaded nor
			// notifies listeners.
			serviceReady = true;
			setupFailed = false;
			for (PurchaseResult pendingResult : pendingResults) {
				billingService.handleActivityResult(pendingResult.getRequestCode(),pendingResult.getResultCode(),pendingResult.getData());
			}
			pendingResults.clear();
		}

		@Override
		public void onPurchase(BillingErrorResult result) {
			// An error still counts as ready and loaded, so listeners hear about it, but
			// setupFailed blocks purchases and result handling.
			serviceReady = true;
			setupFailed = true;
			productsLoaded = true;
			notifyListeners();
		}
	};

	UpdateListener productListener = new UpdateListener() {
		@Override
		public void onUpdate() {
			productsLoaded = true;
			notifyListeners();
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			billingService = ((ProductStatusBinder)iBinder).getService();
			billingService.addListeners(billingListener, productListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			serviceReady = false;
			billingService.removeListeners(billingListener, productListener);
		}
	};

	protected boolean isProductsLoaded() {
		return productsLoaded;
	}

	public boolean isBillingAvailable() {
		// Short-circuits so billingService is queried only after a callback has set serviceReady.
		return serviceReady && billingService.isAvailable();
	}

	public void launchPurchaseFlow() {
		if(serviceReady && !setupFailed) {
			billingService.startPurchase(this);
		} else {
			Toast.makeText(this, "Could not setup Google Play In-app Billing :'( restart the app to try again...", Toast.LENGTH_LONG).show();
		}
	}

	public void addListener(BillingStateListener listener) {
		// Duplicates are ignored, and a listener added after loading is called at once so it does
		// not miss the state.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			if(productsLoaded) {
				listener.onStateChanged();
			}
		}
	}

	public void removeListener(BillingStateListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public String getDialogTag(){
		return "dialog";
	}

	/**
	 * Notify all registered listeners that the billing state has changed
	 */
	protected void notifyListeners() {
		for (BillingStateListener listener : listeners) {
			listener.onStateChanged();
		}

		showUpsellIfNeeded();
	}

	protected void showUpsellIfNeeded(){
		if (!isBillingAvailable() && !dialogShown) {
			// Guard so the upsell check runs only once per activity instance,
			// even though both listeners call in here.
			dialogShown = true;
			int count = settings.getUpsellCount();
			// On the first check the counter only moves from 0 to 1 and nothing is shown, since
			// count keeps its old value. In later instances, count 1 shows the dialog and stores
			// 2, count 2 shows it only on a draw of 3 and stores 3, and from 3 on nothing is
			// shown.
			if(count == 0) {
				settings.incrementUpsellCount();
			}

			int rand = RandomUtils.randomInt(1,5);
			//Show upsell dialog when count is 1,
			//or when count is 2 and the random draw hits 3
			if(count == 1 || (count > 1 && count <= 2 && rand == 3)) {
				settings.incrementUpsellCount();
				showUpsellDialog();
			}
		}
		//if billing is available and the congrats dialog hasn't been shown yet...
		else if (isBillingAvailable() && !settings.hasSeenCongrats()){
			// Marked before showing, so the congrats dialog appears only once across launches.
			settings.setSeenCongrats(true);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			new CongratsDialog().show(ft, getDialogTag());
		}
	}

	public void showUpsellDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		BillingDialogFragment dialog = new UpsellDialog();
		// The dialog gets this activity through the setter rather than looking it up itself.
		dialog.setBillingActivity(this);
		dialog.show(ft, getDialogTag());
	}
}
