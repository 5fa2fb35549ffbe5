package com.garvovan.weather.api;

import retrofit.RestAdapter$Builder;

public class AuthenticWeather$Factory
{

    private static String ENDPOINT = "https://phrases.example/weather";


    /**
     * Each call builds a new adapter and service proxy, so callers may keep and reuse the result.
     */
    public static AuthenticWeather createService()
    {
        return (new RestAdapter$Builder()).setEndpoint(ENDPOINT).build().create(AuthenticWeather.class);
    }

}
