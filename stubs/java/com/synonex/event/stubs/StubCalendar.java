/*
 * Stand-in for Liferay's calendar services and models: in-memory sites, calendar resources,
 * calendars and bookings read from a plain text file, one booking a line:
 *
 *   site|calendar resource|calendar|start|end|title|description[|trash]
 *
 * Start and end are "yyyy-MM-dd HH:mm" in the JVM's time zone. Sites, resources and calendars
 * get their ids from their names.
 */
package com.synonex.event.stubs;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.service.CalendarBookingLocalService;
import com.liferay.calendar.service.CalendarLocalService;
import com.liferay.calendar.service.CalendarResourceLocalService;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.service.GroupLocalService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class StubCalendar {

	public StubCalendar(Path file) throws IOException, ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}

			String[] fields = line.split("\\|", -1);

			if (fields.length < 7) {
				throw new ParseException("Expected 7 or 8 fields: " + line, 0);
			}

			Booking booking = new Booking();

			booking.site = fields[0].trim();
			booking.resource = fields[1].trim();
			booking.calendar = fields[2].trim();
			booking.siteId = _id(booking.site);
			booking.resourceId = _id(booking.site + "|" + booking.resource);
			booking.calendarId = _id(
				booking.site + "|" + booking.resource + "|" + booking.calendar);
			booking.bookingId = _bookings.size() + 1;
			booking.startTime = format.parse(fields[3].trim()).getTime();
			booking.endTime = format.parse(fields[4].trim()).getTime();
			booking.title = fields[5].trim();
			booking.description = fields[6].trim();
			booking.inTrash =
				(fields.length > 7) && fields[7].trim().equals("trash");

			_bookings.add(booking);
		}
	}

	/**
	 * Only getCalendarBookings with one argument is answered, giving the bookings of that calendar
	 * id, trashed ones included; any other method throws, while Liferay's service implements them
	 * all.
	 */
	public CalendarBookingLocalService getCalendarBookingLocalService() {
		return StubProxy.of(
			CalendarBookingLocalService.class,
			(method, args) -> {
				if (method.equals("getCalendarBookings") && (args.length == 1)) {
					return _select(
						booking -> booking.calendarId == (long)args[0],
						booking -> booking.bookingId, this::_calendarBooking);
				}

				throw StubProxy.unsupported(
					CalendarBookingLocalService.class, method);
			});
	}

	public CalendarLocalService getCalendarLocalService() {
		return StubProxy.of(
			CalendarLocalService.class,
			(method, args) -> {
				if (method.equals("getCalendarResourceCalendars") &&
					(args.length == 2)) {

					return _select(
						booking ->
							(booking.siteId == (long)args[0]) &&
							(booking.resourceId == (long)args[1]),
						booking -> booking.calendarId,
						booking -> _model(
							Calendar.class, "getCalendarId", booking.calendarId,
							booking.calendar));
				}

				throw StubProxy.unsupported(CalendarLocalService.class, method);
			});
	}

	public CalendarResourceLocalService getCalendarResourceLocalService() {
		return StubProxy.of(
			CalendarResourceLocalService.class,
			(method, args) -> {
				if (method.equals("getCalendarResources") && (args.length == 1)) {
					return _select(
						booking -> booking.siteId == (long)args[0],
						booking -> booking.resourceId,
						booking -> _model(
							CalendarResource.class, "getCalendarResourceId",
							booking.resourceId, booking.resource));
				}

				throw StubProxy.unsupported(
					CalendarResourceLocalService.class, method);
			});
	}

	public GroupLocalService getGroupLocalService() {
		return StubProxy.of(
			GroupLocalService.class,
			(method, args) -> {
				// Only getGroup(long) is answered, and the Group it returns answers only
				// getDescriptiveName, with the site name from the file; every other Group or
				// service method throws, unlike Liferay's.
				if (method.equals("getGroup") && (args.length == 1) &&
					(args[0] instanceof Long)) {

					return StubProxy.of(
						Group.class, "getDescriptiveName",
						_siteName((long)args[0]));
				}

				throw StubProxy.unsupported(GroupLocalService.class, method);
			});
	}

	/**
	 * The id of the site whose name matches the one given, ignoring case, or 0.
	 */
	public long getSiteId(String name) {
		for (Booking booking : _bookings) {
			if (booking.site.equalsIgnoreCase(name)) {
				return booking.siteId;
			}
		}

		return 0;
	}

	private CalendarBooking _calendarBooking(Booking booking) {
		return StubProxy.of(
			CalendarBooking.class,
			(method, args) -> {
				switch (method) {
					case "getCalendarBookingId":
						return booking.bookingId;
					case "getCalendarId":
						return booking.calendarId;
					case "getTitle":
						return booking.title;
					case "getDescription":
						return booking.description;
					case "getStartTime":
						return booking.startTime;
					case "getEndTime":
						return booking.endTime;
					case "isInTrash":
						return booking.inTrash;
				}

				throw StubProxy.unsupported(CalendarBooking.class, method);
			});
	}

	private static <T> T _model(
		Class<T> type, String idMember, long id, String name) {

		return StubProxy.of(
			type,
			(method, args) -> {
				if (method.equals("getName")) {
					return name;
				}
				else if (method.equals(idMember)) {
					return id;
				}

				throw StubProxy.unsupported(type, method);
			});
	}

	private long _id(String name) {
		return _ids.computeIfAbsent(name, key -> _ids.size() + 1L);
	}

	/**
	 * One model for each distinct id among the bookings that match, in the file's order.
	 */
	private <T> List<T> _select(
		Predicate<Booking> predicate, Function<Booking, Long> id,
		Function<Booking, T> model) {

		Map<Long, T> models = new LinkedHashMap<>();

		for (Booking booking : _bookings) {
			if (predicate.test(booking)) {
				models.computeIfAbsent(
					id.apply(booking), key -> model.apply(booking));
			}
		}

		return new ArrayList<>(models.values());
	}

	private String _siteName(long siteId) {
		for (Booking booking : _bookings) {
			if (booking.siteId == siteId) {
				return booking.site;
			}
		}

		// An unknown id throws IllegalArgumentException here, where Liferay's getGroup throws
		// NoSuchGroupException.
		throw new IllegalArgumentException("No site with id " + siteId);
	}

	private final List<Booking> _bookings = new ArrayList<>();
	private final Map<String, Long> _ids = new HashMap<>();

	private static class Booking {

		private long bookingId;
		private String calendar;
		private long calendarId;
		private String description;
		private long endTime;
		private boolean inTrash;
		private String resource;
		private long resourceId;
		private String site;
		private long siteId;
		private long startTime;
		private String title;

	}

}
