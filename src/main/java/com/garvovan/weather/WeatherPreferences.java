/*
 * Persists the app's settings and cached data in one private SharedPreferences file. It holds the
 * temperature unit, the last fetched weather as Gson JSON with its fetch time and unit, the
 * current and user-selected locations, a numbered list of saved locations, and the upsell,
 * purchase and walkthrough flags. Each location is flattened into seven string keys by
 * saveLocation and rebuilt by loadLocation through buildLocation, which yields null for incomplete
 * or zero-coordinate data, so null doubles as "not set". Every write uses apply(), so writes are
 * asynchronous.
 */
package com.garvovan.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.garvovan.weather.api.ForecastIo;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.model.WeatherLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherPreferences {

	private final SharedPreferences preferences;
	private final Gson gson;

	private static final String TEMPERATURE_UNIT_KEY = "temp_type";

	private static final String WEATHER_JSON_KEY = "weather";
	private static final String WEATHER_LAST_FETCH_KEY = "weather_last_fetched";
	private static final String WEATHER_LAST_FETCH_UNIT_TYPE_KEY = "weather_last_fetched_unit_type";

	private static final String SELECTED_LOCATION_LATITUDE_KEY = "selected_weather_location_latitude";
	private static final String SELECTED_LOCATION_LONGITUDE_KEY = "selected_weather_location_longitude";
	private static final String SELECTED_LOCATION_LOCALITY_KEY = "selected_weather_location_locality";
	private static final String SELECTED_LOCATION_COUNTRY_CODE_KEY = "selected_weather_location_country_code";
	private static final String SELECTED_LOCATION_ADMIN_AREA_KEY = "selected_weather_location_admin_area";
	private static final String SELECTED_LOCATION_SUB_ADMIN_AREA_KEY = "selected_weather_location_sub_admin_area";
	private static final String SELECTED_LOCATION_POSTAL_CODE_KEY = "selected_weather_location_postal_code";

	private static final String CURRENT_LOCATION_LATITUDE_KEY = "weather_location_latitude";
	private static final String CURRENT_LOCATION_LONGITUDE_KEY = "weather_location_longitude";
	private static final String CURRENT_LOCATION_LOCALITY_KEY = "weather_location_locality";
	private static final String CURRENT_LOCATION_COUNTRY_CODE_KEY = "weather_location_country_code";
	private static final String CURRENT_LOCATION_ADMIN_AREA_KEY = "weather_location_admin_area";
	private static final String CURRENT_LOCATION_SUB_ADMIN_AREA_KEY = "weather_location_sub_admin_area";
	private static final String CURRENT_LOCATION_POSTAL_CODE_KEY = "weather_location_postal_code";

	/**
	 * These are prefixes only: a slot index is appended, so slot 2's latitude is stored under this
	 * prefix followed by 2.
	 */
	private static final String SAVED_LOCATION_LATITUDE_KEY = "saved_weather_locations_latitude_";
	private static final String SAVED_LOCATION_LONGITUDE_KEY = "saved_weather_locations_longitude_";
	private static final String SAVED_LOCATION_LOCALITY_KEY = "saved_weather_locations_locality_";
	private static final String SAVED_LOCATION_COUNTRY_CODE_KEY = "saved_weather_locations_country_code_";
	private static final String SAVED_LOCATION_ADMIN_AREA_KEY = "saved_weather_locations_admin_area_";
	private static final String SAVED_LOCATION_SUB_ADMIN_AREA_KEY = "saved_weather_locations_sub_admin_area_";
	private static final String SAVED_LOCATION_POSTAL_CODE_KEY = "saved_weather_locations_postal_code_";

	private static final String UPSELL_COUNT_KEY = "upsell_count";
	private static final String SEEN_CONGRATS_KEY = "seen_congrats";
	private static final String PURCHASED_PRO_KEY = "purchase_pro";
	private static final String SEEN_WALKTHROUGH_KEY = "seen_walkthrough";

	public WeatherPreferences(Context context) {
		// Uses Gson with default settings, which serializes the whole Weather object for
		// saveWeather and getWeather.
		this.gson = new GsonBuilder().create();
		preferences = context.getSharedPreferences("com.garvovan.weather.preferences.settings", Context.MODE_PRIVATE);
	}

	// Falls back to the device country when the location has no country code
	public static boolean isUnitedStatesLocation(WeatherLocation mainLocation) {
		// A non-empty country code on the location wins and is compared case-insensitively, so
		// "US" and "us" both count.
		if (mainLocation != null && !TextUtils.isEmpty(mainLocation.getCountryCode())) {
			return (mainLocation.getCountryCode()).toLowerCase(Locale.ENGLISH).equals("us");
		} else {
			// Otherwise the answer comes from the country code the Registry reports, matched
			// against Locale.US's country.
			return Locale.US.getCountry().equals(Registry.get().getCountryCode());
		}
	}

	public void setTemperatureUnit(ForecastIo.UnitType unitType) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(TEMPERATURE_UNIT_KEY, unitType.toString().toUpperCase(Locale.ENGLISH));
		editor.apply();
		// Pushes true to the registry's subject after saving, so its subscribers are told the unit
		// changed.
		Registry.get().getSubject().onNext(true);
	}

	/**
	 * Reads the stored unit, falling back to US or SI by location when nothing is stored or the
	 * stored text names no constant, and writes the fallback back so later calls find it. Example:
	 * with nothing stored and a location whose country code is "us", this returns US and stores
	 * "US".
	 */
	public ForecastIo.UnitType getTemperatureUnit(WeatherLocation mainLocation) {
		ForecastIo.UnitType type;
		String unitTypeString = preferences.getString(TEMPERATURE_UNIT_KEY, null);
		boolean updated = false;
		if (unitTypeString == null) {
			type = isUnitedStatesLocation(mainLocation) ?
					ForecastIo.UnitType.US : ForecastIo.UnitType.SI;
			unitTypeString = type.toString().toUpperCase(Locale.ENGLISH);
			updated = true;
		}

		try {
			// Also runs on a freshly chosen default; it throws only when the text names no
			// UnitType constant.
			type = ForecastIo.UnitType.valueOf(unitTypeString);
		} catch (IllegalArgumentException e) {
			type = isUnitedStatesLocation(mainLocation) ?
					ForecastIo.UnitType.US : ForecastIo.UnitType.SI;
			unitTypeString = type.toString().toUpperCase(Locale.ENGLISH);
			updated = true;
		}

		if (updated) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(TEMPERATURE_UNIT_KEY, unitTypeString);
			editor.apply();
		}

		return type;
	}

	public void saveWeather(Weather weather) {
		// A null weather leaves the cached copy in place rather than clearing it.
		if (weather == null) {
			return;
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(WEATHER_JSON_KEY, gson.toJson(weather));
		editor.apply();
	}

	/**
	 * Returns null when nothing has been saved, since Gson maps a null JSON string to null.
	 */
	public Weather getWeather() {
		return gson.fromJson(preferences.getString(WEATHER_JSON_KEY, null), Weather.class);
	}

	public void setLastFetched(long timestamp) {
		SharedPreferences.Editor editor = preferences.edit();
		// Kept as a string, and getLastFetched parses it back with Long.valueOf.
		editor.putString(WEATHER_LAST_FETCH_KEY, String.valueOf(timestamp));
		editor.apply();
	}

	public long getLastFetched() {
		String timestampString = preferences.getString(WEATHER_LAST_FETCH_KEY, null);
		// When no fetch has been recorded, this reads as 0, which is older than any real
		// timestamp.
		if (timestampString == null) {
			timestampString = "0";
		}
		return Long.valueOf(timestampString);
	}

	public void setLastFetchedUnitType(ForecastIo.UnitType type) {
		if (type == null) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		// Stored via toString without upper-casing, so the getter upper-cases the text before
		// valueOf. A null type keeps the previous value.
		editor.putString(WEATHER_LAST_FETCH_UNIT_TYPE_KEY, type.toString());
		editor.apply();
	}

	public ForecastIo.UnitType getLastFetchedUnitType() {
		String typeString = preferences.getString(WEATHER_LAST_FETCH_UNIT_TYPE_KEY, null);
		if (typeString != null) {
			return ForecastIo.UnitType.valueOf(typeString.toUpperCase(Locale.ENGLISH));
		}
		return null;
	}

	/**
	 * A selected location takes priority, and the current location is used only when no complete
	 * selected location is stored.
	 */
	public WeatherLocation getActiveLocation() {
		WeatherLocation selectedLocation = getSelectedLocation();
		return selectedLocation == null ? getCurrentLocation() : selectedLocation;
	}

	/**
	 * Also true when a selected location was stored but is incomplete or sits at 0,0.
	 */
	public boolean hasNoSelectedLocation() {
		return getSelectedLocation() == null;
	}

	public void setCurrentLocation(WeatherLocation location) {
		saveLocation(location,
				CURRENT_LOCATION_LATITUDE_KEY, CURRENT_LOCATION_LONGITUDE_KEY, CURRENT_LOCATION_LOCALITY_KEY,
				CURRENT_LOCATION_COUNTRY_CODE_KEY, CURRENT_LOCATION_ADMIN_AREA_KEY, CURRENT_LOCATION_SUB_ADMIN_AREA_KEY,
				CURRENT_LOCATION_POSTAL_CODE_KEY);
	}

	public WeatherLocation getCurrentLocation() {
		return loadLocation(CURRENT_LOCATION_LATITUDE_KEY, CURRENT_LOCATION_LONGITUDE_KEY, CURRENT_LOCATION_LOCALITY_KEY,
				CURRENT_LOCATION_COUNTRY_CODE_KEY, CURRENT_LOCATION_ADMIN_AREA_KEY, CURRENT_LOCATION_SUB_ADMIN_AREA_KEY,
				CURRENT_LOCATION_POSTAL_CODE_KEY);
	}

	public void setSelectedLocation(WeatherLocation location) {
		saveLocation(location,
				SELECTED_LOCATION_LATITUDE_KEY, SELECTED_LOCATION_LONGITUDE_KEY, SELECTED_LOCATION_LOCALITY_KEY,
				SELECTED_LOCATION_COUNTRY_CODE_KEY, SELECTED_LOCATION_ADMIN_AREA_KEY, SELECTED_LOCATION_SUB_ADMIN_AREA_KEY, SELECTED_LOCATION_POSTAL_CODE_KEY);
	}

	public WeatherLocation getSelectedLocation() {
		return loadLocation(SELECTED_LOCATION_LATITUDE_KEY, SELECTED_LOCATION_LONGITUDE_KEY, SELECTED_LOCATION_LOCALITY_KEY,
				SELECTED_LOCATION_COUNTRY_CODE_KEY, SELECTED_LOCATION_ADMIN_AREA_KEY, SELECTED_LOCATION_SUB_ADMIN_AREA_KEY, SELECTED_LOCATION_POSTAL_CODE_KEY);
	}

	/**
	 * Matches by locality alone, so every saved entry with an equal locality is dropped. The
	 * survivors are then rewritten from slot 0.
	 */
	public void removeSavedLocation(WeatherLocation location) {
		List<WeatherLocation> savedLocations = getSavedLocations();
		List<WeatherLocation> newList = new ArrayList<>();
		for (WeatherLocation savedLocation : savedLocations) {
			if (!savedLocation.getLocality().equals(location.getLocality())) {
				newList.add(savedLocation);
			}
		}
		setSavedLocations(newList);
	}

	/**
	 * Overwrites slots 0 to size−1 with the list, then deletes the leftover slots that follow.
	 * Example: with slots 0–2 stored and a one-item list, slot 0 is rewritten, slots 1 and 2 are
	 * removed, and the loop ends at empty slot 3. A null item is skipped by saveLocation, so that
	 * slot keeps its old contents.
	 */
	public void setSavedLocations(List<WeatherLocation> locations) {
		int key = 0;
		for (; key < locations.size(); key++) {
			WeatherLocation location = locations.get(key);
			saveLocation(location,
					SAVED_LOCATION_LATITUDE_KEY + key, SAVED_LOCATION_LONGITUDE_KEY + key, SAVED_LOCATION_LOCALITY_KEY + key,
					SAVED_LOCATION_COUNTRY_CODE_KEY + key, SAVED_LOCATION_ADMIN_AREA_KEY + key,
					SAVED_LOCATION_SUB_ADMIN_AREA_KEY + key, SAVED_LOCATION_POSTAL_CODE_KEY + key);
		}

		// All the removals share this one editor and are applied together at the end.
		SharedPreferences.Editor editor = preferences.edit();
		WeatherLocation savedLocation;
		do {
			// look at the entries past the end of the new list until an empty slot is found
			savedLocation = loadLocation(
					SAVED_LOCATION_LATITUDE_KEY + key, SAVED_LOCATION_LONGITUDE_KEY + key, SAVED_LOCATION_LOCALITY_KEY + key,
					SAVED_LOCATION_COUNTRY_CODE_KEY + key, SAVED_LOCATION_ADMIN_AREA_KEY + key,
					SAVED_LOCATION_SUB_ADMIN_AREA_KEY + key, SAVED_LOCATION_POSTAL_CODE_KEY + key);
			// delete the rest
			if (savedLocation != null) {
				editor.remove(SAVED_LOCATION_LATITUDE_KEY + key);
				editor.remove(SAVED_LOCATION_LONGITUDE_KEY + key);
				editor.remove(SAVED_LOCATION_LOCALITY_KEY + key);
				editor.remove(SAVED_LOCATION_COUNTRY_CODE_KEY + key);
				editor.remove(SAVED_LOCATION_ADMIN_AREA_KEY + key);
				editor.remove(SAVED_LOCATION_SUB_ADMIN_AREA_KEY + key);
				editor.remove(SAVED_LOCATION_POSTAL_CODE_KEY + key);
			}
			key++;
		} while (savedLocation != null);
		editor.apply();
	}

	/**
	 * Reads slots upward from 0 and stops at the first that fails to load. A gap, or a slot with
	 * zero coordinates or no locality, hides every later slot.
	 */
	List<WeatherLocation> getSavedLocations() {
		List<WeatherLocation> locations = new ArrayList<>();
		int key = 0;
		WeatherLocation location;
		do {
			location = loadLocation(
					SAVED_LOCATION_LATITUDE_KEY + key, SAVED_LOCATION_LONGITUDE_KEY + key, SAVED_LOCATION_LOCALITY_KEY + key,
					SAVED_LOCATION_COUNTRY_CODE_KEY + key, SAVED_LOCATION_ADMIN_AREA_KEY + key,
					SAVED_LOCATION_SUB_ADMIN_AREA_KEY + key, SAVED_LOCATION_POSTAL_CODE_KEY + key);
			if (location != null) {
				locations.add(location);
			}
			key++;
		} while (location != null);
		return locations;
	}

	/**
	 * Read-modify-write of the counter; a missing counter starts from 0, so the first call stores
	 * 1.
	 */
	public void incrementUpsellCount(){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(UPSELL_COUNT_KEY, getUpsellCount() + 1);
		editor.apply();
	}

	/**
	 * Returns 0 until the first increment.
	 */
	public Integer getUpsellCount(){
		return preferences.getInt(UPSELL_COUNT_KEY, 0);
	}

	public void setPurchasedPro(boolean isPro){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PURCHASED_PRO_KEY, isPro);
		editor.apply();
	}

	public boolean isPurchasedPro(){
		return preferences.getBoolean(PURCHASED_PRO_KEY, false);
	}

	public void setSeenWalkthrough(boolean isSeen){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SEEN_WALKTHROUGH_KEY, isSeen);
		editor.apply();
	}

	public boolean hasSeenWalkthrough(){
		return preferences.getBoolean(SEEN_WALKTHROUGH_KEY, false);
	}

	public void setSeenCongrats(boolean isSeen){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SEEN_CONGRATS_KEY, isSeen);
		editor.apply();
	}

	public boolean hasSeenCongrats(){
		return preferences.getBoolean(SEEN_CONGRATS_KEY, false);
	}

	/**
	 * Writes all seven fields with one apply, storing the coordinates as decimal strings. A null
	 * location writes nothing, so it cannot be used to clear a stored location.
	 */
	protected void saveLocation(WeatherLocation location, String latitudeKey, String longitudeKey, String localityKey,
								String countryCodeKey, String adminAreaKey, String subAdminAreaKey, String postalCodeKey) {
		if (location != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(latitudeKey, String.valueOf(location.getLocation().getLatitude()));
			editor.putString(longitudeKey, String.valueOf(location.getLocation().getLongitude()));
			editor.putString(localityKey, location.getLocality());
			editor.putString(countryCodeKey, location.getCountryCode());
			editor.putString(adminAreaKey, location.getAdminArea());
			editor.putString(subAdminAreaKey, location.getSubAdminArea());
			editor.putString(postalCodeKey, location.getPostalCode());
			editor.apply();
		}
	}

	/**
	 * Any missing key is passed as null, which buildLocation treats as no location.
	 */
	protected WeatherLocation loadLocation(String latitudeKey, String longitudeKey, String localityKey,
										   String countryCodeKey, String adminAreaKey, String subAdminAreaKey, String postalCodeKey) {
		return buildLocation(
				preferences.getString(latitudeKey, null), preferences.getString(longitudeKey, null), preferences.getString(localityKey, null),
				preferences.getString(countryCodeKey, null), preferences.getString(adminAreaKey, null),
				preferences.getString(subAdminAreaKey, null), preferences.getString(postalCodeKey, null));
	}

	// Returns null when coordinates or locality are missing, or both coordinates are zero
	protected WeatherLocation buildLocation(String latitude, String longitude, String locality,
											String countryCode, String adminArea, String subAdminArea, String postalCode) {
		WeatherLocation weatherLocation = null;
		// The coordinates must also parse as doubles, because non-numeric text makes
		// Double.valueOf throw NumberFormatException. Example: "0","0" gives null, while
		// "0","12.5" builds a location.
		if (!(latitude == null || longitude == null || locality == null) &&
				(Double.valueOf(latitude) != 0 || Double.valueOf(longitude) != 0)) {
			Location location = new Location(
					"AuthenticWeather-Location");
			location.setLatitude(Double.valueOf(latitude));
			location.setLongitude(Double.valueOf(longitude));

			// The address uses the device's default locale, and the remaining address fields may
			// be null.
			Address address = new Address(Locale.getDefault());
			address.setLatitude(Double.valueOf(latitude));
			address.setLongitude(Double.valueOf(longitude));
			address.setCountryCode(countryCode);
			address.setAdminArea(adminArea);
			address.setSubAdminArea(subAdminArea);
			address.setLocality(locality);
			address.setPostalCode(postalCode);

			weatherLocation = new WeatherLocation(location, address);
		}
		return weatherLocation;
	}
}
