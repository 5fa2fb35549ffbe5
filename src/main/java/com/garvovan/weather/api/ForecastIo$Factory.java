package com.garvovan.weather.api;

import retrofit.RestAdapter$Builder;

public class ForecastIo$Factory
{

    private static String ENDPOINT = "https://forecast.example/weather";


    /**
     * Each call builds a new adapter and service proxy, so callers may keep and reuse the result.
     */
    public static ForecastIo createService()
    {
        return (new RestAdapter$Builder()).setEndpoint(ENDPOINT).build().create(ForecastIo.class);
    }

}
