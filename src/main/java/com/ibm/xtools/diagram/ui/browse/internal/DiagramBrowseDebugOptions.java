package com.ibm.xtools.diagram.ui.browse.internal;

/**
 * Debug option keys, all built under the plug-in id. DEBUG reads the plug-in instance while this
 * class initializes, so if the plug-in has not been constructed yet the prefix becomes the text
 * "null".
 */
public final class DiagramBrowseDebugOptions {

	private DiagramBrowseDebugOptions() {
	}

	/**
	 * Whether to output debug info in general.
	 * <p>
	 * Value is of type <code>String</code>.
	 * </p>
	 */
	public static final String DEBUG = DiagramBrowsePlugin.getPluginId()
		+ "/debug"; //$NON-NLS-1$

	/**
	 * Whether to output tracing info related to exception catching.
	 * <p>
	 * Value is of type <code>String</code>.
	 * </p>
	 */
	public static final String EXCEPTIONS_CATCHING = DEBUG + "/exceptions/catching"; //$NON-NLS-1$

	/**
	 * Whether to output tracing info related to exception throwing.
	 * <p>
	 * Value is of type <code>String</code>.
	 * </p>
	 */
	public static final String EXCEPTIONS_THROWING = DEBUG + "/exceptions/throwing"; //$NON-NLS-1$

	/**
	 * Whether to output tracing info related to entering methods.
	 * <p>
	 * Value is of type <code>String</code>.
	 * </p>
	 */
	public static final String METHODS_ENTERING = DEBUG + "/methods/entering"; //$NON-NLS-1$

	/**
	 * Whether to output tracing info related to exiting methods.
	 * <p>
	 * Value is of type <code>String</code>.
	 * </p>
	 */
	public static final String METHODS_EXITING = DEBUG + "/methods/exiting"; //$NON-NLS-1$
}
