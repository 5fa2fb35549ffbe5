package com.garvovan.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.garvovan.weather.service.LocationService;
import com.garvovan.weather.service.ProductStatusService;
import com.garvovan.weather.service.WeatherService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Robolectric, the app's host here, runs no started service, and a service it creates for a
 * binding is out of a test's reach. This does what the device would, with services a test can
 * reach: each of the app's services is created once, bindService hands out its real binder, and
 * started services' intents reach onStartCommand.
 */
public final class HostServices {
	private final Map<Class<?>, Service> services = new HashMap<>();

	public static HostServices install() {
		HostServices host = new HostServices();
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Service> type : new Class[]{WeatherService.class, LocationService.class, ProductStatusService.class}) {
			Service service = Robolectric.buildService(type).create().get();
			host.services.put(type, service);
			Intent intent = new Intent(app, type);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
		}
		return host;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T get(Class<T> type) {
		return (T) services.get(type);
	}

	/**
	 * Gives the device a last known fix and the geocoder's answer for it. Robolectric's geocoder
	 * answers per instance, so the answer goes to LocationService's own.
	 */
	public void placeDevice(double latitude, double longitude, Address address) {
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		try {
			Field geocoder = LocationService.class.getDeclaredField("geocoder");
			geocoder.setAccessible(true);
			shadowOf((Geocoder) geocoder.get(get(LocationService.class))).setFromLocation(Collections.singletonList(address));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands each intent passed to startService so far to its service's onStartCommand. */
	public void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			services.get(classOf(intent)).onStartCommand(intent, 0, 1);
		}
	}

	/** Lets the main thread and background work run until done holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Installs Google Play services on the device, as phones with the app have them. */
	public static void installPlayServices() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
