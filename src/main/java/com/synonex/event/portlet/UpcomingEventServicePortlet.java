/*
 * Renders the current site's upcoming calendar events in Liferay. Each render of doView stores the
 * request's ThemeDisplay, empties the shared list, and calls getCalendarEvent. That method finds
 * the site's calendar by matching names, then getBookingDetails turns its future, non-trashed
 * bookings into EventBase items. The view JSP then receives the list and an event-page flag. On
 * the page named "event" every such booking is listed; on other pages at most six are listed, plus
 * a link to the event page. All helpers read the themeDisplay field, so they only work after
 * doView has set it.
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
import com.synonex.event.constants.UpcomingEventServicePortletKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

/**
 * Registers an instanceable portlet whose /view.jsp reads the eventList, isEventPage and
 * eventPageUrl attributes set in doView.
 */
@Component(
		immediate = true,
		property = {
				"com.liferay.portlet.display-category=category.sample",
				"com.liferay.portlet.instanceable=true",
				"javax.portlet.display-name=UpcominEvent Portlet",
				"javax.portlet.init-param.template-path=/",
				"javax.portlet.init-param.view-template=/view.jsp",
				"javax.portlet.name=" + UpcomingEventServicePortletKeys.UpcomingEventService,
				"javax.portlet.resource-bundle=content.Language",
				"javax.portlet.security-role-ref=power-user,user"
		},
		service = Portlet.class
		)

public class UpcomingEventServicePortlet extends MVCPortlet {

	// Instance fields shared by every render of this component, so renders take turns lest
	// concurrent requests see each other's data.
	ThemeDisplay themeDisplay;
	List<EventBase> eventList = new ArrayList<EventBase>();
	
	// Serves both as the layout name that marks the event page and as the path segment appended to
	// the home URL.
	private String EVENT_PAGE_NAME = "event";
	
	@Override
	public synchronized void doView(RenderRequest renderRequest, RenderResponse renderResponse)
			throws IOException, PortletException {

		themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		// The list is an instance field reused across renders, so without clearing it the previous
		// render's events would be shown again.
		eventList.clear();
		
		getCalendarEvent();
		
		boolean isEventPage = isEventPage();
		// eventPageUrl is set only when the current page is not the event page, so the view must
		// handle that attribute being absent.
		if(!isEventPage) {
			renderRequest.setAttribute("eventPageUrl", getEventPageUrl());
		}
		
		renderRequest.setAttribute("eventList", eventList);
		renderRequest.setAttribute("isEventPage", isEventPage);
		
		super.doView(renderRequest, renderResponse);
	}
	
	// If getSiteGroupName throws, the name stays null and nothing is loaded. If no resource or
	// calendar matches, calendarId stays 0 and the list stays empty.
	private void getCalendarEvent() {
		
		long calendarId = 0;
		
		String siteGroupName = null;
		try {
			siteGroupName = themeDisplay.getSiteGroupName();
		} catch (PortalException e2) {
			e2.printStackTrace();
		}
		
		if(siteGroupName != null) {
			
			List<CalendarResource> calendarResourceList = CalendarResourceLocalServiceUtil.getCalendarResources(themeDisplay.getSiteGroupId());		
			
			List<Calendar> calendarList = new ArrayList<Calendar>();
			
			for(CalendarResource calendarResource : calendarResourceList) {
				
				// Resource names are compared exactly, case included, but calendar names below are
				// compared ignoring case.
				if(calendarResource.getName(Locale.US).equals(siteGroupName)) {

					long resourceId = calendarResource.getCalendarResourceId();
					calendarList = CalendarLocalServiceUtil.getCalendarResourceCalendars(themeDisplay.getSiteGroupId(), resourceId);
					break;
				}
			}
			
			for(Calendar calendar : calendarList) {
				if(calendar.getName(Locale.US).equalsIgnoreCase(siteGroupName)) {
					calendarId = calendar.getCalendarId();
					break;
				}
			}
			
		}
		
		if(calendarId > 0) {
			getBookingDetails(calendarId, siteGroupName);
		}
		
	}
	
	private void getBookingDetails(long calendarId, String calendarName) {
		
		List<CalendarBooking> calendarBookingList = CalendarBookingLocalServiceUtil.getCalendarBookings(calendarId);
		
		int eventCount = 0;
		
		boolean isEventPage = isEventPage(); 
		
		// Bookings are kept in the order the service returns them; no sorting is done, so the
		// six-item cap keeps the first six that qualify.
		for(CalendarBooking calendarBooking : calendarBookingList) {
			
			if(calendarBooking.isInTrash()) {
				//event is in trash and will not be shown
				continue;
			}
						
			long endTime = calendarBooking.getEndTime();
			Date endDate = EventUtil.getDateFromLong(endTime, themeDisplay.getTimeZone());
			
			// A booking is kept while its end date is still in the future, so an event already in
			// progress is still listed.
			if(!EventUtil.isFutureEvent(endDate)) {
				continue;
			}
			
			long startTime = calendarBooking.getStartTime();
			Date startDate = EventUtil.getDateFromLong(startTime, themeDisplay.getTimeZone());
			
			EventBase bookingEvent = new EventBase();
			bookingEvent.setCalendarBookingId(calendarBooking.getCalendarBookingId());
			bookingEvent.setCalendarId(calendarBooking.getCalendarId());
			bookingEvent.setEventTitle(calendarBooking.getTitle(Locale.US));
			bookingEvent.setEventUrl(getUrlFromDescription(calendarBooking.getDescription(Locale.US)));
			bookingEvent.setStartDate(startDate);
			bookingEvent.setEndDate(endDate);
			
			eventList.add(bookingEvent);
			
			eventCount++;
			
			//only 6 events are shown outside the event page
			if(!isEventPage && eventCount == 6) {
				break;
			}
		}	
	}
	
	// Takes the text between the first "href=" and the next ">" and strips the double quotes. For
	// example, <a href="/signup">Join</a> yields /signup. Without "href=" the result is an empty
	// string.
	private String getUrlFromDescription(String description) {
		
		String url = "";
		
		if(description.contains("href=")) {
			
			String[] stringDesc = description.split("href=");			
			String stringHref = stringDesc[1];
			
			String[] stringUrl = stringHref.split(">");			
			url = stringUrl[0].replaceAll("\"", "");
			
		}
		
		return url;
		
	}
	
    private boolean isEventPage() {
    	
    	// The match ignores case, so layouts named "Event" or "EVENT" also count as the event
    	// page.
    	String pageTitle = themeDisplay.getLayout().getName(Locale.US);
    	return EVENT_PAGE_NAME.equalsIgnoreCase(pageTitle);

	}
    
    private String getEventPageUrl() {
    	
    	// With a home URL of /web/site, this returns /web/site/event.
    	return themeDisplay.getURLHome() + "/" + EVENT_PAGE_NAME;
    	
    }

}
