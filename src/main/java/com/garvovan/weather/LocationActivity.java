/*
 * Decides the first screen after launch. When no location is selected, onStart binds
 * LocationService, registers the two listeners and requests a location. A found location leads to
 * the walkthrough the first time and to WeatherActivity afterwards, while failures show the error
 * view and log to Crashlytics. When a location is already selected, it forwards straight to
 * WeatherActivity. The stopped flag and onStop keep a late or ended service connection from
 * reaching the listeners.
 */
package com.garvovan.weather;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvovan.weather.exception.LocationLookupException;
import com.garvovan.weather.model.WeatherLocation;
import com.garvovan.weather.service.ConnectionListener;
import com.garvovan.weather.service.LocationBinder;
import com.garvovan.weather.service.LocationListener;
import com.garvovan.weather.service.LocationService;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationActivity extends Activity {

	View loadingView, errorView;
	TextView infoText;
	LocationService locationService;
	boolean stopped;
	WeatherPreferences settings;

	LocationListener locationFoundListener = new LocationListener() {
		@Override
		public void onLocation(WeatherLocation location) {
			loadingView.setVisibility(View.INVISIBLE);
			Intent intent;

			// The walkthrough flag is set before the walkthrough starts, so it is shown only once.
			if(settings.hasSeenWalkthrough()) {
				intent = new Intent(LocationActivity.this, WeatherActivity.class);
			} else {
				settings.setSeenWalkthrough(true);
				intent = new Intent(LocationActivity.this, WalkthroughActivity.class);
			}

			// This flag, together with overridePendingTransition(0, 0) after finish, removes both
			// the opening and the closing animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			LocationActivity.this.finish();
			LocationActivity.this.overridePendingTransition(0, 0);
		}
	};

	ConnectionListener locationErrorListener = new ConnectionListener() {
		@Override
		public void onConnected() {
			// This onConnected callback is the path for a service that reports no location: it
			// shows the error view with that message and logs it.
			errorView.setVisibility(View.VISIBLE);
			infoText.setText(R.string.no_location_found);
			reportError(getString(R.string.no_location_found));
		}

		@Override
		public void onConnectionSuspended(int errorCode) {
			// Codes that Google Play services marks as user-recoverable get its error dialog;
			// other codes show the no-services message.
			if(GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
				ErrorDialogFragment errorFragment = ErrorDialogFragment.newInstance(errorCode);
				errorFragment.show(getFragmentManager(), "com.garvovan.weather.googlePlayErrorDialog");
			} else {
				showNoPlayServices();
			}
		}

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			boolean resolutionStarted = false;

			// If there is no resolution, or starting it throws SendIntentException,
			// resolutionStarted stays false and the no-services message appears instead.
			if(connectionResult.hasResolution()) {
				try {
					connectionResult.startResolutionForResult(LocationActivity.this, 1337);
					resolutionStarted = true;
				} catch(IntentSender.SendIntentException e) {
				}
			}

			if(!resolutionStarted) {
				showNoPlayServices();
			}
		}

		protected void showNoPlayServices() {
			errorView.setVisibility(View.VISIBLE);
			infoText.setText(R.string.no_google_play_services);
			reportError(getString(R.string.no_google_play_services));
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A connection that arrives after onStop is ignored, so no listeners are added and no
			// request is made while stopped.
			if(!stopped) {
				locationService = ((LocationBinder) service).getService();
				locationService.addLocationListener(locationFoundListener);
				locationService.addConnectionListener(locationErrorListener);
				locationService.requestLocation();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// locationService stays null when the connection came while stopped, hence this check.
			if(locationService != null) {
				locationService.removeLocationListener(locationFoundListener);
				locationService.removeConnectionListener(locationErrorListener);
			}
		}
	};

	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// recreate runs onCreate and onStart again, which rebinds the service and issues a new
			// request.
			recreate();
		}
	};

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		settings = Registry.get().getSettings();

        setContentView(R.layout.activity_location);

		loadingView = findViewById(R.id.loading);
		errorView = findViewById(R.id.error);
		infoText = (TextView) findViewById(R.id.info_extended);

		Button retryButton = (Button) findViewById(R.id.retry_button);
		retryButton.setOnClickListener(retryClickListener);
    }

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
		if(settings.hasNoSelectedLocation()) {
			bindService(new Intent(this, LocationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			Intent intent = new Intent(this, WeatherActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			LocationActivity.this.finish();
			LocationActivity.this.overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
		if(locationService != null) {
			locationService.removeLocationListener(locationFoundListener);
			locationService.removeConnectionListener(locationErrorListener);
		}
		// This repeats the check from onStart, so unbinding only happens when onStart bound the
		// service.
		if(settings.hasNoSelectedLocation()) {
			unbindService(serviceConnection);
		}
	}

	protected void reportError(String message) {
		Crashlytics.logException(new LocationLookupException(message));
	}
}
