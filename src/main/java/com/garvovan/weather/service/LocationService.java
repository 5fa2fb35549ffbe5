package com.garvovan.weather.service;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.garvovan.weather.Registry;
import com.garvovan.weather.WeatherPreferences;
import com.garvovan.weather.c.SchedulerUtils;
import com.garvovan.weather.model.WeatherLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Finds the device's place: the newest last known fix of the enabled providers, reverse-geocoded
 * into a WeatherLocation and saved as the current location. Bound clients hear of it through their
 * listeners; a WEATHER_FETCH_LOCATION start (the widget's) is answered with a
 * WEATHER_UPDATE_LOCATION broadcast.
 */
public class LocationService extends Service {

  private final IBinder binder = new LocationBinder(this);
  private final List<LocationListener> locationListeners = new ArrayList<>();
  private final List<ConnectionListener> connectionListeners = new ArrayList<>();
  WeatherPreferences prefs;
  Geocoder geocoder;

  @Override public void onCreate() {
    super.onCreate();
    prefs = Registry.get().getSettings();
    geocoder = new Geocoder(this);
  }

  @Override public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && "com.garvovan.weather.service.action.WEATHER_FETCH_LOCATION".equals(intent.getAction())) {
      requestLocation();
    }
    return START_NOT_STICKY;
  }

  public void addLocationListener(LocationListener listener) {
    locationListeners.add(listener);
  }

  public void removeLocationListener(LocationListener listener) {
    locationListeners.remove(listener);
  }

  public void addConnectionListener(ConnectionListener listener) {
    connectionListeners.add(listener);
  }

  public void removeConnectionListener(ConnectionListener listener) {
    connectionListeners.remove(listener);
  }

  /**
   * Missing Play services reach the connection listeners as onConnectionSuspended(status code);
   * no fix or no address as onConnected(); a place as onLocation. Listeners are called on the
   * main thread.
   */
  public void requestLocation() {
    final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (status != ConnectionResult.SUCCESS) {
      for (ConnectionListener listener : new ArrayList<>(connectionListeners)) {
        listener.onConnectionSuspended(status);
      }
      broadcastLocation(false);
      return;
    }

    // The geocoder may go to the network, so the lookup runs in the background.
    SchedulerUtils.singleOnMain(new Observable.OnSubscribe<WeatherLocation>() {
      @Override public void call(Subscriber<? super WeatherLocation> subscriber) {
        subscriber.onNext(findLocation());
        subscriber.onCompleted();
      }
    }).subscribe(new Action1<WeatherLocation>() {
      @Override public void call(WeatherLocation location) {
        if (location != null) {
          prefs.setCurrentLocation(location);
          for (LocationListener listener : new ArrayList<>(locationListeners)) {
            listener.onLocation(location);
          }
        } else {
          for (ConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onConnected();
          }
        }
        broadcastLocation(location != null);
      }
    });
  }

  /**
   * Null when no enabled provider has a fix or the geocoder has no address for it.
   */
  WeatherLocation findLocation() {
    LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
    Location best = null;
    for (String provider : manager.getProviders(true)) {
      Location fix = manager.getLastKnownLocation(provider);
      if (fix != null && (best == null || fix.getTime() > best.getTime())) {
        best = fix;
      }
    }
    if (best == null) {
      return null;
    }

    try {
      List<Address> addresses = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
      return addresses == null || addresses.isEmpty() ? null : new WeatherLocation(best, addresses.get(0));
    } catch (IOException e) {
      return null;
    }
  }

  protected void broadcastLocation(boolean found) {
    Intent intent = new Intent("com.garvovan.weather.service.action.WEATHER_UPDATE_LOCATION");
    intent.putExtra("com.garvovan.weather.service.extra.ERROR_INDICATOR", !found);
    sendBroadcast(intent);
  }
}
