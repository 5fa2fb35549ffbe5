/*
 * Displays the current conditions of one Weather passed in through the arguments. onCreate reads
 * the weather, the locality text and an icon start x. onCreateView then fills a
 * WeatherDetailLayout with the current temperature, a hot or cold background, the locality, the
 * icon, humidity, apparent temperature and precipitation probability. Every displayed value comes
 * from forecast.getCurrently().
 */
package com.garvovan.weather.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovan.weather.R;
import com.garvovan.weather.api.ForecastIo;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.widget.WeatherDetailLayout;

public class WeatherDetailFragment extends Fragment {

    public static final String ARGUMENT_WEATHER = "com.garvovan.weather.WeatherDetailFragment.argument.weather";
    public static final String ARGUMENT_WEATHER_LOCALITY = "com.garvovan.weather.WeatherDetailFragment.argument.weatherLocality";
    public static final String ARGUMENT_WEATHER_ICON_START_X = "com.garvovan.weather.WeatherDetailFragment.argument.weatherIconStartX";

    /**
     * Unicode U+00B0. It is appended as a char after a String, so the symbol is added as text
     * rather than as a number.
     */
    private static final char DEGREE_SYMBOL = 0x00B0;

    private Weather mWeather;
    private WeatherDetailLayout mWeatherDetailLayout;
    private String mWeatherLocality;
    /**
     * Given to the layout before any other setup; it reads as 0 when the argument is absent.
     */
    private float mWeatherIconStartX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The weather must be present in the arguments, since onCreateView dereferences it without
        // a check.
        mWeather = getArguments().getParcelable(ARGUMENT_WEATHER);
        mWeatherIconStartX = getArguments().getFloat(ARGUMENT_WEATHER_ICON_START_X);
        mWeatherLocality = getArguments().getString(ARGUMENT_WEATHER_LOCALITY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ForecastIo.Forecast forecast = mWeather.getForecast();

        // attachToRoot is false because the framework adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_weather_detail, container, false);

        mWeatherDetailLayout = (WeatherDetailLayout) view.findViewById(R.id.weather_detail);
        mWeatherDetailLayout.setWeatherIconStartX(mWeatherIconStartX);
        mWeatherDetailLayout.setWeatherCurrentTemp(forecast.getCurrently().getTemperature());
        // The background depends only on isHot, so exactly one of the two drawables is always set.
        if (forecast.getCurrently().isHot()) {
            mWeatherDetailLayout.setBackground(getResources().getDrawable(R.drawable.bg_weather_hot));
        } else {
            mWeatherDetailLayout.setBackground(getResources().getDrawable(R.drawable.bg_weather_cold));
        }

        // Child views are looked up inside the detail layout rather than the inflated root.
        TextView weatherLocality = (TextView) mWeatherDetailLayout.findViewById(R.id.weather_detail_locality);
        weatherLocality.setText(mWeatherLocality);

        ImageView weatherIcon = (ImageView) mWeatherDetailLayout.findViewById(R.id.weather_detail_icon);
        weatherIcon.setImageDrawable(getResources().getDrawable(forecast.getCurrently().getIconDrawableResId(true)));

        TextView weatherHumidity = (TextView) mWeatherDetailLayout.findViewById(R.id.weather_detail_humidity);
        // Humidity is a fraction and is floored: 0.876 shows as "87%". It is rounded to a hundredth
        // of a percent first, so 0.29, which times 100 falls just under 29, shows as "29%".
        weatherHumidity.setText(Integer.toString((int) Math.floor(Math.round(forecast.getCurrently().getHumidity() * 10000.0) / 100.0)) + "%");

        TextView weatherApparentTemp = (TextView) mWeatherDetailLayout.findViewById(R.id.weather_detail_apparent_temp);
        // Rounded to the nearest whole degree, with halves rounding up: 71.5 shows as "72°" and
        // -3.5 as "-3°".
        weatherApparentTemp.setText(Integer.toString((int) Math.round(forecast.getCurrently().getApparentTemperature())) + DEGREE_SYMBOL);

        TextView weatherPrecipProb = (TextView) mWeatherDetailLayout.findViewById(R.id.weather_precip_prob);
        // The probability is a fraction, scaled and rounded: 0.125 becomes 12.5, which shows as
        // "13%".
        weatherPrecipProb.setText(Integer.toString((int) Math.round(forecast.getCurrently().getPrecipProbability() * 100.0)) + "%");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
