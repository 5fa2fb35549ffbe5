package com.garvovan.weather.api;

import retrofit.http.GET;
import retrofit.http.Headers;

import rx.c_2;

public interface AuthenticWeather {
    @GET("/AW_phrases_android.json")
    @Headers("User-Agent: AuthenticWeather-App-Android")
    c_2<AuthenticWeather$Response> phrases();

    @GET("/AW_phrasesV3.json")
    @Headers("User-Agent: AuthenticWeather-App-Android")
    c_2<AuthenticWeather$Response> proPhrases();
}
