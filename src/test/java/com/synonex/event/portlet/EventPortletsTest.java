/*
 * Runs the bundle's portlets end to end. A temporary events file of bookings dated relative to
 * today is loaded into StubCalendar, and StubPortal serves the pages from an embedded Tomcat on a
 * free port. Each test fetches a page over HTTP, cuts out one portlet's section and reads the link
 * texts in it as event titles. The portal starts once for the whole class and stops after the last
 * test, so all tests share one server. While _pairRenders is set, the wrapped booking lookup makes
 * renders on two threads wait for each other.
 */
package com.synonex.event.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.liferay.calendar.service.CalendarBookingLocalService;
import com.synonex.event.stubs.StubCalendar;
import com.synonex.event.stubs.StubPortal;
import com.synonex.event.stubs.StubProxy;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class EventPortletsTest {

	@BeforeClass
	public static void startPortal() throws Exception {
		List<String> lines = new ArrayList<>();

		// Site and resource get the same name, and the tests expect only the calendar named like
		// its site to be shown, which is why no Holiday or Meeting booking ever appears.
		lines.add(_booking("Synonex", "Synonex", "Past Forty", -40, -40, ""));
		lines.add(_booking("Synonex", "Synonex", "Past Ten", -10, -10, ""));
		// Too Old at -125 days is meant to fall outside the past window, which still holds Past
		// Forty at -40; the trash bookings must be hidden from both portlets.
		lines.add(_booking("Synonex", "Synonex", "Too Old", -125, -125, ""));
		lines.add(_booking("Synonex", "Synonex", "Past Trash", -5, -5, "|trash"));
		// Spans yesterday to tomorrow, so it is expected as the first upcoming event, not as a
		// past one.
		lines.add(_booking("Synonex", "Synonex", "Running", -1, 1, ""));

		// Seven weekly bookings plus Running make eight upcoming events: six are expected on the
		// home page and all eight on the event page.
		for (int week = 1; week <= 7; week++) {
			lines.add(
				_booking(
					"Synonex", "Synonex", "Upcoming " + week, 7 * week,
					7 * week, ""));
		}

		lines.add(_booking("Synonex", "Synonex", "Trash", 3, 3, "|trash"));

		// One booking three days back and one three days ahead, each in a calendar not named like
		// its site; site Other has no calendar named like itself at all.
		for (int days : new int[] {-3, 3}) {
			lines.add(_booking("Synonex", "Holidays", "Holiday", days, days, ""));
			lines.add(_booking("Other", "Meetings", "Meeting", days, days, ""));
		}

		// A second site with its own calendar, so the concurrent test can see if one render's
		// bookings show up in the other's page.
		lines.add(_booking("Guests", "Guests", "Guest Past", -2, -2, ""));
		lines.add(_booking("Guests", "Guests", "Guest Next", 2, 2, ""));

		Path file = Files.createTempFile("events", ".txt");

		Files.write(file, lines, StandardCharsets.UTF_8);

		// Port 0 lets Tomcat choose a free port, which _get reads back from the connector.
		_tomcat = StubPortal.start(
			new StubCalendar(file) {

				@Override
				public CalendarBookingLocalService
					getCalendarBookingLocalService() {

					CalendarBookingLocalService service =
						super.getCalendarBookingLocalService();

					// Any method called on this wrapper is answered as getCalendarBookings with
					// the first argument, after optionally waiting for another render's lookup.
					return StubProxy.of(
						CalendarBookingLocalService.class,
						(method, args) -> {
							if (_pairRenders) {
								_meetOtherRender();
							}

							return service.getCalendarBookings((long)args[0]);
						});
				}

			},
			0);
	}

	@AfterClass
	public static void stopPortal() throws Exception {
		_tomcat.stop();
	}

	@Test
	public void pastEventsListsRecentBookingsOfTheSiteCalendarNewestFirst()
		throws Exception {

		// Past Trash and Too Old must be left out, and the newer booking comes first.
		String past = _section(_get("/web/synonex/home"), "PastEventController");

		assertEquals(Arrays.asList("Past Ten", "Past Forty"), _titles(past));
		// The title is expected to link to the address found in the booking's description.
		assertTrue(
			past.contains(
				"<a href=\"https://example.com/Past Ten\">Past Ten</a>"));
	}

	@Test
	public void upcomingEventsShowsSixAndALinkOffTheEventPage()
		throws Exception {

		String upcoming = _section(
			_get("/web/synonex/home"), "UpcomingEventService");

		assertEquals(
			Arrays.asList(
				"Running", "Upcoming 1", "Upcoming 2", "Upcoming 3",
				"Upcoming 4", "Upcoming 5"),
			_titles(upcoming));
		// The container sets the home URL to /web/synonex, so this link points at that site's page
		// named event.
		assertTrue(
			upcoming.contains(
				"class=\"event-page-link\" href=\"/web/synonex/event\""));
	}

	@Test
	public void upcomingEventsShowsAllAndNoLinkOnTheEventPage()
		throws Exception {

		String upcoming = _section(
			_get("/web/synonex/event"), "UpcomingEventService");

		// Running plus Upcoming 1 to 7, so index 7 holds the last weekly booking.
		assertEquals(8, _titles(upcoming).size());
		assertEquals("Upcoming 7", _titles(upcoming).get(7));
		assertFalse(upcoming.contains("event-page-link"));
	}

	@Test
	public void rendersAtTheSameTimeEachShowTheirOwnSite() throws Exception {
		ExecutorService executorService = Executors.newFixedThreadPool(2);

		// Set before either request is sent, so the two renders' lookups meet in the exchanger;
		// volatile because Tomcat's request threads read it.
		_pairRenders = true;

		try {
			Future<String> synonex = executorService.submit(
				() -> _get("/web/synonex/home"));
			Future<String> guests = executorService.submit(
				() -> _get("/web/guests/home"));

			String page = synonex.get();

			assertEquals(
				Arrays.asList("Past Ten", "Past Forty"),
				_titles(_section(page, "PastEventController")));
			assertEquals(
				6, _titles(_section(page, "UpcomingEventService")).size());

			page = guests.get();

			assertEquals(
				Arrays.asList("Guest Past"),
				_titles(_section(page, "PastEventController")));
			assertEquals(
				Arrays.asList("Guest Next"),
				_titles(_section(page, "UpcomingEventService")));
		}
		finally {
			// Reset in finally so a failed assertion cannot leave later tests' lookups waiting up
			// to a second each.
			_pairRenders = false;

			executorService.shutdown();
		}
	}

	@Test
	public void siteWithoutACalendarNamedLikeItShowsBothPortletsEmpty()
		throws Exception {

		// Both sections must still be present, as _section throws when a section is missing; they
		// are expected to hold no titles.
		String page = _get("/web/other/home");

		assertEquals(0, _titles(_section(page, "PastEventController")).size());
		assertEquals(0, _titles(_section(page, "UpcomingEventService")).size());
	}

	private static String _booking(
		String site, String calendar, String title, int startDays, int endDays,
		String trash) {

		// Builds one events-file line with fixed 09:00 and 17:00 times; passing "|trash" adds the
		// optional eighth field that marks the booking as trashed.
		return String.join(
			"|", site, site, calendar, _day(startDays) + " 09:00",
			_day(endDays) + " 17:00", title,
			"<p><a href=\"https://example.com/" + title + "\">more</a></p>" +
				trash);
	}

	/**
	 * Shifts from now by whole days, and the format then drops the time of day.
	 */
	private static String _day(int days) {
		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.DATE, days);

		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	private static String _get(String path) throws Exception {
		URL url = new URL(
			"http://localhost:" + _tomcat.getConnector().getLocalPort() + path);

		try (InputStream inputStream = url.openStream();
			Scanner scanner = new Scanner(inputStream, "UTF-8")) {

			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body as one token.
			return scanner.useDelimiter("\\A").next();
		}
	}

	/**
	 * Holds a booking lookup for up to a second until a lookup of another render comes too, so
	 * that two renders overlap where the portlets let them.
	 */
	private static void _meetOtherRender() throws InterruptedException {
		try {
			// A timeout is swallowed, so a lookup with no partner goes on after one second instead
			// of failing the render.
			_exchanger.exchange(null, 1, TimeUnit.SECONDS);
		}
		catch (TimeoutException timeoutException) {
		}
	}

	private static String _section(String page, String portletName) {
		String start = "<section id=\"" + portletName + "\">";

		// indexOf gives -1 for a missing section, which makes substring throw; the result keeps
		// the opening tag and stops before the closing one.
		String section = page.substring(page.indexOf(start));

		return section.substring(0, section.indexOf("</section>"));
	}

	private static List<String> _titles(String section) {
		List<String> titles = new ArrayList<>();

		Matcher matcher = _TITLE.matcher(section);

		while (matcher.find()) {
			titles.add(matcher.group(1));
		}

		return titles;
	}

	/**
	 * Requires href straight after "<a ", so the event-page link, whose class attribute comes
	 * first, is not counted as a title.
	 */
	private static final Pattern _TITLE = Pattern.compile(
		"<a href=\"[^\"]*\">([^<]*)</a>");

	/**
	 * Pairs up one lookup from each of two concurrent renders.
	 */
	private static final Exchanger<Object> _exchanger = new Exchanger<>();
	private static volatile boolean _pairRenders;
	private static Tomcat _tomcat;

}
