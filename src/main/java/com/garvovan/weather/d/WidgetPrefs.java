/*
 * Stores per-widget settings (active flag, theme, alpha and temperature display) in one private
 * SharedPreferences file, keyed by setting name plus widget id, such as "widget_pref_theme_42".
 * The SharedPreferences instance is cached in a static field on first use, so later calls use it
 * regardless of the Context they pass. Writes use apply, which saves to disk asynchronously.
 */
package com.garvovan.weather.d;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetPrefs {
    private static SharedPreferences prefs;

    public static void setActive(Context context, int id){
        getPrefs(context).edit().putBoolean(prefKey("widget_pref_active", id), true).apply();
    }

    public static WidgetTheme getTheme (Context context, int id){
        // The default is LIGHT; valueOf throws IllegalArgumentException if the stored string is
        // not a WidgetTheme constant name.
        return WidgetTheme.valueOf(getPrefs(context).getString(prefKey("widget_pref_theme", id), WidgetTheme.LIGHT.toString()));
    }

    public static void setTheme (Context context, int id, WidgetTheme theme){
        getPrefs(context).edit().putString(prefKey("widget_pref_theme", id), theme.toString()).apply();
    }

    public static int getAlpha (Context context, int id){
        return getPrefs(context).getInt(prefKey("widget_pref_alpha", id), 255);
    }

    public static void setAlpha (Context context, int id, int alpha){
        // Maps 0–100 inversely onto 0–255 before storing: 0 gives 255, 100 gives 0, and 40 gives
        // round(255 - 102) = 153; getAlpha returns this stored value, default 255.
        int storedAlpha = (int) Math.round(255 - (2.55 * alpha));
        getPrefs(context).edit().putInt(prefKey("widget_pref_alpha", id), storedAlpha).apply();
    }

    public static boolean isDisplayTemp (Context context, int id){
        return getPrefs(context).getBoolean(prefKey("widget_pref_display_temp", id), false);
    }

    public static void setDisplayTemp (Context context, int id, boolean display){
        getPrefs(context).edit().putBoolean(prefKey("widget_pref_display_temp", id), display).apply();
    }

    public static String prefKey(String name, int id){
        return name + "_" + Integer.toString(id);
    }

    public static SharedPreferences getPrefs (Context context){
        if (prefs == null) {
            prefs = context.getSharedPreferences("com.garvovan.weather.prefs.widgets", Context.MODE_PRIVATE);
        }

        return prefs;
    }
}
