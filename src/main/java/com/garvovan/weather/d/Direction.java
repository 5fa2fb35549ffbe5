/*
 * Swipe directions returned by SwipeGestureListener.getDirection, with UNKNOWN when none applies.
 */
package com.garvovan.weather.d;

public enum Direction {
    UNKNOWN,
    UP,
    LEFT,
    DOWN,
    RIGHT
}
