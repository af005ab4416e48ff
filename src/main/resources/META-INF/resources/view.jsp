<%@ page import="com.synonex.event.base.EventBase" %>
<%@ page import="java.util.List" %>

<%
List<EventBase> eventList = (List<EventBase>)request.getAttribute("eventList");
String eventPageUrl = (String)request.getAttribute("eventPageUrl");
%>

<ul class="event-list">
<% for (EventBase event : eventList) { %>
	<li>
		<a href="<%= event.getEventUrl() %>"><%= event.getEventTitle() %></a>
		<span class="event-dates"><%= event.getStartDay() %> <%= event.getStartStringDate() %> &ndash; <%= event.getEndDay() %> <%= event.getEndStringDate() %></span>
	</li>
<% } %>
</ul>

<% if (eventPageUrl != null) { %>
	<a class="event-page-link" href="<%= eventPageUrl %>">View all events</a>
<% } %>
