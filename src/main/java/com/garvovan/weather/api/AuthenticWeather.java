/*
 * Declares a Retrofit service that fetches phrase lists from two JSON paths, both sending the same
 * User-Agent header and both mapped into Response, plus a factory that builds the service against
 * a configurable endpoint. Each Response holds a version number and an array of Phrase entries.
 * Phrase turns raw feed values into display forms: pipe-separated title lines, HTML with
 * highlighted words, a hyphenated condition key, a font scale factor and epoch timestamps. Phrase
 * is Parcelable, and its constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.garvovan.weather.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Headers;

import rx.Observable;

public interface AuthenticWeather {
    @GET("/AW_phrases_android.json")
    @Headers("User-Agent: AuthenticWeather-App-Android")
    Observable<Response> phrases();

    /**
     * Uses a different path from phrases() but expects the same Response shape, so both feeds
     * share one model.
     */
    @GET("/AW_phrasesV3.json")
    @Headers("User-Agent: AuthenticWeather-App-Android")
    Observable<Response> proPhrases();

    class Factory
    {

        private static String ENDPOINT = "https://phrases.example/weather";


        /**
         * Each call builds a new adapter and service proxy, so callers may keep and reuse the result.
         * The system property "phrases.endpoint", when set, replaces ENDPOINT.
         */
        public static AuthenticWeather createService()
        {
            return (new RestAdapter.Builder()).setEndpoint(System.getProperty("phrases.endpoint", ENDPOINT)).build().create(AuthenticWeather.class);
        }

    }

    /**
     * Target of the JSON body of both phrase calls. Fields absent from the body stay at their
     * defaults: a null phrase array and a version of 0.
     */
    class Response
    {

        private Phrase phrases[];
        private int version;

        public Phrase[] getPhrases()
        {
            return phrases;
        }

        public int getVersion()
        {
            return version;
        }

        public static class Phrase
            implements Parcelable
        {

            private static final String DATE_FORMAT = "dd:MM:yyyy";
            private static final String DEFAULT_BACKGROUND_COLOR = "#B9B19B";
            /**
             * Lets Android rebuild Phrase objects from a Parcel; newArray supplies typed arrays of
             * the requested size.
             */
            public static final Parcelable.Creator<Phrase> CREATOR = new Parcelable.Creator<Phrase>()
            {

                @Override
                public Phrase createFromParcel(Parcel parcel)
                {
                    return new Phrase(parcel);
                }

                @Override
                public Phrase[] newArray(int i)
                {
                    return new Phrase[i];
                }
            };
            private String background;
            private String color;
            private String condition;
            private String endDate;
            private String eventDate;
            private Double fontScale;
            private String highlight[];
            private Double max;
            private Double min;
            private String startDate;
            private String subline;
            private String title;


            /**
             * Reads fields in the same order writeToParcel writes them, so adding, removing or
             * reordering a field must change both methods together.
             */
            Phrase(Parcel parcel)
            {
                title = parcel.readString();
                subline = parcel.readString();
                color = parcel.readString();
                background = parcel.readString();
                // The numeric fields are boxed Doubles and may be null, so readValue/writeValue
                // are used; these record a type tag and can carry null, unlike readDouble.
                min = (Double)parcel.readValue(Double.class.getClassLoader());
                max = (Double)parcel.readValue(Double.class.getClassLoader());
                condition = parcel.readString();
                startDate = parcel.readString();
                endDate = parcel.readString();
                eventDate = parcel.readString();
                fontScale = (Double)parcel.readValue(Double.class.getClassLoader());
                // The writer stores the array length first, so an array of that size can be
                // allocated here and then filled in place by readStringArray.
                highlight = new String[parcel.readInt()];
                parcel.readStringArray(highlight);
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            /**
             * Joins the title lines with spaces and appends the subline; title "It's|raining" with
             * subline "again" gives "It's raining again".
             */
            public String getAsSingleLine()
            {
                return Joiner.on(" ").join(getTitleLines()) + " " + getSubline();
            }

            /**
             * A null or empty background falls back to DEFAULT_BACKGROUND_COLOR.
             */
            public String getBackground()
            {
                if (TextUtils.isEmpty(background))
                    return DEFAULT_BACKGROUND_COLOR;
                else
                    return background;
            }

            public String getColor()
            {
                return color;
            }

            /**
             * Lower-cases, trims and hyphenates the stored condition, so " Partly Cloudy " becomes
             * "partly-cloudy". The result is written back into the field, so later calls and
             * writeToParcel see the normalised form.
             */
            public String getCondition()
            {
                if (condition != null)
                    condition = condition.toLowerCase(Locale.ENGLISH).trim().replace(' ', '-');
                return condition;
            }

            public String getEndDate()
            {
                return endDate;
            }

            public long getEndTimestamp()
            {
                return getTimestamp(getEndDate());
            }

            public long getEventTimestamp()
            {
                return getTimestamp(getEventDate());
            }

            public String getEventDate()
            {
                return eventDate;
            }

            /**
             * The feed gives the scale as a percentage: 150 becomes 1.5. A missing value or 0 both
             * give 1.0, so text is never scaled to nothing.
             */
            public Double getFontScale()
            {
                if (fontScale != null && fontScale != 0.0D)
                    return fontScale / 100D;
                else
                    return 1.0D;
            }

            /**
             * A phrase the feed gives without a highlight list has none: an empty array.
             */
            public String[] getHighlight()
            {
                return highlight != null ? highlight : new String[0];
            }

            /**
             * Wraps each title word that exactly matches a highlight entry in a font tag using
             * getColor(). For title "Bloody|cold" with highlight ["cold"] and colour "#FF0000",
             * the second line becomes "<font color='#FF0000'>cold</font>". Matching is
             * case-sensitive and works on whole space-separated tokens, so "cold!" would not
             * match. The array from getTitleLines is fresh on each call, so rewriting its entries
             * leaves title unchanged.
             */
            public String[] getHtmlTitleLines()
            {
                String titleLines[] = getTitleLines();
                for (int i = 0; i < titleLines.length; i++)
                {
                    List<String> words = Splitter.on(" ").splitToList(titleLines[i]);
                    ArrayList<String> markedWords = new ArrayList<>();
                    for (int j = 0; j < words.size(); j++)
                    {
                        String word = words.get(j);
                        if (Arrays.asList(getHighlight()).contains(word))
                            word = "<font color='" + getColor() + "'>" + word + "</font>";
                        markedWords.add(word);
                    }

                    titleLines[i] = Joiner.on(" ").join(markedWords);
                }

                return titleLines;
            }

            public Double getMax()
            {
                return max;
            }

            public Double getMin()
            {
                return min;
            }

            public String getStartDate()
            {
                return startDate;
            }

            public long getStartTimestamp()
            {
                return getTimestamp(getStartDate());
            }

            /**
             * Reads a day:month:year date ("25:12:2025") as epoch milliseconds at midnight in the
             * default time zone. A null or unparsable date gives 0 rather than throwing.
             */
            protected long getTimestamp(String date)
            {
                long timestamp = 0L;
                if (date != null)
                {
                    try
                    {
                        timestamp = (new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH)).parse(date).getTime();
                    }
                    catch (ParseException e)
                    {
                        // unparsable dates count as 0
                    }
                }
                return timestamp;
            }

            public String getSubline()
            {
                return subline;
            }

            public String getTitle()
            {
                return title;
            }

            /**
             * The pipe is escaped because split takes a regex; "A|B" gives ["A", "B"]. A null
             * title gives an empty array, so callers can loop without a null check.
             */
            public String[] getTitleLines()
            {
                if (getTitle() != null)
                    return getTitle().split("\\|");
                else
                    return new String[0];
            }

            /**
             * Writes through getHighlight() rather than the field, so a phrase with no highlight
             * list is written with a length of 0 and an empty array. The reading constructor can
             * then always allocate an array.
             */
            @Override
            public void writeToParcel(Parcel parcel, int i)
            {
                parcel.writeString(title);
                parcel.writeString(subline);
                parcel.writeString(color);
                parcel.writeString(background);
                parcel.writeValue(min);
                parcel.writeValue(max);
                // Writes the field as it currently stands, which is the hyphenated form if
                // getCondition has already been called.
                parcel.writeString(condition);
                parcel.writeString(startDate);
                parcel.writeString(endDate);
                parcel.writeString(eventDate);
                parcel.writeValue(fontScale);
                parcel.writeInt(getHighlight().length);
                parcel.writeStringArray(getHighlight());
            }

        }
    }
}
