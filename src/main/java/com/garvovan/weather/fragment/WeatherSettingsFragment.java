/*
 * Stores the app's settings and cached weather in one private SharedPreferences file through
 * static getters and setters, and shows a settings screen that edits the temperature unit. The
 * static methods need only a Context, and the fragment reads the same file for its unit radio
 * buttons, so a choice made on screen is what getPreferredUnitType returns afterwards. Choosing a
 * unit writes the preference and then pushes true to the Registry subject. The upgrade button
 * label and the about text follow product state, refreshed through updateViews once the view
 * exists and that state is known.
 */
package com.garvovan.weather.fragment;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvovan.weather.R;
import com.garvovan.weather.Registry;
import com.garvovan.weather.WalkthroughActivity;
import com.garvovan.weather.api.ForecastIo.UnitType;
import com.garvovan.weather.base.ProductStatusFragment;
import com.garvovan.weather.base.UpsellDialogFragment;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.model.WeatherLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

public class WeatherSettingsFragment extends ProductStatusFragment {
	/**
	 * Name of the single preferences file that every static accessor and the fragment open; all
	 * keys below live in it.
	 */
	public static final String PREFERENCES = "com.garvovan.weather.preferences.settings";
	/**
	 * Holds a TempType constant name as text, not a UnitType; getPreferredUnitType maps it to
	 * units.
	 */
	public static final String PREFERENCES_TEMP_TYPE = "temp_type";
	public static final String PREFERENCES_WEATHER = "weather";
	public static final String PREFERENCES_WEATHER_LAST_FETCHED = "weather_last_fetched";
	/**
	 * Holds UnitType.toString(), read back by getWeatherLastFetchedUnitType after uppercasing.
	 */
	public static final String PREFERENCES_WEATHER_LAST_FETCHED_UNIT_TYPE = "weather_last_fetched_unit_type";
	public static final String PREFERENCES_WEATHER_LOCATION_LATITUDE = "weather_location_latitude";
	public static final String PREFERENCES_WEATHER_LOCATION_LONGITUDE = "weather_location_longitude";
	public static final String PREFERENCES_WEATHER_LOCATION_COUNTRY_CODE = "weather_location_country_code";
	public static final String PREFERENCES_WEATHER_LOCATION_ADMIN_AREA = "weather_location_admin_area";
	public static final String PREFERENCES_WEATHER_LOCATION_SUB_ADMIN_AREA = "weather_location_sub_admin_area";
	public static final String PREFERENCES_WEATHER_LOCATION_LOCALITY = "weather_location_locality";
	public static final String PREFERENCES_WEATHER_LOCATION_POSTAL_CODE = "weather_location_postal_code";
	/**
	 * Stored as an int, unlike the last-fetched time, which is stored as a string.
	 */
	public static final String PREFERENCES_UPSELL_COUNT = "upsell_count";
	public static final String PREFERENCES_PURCHASE_PRO = "purchase_pro";
	public static final String PREFERENCES_SEEN_WALKTHROUGH = "seen_walkthrough";
	public static final String PREFERENCES_SEEN_CONGRATS = "seen_congrats";
	/**
	 * Bundle key for the Parcelable WeatherLocation that onCreate reads from the fragment
	 * arguments.
	 */
	public static final String ARGUMENT_WEATHER_LOCATION = "com.garvovan.weather.WeatherSettingsFragment.argument.weatherLocation";

	/**
	 * Constant names are stored as strings and parsed back with valueOf, so renaming a constant
	 * makes stored values throw IllegalArgumentException when read.
	 */
	public static enum TempType {
		FAHRENHEIT,
		CELSIUS
	}

	/**
	 * One shared Gson instance used to write and read the cached Weather as JSON.
	 */
	private static Gson gson = (new GsonBuilder()).create();

	/**
	 * Maps FAHRENHEIT to UnitType.US and anything else to SI. When no unit is stored yet, the
	 * default chosen from isUsa is saved, so the location passed on that first call fixes the unit
	 * for later calls, even if those calls pass another location.
	 */
	public static UnitType getPreferredUnitType(Context context, WeatherLocation weatherLocation) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String tempString = prefs.getString(PREFERENCES_TEMP_TYPE, null);
		if (tempString == null) {
			// preference not set; set default for this location
			if (isUsa(context, weatherLocation)) {
				tempString = WeatherSettingsFragment.TempType.FAHRENHEIT.toString();
			} else {
				tempString = WeatherSettingsFragment.TempType.CELSIUS.toString();
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFERENCES_TEMP_TYPE, tempString);
			editor.apply();
		}
		// valueOf needs the exact constant name, such as "CELSIUS"; any other stored text throws.
		TempType tempType = TempType.valueOf(tempString);
		UnitType units = null;
		if (tempType.equals(TempType.FAHRENHEIT)) {
			units = UnitType.US;
		} else {
			units = UnitType.SI;
		}
		return units;
	}

	/**
	 * A null weather leaves the previous cache untouched, and a serialization failure is
	 * swallowed, which also keeps the old entry.
	 */
	public static void setWeather(Context context, Weather weather) {
		if (weather != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			try {
				editor.putString(WeatherSettingsFragment.PREFERENCES_WEATHER, gson.toJson(weather));
				editor.apply();
			} catch (Exception ignore) {
			}
		}
	}

	@Nullable
	public static Weather getWeather(Context context) {
		Weather weather = null;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String weatherString = prefs.getString(PREFERENCES_WEATHER, null);
		if (weatherString != null) {
			try {
				weather = gson.fromJson(weatherString, Weather.class);
			} catch (Exception ignore) {
			}
		}
		return weather;
	}

	/**
	 * The time is saved as a decimal string, and getWeatherLastFetched parses it back into a long.
	 */
	public static void setWeatherLastFetched(Context context, long lastFetched) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCES_WEATHER_LAST_FETCHED, String.valueOf(lastFetched));
		editor.apply();
	}

	/**
	 * Returns 0 when no fetch time was ever saved; Long.valueOf throws NumberFormatException if
	 * the entry holds non-numeric text.
	 */
	public static long getWeatherLastFetched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String weatherLastFetched = prefs.getString(PREFERENCES_WEATHER_LAST_FETCHED, null);
		if (weatherLastFetched == null) {
			weatherLastFetched = "0";
		}
		return Long.valueOf(weatherLastFetched);
	}

	/**
	 * A null unit type is ignored and keeps whatever was stored before.
	 */
	public static void setWeatherLastFetchedUnitType(Context context, UnitType unitType) {
		if (unitType != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFERENCES_WEATHER_LAST_FETCHED_UNIT_TYPE, unitType.toString());
			editor.apply();
		}
	}

	@Nullable
	public static UnitType getWeatherLastFetchedUnitType(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String weatherLastFetchedUnitType = prefs.getString(PREFERENCES_WEATHER_LAST_FETCHED_UNIT_TYPE, null);
		return weatherLastFetchedUnitType != null ? UnitType.valueOf(weatherLastFetchedUnitType.toUpperCase(Locale.ENGLISH)) : null;
	}

	/**
	 * Coordinates go in as decimal strings. Address parts that are null are passed to putString as
	 * null, which SharedPreferences treats as removing that key, so a stale part from an earlier
	 * location does not survive.
	 */
	public static void setWeatherLocation(Context context, WeatherLocation weatherLocation) {
		if (weatherLocation != null) {
			SharedPreferences prefs = context.getSharedPreferences(WeatherSettingsFragment.PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_LATITUDE, String.valueOf(weatherLocation.getLocation().getLatitude()));
			editor.putString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_LONGITUDE, String.valueOf(weatherLocation.getLocation().getLongitude()));
			editor.putString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_COUNTRY_CODE, weatherLocation.getCountryCode());
			editor.putString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_ADMIN_AREA, weatherLocation.getAdminArea());
			editor.putString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_SUB_ADMIN_AREA, weatherLocation.getSubAdminArea());
			editor.putString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_LOCALITY, weatherLocation.getLocality());
			editor.putString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_POSTAL_CODE, weatherLocation.getPostalCode());
			editor.apply();
		}
	}

	@Nullable
	public static WeatherLocation getWeatherLocation(Context context) {
		WeatherLocation weatherLocation = null;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String latitudePref = prefs.getString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_LATITUDE, null);
		String longitudePref = prefs.getString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_LONGITUDE, null);
		String countryCodePref = prefs.getString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_COUNTRY_CODE, null);
		String adminAreaPref = prefs.getString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_ADMIN_AREA, null);
		String subAdminAreaPref = prefs.getString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_SUB_ADMIN_AREA, null);
		String localityPref = prefs.getString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_LOCALITY, null);
		String postalCodePref = prefs.getString(WeatherSettingsFragment.PREFERENCES_WEATHER_LOCATION_POSTAL_CODE, null);
		if (latitudePref != null && longitudePref != null && localityPref != null) {
			Location location = new Location("Authentic Weather");
			location.setLatitude(Double.valueOf(latitudePref));
			location.setLongitude(Double.valueOf(longitudePref));

			// The Address uses the device's default locale rather than the place's locale, and
			// gets the same coordinates as the Location.
			Address address = new Address(Locale.getDefault());
			address.setLatitude(Double.valueOf(latitudePref));
			address.setLongitude(Double.valueOf(longitudePref));
			address.setCountryCode(countryCodePref);
			address.setAdminArea(adminAreaPref);
			address.setSubAdminArea(subAdminAreaPref);
			address.setLocality(localityPref);
			address.setPostalCode(postalCodePref);

			weatherLocation = new WeatherLocation(location, address);
		}
		return weatherLocation;
	}

	/**
	 * Reads the count through getUpsellCount and stores it plus one; with no entry yet, this gives
	 * 0 + 1 = 1.
	 */
	public static void incrementUpsellCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFERENCES_UPSELL_COUNT, getUpsellCount(context) + 1);
		editor.apply();
	}

	public static int getUpsellCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getInt(PREFERENCES_UPSELL_COUNT, 0);
	}

	public static void setPurchasePro(Context context, boolean purchased) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFERENCES_PURCHASE_PRO, purchased);
		editor.apply();
	}

	/**
	 * Defaults to false until setPurchasePro has stored a value; the seen-walkthrough and
	 * seen-congrats flags below follow the same default.
	 */
	public static boolean getPurchasePro(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREFERENCES_PURCHASE_PRO, false);
	}

	public static void setSeenWalkthrough(Context context, boolean seen) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFERENCES_SEEN_WALKTHROUGH, seen);
		editor.apply();
	}

	public static boolean getSeenWalkthrough(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREFERENCES_SEEN_WALKTHROUGH, false);
	}
	public static void setSeenCongrats(Context context, boolean seen) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFERENCES_SEEN_CONGRATS, seen);
		editor.apply();
	}

	public static boolean getSeenCongrats(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREFERENCES_SEEN_CONGRATS, false);
	}

	/**
	 * A non-empty country code on the location decides alone and is compared case-insensitively to
	 * "us", so "US" gives true and "CA" gives false. The device locale is consulted only when that
	 * code is missing or empty.
	 */
	protected static boolean isUsa(Context context, WeatherLocation weatherLocation) {
		// check weather location first
		if (weatherLocation != null && !TextUtils.isEmpty(weatherLocation.getCountryCode())) {
			return weatherLocation.getCountryCode().toLowerCase(Locale.ENGLISH).equals("us");
		}

		// then check the device locale; default to true when unknown
		return context != null && context.getResources() != null && context.getResources().getConfiguration() != null && context.getResources().getConfiguration().locale != null && !TextUtils.isEmpty(context.getResources().getConfiguration().locale.getCountry()) ?
				Locale.US.getCountry().equals(context.getResources().getConfiguration().locale.getCountry())
				: true;
	}

	/**
	 * Comes from the fragment arguments. It is used for the default unit and handed on to the
	 * walkthrough, and it may be null.
	 */
	private WeatherLocation mWeatherLocation;
	private SharedPreferences mSharedPrefs;
	private TextView mAboutTextView;
	private TextView mUpgradeButton;
	/**
	 * Set at the end of onViewCreated; until then updateViews does nothing, because the view
	 * fields are still null.
	 */
	private boolean mIsViewCreated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null, so arguments have to be set before the fragment is
		// created, though the parcelable inside may be absent.
		mWeatherLocation = getArguments().getParcelable(ARGUMENT_WEATHER_LOCATION);
		mSharedPrefs = getActivity().getSharedPreferences(WeatherSettingsFragment.PREFERENCES, Context.MODE_PRIVATE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_weather_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Uses the same default rule as getPreferredUnitType, but this read does not save the
		// default itself; the check call below triggers the listener that writes it.
		String tempType = mSharedPrefs.getString(PREFERENCES_TEMP_TYPE,
				isUsa(getActivity(), mWeatherLocation) ? TempType.FAHRENHEIT.toString() : TempType.CELSIUS.toString());

		mAboutTextView = (TextView) view.findViewById(R.id.settings_about);
		mAboutTextView.setText(Html.fromHtml(getString(R.string.about_html)));

		mUpgradeButton = (TextView) view.findViewById(R.id.upgrade_button);
		mUpgradeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Pro users get an ACTION_VIEW intent to a web page. Everyone else gets the upsell
				// dialog, which is given the product status activity and shown under the tag from
				// getUpsellDialogTag.
				if (isPro()) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.forecast-app.example")));
				} else {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					final UpsellDialogFragment dialogFragment = new UpsellDialogFragment();
					dialogFragment.setProductStatusActivity(getProductStatusActivity());
					dialogFragment.show(ft, getUpsellDialogTag());
				}
			}
		});

		RadioGroup tempGroup = (RadioGroup) view.findViewById(R.id.settings);
		tempGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {

				// An id other than the two unit buttons writes nothing, but apply and the Registry
				// notification still run.
				SharedPreferences.Editor editor = mSharedPrefs.edit();
				switch (id) {

					case R.id.radio_button_fahrenheit:
						editor.putString(PREFERENCES_TEMP_TYPE, TempType.FAHRENHEIT.toString());
						break;

					case R.id.radio_button_celsius:
						editor.putString(PREFERENCES_TEMP_TYPE, TempType.CELSIUS.toString());
						break;
				}
				editor.apply();

				// Pushes true to the Registry subject after every unit change so that its
				// subscribers are notified.
				Registry.get().getSubject().onNext(true);
			}
		});
		// The change listener is registered before this call, so the initial check fires it: the
		// shown unit is written to preferences and the Registry subject is told each time this view
		// is created.
		tempGroup.check(TempType.valueOf(tempType).equals(TempType.FAHRENHEIT) ? R.id.radio_button_fahrenheit : R.id.radio_button_celsius);

		View walkthroughButton = view.findViewById(R.id.walkthrough_button);
		walkthroughButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent walkthroughIntent = new Intent(getActivity(), WalkthroughActivity.class);
				// The location is passed under a literal extra key and is null when the fragment
				// received none.
				walkthroughIntent.putExtra("com.garvovan.weather.WalkthroughActivity.argument.weatherLocation", mWeatherLocation);
				startActivity(walkthroughIntent);
			}
		});

		mIsViewCreated = true;
		// Called here because product state may already be known before the view exists;
		// onProductServicePurchaseUpdate covers the opposite order.
		updateViews();
	}

	/**
	 * Needs both known product state and a created view. For pro users the about text is made
	 * INVISIBLE, which keeps its layout space, and the button is relabelled. Non-pro users see the
	 * about text and an upgrade label.
	 */
	public void updateViews() {
		if (isProductStateKnown() && mIsViewCreated) {
			if (isPro()) {
				mAboutTextView.setVisibility(View.INVISIBLE);
				mUpgradeButton.setText(R.string.authentic_weather_dot_com);
			} else {
				mAboutTextView.setVisibility(View.VISIBLE);
				mUpgradeButton.setText(R.string.upgrade);
			}
		}
	}

	@Override
	public void onProductServicePurchaseUpdate() {
		updateViews();
	}
}
