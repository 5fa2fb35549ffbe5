/*
 * Chooses a phrase to show for a forecast day. A phrase with both start and end timestamps set
 * qualifies only inside that window, and one with an event timestamp only when it equals
 * DateUtils.currentEventTimestamp(); either makes it time-sensitive. Survivors are then filtered
 * by the day's temperature and icon, and a random time-sensitive match wins over a random plain
 * one. Returns null when nothing matches.
 */
package com.garvovan.weather.util;

import com.garvovan.weather.api.AuthenticWeather.Response.Phrase;
import com.garvovan.weather.api.ForecastIo.Forecast.Day;
import com.garvovan.weather.d.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeatherPhraseUtil {

  public static Phrase pick(Phrase[] phrases, Day day) {
    List<Phrase> availableTimeSensitivePhrases = new ArrayList<Phrase>();
    List<Phrase> availablePhrases = new ArrayList<Phrase>();
    for (Phrase phrase : phrases) {
      boolean isPhraseTimeSensitive = false;

      // A zero in either bound means the phrase has no window.
      if (phrase.getStartTimestamp() != 0 && phrase.getEndTimestamp() != 0) {
        long timestamp = System.currentTimeMillis();
        // Bounds are inclusive: a phrase ending at the current millisecond still qualifies.
        if (timestamp < phrase.getStartTimestamp() || timestamp > phrase.getEndTimestamp()) {
          continue;
        }

        isPhraseTimeSensitive = true;
      }

      if (phrase.getEventTimestamp() != 0) {
        if (DateUtils.currentEventTimestamp() != phrase.getEventTimestamp()) {
          continue;
        }

        isPhraseTimeSensitive = true;
      }

      // Limits are inclusive and null means no limit: min 10 and max 20 accept 10 and 20 but not
      // 21. A condition must appear within the day's icon text.
      if ((phrase.getMin() == null || !(day.getTemperatureC() < phrase.getMin()))
          && (phrase.getMax() == null || !(day.getTemperatureC() > phrase.getMax()))
          && (phrase.getCondition() == null || day.getIcon().contains(phrase.getCondition()))) {
        if (isPhraseTimeSensitive) {
          availableTimeSensitivePhrases.add(phrase);
        } else {
          availablePhrases.add(phrase);
        }
      }
    }

    Phrase finalPhrase = null;
    // Shuffling and taking the first element picks one match at random.
    if (availableTimeSensitivePhrases.size() > 0) {
      Collections.shuffle(availableTimeSensitivePhrases);
      finalPhrase = availableTimeSensitivePhrases.get(0);
    } else if (availablePhrases.size() > 0) {
      Collections.shuffle(availablePhrases);
      finalPhrase = availablePhrases.get(0);
    }

    return finalPhrase;
  }

}
