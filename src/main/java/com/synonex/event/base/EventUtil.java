/*
 * Static date helpers for the event portlet: parse "yyyy-MM-dd" strings, format Dates as weekday
 * or "dd MMM yyyy" text, turn epoch milliseconds into Dates in a given zone, and classify a date
 * against the current moment. The String-taking variants parse through convertDate first, so a bad
 * string becomes a null Date or an empty result. The past and future tests compare year, month and
 * day fields in the default time zone, ignoring the time of day. isEventInRange compares exact
 * instants.
 */
package com.synonex.event.base;

import com.liferay.calendar.util.JCalendarUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EventUtil {
	/*
	 * convert "yyyy-MM-dd" date to java date
	 */
	public static Date convertDate(String stringDate) {
		// A new SimpleDateFormat is made on each call; on a parse failure the stack trace is
		// printed and null is returned.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
		try {
			date = format.parse( stringDate );
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return date;
	}
		
	/*
	 *  get the day (Mon/Tue/...) from java date
	 */	
	public static String getDayFromDate(Date date) {
        // Uses the default locale, so the abbreviation's language follows the JVM.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("E"); // the day of the week abbreviated
		return simpleDateformat.format(date);
	}
	
	/*
	 * get the day from string date by converting it to java date first
	 */
	public static String getDayFromStringDate(String stringDate) {
        Date date = convertDate(stringDate);
        // An unparsable string yields an empty string rather than an exception.
        if(date != null)
        	return getDayFromDate(date);
        
        return "";
	}
	
	/*
	 * get the date in starin format (04 Jun 2020) from string date
	 */
	public static String getStarinDateFormat( String date ){
        Date parsedDate = convertDate(date);
        if(parsedDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            return dateFormat.format(parsedDate);
        }
        
        return "";
    }
	
	/*
	 * get the date in starin format (04 Jun 2020) from java date
	 */
	public static String getStarinDateFormat( Date date ){
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            return dateFormat.format(date);
    }
	
	public static Date getDateFromLong(long dateTime, TimeZone siteTimeZone) {
		// JCalendarUtil builds a Calendar for the millisecond time in the site's zone; getTime
		// hands back its Date.
		Calendar timeJCalendar = JCalendarUtil.getJCalendar(dateTime, siteTimeZone);
		return timeJCalendar.getTime();
	}
	
	public static String getStringDateFromLong(long dateTime, TimeZone siteTimeZone) {
		Calendar timeJCalendar = JCalendarUtil.getJCalendar(dateTime, siteTimeZone);
		// No pattern is given, so the default SimpleDateFormat pattern and locale decide the
		// output.
		SimpleDateFormat dateFormatLongDate = new SimpleDateFormat();
		return dateFormatLongDate.format(timeJCalendar.getTime());
	}
	
	/*
	 * expects date in string format "yyyy-MM-dd". Converts it to java date object and compares it with today's date
	 */
	public static boolean isPastEvent(String stringEventDate) {
		Date eventDate = convertDate(stringEventDate);
		
		Calendar eventCal = Calendar.getInstance();
		eventCal.setTime(eventDate);
		Date today = new Date();
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(today);
		
		// Compares field by field: an earlier year, or the same year with an earlier month, or the
		// same year and month with an earlier day, means past. Example: same year and month, event
		// day 3, today day 4, gives true; an event on today's day falls through to false, so today
		// is not past.
		if(eventCal.get(Calendar.YEAR) < todayCal.get(Calendar.YEAR))
			return true;
		else if(eventCal.get(Calendar.YEAR) > todayCal.get(Calendar.YEAR))
			return false;
		else {
			if( eventCal.get(Calendar.MONTH) < todayCal.get(Calendar.MONTH))
				return true;
			else if(eventCal.get(Calendar.MONTH) > todayCal.get(Calendar.MONTH))
				return false;
			else {
				if( eventCal.get(Calendar.DAY_OF_MONTH) < todayCal.get(Calendar.DAY_OF_MONTH))
					return true;
			}
		}
		
		return false;
		
	}
	
	/*
	 * expects the date in java date format
	 */
	public static boolean isPastEvent(Date eventDate) {
		Calendar eventCal = Calendar.getInstance();
		eventCal.setTime(eventDate);
		Date today = new Date();
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(today);
		
		// Same rules as the String variant, without parsing.
		if(eventCal.get(Calendar.YEAR) < todayCal.get(Calendar.YEAR))
			return true;
		else if(eventCal.get(Calendar.YEAR) > todayCal.get(Calendar.YEAR))
			return false;
		else {
			if( eventCal.get(Calendar.MONTH) < todayCal.get(Calendar.MONTH))
				return true;
			else if(eventCal.get(Calendar.MONTH) > todayCal.get(Calendar.MONTH))
				return false;
			else {
				if( eventCal.get(Calendar.DAY_OF_MONTH) < todayCal.get(Calendar.DAY_OF_MONTH))
					return true;
			}
		}
		
		return false;
		
	}
	
	public static boolean isEventInRange(Date eventDate) {
		
		Calendar currentDateBefore3Months = Calendar.getInstance();
		Calendar currentDateCalendar = Calendar.getInstance();

		// Reduce by three months
		currentDateBefore3Months.add(Calendar.MONTH, -3);
		
		// Both bounds are exclusive and compared to the millisecond, so an event exactly at now or
		// exactly three months back is out of range. Calendar.add clamps the day, so starting from
		// a 31st the lower bound lands on the last day of the shorter month.
		if(eventDate.before(currentDateCalendar.getTime()) && eventDate.after(currentDateBefore3Months.getTime())) {
			return true;
		}
		
		return false;		
	}
	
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
				if(eventCal.get(Calendar.DAY_OF_MONTH) < todayCal.get(Calendar.DAY_OF_MONTH)) {
					return false;
				}
			}
		}
		
		// Reached when year, month and day all match, so an event today counts as future, the
		// opposite of isPastEvent's choice; the two tests are complements of each other.
		return true;
		
	}
	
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
