// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which starts the app's kits. The only kit the
// app gives is Crashlytics, whose static calls need no start, so this logs which kits were started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	public static Fabric with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i("Fabric", "Started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
		}
		return new Fabric();
	}
}
