/*
 * Stand-in for Liferay: builds java.lang.reflect.Proxy stand-ins of Liferay and portlet
 * interfaces that answer only the members the portlets and MVCPortlet call.
 */
package com.synonex.event.stubs;

import java.lang.reflect.Proxy;

public class StubProxy {

	public interface Answer {
		Object answer(String method, Object[] args) throws Exception;
	}

	@SuppressWarnings("unchecked")
	public static <T> T of(Class<T> type, Answer answer) {
		return (T)Proxy.newProxyInstance(
			type.getClassLoader(), new Class<?>[] {type},
			(proxy, method, args) -> {
				Object[] arguments = (args == null) ? new Object[0] : args;

				switch (method.getName()) {
					case "equals":
						// Equality is by identity here, where Liferay models compare primary keys.
						return proxy == arguments[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return type.getSimpleName() + " stand-in";
				}

				return answer.answer(method.getName(), arguments);
			});
	}

	/**
	 * A stand-in that answers one member with a fixed value.
	 */
	public static <T> T of(Class<T> type, String member, Object value) {
		return of(
			type,
			(method, args) -> {
				if (method.equals(member)) {
					return value;
				}

				throw unsupported(type, method);
			});
	}

	public static UnsupportedOperationException unsupported(
		Class<?> type, String method) {

		return new UnsupportedOperationException(
			"The stand-in " + type.getName() + " does not answer " + method);
	}

}
