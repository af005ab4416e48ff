/*
 * Holds one calendar booking for display: its ids, calendar name, title, link and start and end
 * moments. Setting a start or end Date through its setter also fills the matching weekday and "dd
 * MMM yyyy" strings through EventUtil. Those derived fields therefore follow the Date, not any
 * value passed to their own setters.
 */
package com.synonex.event.base;

import java.util.Date;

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
		// The argument is not used; the weekday comes from startDate, so startDate must already be
		// set.
		this.startDay = EventUtil.getDayFromDate(this.startDate);
	}
	public String getEndDay() {
		return endDay;
	}
	public void setEndDay(String endDay) {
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
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
		// These setters ignore their arguments and recompute from the Date just stored, so the
		// derived fields stay in step with startDate.
		this.setStartDay("");
		this.setStartStringDate("");
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
		this.setEndDay("");
		this.setEndStringDate("");
	}
	
	public String getStartStringDate() {
		return startStringDate;
	}
	public void setStartStringDate(String startStringDate) {
		// Formats startDate with the Date overload as day, short month and four-digit year; the
		// argument is ignored.
		this.startStringDate = EventUtil.getStarinDateFormat(this.startDate);
	}
	public String getEndStringDate() {
		return endStringDate;
	}
	public void setEndStringDate(String endStringDate) {
		this.endStringDate = EventUtil.getStarinDateFormat(this.endDate);
	}
	
}
