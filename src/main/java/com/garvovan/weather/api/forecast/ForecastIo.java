/*
 * Declares a Retrofit client for a forecast request keyed by coordinates and unit system, plus the
 * Parcelable model its JSON response is read into. A Forecast holds current conditions, a Daily
 * list of Day entries, and Flags naming the units the server used. A Day does not know its own
 * unit. getCurrently and getDay copy the unit from Flags onto the Day before returning it, and the
 * Celsius conversions and isHot call methods on that unit, so they need it set first. Each
 * Parcelable class writes and reads its fields in one fixed order, and nested objects are rebuilt
 * through their own CREATOR.
 */
package com.garvovan.weather.api.forecast;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvovan.weather.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ForecastIo {

    /**
     * Coordinates and units fill the path, and UnitType.toString supplies the lowercase units
     * segment. For example, 52.5, 13.4 and SI give "/52.5,13.4/si". Retrofit 1 leaves out a query
     * parameter whose value is null, while isPro, a primitive int, is always sent.
     */
    @Headers("User-Agent: AuthenticWeather-App-Android")
    @GET("/{latitude},{longitude}/{units}")
    void forecast(@Path("latitude") double latitude, @Path("longitude") double longitude,
                  @Path("units") ForecastIo.UnitType unitType, @Query("countrycode") String countryCode,
                  @Query("adminarea") String administrativeArea, @Query("subadminarea") String subAdministrativeArea,
                  @Query("locality") String locality, @Query("postalcode") String postalCode,
                  @Query("ispro") int isPro, Callback<Forecast> callback);

    /**
     * Each call builds a new RestAdapter and interface proxy; nothing is cached here.
     */
    class Factory {
        private static String ENDPOINT = "https://forecast-cloud.example/weather";

        public static ForecastIo createService() {
            return new RestAdapter.Builder()
                                  .setEndpoint(ENDPOINT)
                                  .build()
                                  .create(ForecastIo.class);
        }
    }

    class Forecast implements Parcelable {
        private double latitude;
        private double longitude;
        private Day currently;
        private Daily daily;
        private Flags flags;

        /**
         * Threshold in degrees Celsius, compared after any Fahrenheit conversion; a value of
         * exactly 16 counts as hot.
         */
        private static final double TEMP_HOT = 16;

        /**
         * units holds the server's unit name, which getUnitType upper-cases with the English
         * locale and maps through valueOf. "si" gives SI, and any name other than us or si throws
         * IllegalArgumentException.
         */
        private static class Flags implements Parcelable {
            private String units;

            private Flags(Parcel in) {
                units = in.readString();
            }

            public String getUnits() {
                return units;
            }

            public UnitType getUnitType() {
                return UnitType.valueOf(getUnits().toUpperCase(Locale.ENGLISH));
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {
                out.writeString(units);
            }

            public static final Parcelable.Creator<Flags> CREATOR = new Parcelable.Creator<Flags>() {
                @Override
                public Flags createFromParcel(Parcel in) {
                    return new Flags(in);
                }

                @Override
                public Flags[] newArray(int size) {
                    return new Flags[size];
                }
            };
        }

        public static class Daily implements Parcelable {
            private Day[] data;

            private Daily(Parcel in) {
                // readParcelableArray returns a Parcelable[], so copyOf with Day[].class is needed
                // to get an array that really is a Day[]. An absent array becomes empty, so a
                // Daily built from a parcel never holds null data.
                Parcelable[] parcelableArray = in.readParcelableArray(Day.class.getClassLoader());

                if (parcelableArray != null) {
                    data = Arrays.copyOf(parcelableArray, parcelableArray.length, Day[].class);
                } else {
                    data = new Day[0];
                }
            }

            public Day[] getData() {
                return data;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {
                out.writeParcelableArray(data, flags);
            }

            public static final Parcelable.Creator<Daily> CREATOR = new Parcelable.Creator<Daily>() {
                @Override
                public Daily createFromParcel(Parcel in) {
                    return new Daily(in);
                }

                @Override
                public Daily[] newArray(int size) {
                    return new Daily[size];
                }
            };
        }

        public static class Day implements Parcelable {
            /**
             * unitType is not written to or read from the parcel. A Day gets it only when
             * Forecast.getCurrently or getDay sets it from Flags.
             */
            private UnitType unitType;

            /**
             * Unix time in seconds, as getDayName multiplies it by 1000 to get milliseconds.
             */
            private int time;
            private String summary;
            private String icon;
            private Double precipProbability;
            private Double temperature;
            private Double temperatureMax;
            private Double temperatureMin;
            private Double apparentTemperature;
            private Double humidity;

            private Day(Parcel in) {
                time = in.readInt();
                summary = in.readString();
                icon = in.readString();
                precipProbability = (Double) in.readValue(Double.class.getClassLoader());
                temperature = (Double) in.readValue(Double.class.getClassLoader());
                temperatureMax = (Double) in.readValue(Double.class.getClassLoader());
                temperatureMin = (Double) in.readValue(Double.class.getClassLoader());
                apparentTemperature = (Double) in.readValue(Double.class.getClassLoader());
                humidity = (Double) in.readValue(Double.class.getClassLoader());
            }

            public int getTime() {
                return time;
            }

            public String getSummary() {
                return summary;
            }

            public String getIcon() {
                return icon;
            }

            public Double getPrecipProbability() {
                return precipProbability;
            }

            public Double getTemperature() {
                return temperature;
            }

            /**
             * Fahrenheit is converted only when the unit is US; SI values are already Celsius. The
             * arithmetic is in double, so 68 becomes (68 - 32) * 5 / 9 = 20.0, not an integer
             * quotient. getUnitType must be non-null here.
             */
            public double getTemperatureC() {
                double temp = getTemperature();

                if (getUnitType().equals(UnitType.US)) {
                    temp = (temp - 32) * 5 / 9;
                }

                return temp;
            }

            public Double getTemperatureMax() {
                return temperatureMax;
            }

            /**
             * Same conversion as getTemperatureC, applied to the daily maximum; for example, US 50
             * gives 10.0.
             */
            public double getTemperatureMaxC() {
                double temp = getTemperatureMax();

                if (getUnitType().equals(UnitType.US)) {
                    temp = (temp - 32) * 5 / 9;
                }

                return temp;
            }

            public Double getTemperatureMin() {
                return temperatureMin;
            }

            public Double getApparentTemperature() {
                return apparentTemperature;
            }

            public Double getHumidity() {
                return humidity;
            }

            /**
             * Gives the full weekday name in the default locale and time zone. time is widened to
             * long before multiplying by 1000, so the product cannot overflow int.
             */
            public String getDayName() {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
                return simpleDateFormat.format(new Date(time * 1000L));
            }

            /**
             * Builds the wanted name from the server icon, adding "-white" when isWhite is true,
             * and finds an exact match in the Icon table. For example, "rain" with true looks up
             * "rain-white". An unknown icon, or a null one, which concatenates as "null", falls
             * back to the plain clear-day drawable.
             */
            public int getIconDrawableResId(boolean isWhite) {
                for (Icon icon : Icon.values()) {
                    if (icon.getName().equals(getIcon() + (isWhite ? "-white" : ""))) {
                        return icon.getDrawableResId();
                    }
                }

                return R.drawable.weather_icon_clear_day;
            }

            public UnitType getUnitType() {
                return unitType;
            }

            public void setUnitType(UnitType unitType) {
                this.unitType = unitType;
            }

            /**
             * Uses the current temperature when it is present and otherwise the day's maximum.
             * With SI, a maximum of 16.0 is hot and 15.9 is not.
             */
            public boolean isHot() {
                double check;
                check = !isExtendedTemp() ? getTemperatureC() : getTemperatureMaxC();
                return check >= TEMP_HOT;
            }

            private boolean isExtendedTemp() {
                return getTemperature() == null;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * unitType is left out, so a Day read back from a parcel has no unit until Forecast
             * sets it again.
             */
            @Override
            public void writeToParcel(Parcel out, int flags) {
                out.writeInt(time);
                out.writeString(summary);
                out.writeString(icon);
                out.writeValue(precipProbability);
                out.writeValue(temperature);
                out.writeValue(temperatureMax);
                out.writeValue(temperatureMin);
                out.writeValue(apparentTemperature);
                out.writeValue(humidity);
            }

            public static final Parcelable.Creator<Day> CREATOR = new Parcelable.Creator<Day>() {
                @Override
                public Day createFromParcel(Parcel in) {
                    return new Day(in);
                }

                @Override
                public Day[] newArray(int size) {
                    return new Day[size];
                }
            };
        }

        /**
         * Reads in the order writeToParcel writes; readParcelable uses the given class loader to
         * locate each nested class and its CREATOR.
         */
        private Forecast(Parcel in) {
            latitude = in.readDouble();
            longitude = in.readDouble();
            currently = in.readParcelable(Day.class.getClassLoader());
            daily = in.readParcelable(Daily.class.getClassLoader());
            flags = in.readParcelable(Flags.class.getClassLoader());
        }

        public Day getCurrently() {
            // Sets the unit on the stored instance, which is the object returned.
            currently.setUnitType(getFlags().getUnitType());
            return currently;
        }

        /**
         * Returns null for an index at or beyond the end. With seven days, index 6 gives the last
         * day with its unit set and index 7 gives null. A negative index passes the length check
         * and throws ArrayIndexOutOfBoundsException.
         */
        public Day getDay(int dayIndex) {
            Day[] days = daily.getData();
            Day day = null;

            if (days.length > dayIndex) {
                day = days[dayIndex];
                day.setUnitType(getFlags().getUnitType());
            }

            return day;
        }

        public Flags getFlags() {
            return flags;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeDouble(latitude);
            out.writeDouble(longitude);
            out.writeParcelable(currently, flags);
            out.writeParcelable(daily, flags);
            // this.flags names the field because the int parameter flags shadows it.
            out.writeParcelable(this.flags, flags);
        }

        public static final Parcelable.Creator<Forecast> CREATOR = new Parcelable.Creator<Forecast>() {
            @Override
            public Forecast createFromParcel(Parcel in) {
                return new Forecast(in);
            }

            @Override
            public Forecast[] newArray(int size) {
                return new Forecast[size];
            }
        };

        /**
         * Maps server icon names, in plain and "-white" forms, to drawable resources;
         * getIconDrawableResId compares against getName by exact string equality.
         */
        private enum Icon {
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

            private String mName;
            private int mDrawableResId;

            Icon(String name, int drawableResId) {
                mName = name;
                mDrawableResId = drawableResId;
            }

            public String getName() {
                return mName;
            }

            public int getDrawableResId() {
                return mDrawableResId;
            }
        }
    }

    /**
     * Constant names must equal the upper-cased units string in Flags, because getUnitType
     * resolves it with valueOf.
     */
    enum UnitType {
        US,
        SI;

        // lower-case form is used in the request path
        @Override
        public String toString() {
            return super.toString().toLowerCase(Locale.ENGLISH);
        }
    }
}
