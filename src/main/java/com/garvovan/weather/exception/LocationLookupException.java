package com.garvovan.weather.exception;

/**
 * Reported (not thrown) when the launch screen finds no location or no Play services.
 */
public class LocationLookupException extends Exception {
	public LocationLookupException(String message) {
		super(message);
	}
}
