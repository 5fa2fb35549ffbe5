/*
 * Widget colour themes, stored by name in WidgetPrefs, where LIGHT is the default.
 */
package com.garvovan.weather.d;

public enum WidgetTheme {
    LIGHT,
    DARK,
}
