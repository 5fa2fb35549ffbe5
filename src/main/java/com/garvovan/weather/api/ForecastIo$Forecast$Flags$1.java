package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;

final class ForecastIo$Forecast$Flags$1 implements Parcelable.Creator<ForecastIo$Forecast$Flags>
{

    @Override
    public ForecastIo$Forecast$Flags createFromParcel(Parcel parcel)
    {
        return new ForecastIo$Forecast$Flags(parcel);
    }

    @Override
    public ForecastIo$Forecast$Flags[] newArray(int i)
    {
        return new ForecastIo$Forecast$Flags[i];
    }
}
