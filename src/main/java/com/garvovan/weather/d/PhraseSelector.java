/*
 * Chooses one phrase for a forecast day from a set of candidates. Each phrase is filtered by an
 * optional time window, an optional event timestamp, and optional temperature bounds and weather
 * condition. Survivors that passed a window or event check go to an override list, the rest to a
 * general list. A random override phrase wins if there is one, otherwise a random general phrase,
 * otherwise null.
 */
package com.garvovan.weather.d;

import com.garvovan.weather.api.AuthenticWeather;
import com.garvovan.weather.api.ForecastIo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhraseSelector {
    public static AuthenticWeather.Response.Phrase selectPhrase(AuthenticWeather.Response.Phrase[] phrases, ForecastIo.Forecast.Day day) {
        List<AuthenticWeather.Response.Phrase> overridePhrases = new ArrayList<>();
        List<AuthenticWeather.Response.Phrase> applicablePhrases = new ArrayList<>();

        for (AuthenticWeather.Response.Phrase phrase : phrases) {
            boolean isOverride = false;
            // A window applies only when both timestamps are non-zero; it is compared with
            // System.currentTimeMillis, inclusive at both ends, and a phrase outside its window is
            // dropped entirely rather than moved to the general list.
            if (phrase.getStartTimestamp() != 0 && phrase.getEndTimestamp() != 0) {
                long now = System.currentTimeMillis();
                if (now >= phrase.getStartTimestamp() && now <= phrase.getEndTimestamp()) {
                    isOverride = true;
                } else {
                    continue;
                }
            }

            if (phrase.getEventTimestamp() != 0) {
                // The event check needs an exact match with DateUtils.currentEventTimestamp; any
                // other value drops the phrase.
                if (DateUtils.currentEventTimestamp() == phrase.getEventTimestamp()) {
                    isOverride = true;
                } else {
                    continue;
                }
            }

            // Each branch that rejects a phrase continues the loop, so the condition is checked
            // only after both temperature bounds pass; null bounds or condition skip that check.
            if (phrase.getMin() != null && day.getTemperatureC() < phrase.getMin()) {
                continue;
            } else if (phrase.getMax() != null && day.getTemperatureC() > phrase.getMax()) {
                continue;
            } else if (phrase.getCondition() != null) {
                // The condition matches when it appears anywhere in the day's icon string, as a
                // substring.
                if (!day.getIcon().contains(phrase.getCondition())) {
                    continue;
                }
            }

            if (isOverride) {
                overridePhrases.add(phrase);
            } else {
                applicablePhrases.add(phrase);
            }
        }

        AuthenticWeather.Response.Phrase selectedPhrase = null;
        if (overridePhrases.size() > 0) {
            // Shuffling and taking the first element picks one phrase at random; only the local
            // list is reordered.
            Collections.shuffle(overridePhrases);
            selectedPhrase = overridePhrases.get(0);
        } else if (applicablePhrases.size() > 0) {
            Collections.shuffle(applicablePhrases);
            selectedPhrase = applicablePhrases.get(0);
        }

        return selectedPhrase;
    }
}
