/*
 * Receives each SwipeEvent that SwipeGestureListener dispatches.
 */
package com.garvovan.weather.d;

public interface SwipeListener {
    void onSwipe(SwipeEvent event);
}
