/*
 * Holds the name the portlet component is registered under.
 */
package com.synonex.event.constants;

public class PastEventControllerPortletKeys {

	public static final String PastEventController = "PastEventController";

}
