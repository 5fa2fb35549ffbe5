/*
 * Called by SequentialAnimationListener once every view in the sequence has animated.
 */
package com.garvovan.weather.d;

public interface DoneCallback {
    public void onDone();
}
