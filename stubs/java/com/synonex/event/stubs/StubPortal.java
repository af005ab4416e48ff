/*
 * Stand-in for the Liferay portal that hosts the bundle: starts an Apache Felix framework with the
 * stand-in calendar services, sets the portal statics that the portlets and MVCPortlet reach, and
 * serves the portlets' pages from an embedded Tomcat on localhost.
 *
 * Start: java com.synonex.event.stubs.StubPortal [events file] [port]
 */
package com.synonex.event.stubs;

import com.liferay.calendar.service.CalendarBookingLocalService;
import com.liferay.calendar.service.CalendarLocalService;
import com.liferay.calendar.service.CalendarResourceLocalService;
import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.model.PortletApp;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.PortletLocalService;
import com.liferay.portal.kernel.servlet.PortletServlet;
import com.liferay.portal.kernel.util.CalendarFactory;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.portlet.PortletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.felix.framework.Felix;
import org.apache.jasper.servlet.JasperInitializer;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class StubPortal {

	public static void main(String[] args) throws Exception {
		String file = (args.length > 0) ? args[0] : "stubs/events.txt";
		int port = (args.length > 1) ? Integer.parseInt(args[1]) : 8080;

		Tomcat tomcat = start(new StubCalendar(Paths.get(file)), port);

		System.out.println(
			"Serving http://localhost:" + tomcat.getConnector().getLocalPort() +
				"/web/{site}/home");

		tomcat.getServer().await();
	}

	/**
	 * Starts the stand-in portal on localhost; port 0 takes a free port.
	 */
	public static Tomcat start(StubCalendar calendar, int port)
		throws Exception {

		_startFramework(calendar);

		// This locator answers only getClassLoader and locate for GroupLocalService and
		// PortletLocalService; locating any other bean throws, whereas Liferay's locator finds
		// every portal service.
		PortalBeanLocatorUtil.setBeanLocator(
			StubProxy.of(
				BeanLocator.class,
				(method, args) -> {
					if (method.equals("getClassLoader")) {
						return StubPortal.class.getClassLoader();
					}
					else if (method.equals("locate") &&
							 args[0].equals(GroupLocalService.class.getName())) {

						return calendar.getGroupLocalService();
					}
					else if (method.equals("locate") &&
							 args[0].equals(PortletLocalService.class.getName())) {

						return _portletLocalService();
					}

					throw StubProxy.unsupported(BeanLocator.class, method);
				}));

		new PortalUtil().setPortal(
			StubProxy.of(
				Portal.class,
				(method, args) -> {
					// Only getHttpServletRequest is answered, by reading back the servlet request
					// the container stored as an attribute; every other Portal method throws.
					if (method.equals("getHttpServletRequest")) {
						return ((PortletRequest)args[0]).getAttribute(
							PortletServlet.PORTLET_SERVLET_REQUEST);
					}

					throw StubProxy.unsupported(Portal.class, method);
				}));

		new CalendarFactoryUtil().setCalendarFactory(
			StubProxy.of(
				CalendarFactory.class,
				(method, args) -> {
					if (method.equals("getCalendar") && (args.length == 1) &&
						(args[0] instanceof TimeZone)) {

						return Calendar.getInstance((TimeZone)args[0]);
					}

					throw StubProxy.unsupported(CalendarFactory.class, method);
				}));

		URL bundleRoot = StubPortletContainer.findBundleRoot(
			StubPortal.class.getClassLoader());

		Tomcat tomcat = new Tomcat();

		tomcat.setBaseDir(
			Files.createTempDirectory("stub-portal-tomcat").toString());
		tomcat.setHostname("localhost");
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", "localhost");

		Context context = tomcat.addContext(
			"",
			new File(new File(bundleRoot.toURI()), "META-INF/resources").getPath());

		StandardJarScanner jarScanner = new StandardJarScanner();

		jarScanner.setScanClassPath(false);

		context.setJarScanner(jarScanner);
		context.addServletContainerInitializer(new JasperInitializer(), null);

		Tomcat.initWebappDefaults(context);

		Wrapper wrapper = Tomcat.addServlet(
			context, "portal", new StubPortletContainer(calendar, bundleRoot));

		wrapper.setLoadOnStartup(1);

		context.addServletMappingDecoded("/web/*", "portal");

		tomcat.start();

		return tomcat;
	}

	private static PortletLocalService _portletLocalService() {
		return StubProxy.of(
			PortletLocalService.class, "getPortletApp",
			StubProxy.of(PortletApp.class, "isWARFile", true));
	}

	private static void _startFramework(StubCalendar calendar)
		throws Exception {

		Map<String, Object> configuration = new HashMap<>();

		configuration.put("felix.service.urlhandlers", "false");
		configuration.put(
			Constants.FRAMEWORK_STORAGE,
			Files.createTempDirectory("stub-portal-felix").toString());

		Felix felix = new Felix(configuration);

		felix.start();

		StubFrameworkUtilHelper.framework = felix;

		BundleContext bundleContext = felix.getBundleContext();

		bundleContext.registerService(
			CalendarResourceLocalService.class,
			calendar.getCalendarResourceLocalService(), null);
		bundleContext.registerService(
			CalendarLocalService.class, calendar.getCalendarLocalService(),
			null);
		bundleContext.registerService(
			CalendarBookingLocalService.class,
			calendar.getCalendarBookingLocalService(), null);
	}

}
