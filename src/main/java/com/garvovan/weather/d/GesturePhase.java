/*
 * Stage of a swipe: START on touch down, UPDATE while dragging, COMPLETE on release.
 */
package com.garvovan.weather.d;

public enum GesturePhase {
    START,
    COMPLETE,
    UPDATE,
}
