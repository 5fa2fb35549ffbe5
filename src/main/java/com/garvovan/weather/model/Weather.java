package com.garvovan.weather.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvovan.weather.api.AuthenticWeather;
import com.garvovan.weather.api.ForecastIo;

/**
 * One fetch result: the place, its forecast and the phrase picked for it. WeatherPreferences caches
 * it as Gson JSON, and it travels in intents and fragment arguments as a Parcelable.
 */
public class Weather implements Parcelable {
	private final WeatherLocation weatherLocation;
	private final ForecastIo.Forecast forecast;
	private final AuthenticWeather.Response.Phrase phrase;

	public Weather(WeatherLocation weatherLocation, ForecastIo.Forecast forecast, AuthenticWeather.Response.Phrase phrase) {
		this.weatherLocation = weatherLocation;
		this.forecast = forecast;
		this.phrase = phrase;
	}

	Weather(Parcel in) {
		weatherLocation = in.readParcelable(WeatherLocation.class.getClassLoader());
		forecast = in.readParcelable(ForecastIo.Forecast.class.getClassLoader());
		phrase = in.readParcelable(AuthenticWeather.Response.Phrase.class.getClassLoader());
	}

	public WeatherLocation getWeatherLocation() {
		return weatherLocation;
	}

	public ForecastIo.Forecast getForecast() {
		return forecast;
	}

	public AuthenticWeather.Response.Phrase getPhrase() {
		return phrase;
	}

	/**
	 * Only a weather with a place, a forecast and a phrase can be shown; no phrase fits is the
	 * usual reason for an invalid one.
	 */
	public boolean isValid() {
		return weatherLocation != null && forecast != null && phrase != null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(weatherLocation, flags);
		out.writeParcelable(forecast, flags);
		out.writeParcelable(phrase, flags);
	}

	public static final Parcelable.Creator<Weather> CREATOR = new Parcelable.Creator<Weather>() {
		@Override
		public Weather createFromParcel(Parcel in) {
			return new Weather(in);
		}

		@Override
		public Weather[] newArray(int size) {
			return new Weather[size];
		}
	};
}
