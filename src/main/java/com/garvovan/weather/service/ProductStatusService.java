package com.garvovan.weather.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingService;
import com.garvovan.weather.Registry;
import com.garvovan.weather.WeatherPreferences;
import com.garvovan.weather.iab.BillingErrorResult;
import com.garvovan.weather.iab.BillingSetupResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up in-app billing when created and keeps the pro item's state: bound clients get the
 * inventory (or the setup error) and an update whenever the products are known anew.
 */
public class ProductStatusService extends Service {
  private static final String SKU_PRO = "pro";
  private static final String ITEM_TYPE_INAPP = "inapp";
  private static final int API_VERSION = 3;
  private static final int PURCHASE_REQUEST_CODE = 10001;

  private final ProductStatusBinder binder = new ProductStatusBinder(this);
  private final List<UpdateListener> updateListeners = new ArrayList<>();
  private InAppBillingService billing;
  private WeatherPreferences settings;
  private BillingSetupResult inventory;
  private BillingErrorResult setupError;

  @Override
  public void onCreate() {
    super.onCreate();
    settings = Registry.get().getSettings();
    billing = new InAppBillingService();
    int response = billing.isBillingSupported(API_VERSION, getPackageName(), ITEM_TYPE_INAPP);
    if (response != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
      setupError = new BillingErrorResult(response);
    } else {
      queryInventory();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  /**
   * Reads the owned items from billing and saves the pro flag to match them.
   */
  private void queryInventory() {
    Bundle purchases = billing.getPurchases(API_VERSION, getPackageName(), ITEM_TYPE_INAPP, null);
    int response = purchases.getInt(InAppBillingService.RESPONSE_CODE);
    if (response != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
      setupError = new BillingErrorResult(response);
      return;
    }
    inventory = new BillingSetupResult(purchases.getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST));
    settings.setPurchasedPro(inventory.isOwned(SKU_PRO));
  }

  /**
   * Once setup has finished, the listeners hear its outcome at once.
   */
  public void addListeners(IabListener iabListener, UpdateListener updateListener) {
    updateListeners.add(updateListener);
    if (setupError != null) {
      iabListener.onPurchase(setupError);
    } else if (inventory != null) {
      iabListener.onInventory(inventory);
      updateListener.onUpdate();
    }
  }

  public void removeListeners(IabListener iabListener, UpdateListener updateListener) {
    updateListeners.remove(updateListener);
  }

  public boolean isAvailable() {
    return inventory != null && inventory.isOwned(SKU_PRO);
  }

  public void startPurchase(Activity activity) {
    Bundle buy = billing.getBuyIntent(API_VERSION, getPackageName(), SKU_PRO, ITEM_TYPE_INAPP, null);
    activity.startActivityForResult((Intent) buy.getParcelable(InAppBillingService.BUY_INTENT), PURCHASE_REQUEST_CODE);
  }

  /**
   * Takes the purchase flow's result. Whatever the result says, what billing now reports as owned
   * decides the pro state.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != PURCHASE_REQUEST_CODE) {
      return false;
    }
    queryInventory();
    for (UpdateListener updateListener : updateListeners) {
      updateListener.onUpdate();
    }
    return true;
  }
}
