/*
 * A checked exception holding only a message; callers must catch or declare it.
 */
package com.garvovan.weather.exception;

public class CameraConfigException extends Exception {
    public CameraConfigException(String message) {
        super(message);
    }
}
