/*
 * Declares a Retrofit client for two phrase feeds and the model their JSON is read into.
 * Factory.createService builds the client against a fixed endpoint, and each request hands a
 * Response to its Callback asynchronously. A Response carries a version number and an array of
 * Phrase entries. Each Phrase has a title whose lines are separated by '|', a subline, colors,
 * optional numeric bounds, a condition, dates in day:month:year form and words to highlight.
 * Phrase is Parcelable so it can travel between Android components, and its field write order and
 * read order must stay identical.
 */
package com.garvovan.weather.api.authenticweather;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Headers;

public interface AuthenticWeather {

    /**
     * Both requests send the same User-Agent header and parse into the same Response shape; they
     * differ only in which JSON file they fetch.
     */
    @Headers("User-Agent: AuthenticWeather-App-Android")
    @GET("/AW_phrases_android.json")
    void phrases(Callback<Response> callback);

    @Headers("User-Agent: AuthenticWeather-App-Android")
    @GET("/AW_phrasesV3.json")
    void proPhrases(Callback<Response> callback);

    /**
     * Each call builds a new RestAdapter and interface proxy; nothing is cached here.
     */
    class Factory {
        private static String ENDPOINT = "https://weather-phrases.example/weather";

        public static AuthenticWeather createService() {
            return new RestAdapter.Builder()
                                  .setEndpoint(ENDPOINT)
                                  .build()
                                  .create(AuthenticWeather.class);
        }
    }

    /**
     * Fields have no setters and are filled by Retrofit's JSON converter, which matches keys to
     * field names.
     */
    class Response {
        private int version;
        private Phrase[] phrases;

        public int getVersion() {
            return version;
        }

        public Phrase[] getPhrases() {
            return phrases;
        }

        public static class Phrase implements Parcelable {
            private String title;
            private String subline;
            private String color;
            private String background;
            /**
             * Bounds and fontScale are boxed so an absent value stays null rather than 0;
             * writeValue and readValue carry that null through a parcel.
             */
            private Double min;
            private Double max;
            private String condition;
            private String startDate;
            private String endDate;
            private String eventDate;
            private Double fontScale;
            private String[] highlight;

            /**
             * Day, month and four-digit year separated by colons, parsed with the English locale.
             */
            private static final String DATE_FORMAT = "dd:MM:yyyy";

            /**
             * Reads fields in exactly the order writeToParcel writes them; the highlight count
             * comes first so the array can be sized before it is filled.
             */
            private Phrase(Parcel in) {
                title = in.readString();
                subline = in.readString();
                color = in.readString();
                background = in.readString();
                min = (Double) in.readValue(Double.class.getClassLoader());
                max = (Double) in.readValue(Double.class.getClassLoader());
                condition = in.readString();
                startDate = in.readString();
                endDate = in.readString();
                eventDate = in.readString();
                fontScale = (Double) in.readValue(Double.class.getClassLoader());
                highlight = new String[in.readInt()];
                in.readStringArray(highlight);
            }

            public String getTitle() {
                return title;
            }

            public String getSubline() {
                return subline;
            }

            public String getColor() {
                return color;
            }

            public String getBackground() {
                return background;
            }

            public Double getMin() {
                return min;
            }

            public Double getMax() {
                return max;
            }

            public String getCondition() {
                return condition;
            }

            public String getStartDate() {
                return startDate;
            }

            public String getEndDate() {
                return endDate;
            }

            public String getEventDate() {
                return eventDate;
            }

            // fontScale is given in percent; missing or zero means unscaled
            public Double getFontScale() {
                // For example, 150 gives 1.5, and null or 0 gives 1.0; the int 1 is widened to
                // double and then boxed.
                return fontScale != null && fontScale != 0 ? fontScale / 100 : 1;
            }

            // A phrase the feed gives without a highlight list has none: an empty array.
            public String[] getHighlight() {
                return highlight != null ? highlight : new String[0];
            }

            /**
             * Each of these returns epoch milliseconds for midnight of the date in the default
             * time zone, or 0 when the date is missing or cannot be parsed.
             */
            public long getStartTimestamp() {
                return getTimestamp(getStartDate());
            }

            public long getEndTimestamp() {
                return getTimestamp(getEndDate());
            }

            public long getEventTimestamp() {
                return getTimestamp(getEventDate());
            }

            @NonNull
            public String[] getTitleLines() {
                String title = getTitle();
                return title != null ? getTitle().split("\\|") : new String[0];
            }

            @NonNull
            public String[] getHtmlTitleLines() {
                String[] titleLines = getTitleLines();

                for (int i = 0; i < titleLines.length; i++) {
                    List<String> titleLineWords = Splitter.on(" ").splitToList(titleLines[i]);
                    List<String> formattedTitleLineWords = new ArrayList<>();

                    for (int j = 0; j < titleLineWords.size(); j++) {
                        String titleLineWord = titleLineWords.get(j);

                        if (Arrays.asList(getHighlight()).contains(titleLineWord)) {
                            titleLineWord = String.format("<font color='%s'>%s</font>", getColor(), titleLineWord);
                        }

                        formattedTitleLineWords.add(titleLineWord);
                    }

                    // Rejoining with single spaces restores the original spacing, so the text
                    // changes only by the added tags.
                    titleLines[i] = Joiner.on(" ").join(formattedTitleLineWords);
                }

                return titleLines;
            }

            /**
             * For example, title "Warm|today" with subline "Enjoy" gives "Warm today Enjoy".
             */
            public String getAsSingleLine() {
                return Joiner.on(" ").join(getTitleLines()) + " " + getSubline();
            }

            /**
             * A new formatter is built on each call. SimpleDateFormat is lenient by default, so
             * out-of-range parts roll over instead of failing; "32:01:2016" parses as the first of
             * February. A ParseException leaves the result at 0.
             */
            protected long getTimestamp(String date) {
                long timestamp = 0;

                if (date != null) {
                    try {
                        timestamp = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(date).getTime();
                    }
                    catch (ParseException e) {
                        // do nothing
                    }
                }

                return timestamp;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The order here is the contract with the Parcel constructor, so a new field must be
             * added at the same position in both.
             */
            @Override
            public void writeToParcel(Parcel out, int flags) {
                out.writeString(title);
                out.writeString(subline);
                out.writeString(color);
                out.writeString(background);
                out.writeValue(min);
                out.writeValue(max);
                out.writeString(condition);
                out.writeString(startDate);
                out.writeString(endDate);
                out.writeString(eventDate);
                out.writeValue(fontScale);
                // The length goes ahead of the array so the parcel constructor can allocate it.
                out.writeInt(getHighlight().length);
                // writeStringArray also stores its own length, and readStringArray checks that
                // length against the preallocated array.
                out.writeStringArray(getHighlight());
            }

            /**
             * Android finds this public static field by the name CREATOR to rebuild Phrase objects
             * from a Parcel.
             */
            public static final Parcelable.Creator<Phrase> CREATOR = new Parcelable.Creator<Phrase>() {
                @Override
                public Phrase createFromParcel(Parcel in) {
                    return new Phrase(in);
                }

                @Override
                public Phrase[] newArray(int size) {
                    return new Phrase[size];
                }
            };
        }
    }
}
