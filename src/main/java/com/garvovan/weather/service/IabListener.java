package com.garvovan.weather.service;

import com.garvovan.weather.iab.BillingErrorResult;
import com.garvovan.weather.iab.BillingSetupResult;

/**
 * Hook for receiving in-app billing results
 */
public interface IabListener {
  void onPurchase(BillingErrorResult result);

  void onInventory(BillingSetupResult result);
}
