package com.garvovan.weather.api;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.c_2;

public interface ForecastIo {
    /**
     * Latitude and longitude form one path segment and units another, e.g. "/51.5,-0.1/si"; the
     * remaining values travel as query parameters.
     */
    @GET("/{latitude},{longitude}/{units}")
    @Headers("User-Agent: AuthenticWeather-App-Android")
    c_2<ForecastIo$Forecast> forecast(
            @Path("latitude") double latitude,
            @Path("longitude") double longitude,
            @Path("units") ForecastIo$UnitType unitType,
            @Query("countrycode") String country,
            @Query("adminarea") String adminArea,
            @Query("subadminarea") String subAdminArea,
            @Query("locality") String locality,
            @Query("postalcode") String postcode,
            @Query("ispro") int isPro
    );
}
