/*
 * Checks whether a package with the given name is installed: getPackageInfo succeeds for an
 * installed package and throws NameNotFoundException otherwise, which maps to false. The
 * GET_META_DATA flag only shapes the returned info, which is discarded.
 */
package com.garvovan.weather.d;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
