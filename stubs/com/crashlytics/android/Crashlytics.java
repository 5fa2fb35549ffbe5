// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the crash reporting kit: what the
// app reports goes to the device log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
	private static final String TAG = "Crashlytics";

	// Records a non-fatal exception.
	public static void logException(Throwable throwable) {
		Log.w(TAG, "Non-fatal exception reported", throwable);
	}
}
