package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ForecastIo$Forecast$Daily
    implements Parcelable
{

    public static final Parcelable.Creator<ForecastIo$Forecast$Daily> CREATOR = new ForecastIo$Forecast$Daily$1();
    private ForecastIo$Forecast$Day data[];


    /**
     * A null array from the parcel becomes an empty one, so getData never returns null after
     * unparcelling.
     */
    ForecastIo$Forecast$Daily(Parcel parcel)
    {
        Parcelable parcelables[] = parcel.readParcelableArray(ForecastIo$Forecast$Day.class.getClassLoader());
        if (parcelables != null)
            data = Arrays.copyOf(parcelables, parcelables.length, ForecastIo$Forecast$Day[].class);
        else
            data = new ForecastIo$Forecast$Day[0];
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public ForecastIo$Forecast$Day[] getData()
    {
        return data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeParcelableArray(data, i);
    }

}
