package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the package-private parcel constructor; newArray returns slots that are all null.
 */
final class ForecastIo$Forecast$1 implements Parcelable.Creator<ForecastIo$Forecast>
{

    @Override
    public ForecastIo$Forecast createFromParcel(Parcel parcel)
    {
        return new ForecastIo$Forecast(parcel);
    }

    @Override
    public ForecastIo$Forecast[] newArray(int i)
    {
        return new ForecastIo$Forecast[i];
    }
}
