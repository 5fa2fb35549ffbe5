package com.garvovan.weather.model;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.garvovan.weather.d.SlugUtils;
import com.google.android.gms.location.places.Place;

/**
 * A place the weather is fetched for: its coordinates and the address parts the forecast request
 * sends. Only plain fields are held, so the object survives Gson as well as a Parcel; getLocation
 * builds an Android Location from them on each call.
 */
public class WeatherLocation implements Parcelable {
	private final double latitude;
	private final double longitude;
	private final String locality;
	private final String countryCode;
	private final String adminArea;
	private final String subAdminArea;
	private final String postalCode;

	public WeatherLocation(Location location, Address address) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		locality = address.getLocality();
		countryCode = address.getCountryCode();
		adminArea = address.getAdminArea();
		subAdminArea = address.getSubAdminArea();
		postalCode = address.getPostalCode();
	}

	/**
	 * A place from the place search: its name stands as the locality; it carries no address parts.
	 */
	public WeatherLocation(Place place) {
		latitude = place.getLatLng().latitude;
		longitude = place.getLatLng().longitude;
		locality = String.valueOf(place.getName());
		countryCode = null;
		adminArea = null;
		subAdminArea = null;
		postalCode = null;
	}

	WeatherLocation(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		locality = in.readString();
		countryCode = in.readString();
		adminArea = in.readString();
		subAdminArea = in.readString();
		postalCode = in.readString();
	}

	public Location getLocation() {
		Location location = new Location("AuthenticWeather-Location");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	public String getLocality() {
		return locality;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getAdminArea() {
		return adminArea;
	}

	public String getSubAdminArea() {
		return subAdminArea;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getLocalitySlug() {
		return slug(locality);
	}

	public String getCountryCodeSlug() {
		return slug(countryCode);
	}

	public String getAdminAreaSlug() {
		return slug(adminArea);
	}

	public String getSubAdminAreaSlug() {
		return slug(subAdminArea);
	}

	public String getPostalCodeSlug() {
		return slug(postalCode);
	}

	// A missing part stays null, so Retrofit leaves its query parameter out.
	private static String slug(String value) {
		return value == null ? null : SlugUtils.slugify(value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(locality);
		out.writeString(countryCode);
		out.writeString(adminArea);
		out.writeString(subAdminArea);
		out.writeString(postalCode);
	}

	public static final Parcelable.Creator<WeatherLocation> CREATOR = new Parcelable.Creator<WeatherLocation>() {
		@Override
		public WeatherLocation createFromParcel(Parcel in) {
			return new WeatherLocation(in);
		}

		@Override
		public WeatherLocation[] newArray(int size) {
			return new WeatherLocation[size];
		}
	};
}
