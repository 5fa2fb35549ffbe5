// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the crash reporting kit: what the
// app reports goes to the device log and is kept in memory for the run.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics extends Kit {
	private static final String TAG = "Crashlytics";
	private static final List<Throwable> loggedExceptions = Collections.synchronizedList(new ArrayList<Throwable>());

	// Records a non-fatal exception.
	public static void logException(Throwable throwable) {
		loggedExceptions.add(throwable);
		Log.w(TAG, "Non-fatal exception reported", throwable);
	}

	// Non-fatal exceptions reported so far in this process, oldest first.
	public static List<Throwable> getLoggedExceptions() {
		synchronized (loggedExceptions) {
			return new ArrayList<>(loggedExceptions);
		}
	}
}
