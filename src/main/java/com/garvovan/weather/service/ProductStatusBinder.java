/*
 * Binder returned on bind so a client can call the ProductStatusService instance directly.
 */
package com.garvovan.weather.service;

import android.os.Binder;

public class ProductStatusBinder extends Binder {
  final ProductStatusService service;

  public ProductStatusBinder(ProductStatusService service){
    this.service = service;
  }

  public ProductStatusService getService() {
    return service;
  }
}
