/*
 * Declares one no-argument notification method, onFinished, for signalling that some work has
 * ended.
 */
package com.garvovan.weather.d;

public interface Callback {
    void onFinished();
}
