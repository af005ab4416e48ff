/*
 * Liferay MVC portlet that lists the current site's calendar events which ended within the last
 * three months, newest start first. Each render clears the shared event list, finds the site's
 * calendar through getCalendarEvent, fills the list in getBookingDetails, sorts it and hands it to
 * the view template as the eventList request attribute. Lookups match calendar resources and
 * calendars by their US-English names against the site group name.
 */
package com.synonex.event.portlet;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.calendar.service.CalendarLocalServiceUtil;
import com.liferay.calendar.service.CalendarResourceLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;
import com.synonex.event.base.EventBase;
import com.synonex.event.base.EventUtil;
import com.synonex.event.constants.PastEventControllerPortletKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

@Component(
		immediate = true,
		property = {
				"com.liferay.portlet.display-category=category.sample",
				"com.liferay.portlet.instanceable=true",
				"javax.portlet.display-name=PastEvent Portlet",
				"javax.portlet.init-param.template-path=/",
				"javax.portlet.init-param.view-template=/view.jsp",
				"javax.portlet.name=" + PastEventControllerPortletKeys.PastEventController,
				"javax.portlet.resource-bundle=content.Language",
				"javax.portlet.security-role-ref=power-user,user"
		},
		service = Portlet.class
)

public class PastEventControllerPortlet extends MVCPortlet {

	// These fields are shared by every render of this portlet object and are rebuilt on each
	// doView, so renders take turns.
	ThemeDisplay themeDisplay;
	List<EventBase> eventList = new ArrayList<EventBase>();

	@Override
	public synchronized void doView(RenderRequest renderRequest, RenderResponse renderResponse)
			throws IOException, PortletException {
		
		// Must be stored before getCalendarEvent, which reads the site name, group id and time
		// zone from it.
		themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		//empty the list
		eventList.clear();
		
		//retrieve calendar events based on site
		getCalendarEvent();
		
		//sort based on startDate in descending order to get the latest events on top
		Collections.sort(eventList, new Comparator<EventBase>() {
			@Override
			public int compare(EventBase event1, EventBase event2) {
				// A booking lacking a start date compares equal to any other. Example: starts on
				// day 5 and day 9 put day 9 first.
				if(event1.getStartDate() != null && event2.getStartDate() != null)
					return event2.getStartDate().compareTo(event1.getStartDate());
				else
					return 0;
			}
		});
		
		//pass the updated event list to renderRequest object
		renderRequest.setAttribute("eventList", eventList);
		
		super.doView(renderRequest, renderResponse);
	}

	private void getCalendarEvent() {

		long calendarId = 0;
		List<Calendar> calendarList = new ArrayList<>();
		String siteGroupName = null;

		try {
			// If the name lookup throws, siteGroupName stays null, no resources are searched, and
			// the list stays empty.
			siteGroupName = themeDisplay.getSiteGroupName();
		} catch (PortalException e) {
			e.printStackTrace();
		}
		if (siteGroupName != null) {
			List<CalendarResource> calendarResourceList = CalendarResourceLocalServiceUtil
					.getCalendarResources(themeDisplay.getSiteGroupId());
			for (CalendarResource calendarResource : calendarResourceList) {
				// The resource match is case-sensitive and stops at the first hit; the calendar
				// match below ignores case.
				if (calendarResource.getName(Locale.US).equals(siteGroupName)) {
					long resourceId = calendarResource.getCalendarResourceId();
					calendarList = CalendarLocalServiceUtil
							.getCalendarResourceCalendars(
									themeDisplay.getSiteGroupId(), resourceId);
					break;
				}
			}
		}

		for (Calendar calendar : calendarList) {
			if (calendar.getName(Locale.US).equalsIgnoreCase(siteGroupName)) {
				calendarId = calendar.getCalendarId();
				break;
			}
		}
		// calendarId stays 0 when no calendar matches, and then no bookings are loaded.
		if (calendarId > 0)
			getBookingDetails(calendarId, siteGroupName);
	}

	private void getBookingDetails(long calendarId, String calendarName) {
		List<CalendarBooking> calendarBookingList = CalendarBookingLocalServiceUtil.getCalendarBookings(calendarId);
		
		for(CalendarBooking calendarBooking:calendarBookingList) {
			// Trashed bookings are skipped; only the end time decides whether a booking is kept,
			// via isEventInRange.
			if(!calendarBooking.isInTrash()) {
				long endTime = calendarBooking.getEndTime();
				// Millisecond times are turned into Dates using the site's time zone from
				// themeDisplay.
				Date endDate = EventUtil.getDateFromLong(endTime, themeDisplay.getTimeZone());
				if(EventUtil.isEventInRange(endDate)) {
					long startTime = calendarBooking.getStartTime();
					Date startDate = EventUtil.getDateFromLong(startTime, themeDisplay.getTimeZone());
					//Fill up the EventBase object
					EventBase bookingEvent = new EventBase();
					bookingEvent.setCalendarBookingId(calendarBooking.getCalendarBookingId());
					bookingEvent.setCalendarId(calendarBooking.getCalendarId());
					bookingEvent.setEventTitle(calendarBooking.getTitle(Locale.US));
					bookingEvent.setEventUrl(getUrlFromDescription(calendarBooking.getDescription(Locale.US)));
					// These setters also fill the weekday and formatted date strings from the
					// given Date.
					bookingEvent.setStartDate(startDate);
					bookingEvent.setEndDate(endDate);
					//add to the list
					eventList.add(bookingEvent);
				}
			}
		}
	}	
	
	private String getUrlFromDescription(String description) {
		String url="";
		// Takes the text between the first "href=" and the next ">", with every double quote
		// removed. Example: <a href="/e/1">More</a> gives /e/1. Without href= the result is the
		// empty string.
		if(description.contains("href=")) {
			String[] stringDesc=description.split("href=");
			String stringHref=stringDesc[1];
			String[] stringUrl=stringHref.split(">");
			url=stringUrl[0].replaceAll("\"", "");
		}
		
		return url;
	}	
	
}
