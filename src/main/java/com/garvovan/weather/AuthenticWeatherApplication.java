/*
 * Starts Crashlytics reporting through Fabric, then initializes the Registry that the activities
 * read their settings from.
 */
package com.garvovan.weather;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class AuthenticWeatherApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());

		Registry.init(this);
	}
}
