package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the package-private parcel constructor; newArray returns slots that are all null.
 */
final class ForecastIo$Forecast$Daily$1 implements Parcelable.Creator<ForecastIo$Forecast$Daily>
{

    @Override
    public ForecastIo$Forecast$Daily createFromParcel(Parcel parcel)
    {
        return new ForecastIo$Forecast$Daily(parcel);
    }

    @Override
    public ForecastIo$Forecast$Daily[] newArray(int i)
    {
        return new ForecastIo$Forecast$Daily[i];
    }
}
