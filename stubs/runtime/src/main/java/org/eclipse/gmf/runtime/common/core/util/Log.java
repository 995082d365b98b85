/* Stand-in for the GMF runtime's Log: writes errors and warnings to the given plug-in's log. */
package org.eclipse.gmf.runtime.common.core.util;

import org.eclipse.core.internal.runtime.RuntimeLog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public final class Log {

	private Log() {
	}

	public static void error(Plugin plugin, int code, String message) {
		log(plugin, IStatus.ERROR, code, message, null);
	}

	public static void error(Plugin plugin, int code, String message, Throwable throwable) {
		log(plugin, IStatus.ERROR, code, message, throwable);
	}

	public static void warning(Plugin plugin, int code, String message) {
		log(plugin, IStatus.WARNING, code, message, null);
	}

	/** Without a plug-in the entry goes to the platform's log. */
	private static void log(Plugin plugin, int severity, int code, String message, Throwable throwable) {
		String id = plugin != null ? plugin.getBundle().getSymbolicName() : Log.class.getName();
		IStatus status = new Status(severity, id, code, message == null ? "" : message, throwable); //$NON-NLS-1$
		if (plugin != null) {
			plugin.getLog().log(status);
		} else {
			RuntimeLog.log(status);
		}
	}
}
