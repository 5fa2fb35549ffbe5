package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Carries the units string the forecast was reported in.
 */
class ForecastIo$Forecast$Flags
    implements Parcelable
{

    public static final Parcelable.Creator<ForecastIo$Forecast$Flags> CREATOR = new ForecastIo$Forecast$Flags$1();
    private String units;


    ForecastIo$Forecast$Flags(Parcel parcel)
    {
        units = parcel.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Upper-cases "us" or "si" to find the enum constant; any other string makes valueOf throw
     * IllegalArgumentException.
     */
    public ForecastIo$UnitType getUnitType()
    {
        return ForecastIo$UnitType.valueOf(getUnits().toUpperCase(Locale.ENGLISH));
    }

    public String getUnits()
    {
        return units;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(units);
    }

}
