/*
 * Supplies test data: Gson-parsed ForecastIo forecasts and AuthenticWeather phrases,
 * WeatherLocations built from an Android Location and Address, and a full Weather that combines
 * all three, with fixed values that WeatherTest checks.
 */
package com.garvovan.weather.model;

import android.location.Address;
import android.location.Location;

import com.garvovan.weather.api.AuthenticWeather;
import com.garvovan.weather.api.ForecastIo;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * Builds forecasts and phrases the way the app gets them: Gson from feed-shaped JSON (single quotes
 * stand for double quotes).
 */
public final class WeatherFixtures {
	private static final Gson GSON = new Gson();

	public static ForecastIo.Forecast forecast(String units, double temperature, String icon, double... maxima) {
		StringBuilder days = new StringBuilder();
		// Each maximum adds one daily entry with a snow icon and a minimum five below it, so
		// maxima 14, 15, 16 give days 0 to 2 with minima 9, 10 and 11.
		for (double max : maxima) {
			days.append(days.length() == 0 ? "" : ",").append("{'time':1700000000,'icon':'snow','temperatureMax':")
					.append(max).append(",'temperatureMin':").append(max - 5).append('}');
		}
		return GSON.fromJson(json("{'latitude':51.5,'longitude':-0.1,'currently':{'time':1700000000,'temperature':"
				+ temperature + ",'icon':'" + icon + "'},'daily':{'data':[" + days + "]},'flags':{'units':'" + units + "'}}"),
				ForecastIo.Forecast.class);
	}

	public static AuthenticWeather.Response.Phrase phrase(String fields) {
		// A phrase with its own 'highlight' repeats this key. weather() relies on the later one,
		// whose highlighted title WeatherTest checks.
		return GSON.fromJson(json("{'highlight':[]," + fields + "}"), AuthenticWeather.Response.Phrase.class);
	}

	public static WeatherLocation location(String locality, String countryCode, double latitude, double longitude) {
		Location location = new Location("test");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		Address address = new Address(Locale.UK);
		address.setLocality(locality);
		address.setCountryCode(countryCode);
		address.setAdminArea("Greater London");
		return new WeatherLocation(location, address);
	}

	public static Weather weather(WeatherLocation location, String units) {
		return new Weather(location, forecast(units, 12, "rain", 14, 15, 16),
				phrase("'title':'Rain|again','highlight':['Rain'],'color':'#123456','subline':'Umbrella.'"));
	}

	private static String json(String quoted) {
		// Every single quote becomes a double quote, so fixture text cannot contain an apostrophe.
		return quoted.replace('\'', '"');
	}
}
