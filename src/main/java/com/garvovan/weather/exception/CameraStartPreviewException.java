/*
 * A checked exception holding only a message; callers must catch or declare it.
 */
package com.garvovan.weather.exception;

public class CameraStartPreviewException extends Exception {
    public CameraStartPreviewException(String message) {
        super(message);
    }
}
