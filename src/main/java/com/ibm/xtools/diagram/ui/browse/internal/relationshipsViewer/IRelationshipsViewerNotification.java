package com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer;

/**
 * The call backs from a model relationship browser to the Relationships Movement Action Dialog
 * 
 */
public interface IRelationshipsViewerNotification {

	/**
	 * The prev button has been pressed.
	 * 
	 * @param i
	 *            number of places we want to traverse back to. -1 means the previous one, 0 means
	 *            the current one. A value bigger than the queries.size() will indicate going to the
	 *            beginning of the navigation.
	 */
	public void prevButtonPressed(int i);

	/**
	 * The next button has been pressed.
	 * 
	 * @param num
	 *            number of places we want to traverse forward to. -1 means the next one, 0 means
	 *            the current one. A value bigger than the queries.size() will indicate going to the
	 *            beginning of the navigation.
	 */
	public void nextButtonPressed(int num);

	/**
	 * A refresh button has been pressed.
	 */
	public void refreshButtonPressed();

	/**
	 * Home button has been pressed
	 */
	public void homeButtonPressed();

	/**
	 * Apply button has been pressed
	 */
	public void applyButtonPressed();
}
