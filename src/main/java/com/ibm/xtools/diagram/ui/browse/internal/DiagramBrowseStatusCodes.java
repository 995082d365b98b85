package com.ibm.xtools.diagram.ui.browse.internal;

/**
 * A collection of <code>int</code> status codes for use with
 * <code>IStatus</code> objects.
 * 
 */
public final class DiagramBrowseStatusCodes {

	/**
	 * <code>int</code> code value for "<code>OK</code>" status.
	 */
	public static final int OK = 0;

	/**
	 * The constant <code>int</code> code for problems dragging and dropping
	 * or cutting and pasting.
	 */
	public static final int DROP_ACTION_FAILURE = 1;

	/**
	 * The <code>int</code> code for a failure in the execution of a GEF
	 * command.
	 */
	public static final int COMMAND_FAILURE = 4;

	/**
	 * The <code>int</code> code for a failure to load a resource.
	 */
	public static final int RESOURCE_FAILURE = 5;

	/**
	 * The <code>int</code> code for a general UI failure.
	 */
	public static final int GENERAL_UI_FAILURE = 6;

	/**
	 * The <code>int</code> code for a service failure.
	 */
	public static final int SERVICE_FAILURE = 7;

	/**
	 * The <code>int</code> code for a warning about an ignored exception.
	 */
	public static final int IGNORED_EXCEPTION_WARNING = 9;

	/**
	 * Don't allow instantiation of this class.
	 */
	private DiagramBrowseStatusCodes() {
	}
}
