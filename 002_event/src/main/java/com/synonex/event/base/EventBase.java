package com.synonex.event.base;

import java.util.Date;

/**
 * Holds one calendar booking for display; day names and formatted dates are derived from the Date
 * fields, not set directly.
 */
public class EventBase {
	
	private long calendarBookingId;
	private long calendarId;
	private String calendarName;
	private String eventTitle;
	private String eventUrl;
	private String startDay;
	private String endDay;
	private Date startDate;
	private Date endDate;
	private String startStringDate;
	private String endStringDate;
	
	private boolean isEventPage;
	
	public boolean isEventPage() {
		return isEventPage;
	}
	public void setEventPage(boolean isEventPage) {
		this.isEventPage = isEventPage;
	}
	public String getStartDay() {
		return startDay;
	}
	public void setStartDay(String startDay) {
		// The argument is ignored; the day name is always recomputed from startDate, so startDate
		// must be set first or this throws on null.
		this.startDay = EventUtil.getDayFromDate(this.startDate);
	}
	public String getEndDay() {
		return endDay;
	}
	public void setEndDay(String endDay) {
		// Ignores its argument and derives the day from endDate, which must already be non-null.
		this.endDay = EventUtil.getDayFromDate(this.endDate);
	}
	public long getCalendarBookingId() {
		return calendarBookingId;
	}
	public void setCalendarBookingId(long calendarBookingId) {
		this.calendarBookingId = calendarBookingId;
	}
	public long getCalendarId() {
		return calendarId;
	}
	public void setCalendarId(long calendarId) {
		this.calendarId = calendarId;
	}
	public String getCalendarName() {
		return calendarName;
	}
	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}
	public String getEventTitle() {
		return eventTitle;
	}
	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}
	public String getEventUrl() {
		return eventUrl;
	}
	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}
	public Date getStartDate() {
		return startDate;
	}
	/**
	 * Order matters: the date is stored before the derived day and string fields are recomputed
	 * from it.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
		setStartDay("");
		setStartStringDate("");
	}
	public Date getEndDate() {
		return endDate;
	}
	/**
	 * Same ordering as setStartDate, keeping endDay and endStringDate in step with endDate.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
		setEndDay("");
		setEndStringDate("");
	}
	public String getStartStringDate() {
		return startStringDate;
	}
	public void setStartStringDate(String startStringDate) {
		// Ignores its argument; formats startDate as "dd MMM yyyy", e.g. 05 Mar 2024.
		this.startStringDate = EventUtil.getStarinDateFormat(this.startDate);
	}
	public String getEndStringDate() {
		return endStringDate;
	}
	public void setEndStringDate(String endStringDate) {
		this.endStringDate = EventUtil.getStarinDateFormat(this.endDate);
	}
	
	
	
}
