/*
 * Stand-in for Liferay's portlet container: finds the bundle's portlets in the component
 * descriptions that bnd wrote under OSGI-INF/, creates and initialises each once, and renders
 * them on the page /web/{site}/{page} by calling doView, where Liferay's render ends for them.
 */
package com.synonex.event.stubs;

import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.servlet.PortletServlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.jar.Manifest;

import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubPortletContainer extends HttpServlet {

	/**
	 * The root of the bundle whose manifest lists components that provide javax.portlet.Portlet.
	 */
	public static URL findBundleRoot(ClassLoader classLoader) throws Exception {
		Enumeration<URL> manifests = classLoader.getResources(
			"META-INF/MANIFEST.MF");

		while (manifests.hasMoreElements()) {
			URL manifest = manifests.nextElement();

			if (!_readComponents(manifest).isEmpty()) {
				return new URL(manifest, "..");
			}
		}

		throw new IllegalStateException("No bundle with portlets found");
	}

	public StubPortletContainer(StubCalendar calendar, URL bundleRoot) {
		_calendar = calendar;
		_bundleRoot = bundleRoot;
	}

	@Override
	public void init() throws ServletException {
		try {
			for (Map<String, String> component :
					_readComponents(new URL(_bundleRoot, "META-INF/MANIFEST.MF"))) {

				_portlets.add(new StubPortlet(component));
			}
		}
		catch (Exception e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void doGet(
			HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		String[] path = String.valueOf(request.getPathInfo()).split("/");
		long siteId = (path.length == 3) ? _calendar.getSiteId(path[1]) : 0;

		if (siteId == 0) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);

			return;
		}

		String page = path[2];

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setLayout(StubProxy.of(Layout.class, "getName", page));
		themeDisplay.setSiteGroupId(siteId);
		themeDisplay.setTimeZone(TimeZone.getDefault());
		themeDisplay.setURLHome(
			request.getContextPath() + "/web/" + path[1]);

		request.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		request.setAttribute(PortletServlet.PORTLET_SERVLET_REQUEST, request);
		request.setAttribute(PortletServlet.PORTLET_SERVLET_RESPONSE, response);

		response.setContentType("text/html;charset=UTF-8");

		PrintWriter writer = response.getWriter();

		writer.println("<!DOCTYPE html>");
		writer.println("<html><head><title>" + page + "</title></head><body>");

		// Every portlet in the bundle is rendered on every page, in manifest order, by calling
		// doView alone, whereas Liferay places portlets by the page layout and runs the full
		// render lifecycle.
		for (StubPortlet portlet : _portlets) {
			writer.println(
				"<section id=\"" + portlet.name + "\"><h2>" + portlet.title +
					"</h2>");

			portlet.render(request);

			writer.println("</section>");
		}

		writer.println("</body></html>");
	}

	/**
	 * The properties of each component listed in the manifest's Service-Component header that
	 * provides javax.portlet.Portlet, with its implementation class under "implementation".
	 */
	private static List<Map<String, String>> _readComponents(URL manifestURL)
		throws Exception {

		List<Map<String, String>> components = new ArrayList<>();

		Manifest manifest;

		try (InputStream inputStream = manifestURL.openStream()) {
			manifest = new Manifest(inputStream);
		}

		String header = manifest.getMainAttributes().getValue(
			"Service-Component");

		if (header == null) {
			return components;
		}

		for (String description : header.split(",")) {
			Document document;

			try (InputStream inputStream =
					new URL(manifestURL, "../" + description.trim()).openStream()) {

				document = DocumentBuilderFactory.newInstance(
				).newDocumentBuilder(
				).parse(
					inputStream
				);
			}

			Map<String, String> component = new HashMap<>();

			NodeList properties = document.getElementsByTagName("property");

			for (int i = 0; i < properties.getLength(); i++) {
				Element property = (Element)properties.item(i);

				component.put(
					property.getAttribute("name"), property.getAttribute("value"));
			}

			Element implementation = (Element)document.getElementsByTagName(
				"implementation").item(0);

			component.put("implementation", implementation.getAttribute("class"));

			NodeList provides = document.getElementsByTagName("provide");

			for (int i = 0; i < provides.getLength(); i++) {
				Element provide = (Element)provides.item(i);

				if (provide.getAttribute(
						"interface").equals("javax.portlet.Portlet")) {

					components.add(component);
				}
			}
		}

		return components;
	}

	private final URL _bundleRoot;
	private final StubCalendar _calendar;
	private final List<StubPortlet> _portlets = new ArrayList<>();

	private class StubPortlet {

		StubPortlet(Map<String, String> component) throws Exception {
			name = component.get("javax.portlet.name");

			ClassLoader classLoader = getClass().getClassLoader();

			_portlet = (MVCPortlet)classLoader.loadClass(
				component.get("implementation")
			).getDeclaredConstructor(
			).newInstance();

			ResourceBundle resourceBundle = ResourceBundle.getBundle(
				component.get("javax.portlet.resource-bundle"),
				Locale.getDefault(), classLoader);

			title = resourceBundle.getString("javax.portlet.title." + name);

			Map<String, String> initParams = new HashMap<>();

			for (Map.Entry<String, String> entry : component.entrySet()) {
				if (entry.getKey().startsWith(_INIT_PARAM)) {
					initParams.put(
						entry.getKey().substring(_INIT_PARAM.length()),
						entry.getValue());
				}
			}

			ServletContext servletContext = getServletContext();

			// This portlet context answers only three methods; any other call throws.
			PortletContext portletContext = StubProxy.of(
				PortletContext.class,
				(method, args) -> {
					switch (method) {
						case "getPortletContextName":
							return servletContext.getServletContextName();
						case "getResourcePaths":
							return servletContext.getResourcePaths(
								(String)args[0]);
						case "getRequestDispatcher":
							return _dispatcher(servletContext, (String)args[0]);
					}

					throw StubProxy.unsupported(PortletContext.class, method);
				});

			_portlet.init(
				StubProxy.of(
					LiferayPortletConfig.class,
					(method, args) -> {
						switch (method) {
							case "getPortletId":
							case "getPortletName":
								return name;
							case "getInitParameter":
								return initParams.get(args[0]);
							case "getInitParameterNames":
								return Collections.enumeration(
									initParams.keySet());
							case "getPortletContext":
								return portletContext;
						}

						throw StubProxy.unsupported(
							LiferayPortletConfig.class, method);
					}));
		}

		void render(HttpServletRequest request)
			throws IOException, ServletException {

			// The render request answers only attribute calls, backed by the servlet request;
			// parameters, preferences and every other call throw, unlike a real RenderRequest.
			RenderRequest renderRequest = StubProxy.of(
				RenderRequest.class,
				(method, args) -> {
					switch (method) {
						case "getAttribute":
							return request.getAttribute((String)args[0]);
						case "setAttribute":
							request.setAttribute((String)args[0], args[1]);

							return null;
						case "removeAttribute":
							request.removeAttribute((String)args[0]);

							return null;
					}

					throw StubProxy.unsupported(RenderRequest.class, method);
				});

			RenderResponse renderResponse = StubProxy.of(
				RenderResponse.class,
				(method, args) -> {
					// Every RenderResponse call throws, so a portlet that writes through the
					// response or builds URLs fails here.
					throw StubProxy.unsupported(RenderResponse.class, method);
				});

			try {
				_portlet.doView(renderRequest, renderResponse);
			}
			catch (PortletException pe) {
				throw new ServletException(pe);
			}
		}

		private PortletRequestDispatcher _dispatcher(
			ServletContext servletContext, String path) {

			return StubProxy.of(
				PortletRequestDispatcher.class,
				(method, args) -> {
					// Only include is supported, done straight on the stored servlet request and
					// response; forward and every other call throw.
					if (method.equals("include")) {
						PortletRequest portletRequest = (PortletRequest)args[0];

						servletContext.getRequestDispatcher(
							path
						).include(
							(HttpServletRequest)portletRequest.getAttribute(
								PortletServlet.PORTLET_SERVLET_REQUEST),
							(HttpServletResponse)portletRequest.getAttribute(
								PortletServlet.PORTLET_SERVLET_RESPONSE)
						);

						return null;
					}

					throw StubProxy.unsupported(
						PortletRequestDispatcher.class, method);
				});
		}

		private static final String _INIT_PARAM = "javax.portlet.init-param.";

		private final String name;
		private final MVCPortlet _portlet;
		private final String title;

	}

}
