/*
 * Unit tests for two API model types, run under Robolectric so the phrase can round-trip through a
 * real Parcel. Forecasts from WeatherFixtures are checked for Fahrenheit-to-Celsius conversion and
 * for a hot/cold judgement that sits between 15.9 C and 16 C. Phrases are checked for how a
 * pipe-separated title becomes plain and HTML lines, for percentage font scales with a 1.0
 * default, and for colon-separated day:month:year dates.
 */
package com.garvovan.weather.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.garvovan.weather.model.WeatherFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ForecastPhraseTest {

	@Test
	public void forecastConvertsUsUnitsAndJudgesHeat() {
		// 60.8 F is 16 C (hot); a day without a current temperature is judged by its maximum.
		ForecastIo.Forecast us = WeatherFixtures.forecast("us", 60.8, "clear-day", 59);
		assertEquals(ForecastIo.UnitType.US, us.getCurrently().getUnitType());
		// US readings are converted before being returned in Celsius: (60.8 - 32) * 5 / 9 = 16.
		assertEquals(16, us.getCurrently().getTemperatureC(), 1e-9);
		assertTrue(us.getCurrently().isHot());
		assertEquals(ForecastIo.UnitType.US, us.getDay(0).getUnitType());
		// The day's maximum of 59 F converts to (59 - 32) * 5 / 9 = 15 C, which is just below the
		// hot threshold that 16 C passes.
		assertEquals(15, us.getDay(0).getTemperatureMaxC(), 1e-9);
		assertFalse(us.getDay(0).isHot());
		// The fixture holds a single day, so an out-of-range day index yields null rather than
		// throwing.
		assertNull(us.getDay(1));

		ForecastIo.Forecast si = WeatherFixtures.forecast("si", 15.9, "clear-day", 16);
		// SI values pass through unchanged, and 15.9 C is not hot, so the threshold lies above
		// 15.9 and at or below 16.
		assertEquals(15.9, si.getCurrently().getTemperatureC(), 1e-9);
		assertFalse(si.getCurrently().isHot());
		assertTrue(si.getDay(0).isHot());
	}

	@Test
	public void phraseTitleLinesAndHighlights() {
		AuthenticWeather.Response.Phrase phrase = WeatherFixtures.phrase(
				"'title':'Hot|hot today|so Hot','highlight':['hot'],'color':'#FF0000','subline':'Stay in.'");
		// The title is split on the pipe character, with one array entry per line, in order.
		assertArrayEquals(new String[] {"Hot", "hot today", "so Hot"}, phrase.getTitleLines());
		// Highlighting matches case-sensitively, so the lowercase word is wrapped in a font tag
		// with the phrase colour and each capitalised "Hot" is left as plain text.
		assertArrayEquals(new String[] {"Hot", "<font color='#FF0000'>hot</font> today", "so Hot"},
				phrase.getHtmlTitleLines());
		// Title lines and subline are joined with single spaces into one string.
		assertEquals("Hot hot today so Hot Stay in.", phrase.getAsSingleLine());
		// A phrase with no title gives an empty array, not null.
		assertEquals(0, WeatherFixtures.phrase("'subline':'x'").getTitleLines().length);

		// a feed phrase without a highlight list shows and parcels as one with none
		AuthenticWeather.Response.Phrase plain = WeatherFixtures.phrase("'title':'Hot|today','highlight':null");
		assertArrayEquals(new String[] {"Hot", "today"}, plain.getHtmlTitleLines());
		// The parcel is rewound to position 0 before reading, otherwise CREATOR would start
		// reading at the end of the written data.
		Parcel parcel = Parcel.obtain();
		plain.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertArrayEquals(new String[] {"Hot", "today"}, AuthenticWeather.Response.Phrase.CREATOR.createFromParcel(parcel).getHtmlTitleLines());
		parcel.recycle();
	}

	@Test
	public void phraseFontScaleIsAPercentage() {
		// The feed value is a percentage, so 150 becomes a scale of 1.5.
		assertEquals(1.5, WeatherFixtures.phrase("'fontScale':150").getFontScale(), 1e-9);
		// A zero percentage falls back to 1.0, like a missing value, so text is never scaled to
		// nothing.
		assertEquals(1.0, WeatherFixtures.phrase("'fontScale':0").getFontScale(), 1e-9);
		assertEquals(1.0, WeatherFixtures.phrase("'title':'a'").getFontScale(), 1e-9);
	}

	@Test
	public void phraseDatesAreDayMonthYear() {
		AuthenticWeather.Response.Phrase phrase = WeatherFixtures.phrase(
				"'startDate':'25:12:2026','endDate':'soon','eventDate':'01:02:2027'");
		// The string is read as day:month:year at midnight in the default time zone, and
		// GregorianCalendar counts months from zero, hence 11 and 1 for the string's 12 and 02.
		// The expected millis are cast to float so both sides are compared at float precision with
		// zero tolerance.
		assertEquals((float) new GregorianCalendar(2026, 11, 25).getTimeInMillis(), phrase.getStartTimestamp(), 0);
		assertEquals((float) new GregorianCalendar(2027, 1, 1).getTimeInMillis(), phrase.getEventTimestamp(), 0);
		// A date string that does not parse gives a timestamp of 0.
		assertEquals(0, phrase.getEndTimestamp(), 0);
	}
}
