package com.garvovan.weather.d;

import java.util.Calendar;

public class DateUtils {
    /**
     * The start of today (midnight in the default time zone) in epoch milliseconds: the timestamp
     * a phrase's event date parses to on the day of the event.
     */
    public static long currentEventTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
