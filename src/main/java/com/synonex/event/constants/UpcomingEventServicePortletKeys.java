/*
 * Holds the portlet name constant used to register the upcoming-events portlet.
 */
package com.synonex.event.constants;

public class UpcomingEventServicePortletKeys {

	public static final String UpcomingEventService = "UpcomingEventService";
}
