// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException:
// Play services are missing in a way the user cannot fix.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available, status " + errorCode);
	}
}
