/*
 * Stand-in for Liferay's OSGi runtime: lets FrameworkUtil.getBundle resolve the calendar service
 * classes, which are on the plain classpath here, to the running Felix framework, on whose
 * BundleContext the stand-in calendar services are registered.
 */
package com.synonex.event.stubs;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

public class StubFrameworkUtilHelper implements FrameworkUtilHelper {

	static volatile Bundle framework;

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		// Every class gets the framework bundle here, not the bundle that loaded it as in OSGi.
		return Optional.ofNullable(framework);
	}

}
