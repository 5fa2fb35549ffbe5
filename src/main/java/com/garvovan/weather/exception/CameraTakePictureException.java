/*
 * A checked exception holding only a message; callers must catch or declare it.
 */
package com.garvovan.weather.exception;

public class CameraTakePictureException extends Exception {
    public CameraTakePictureException(String message) {
        super(message);
    }
}
