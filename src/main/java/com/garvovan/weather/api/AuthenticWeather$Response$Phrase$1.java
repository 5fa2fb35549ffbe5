package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a phrase through its parcel constructor; newArray only sizes the array and leaves every
 * slot null.
 */
final class AuthenticWeather$Response$Phrase$1 implements Parcelable.Creator<AuthenticWeather$Response$Phrase>
{

    @Override
    public AuthenticWeather$Response$Phrase createFromParcel(Parcel parcel)
    {
        return new AuthenticWeather$Response$Phrase(parcel);
    }

    @Override
    public AuthenticWeather$Response$Phrase[] newArray(int i)
    {
        return new AuthenticWeather$Response$Phrase[i];
    }
}
