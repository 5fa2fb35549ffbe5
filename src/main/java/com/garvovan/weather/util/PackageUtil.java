/*
 * Reports whether a package is installed by asking the package manager for its info and treating
 * NameNotFoundException as not installed.
 */
package com.garvovan.weather.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

  public static boolean isPackageInstalled(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    boolean installed;
    try {
      // The returned info is discarded; only whether the lookup throws matters.
      pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }
}
