/*
 * Order of calls from fetchWeather: onStart, then onWeather per emission (possibly null), then
 * onComplete.
 */
package com.garvovan.weather.service;

import com.garvovan.weather.model.Weather;

public interface WeatherCallback {
  void onStart();
  void onWeather(Weather weather);
  void onComplete();
}
