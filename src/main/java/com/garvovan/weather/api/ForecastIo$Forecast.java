package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Top-level forecast response; days handed out by it always carry the unit type from flags.
 */
public class ForecastIo$Forecast
    implements Parcelable
{

    public static final Parcelable.Creator<ForecastIo$Forecast> CREATOR = new ForecastIo$Forecast$1();
    private static final double TEMP_HOT = 16D;
    private ForecastIo$Forecast$Day currently;
    private ForecastIo$Forecast$Daily daily;
    private ForecastIo$Forecast$Flags flags;
    private double latitude;
    private double longitude;

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Sets the unit type on every call so Celsius conversions on the current day use the reported
     * units; flags must be non-null.
     */
    public ForecastIo$Forecast$Day getCurrently()
    {
        currently.setUnitType(getFlags().getUnitType());
        return currently;
    }

    /**
     * Returns null when i is past the last daily entry.
     */
    public ForecastIo$Forecast$Day getDay(int i)
    {
        ForecastIo$Forecast$Day days[] = daily.getData();
        if (days.length <= i)
            return null;
        ForecastIo$Forecast$Day day = days[i];
        day.setUnitType(getFlags().getUnitType());
        return day;
    }

    public ForecastIo$Forecast$Flags getFlags()
    {
        return flags;
    }

    /**
     * Write order must match the parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeParcelable(currently, i);
        parcel.writeParcelable(daily, i);
        parcel.writeParcelable(flags, i);
    }


    ForecastIo$Forecast(Parcel parcel)
    {
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        currently = (ForecastIo$Forecast$Day)parcel.readParcelable(ForecastIo$Forecast$Day.class.getClassLoader());
        daily = (ForecastIo$Forecast$Daily)parcel.readParcelable(ForecastIo$Forecast$Daily.class.getClassLoader());
        flags = (ForecastIo$Forecast$Flags)parcel.readParcelable(ForecastIo$Forecast$Flags.class.getClassLoader());
    }
}
