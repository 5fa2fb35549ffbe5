package com.garvovan.weather.api;

import java.util.Locale;

/**
 * The lower-case toString ("us", "si") is what Retrofit puts into the units path segment.
 */
public enum ForecastIo$UnitType
{
    US,
    SI;

    @Override
    public String toString()
    {
        return super.toString().toLowerCase(Locale.ENGLISH);
    }
}
