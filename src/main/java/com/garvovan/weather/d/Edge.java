/*
 * Side a swipe offset belongs to: TOP for zero or positive offsets, BOTTOM for negative.
 */
package com.garvovan.weather.d;

public enum Edge {
    TOP,
    BOTTOM,
}
