/*
 * Checks under Robolectric that the app's own Application class runs, that startup logged the
 * crash-reporting start and filled the registry, and that the launch screen then shows its loading
 * view.
 */
package com.garvovan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationStartsCrashReportingAndRegistryThenTheLaunchScreenShows() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AuthenticWeatherApplication);
		// Only the first log entry under this tag is checked, so the start message must come
		// before any other.
		assertTrue(ShadowLog.getLogsForTag("Fabric").get(0).msg.startsWith("Started Crashlytics"));
		assertNotNull(Registry.get().getSettings());

		// Installed before the activity is built, so any bindService call it makes gets a real
		// service binder.
		HostServices.install();
		ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
		LocationActivity activity = controller.get();
		assertTrue(activity.getWindow().getDecorView().isShown());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
	}
}
