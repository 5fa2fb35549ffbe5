package com.garvovan.weather.api;

import com.garvovan.weather.R;

/**
 * Each name is the API icon string, optionally with "-white"; getIconDrawableResId looks constants
 * up by this exact string.
 */
enum ForecastIo$Forecast$Icon
{
    CLEAR_DAY("clear-day", R.drawable.weather_icon_clear_day),
    CLEAR_DAY_WHITE("clear-day-white", R.drawable.clear_day_white),
    CLEAR_NIGHT("clear-night", R.drawable.weather_icon_clear_night),
    CLEAR_NIGHT_WHITE("clear-night-white", R.drawable.clear_night_white),
    CLOUDY("cloudy", R.drawable.weather_icon_cloudy),
    CLOUDY_WHITE("cloudy-white", R.drawable.cloudy_white),
    FOG("fog", R.drawable.weather_icon_fog),
    FOG_WHITE("fog-white", R.drawable.fog_white),
    PARTLY_CLOUDY_DAY("partly-cloudy-day", R.drawable.weather_icon_partly_cloudy_day),
    PARTLY_CLOUDY_DAY_WHITE("partly-cloudy-day-white", R.drawable.partly_cloudy_day_white),
    PARTLY_CLOUDY_NIGHT("partly-cloudy-night", R.drawable.weather_icon_partly_cloudy_night),
    PARTLY_CLOUDY_NIGHT_WHITE("partly-cloudy-night-white", R.drawable.partly_cloudy_night_white),
    RAIN("rain", R.drawable.weather_icon_rain),
    RAIN_WHITE("rain-white", R.drawable.rain_white),
    SLEET("sleet", R.drawable.weather_icon_sleet),
    SLEET_WHITE("sleet-white", R.drawable.sleet_white),
    SNOW("snow", R.drawable.weather_icon_snow),
    SNOW_WHITE("snow-white", R.drawable.snow_white),
    WIND("wind", R.drawable.weather_icon_wind),
    WIND_WHITE("wind-white", R.drawable.wind_white);

    private int mDrawableResId;
    private String mName;

    ForecastIo$Forecast$Icon(String name, int drawableResId)
    {
        mName = name;
        mDrawableResId = drawableResId;
    }

    public int getDrawableResId()
    {
        return mDrawableResId;
    }

    public String getName()
    {
        return mName;
    }
}
