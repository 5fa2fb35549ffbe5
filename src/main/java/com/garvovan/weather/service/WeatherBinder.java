/*
 * Binder that WeatherService returns from onBind, giving bound clients the service instance.
 */
package com.garvovan.weather.service;

import android.os.Binder;

public class WeatherBinder extends Binder {
  final WeatherService service;

  public WeatherBinder(WeatherService service) {
    this.service = service;
  }

  public WeatherService getService() {
    return service;
  }
}
