// Stand-in for Google Play services' com.google.android.gms.location.places.ui.PlaceAutocomplete: the
// intent that asks Play services for a place search, and the place its result intent carries.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceEntity;

public class PlaceAutocomplete {
	public static final int MODE_FULLSCREEN = 1;

	// The search's action and extras; a result intent carries the picked place under EXTRA_PLACE.
	public static final String ACTION_AUTOCOMPLETE = "com.google.android.gms.location.places.ui.AUTOCOMPLETE";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_TYPE_FILTER = "type_filter";
	public static final String EXTRA_PLACE = "place";

	// The place in a result intent of the place search.
	public static Place getPlace(Context context, Intent intent) {
		intent.setExtrasClassLoader(PlaceEntity.class.getClassLoader());
		PlaceEntity place = intent.getParcelableExtra(EXTRA_PLACE);
		return place;
	}

	public static class IntentBuilder {
		private final Intent intent;

		public IntentBuilder(int mode) {
			intent = new Intent(ACTION_AUTOCOMPLETE);
			intent.setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
			intent.putExtra(EXTRA_MODE, mode);
		}

		public IntentBuilder setFilter(AutocompleteFilter filter) {
			intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
			return this;
		}

		// Throws when Play services are not there to answer the search.
		public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
			if (status != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
					throw new GooglePlayServicesRepairableException(status, "Google Play services are not available");
				}
				throw new GooglePlayServicesNotAvailableException(status);
			}
			return new Intent(intent);
		}
	}
}
