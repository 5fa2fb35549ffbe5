package com.garvovan.weather.service;

import com.garvovan.weather.model.WeatherLocation;

/**
 * Hook for receiving location updates
 */
public interface LocationListener {
  /**
   * Receives the app's WeatherLocation model, not a platform Location.
   */
  void onLocation(WeatherLocation location);
}
