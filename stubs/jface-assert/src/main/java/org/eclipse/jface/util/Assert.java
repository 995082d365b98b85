/*
 * Stand-in for JFace's old org.eclipse.jface.util.Assert, which today's JFace no longer has and which
 * GEF 3.2 and this plug-in call. It hands each check on to org.eclipse.core.runtime.Assert.
 */
package org.eclipse.jface.util;

public final class Assert {

	private Assert() {
	}

	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}
}
