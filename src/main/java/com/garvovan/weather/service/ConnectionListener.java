package com.garvovan.weather.service;

import com.google.android.gms.common.ConnectionResult;

/**
 * Receives Google Play services connection callbacks
 */
public interface ConnectionListener {
  void onConnected();

  void onConnectionSuspended(int i);

  /**
   * The result carries the error code and any resolution Play services offers.
   */
  void onConnectionFailed(ConnectionResult result);
}
