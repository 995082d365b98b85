/* Stand-in for the GMF runtime's Trace: prints caught and thrown exceptions when the plug-in's debug option is on. */
package org.eclipse.gmf.runtime.common.core.util;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public final class Trace {

	private Trace() {
	}

	private static boolean shouldTrace(Plugin plugin, String option) {
		return plugin != null && plugin.isDebugging()
			&& Boolean.parseBoolean(Platform.getDebugOption(option));
	}

	public static void catching(Plugin plugin, String option, Class clazz, String methodName, Throwable throwable) {
		trace(plugin, option, "CATCHING", clazz, methodName, throwable); //$NON-NLS-1$
	}

	public static void throwing(Plugin plugin, String option, Class clazz, String methodName, Throwable throwable) {
		trace(plugin, option, "THROWING", clazz, methodName, throwable); //$NON-NLS-1$
	}

	private static void trace(Plugin plugin, String option, String kind, Class clazz, String methodName, Throwable throwable) {
		if (shouldTrace(plugin, option)) {
			System.out.println("[" + option + "] " + kind + " " + clazz.getName() + "#" + methodName + ": " + throwable); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			throwable.printStackTrace(System.out);
		}
	}
}
