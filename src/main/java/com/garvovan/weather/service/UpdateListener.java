/*
 * Single-method callback; implementers receive a no-argument onUpdate notification.
 */
package com.garvovan.weather.service;

public interface UpdateListener {
  void onUpdate();
}
