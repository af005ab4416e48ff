/*
 * Checks the EventUtil date helpers and EventBase's date setters under a fixed US locale. Each
 * test builds dates relative to the current clock, then checks the Date and yyyy-MM-dd String
 * forms of the past and future checks, the three-month range check, string parsing and formatting,
 * and the day names and strings EventBase fills in. The locale is swapped in before each test and
 * restored after it, so the English "Thu" and "Jun" expectations hold on any machine.
 */
package com.synonex.event.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EventUtilTest {

	private Locale defaultLocale;

	@Before
	public void setUsLocale() {
		// Kept so the After method can put back whatever locale the JVM started with.
		defaultLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(defaultLocale);
	}

	/**
	 * Sets today's hour first and only then shifts by amount units of field; minutes and seconds
	 * stay as now, so (DATE, -1, 23) gives yesterday at 23:xx.
	 */
	private static Date today(int field, int amount, int hourOfDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	/**
	 * Future is asserted as the negation of past for both forms, so every date must be exactly one
	 * of the two.
	 */
	private static void assertPastAndFuture(boolean past, Date date) {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
		assertEquals(day, past, EventUtil.isPastEvent(date));
		assertEquals(day, past, EventUtil.isPastEvent(day));
		assertEquals(day, !past, EventUtil.isFutureEvent(date));
		assertEquals(day, !past, EventUtil.isFutureEvent(day));
	}

	@Test
	public void todayIsNotPastAndIsFutureWhateverTheTime() {
		// Midnight and 23:00 bracket the day, so the answer must not depend on the time of day.
		assertPastAndFuture(false, today(Calendar.DATE, 0, 0));
		assertPastAndFuture(false, today(Calendar.DATE, 0, 23));
	}

	@Test
	public void earlierDaysArePastAndLaterDaysAreFuture() {
		assertPastAndFuture(true, today(Calendar.DATE, -1, 23));
		assertPastAndFuture(true, today(Calendar.MONTH, -1, 12));
		assertPastAndFuture(true, today(Calendar.YEAR, -1, 12));
		assertPastAndFuture(false, today(Calendar.DATE, 1, 0));
		assertPastAndFuture(false, today(Calendar.MONTH, 1, 12));
		assertPastAndFuture(false, today(Calendar.YEAR, 1, 12));
	}

	@Test
	public void eventInRangeOnlyWithinTheLastThreeMonths() {
		assertTrue(EventUtil.isEventInRange(today(Calendar.DATE, -1, 12)));
		// 80 days back is inside three months, four months back is outside, and a day ahead is
		// out, so the range only looks back.
		assertTrue(EventUtil.isEventInRange(today(Calendar.DATE, -80, 12)));
		assertFalse(EventUtil.isEventInRange(today(Calendar.DATE, 1, 12)));
		assertFalse(EventUtil.isEventInRange(today(Calendar.MONTH, -4, 12)));
	}

	@Test
	public void badStringDatesGiveNullOrEmpty() {
		// A slash-separated date is not in yyyy-MM-dd form, so conversion is expected to give null
		// and both formatters an empty string.
		assertNull(EventUtil.convertDate("04/06/2020"));
		assertEquals("", EventUtil.getDayFromStringDate("not a date"));
		assertEquals("", EventUtil.getStarinDateFormat("not a date"));
		assertEquals("Thu", EventUtil.getDayFromStringDate("2020-06-04"));
		assertEquals("04 Jun 2020", EventUtil.getStarinDateFormat("2020-06-04"));
	}

	@Test
	public void settingDatesFillsDayNamesAndStrings() {
		EventBase event = new EventBase();
		event.setStartDate(EventUtil.convertDate("2020-06-04"));
		event.setEndDate(EventUtil.convertDate("2020-06-06"));
		assertEquals("Thu", event.getStartDay());
		assertEquals("04 Jun 2020", event.getStartStringDate());
		assertEquals("Sat", event.getEndDay());
		assertEquals("06 Jun 2020", event.getEndStringDate());
	}
}
