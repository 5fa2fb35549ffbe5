/*
 * Binder that hands a bound client the LocationService it was constructed with.
 */
package com.garvovan.weather.service;

import android.os.Binder;

public class LocationBinder extends Binder {
  final LocationService service;

  public LocationBinder(LocationService service) {
    this.service = service;
  }

  public LocationService getService() {
    return service;
  }
}
