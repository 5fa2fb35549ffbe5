/*
 * Keeps per-widget settings in one private SharedPreferences file, suffixing each base key with
 * "_" and the widget id so widgets never share values. Getters fall back to defaults when nothing
 * is stored: LIGHT theme, alpha 255 and temperature hidden. The preferences object is cached in a
 * static field on first use, so only the first call's context is used to fetch it. Writes go
 * through apply, which writes to disk asynchronously.
 */
package com.garvovan.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetPrefUtil {

  public static enum Theme {
    LIGHT, DARK
  }

  private static final String PREF = "com.garvovan.weather.prefs.widgets";
  private static final String PREF_SEPARATOR = "_";
  private static final String PREF_KEY_ACTIVE = "widget_pref_active";
  private static final String PREF_KEY_THEME = "widget_pref_theme";
  private static final String PREF_KEY_ALPHA = "widget_pref_alpha";
  private static final String PREF_KEY_DISPLAY_TEMP = "widget_pref_display_temp";

  private static final double MAX_ALPHA = 255;
  private static final double MAX_SEEK_VALUE = 100;

  private static SharedPreferences sSharedPrefs;

  public static void setActive(Context context, int appWidgetId) {
    getSharedPref(context).edit()
        .putBoolean(buildWidgetPrefKey(PREF_KEY_ACTIVE, appWidgetId), true).apply();
  }

  public static Theme getTheme(Context context, int appWidgetId) {
    // Theme.valueOf throws IllegalArgumentException if the stored string is not a Theme name.
    return Theme.valueOf(
        getSharedPref(context).getString(buildWidgetPrefKey(PREF_KEY_THEME, appWidgetId),
            Theme.LIGHT.toString()));
  }

  public static void setTheme(Context context, int appWidgetId, Theme theme) {
    getSharedPref(context).edit()
        .putString(buildWidgetPrefKey(PREF_KEY_THEME, appWidgetId), theme.toString()).apply();
  }

  public static int getAlpha(Context context, int appWidgetId) {
    return getSharedPref(context).getInt(buildWidgetPrefKey(PREF_KEY_ALPHA, appWidgetId),
        (int) MAX_ALPHA);
  }

  /**
   * Maps a 0 to 100 seek value inversely onto alpha 255 to 0: 40 gives 255 - 102 = 153, and 50
   * gives 127.5, rounded to 128.
   */
  public static void setAlpha(Context context, int appWidgetId, int seekValue) {
    getSharedPref(context).edit()
        .putInt(buildWidgetPrefKey(PREF_KEY_ALPHA, appWidgetId),
            (int) Math.round(MAX_ALPHA - (MAX_ALPHA / MAX_SEEK_VALUE * seekValue))).apply();
  }

  public static boolean getDisplayTemp(Context context, int appWidgetId) {
    return getSharedPref(context).getBoolean(
        buildWidgetPrefKey(PREF_KEY_DISPLAY_TEMP, appWidgetId), false);
  }

  public static void setDisplayTemp(Context context, int appWidgetId, boolean displayTemp) {
    getSharedPref(context).edit()
        .putBoolean(buildWidgetPrefKey(PREF_KEY_DISPLAY_TEMP, appWidgetId), displayTemp).apply();
  }

  /**
   * For example, the theme key for widget 7 is "widget_pref_theme_7".
   */
  public static String buildWidgetPrefKey(String key, int appWidgetId) {
    return key + PREF_SEPARATOR + Integer.toString(appWidgetId);
  }

  public static SharedPreferences getSharedPref(Context context) {
    // The first context passed fixes the cached preferences object for the rest of the process.
    if (sSharedPrefs == null) {
      sSharedPrefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    return sSharedPrefs;
  }

}
