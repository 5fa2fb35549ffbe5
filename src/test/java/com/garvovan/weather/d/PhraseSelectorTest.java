/*
 * Tests PhraseSelector.selectPhrase against one fixed current Day from WeatherFixtures, using
 * phrases parsed from JSON field fragments. Temperature bounds are compared in Celsius and are
 * inclusive. A phrase whose date window or event date covers today is preferred over undated ones,
 * and a phrase whose dates exclude today is never chosen.
 */
package com.garvovan.weather.d;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garvovan.weather.api.AuthenticWeather.Response.Phrase;
import com.garvovan.weather.api.ForecastIo;
import com.garvovan.weather.model.WeatherFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhraseSelectorTest {
	// 68 F is 20 C; the icon is partly-cloudy-day.
	private final ForecastIo.Forecast.Day day = WeatherFixtures.forecast("us", 68, "partly-cloudy-day").getCurrently();

	private static String date(int daysFromToday) {
		return new SimpleDateFormat("dd:MM:yyyy", Locale.ENGLISH)
				.format(new Date(System.currentTimeMillis() + daysFromToday * 86400000L));
	}

	private static Phrase phrase(String fields) {
		return WeatherFixtures.phrase(fields);
	}

	private Phrase select(Phrase... phrases) {
		return PhraseSelector.selectPhrase(phrases, day);
	}

	@Test
	public void temperatureBoundsAreInclusiveCelsiusAndConditionMatchesIcon() {
		Phrase fits = phrase("'min':20,'max':20,'condition':'Partly Cloudy'");
		// With the day at 20 C, min 20.5 and max 19.5 each rule their phrase out, while fits, with
		// min and max both 20, still passes.
		Phrase tooCold = phrase("'min':20.5");
		Phrase tooHot = phrase("'max':19.5");
		Phrase rain = phrase("'condition':'rain'");
		assertSame(fits, select(tooCold, fits, tooHot, rain));
		assertNull(select(tooCold, tooHot, rain));
	}

	@Test
	public void dateWindowOverridesOnlyWhileOpen() {
		Phrase plain = phrase("'title':'plain'");
		Phrase open = phrase("'startDate':'" + date(-1) + "','endDate':'" + date(1) + "'");
		Phrase closed = phrase("'startDate':'" + date(-3) + "','endDate':'" + date(-2) + "'");
		// Min 25 is above 20 C, so the open window does not rescue this phrase.
		Phrase openButTooWarm = phrase("'startDate':'" + date(-1) + "','endDate':'" + date(1) + "','min':25");
		assertSame(open, select(plain, open, closed));
		assertSame(plain, select(plain, closed, openButTooWarm));
		assertNull(select(closed));
	}

	@Test
	public void eventDateOverridesOnlyOnTheDay() {
		Phrase plain = phrase("'title':'plain'");
		Phrase today = phrase("'eventDate':'" + date(0) + "'");
		Phrase tomorrow = phrase("'eventDate':'" + date(1) + "'");
		assertSame(today, select(plain, today, tomorrow));
		assertSame(plain, select(plain, tomorrow));
	}
}
