package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvovan.weather.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ForecastIo$Forecast$Day
    implements Parcelable
{

    public static final Parcelable.Creator<ForecastIo$Forecast$Day> CREATOR = new ForecastIo$Forecast$Day$1();
    private Double apparentTemperature;
    private String icon;
    private Double humidity;
    private Double precipProbability;
    private String summary;
    private Double temperature;
    private Double temperatureMax;
    private Double temperatureMin;
    private int time;
    private ForecastIo$UnitType unitType;


    /**
     * unitType is not parcelled; Forecast sets it again every time it hands out a day.
     */
    ForecastIo$Forecast$Day(Parcel parcel)
    {
        time = parcel.readInt();
        summary = parcel.readString();
        icon = parcel.readString();
        precipProbability = (Double)parcel.readValue(Double.class.getClassLoader());
        temperature = (Double)parcel.readValue(Double.class.getClassLoader());
        temperatureMax = (Double)parcel.readValue(Double.class.getClassLoader());
        temperatureMin = (Double)parcel.readValue(Double.class.getClassLoader());
        apparentTemperature = (Double)parcel.readValue(Double.class.getClassLoader());
        humidity = (Double)parcel.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * time is in epoch seconds; the cast to long before multiplying by 1000 avoids int overflow,
     * since 1,500,000,000 × 1000 does not fit in an int.
     */
    public String getDayName()
    {
        return (new SimpleDateFormat("EEEE")).format(new Date((long)time * 1000L));
    }

    public Double getApparentTemperature()
    {
        return apparentTemperature;
    }

    public Double getHumidity()
    {
        return humidity;
    }

    public Double getPrecipProbability()
    {
        return precipProbability;
    }

    public Double getTemperature()
    {
        return temperature;
    }

    /**
     * Converts when the unit type is US: 68°F gives (68 − 32) × 5 / 9 = 20°C. Needs a non-null
     * temperature and unit type.
     */
    public double getTemperatureC()
    {
        double value = getTemperature().doubleValue();
        if (getUnitType().equals(ForecastIo$UnitType.US))
            return (value - 32D) * 5D / 9D;
        else
            return value;
    }

    public Double getTemperatureMax()
    {
        return temperatureMax;
    }

    public double getTemperatureMaxC()
    {
        double value = getTemperatureMax().doubleValue();
        if (getUnitType().equals(ForecastIo$UnitType.US))
            return (value - 32D) * 5D / 9D;
        else
            return value;
    }

    public Double getTemperatureMin()
    {
        return temperatureMin;
    }

    public int getTime()
    {
        return time;
    }

    public ForecastIo$UnitType getUnitType()
    {
        return unitType;
    }

    public void setUnitType(ForecastIo$UnitType unitType)
    {
        this.unitType = unitType;
    }

    public String getIcon()
    {
        return icon;
    }

    /**
     * Matches the icon name, plus "-white" when requested, against the Icon table; an unknown name
     * falls back to the clear-day drawable.
     */
    public int getIconDrawableResId(boolean white)
    {
        for (ForecastIo$Forecast$Icon icon1 : ForecastIo$Forecast$Icon.values())
        {
            if (icon1.getName().equals(getIcon() + (white ? "-white" : "")))
                return icon1.getDrawableResId();
        }

        return R.drawable.weather_icon_clear_day;
    }

    public String getSummary()
    {
        return summary;
    }

    /**
     * Hot means at least 16°C. Entries with no current temperature use the day's maximum instead.
     */
    public boolean isHot()
    {
        double value;
        if (isExtendedTemp())
            value = getTemperatureMaxC();
        else
            value = getTemperatureC();
        return value >= 16D;
    }

    private boolean isExtendedTemp()
    {
        return getTemperature() == null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(time);
        parcel.writeString(summary);
        parcel.writeString(icon);
        parcel.writeValue(precipProbability);
        parcel.writeValue(temperature);
        parcel.writeValue(temperatureMax);
        parcel.writeValue(temperatureMin);
        parcel.writeValue(apparentTemperature);
        parcel.writeValue(humidity);
    }

}
