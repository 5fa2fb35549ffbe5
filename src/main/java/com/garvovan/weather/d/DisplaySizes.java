/*
 * Reads the display's size in pixels into a new Point on each call, and scales a side by a
 * fraction.
 */
package com.garvovan.weather.d;

import android.graphics.Point;
import android.view.Display;

public class DisplaySizes {

    public static int getWidth(Display display) {
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    public static int getHeight(Display display) {
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    public static int fractionOfHeight(Display display, double fraction) {
        // The cast truncates toward zero: height 1001 with fraction 0.3 gives 300.3, returned as
        // 300.
        return (int) (getHeight(display) * fraction);
    }

    public static int fractionOfWidth(Display display, double fraction) {
        return (int) (getWidth(display) * fraction);
    }
}
