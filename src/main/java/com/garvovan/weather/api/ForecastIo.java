/*
 * Declares a Retrofit service that looks up a forecast by coordinates, unit system and optional
 * place details, plus a factory for it, and the Parcelable model the response maps onto. Forecast
 * holds the current conditions, a Daily list of days and Flags carrying the unit system the values
 * came back in. A Day's unit system is not parcelled: Forecast.getCurrently and getDay copy it
 * from Flags onto the Day before returning it, and Day's Celsius conversions and isHot depend on
 * that step. Icon maps icon names from the feed, plain or with a "-white" suffix, to drawable
 * resources.
 */
package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvovan.weather.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface ForecastIo {
    /**
     * The units path segment comes from UnitType.toString, so it is "us" or "si". Null place
     * values are left out of the query string, and the isPro flag is sent as a plain integer.
     */
    @GET("/{latitude},{longitude}/{units}")
    @Headers("User-Agent: AuthenticWeather-App-Android")
    Observable<Forecast> forecast(
            @Path("latitude") double latitude,
            @Path("longitude") double longitude,
            @Path("units") UnitType unitType,
            @Query("countrycode") String country,
            @Query("adminarea") String adminArea,
            @Query("subadminarea") String subAdminArea,
            @Query("locality") String locality,
            @Query("postalcode") String postcode,
            @Query("ispro") int isPro
    );

    class Factory
    {

        private static String ENDPOINT = "https://forecast.example/weather";


        /**
         * Each call builds a new adapter and service proxy, so callers may keep and reuse the result.
         * The system property "forecast.endpoint", when set, replaces ENDPOINT.
         */
        public static ForecastIo createService()
        {
            return (new RestAdapter.Builder()).setEndpoint(System.getProperty("forecast.endpoint", ENDPOINT)).build().create(ForecastIo.class);
        }

    }

    class Forecast
        implements Parcelable
    {

        /**
         * Lets Android rebuild a Forecast, together with its nested Day, Daily and Flags objects,
         * from a Parcel.
         */
        public static final Parcelable.Creator<Forecast> CREATOR = new Parcelable.Creator<Forecast>()
        {

            @Override
            public Forecast createFromParcel(Parcel parcel)
            {
                return new Forecast(parcel);
            }

            @Override
            public Forecast[] newArray(int i)
            {
                return new Forecast[i];
            }
        };
        /**
         * A threshold in degrees Celsius; Day.isHot converts US readings before comparing against
         * it.
         */
        private static final double TEMP_HOT = 16D;
        private Day currently;
        private Daily daily;
        private Flags flags;
        private double latitude;
        private double longitude;

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Stamps the unit system from Flags onto the shared Day instance on each call, so the
         * Day's Celsius getters work afterwards. Flags and currently must both be present, or this
         * throws.
         */
        public Day getCurrently()
        {
            currently.setUnitType(getFlags().getUnitType());
            return currently;
        }

        /**
         * Returns null when i is past the last day. Like getCurrently, it sets the unit system on
         * the stored Day itself, not on a copy.
         */
        public Day getDay(int i)
        {
            Day days[] = daily.getData();
            if (days.length <= i)
                return null;
            Day day = days[i];
            day.setUnitType(getFlags().getUnitType());
            return day;
        }

        public Flags getFlags()
        {
            return flags;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i)
        {
            // The reading constructor depends on this order: coordinates first, then the three
            // nested objects, each written with its own class name by writeParcelable.
            parcel.writeDouble(latitude);
            parcel.writeDouble(longitude);
            parcel.writeParcelable(currently, i);
            parcel.writeParcelable(daily, i);
            parcel.writeParcelable(flags, i);
        }


        Forecast(Parcel parcel)
        {
            latitude = parcel.readDouble();
            longitude = parcel.readDouble();
            // Each nested type's class loader is passed so its CREATOR can be found when the
            // parcel is read in another component.
            currently = parcel.readParcelable(Day.class.getClassLoader());
            daily = parcel.readParcelable(Daily.class.getClassLoader());
            flags = parcel.readParcelable(Flags.class.getClassLoader());
        }

        /**
         * Holds the unit system as the raw string the service returned, such as "si".
         */
        static class Flags
            implements Parcelable
        {

            public static final Parcelable.Creator<Flags> CREATOR = new Parcelable.Creator<Flags>()
            {

                @Override
                public Flags createFromParcel(Parcel parcel)
                {
                    return new Flags(parcel);
                }

                @Override
                public Flags[] newArray(int i)
                {
                    return new Flags[i];
                }
            };
            private String units;


            Flags(Parcel parcel)
            {
                units = parcel.readString();
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            /**
             * Upper-cases the stored string to match the enum constant, so "si" gives SI. A value
             * that names no constant throws IllegalArgumentException, and null units throw
             * NullPointerException.
             */
            public UnitType getUnitType()
            {
                return UnitType.valueOf(getUnits().toUpperCase(Locale.ENGLISH));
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

        /**
         * Wraps the array of daily entries that the response nests under "data".
         */
        public static class Daily
            implements Parcelable
        {

            public static final Parcelable.Creator<Daily> CREATOR = new Parcelable.Creator<Daily>()
            {

                @Override
                public Daily createFromParcel(Parcel parcel)
                {
                    return new Daily(parcel);
                }

                @Override
                public Daily[] newArray(int i)
                {
                    return new Daily[i];
                }
            };
            private Day data[];


            /**
             * readParcelableArray returns a Parcelable[], which cannot be cast to Day[], so the
             * entries are copied into a new Day[]. A null array becomes an empty one, so getData
             * never returns null after unparcelling.
             */
            Daily(Parcel parcel)
            {
                Parcelable parcelables[] = parcel.readParcelableArray(Day.class.getClassLoader());
                if (parcelables != null)
                    data = Arrays.copyOf(parcelables, parcelables.length, Day[].class);
                else
                    data = new Day[0];
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            /**
             * Returns the stored array itself; Forecast.getDay modifies its entries in place when
             * it sets their unit system.
             */
            public Day[] getData()
            {
                return data;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i)
            {
                parcel.writeParcelableArray(data, i);
            }

        }

        /**
         * One set of readings, used both for the current conditions and for each daily entry.
         */
        public static class Day
            implements Parcelable
        {

            public static final Parcelable.Creator<Day> CREATOR = new Parcelable.Creator<Day>()
            {

                @Override
                public Day createFromParcel(Parcel parcel)
                {
                    return new Day(parcel);
                }

                @Override
                public Day[] newArray(int i)
                {
                    return new Day[i];
                }
            };
            private Double apparentTemperature;
            private String icon;
            private Double humidity;
            private Double precipProbability;
            private String summary;
            private Double temperature;
            private Double temperatureMax;
            private Double temperatureMin;
            /**
             * Seconds since the epoch, as the feed sends them.
             */
            private int time;
            /**
             * Not parcelled and not filled from the response; it stays null until
             * Forecast.getCurrently or getDay sets it.
             */
            private UnitType unitType;


            /**
             * Mirrors writeToParcel field by field. unitType is deliberately absent from both, so
             * it must be set again after unparcelling.
             */
            Day(Parcel parcel)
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
             * The time is widened to long before multiplying by 1000, because epoch seconds times
             * 1000 overflows an int. The full weekday name uses the default locale and time zone.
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
             * Converts a Fahrenheit reading when the unit system is US: 50 becomes (50 - 32) * 5 /
             * 9 = 10. SI values are returned as they are. The temperature and unitType must both
             * be set, or this throws.
             */
            public double getTemperatureC()
            {
                double value = getTemperature().doubleValue();
                if (getUnitType().equals(UnitType.US))
                    return (value - 32D) * 5D / 9D;
                else
                    return value;
            }

            public Double getTemperatureMax()
            {
                return temperatureMax;
            }

            /**
             * Uses the same conversion as getTemperatureC, applied to the daily maximum: 61 °F
             * gives about 16.1 °C.
             */
            public double getTemperatureMaxC()
            {
                double value = getTemperatureMax().doubleValue();
                if (getUnitType().equals(UnitType.US))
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

            public UnitType getUnitType()
            {
                return unitType;
            }

            public void setUnitType(UnitType unitType)
            {
                this.unitType = unitType;
            }

            public String getIcon()
            {
                return icon;
            }

            /**
             * Builds the lookup name from the icon plus an optional "-white" suffix, so "rain"
             * with white true selects RAIN_WHITE. An unknown or null icon matches no entry and
             * falls back to the clear-day drawable.
             */
            public int getIconDrawableResId(boolean white)
            {
                for (Icon entry : Icon.values())
                {
                    if (entry.getName().equals(getIcon() + (white ? "-white" : "")))
                        return entry.getDrawableResId();
                }

                return R.drawable.weather_icon_clear_day;
            }

            public String getSummary()
            {
                return summary;
            }

            /**
             * Entries without a single temperature are judged by their maximum instead. For
             * example, a US maximum of 61 °F converts to about 16.1 °C, which reaches TEMP_HOT, so
             * the day is hot.
             */
            public boolean isHot()
            {
                double value;
                if (isExtendedTemp())
                    value = getTemperatureMaxC();
                else
                    value = getTemperatureC();
                return value >= TEMP_HOT;
            }

            /**
             * Entries that carry only max/min readings have no temperature; this null test selects
             * which reading isHot uses.
             */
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

        /**
         * Each name is the feed's icon string, optionally followed by "-white";
         * Day.getIconDrawableResId compares these names exactly.
         */
        enum Icon
        {
            CLEAR_DAY("clear-day", R.drawable.weather_icon_clear_day),
            CLEAR_DAY_WHITE("clear-day-white", R.drawable.clear_day_white),
            CLEAR_NIGHT("clear-night", R.drawable.weather_icon_clear_night),
            CLEAR_NIGHT_WHITE("clear-night-white", R.drawable.clear_night_white),
            CLOUDY("cloudy", R.drawable.weather_icon_cloudy),
            CLOUDY_WHITE("cloudy-white", R.drawable.cloudy_white),
            FOG("fog", R.drawable.weather_icon_fog),
            FOG_WHITE("fog-white", R.drawable.fog_white),
            PARTLY_CLOUDY_DAY("partly-cloudy-day", R.drawable.weather_icon_partly_cloudy_day),
            PARTLY_CLOUDY_DAY_WHITE("partly-cloudy-day-white", R.drawable.partly_cloudy_day_white),
            PARTLY_CLOUDY_NIGHT("partly-cloudy-night", R.drawable.weather_icon_partly_cloudy_night),
            PARTLY_CLOUDY_NIGHT_WHITE("partly-cloudy-night-white", R.drawable.partly_cloudy_night_white),
            RAIN("rain", R.drawable.weather_icon_rain),
            RAIN_WHITE("rain-white", R.drawable.rain_white),
            SLEET("sleet", R.drawable.weather_icon_sleet),
            SLEET_WHITE("sleet-white", R.drawable.sleet_white),
            SNOW("snow", R.drawable.weather_icon_snow),
            SNOW_WHITE("snow-white", R.drawable.snow_white),
            WIND("wind", R.drawable.weather_icon_wind),
            WIND_WHITE("wind-white", R.drawable.wind_white);

            private int mDrawableResId;
            private String mName;

            Icon(String name, int drawableResId)
            {
                mName = name;
                mDrawableResId = drawableResId;
            }

            public int getDrawableResId()
            {
                return mDrawableResId;
            }

            public String getName()
            {
                return mName;
            }
        }
    }

    enum UnitType
    {
        US,
        SI;

        /**
         * The lower-case form is what goes into the request path. Flags.getUnitType upper-cases
         * the returned units string to get back to the constant.
         */
        @Override
        public String toString()
        {
            return super.toString().toLowerCase(Locale.ENGLISH);
        }
    }
}
