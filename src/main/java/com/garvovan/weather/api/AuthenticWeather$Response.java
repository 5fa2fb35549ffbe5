package com.garvovan.weather.api;

/**
 * Filled from the JSON body by Retrofit's converter; there are no setters.
 */
public class AuthenticWeather$Response
{

    private AuthenticWeather$Response$Phrase phrases[];
    private int version;

    public AuthenticWeather$Response$Phrase[] getPhrases()
    {
        return phrases;
    }

    public int getVersion()
    {
        return version;
    }
}
