// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException:
// Play services are missing, outdated or disabled, which the user can fix.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
		super(msg + ", status " + connectionStatusCode);
	}
}
