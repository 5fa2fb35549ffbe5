package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delegates to the package-private parcel constructor; newArray returns slots that are all null.
 */
final class ForecastIo$Forecast$Day$1 implements Parcelable.Creator<ForecastIo$Forecast$Day>
{

    @Override
    public ForecastIo$Forecast$Day createFromParcel(Parcel parcel)
    {
        return new ForecastIo$Forecast$Day(parcel);
    }

    @Override
    public ForecastIo$Forecast$Day[] newArray(int i)
    {
        return new ForecastIo$Forecast$Day[i];
    }
}
