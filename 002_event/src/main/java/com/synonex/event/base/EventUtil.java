package com.synonex.event.base;

import com.liferay.calendar.util.JCalendarUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date parsing, formatting and "not yet past" checks for events, using the JVM default locale and
 * time zone.
 */
public class EventUtil {
	
	
	/**
	 * Expects "yyyy-MM-dd"; on a parse failure the trace is printed and null is returned. A null
	 * argument is not caught.
	 */
	public static Date convertDate(String stringDate) {

		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = format.parse(stringDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getDayFromDate(Date date) {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("E");
		return simpleDateformat.format(date);
	}
	
	/**
	 * Returns an empty string when the input cannot be parsed.
	 */
	public static String getDayFromStringDate(String stringDate) {

		Date date = convertDate(stringDate);
		if (date != null) {
			return getDayFromDate(date);	
		}
		return "";
	}
	
	/**
	 * Converts "2024-03-05" to "05 Mar 2024"; unparseable input gives an empty string.
	 */
	public static String getStarinDateFormat(String stringDate) {

		Date date = convertDate(stringDate);
		if (date != null) {			
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
			return dateFormat.format(date);			
		}
		return "";
	}
	
	public static String getStarinDateFormat(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
		return dateFormat.format(date);
	}
	
	public static Date getDateFromLong(long dateTime, TimeZone timeZone) {

		Calendar startTimeJCalendar = JCalendarUtil.getJCalendar(dateTime, timeZone);
		return startTimeJCalendar.getTime();

	}
	
	/**
	 * Uses the default SimpleDateFormat pattern of the JVM locale, so the output shape varies by
	 * locale.
	 */
	public static String getStringDateFromLong(long dateTime, TimeZone timeZone) {

		Calendar startTimeJCalendar = JCalendarUtil.getJCalendar(dateTime, timeZone);
		SimpleDateFormat dateFormatLongDate = new SimpleDateFormat();
		return dateFormatLongDate.format(startTimeJCalendar.getTime());

	}
	
	/**
	 * Compares calendar day only: an event dated today counts as future. Unparseable input makes
	 * convertDate return null, which setTime rejects.
	 */
	public static boolean isFutureEvent(String stringEventDate) {
		
		Date eventDate = EventUtil.convertDate(stringEventDate);
		
		Calendar eventCal = Calendar.getInstance();
		eventCal.setTime(eventDate);
		
		Date today = new Date();
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(today);
		
		if(eventCal.get(Calendar.YEAR) < todayCal.get(Calendar.YEAR)) {
			return false;
		} else if(eventCal.get(Calendar.YEAR) > todayCal.get(Calendar.YEAR)) {
			return true;
		} else {
			if(eventCal.get(Calendar.MONTH) < todayCal.get(Calendar.MONTH)) {
				return false;
			} else if (eventCal.get(Calendar.MONTH) > todayCal.get(Calendar.MONTH)) {
				return true;
			} else {
				// Same year and month: only an earlier day is past; equal or later falls through
				// to true.
				if(eventCal.get(Calendar.DAY_OF_MONTH) < todayCal.get(Calendar.DAY_OF_MONTH)) {
					return false;
				}
			}
		}
		
		return true;
		
	}
	
	/**
	 * Same day-level comparison as the String overload, done in the default time zone rather than
	 * the user's.
	 */
	public static boolean isFutureEvent(Date eventDate) {
		
		Calendar eventCal = Calendar.getInstance();
		eventCal.setTime(eventDate);
		
		Date today = new Date();
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(today);
		
		if(eventCal.get(Calendar.YEAR) < todayCal.get(Calendar.YEAR)) {
			return false;
		} else if(eventCal.get(Calendar.YEAR) > todayCal.get(Calendar.YEAR)) {
			return true;
		} else {
			if(eventCal.get(Calendar.MONTH) < todayCal.get(Calendar.MONTH)) {
				return false;
			} else if (eventCal.get(Calendar.MONTH) > todayCal.get(Calendar.MONTH)) {
				return true;
			} else {
				if(eventCal.get(Calendar.DAY_OF_MONTH) < todayCal.get(Calendar.DAY_OF_MONTH)) {
					return false;
				}
			}
		}
		
		return true;
		
	}
}
