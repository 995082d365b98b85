package com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport;

import org.eclipse.swt.widgets.Control;

/**
 * Pairs a control with the label, page number and data used when it becomes a tab.
 */
public class TabItemControl {
	/**
	 * The control that appears in a tab
	 */
	private Control fControl = null;

	/**
	 * The label to appear on the tab that contains the <code>Control</code>
	 */
	private String fTabName = null;

	/**
	 * The page number in the browser that this tab appears
	 */
	private int fPageNumber = -1;

	/**
	 * Data associated with the tab
	 */
	private Object fData = null;

	/**
	 * Creates the instance
	 * 
	 * @param control the <code>Control</code>
	 * @param pageNumber the page number in the browser that the tab appears
	 * @param tabName the label to appear on the tab
	 * @param data <code>Object</code>
	 */
	public TabItemControl(Control control, int pageNumber, String tabName, Object data) {
		// Values are stored as given, with no null or range checks; the page number stays -1 only
		// if -1 is passed.
		fControl = control;
		fPageNumber = pageNumber;
		fTabName = tabName;
		fData = data;
	}

	/**
	 * Get the <code>Control</code>
	 * 
	 * @return <code>Control</code>
	 */
	public Control getControl() {
		return fControl;
	}

	/**
	 * Get the name of the tab
	 * 
	 * @return string
	 */
	public String getTabName() {
		return fTabName;
	}

	/**
	 * Get the page number
	 * 
	 * @return int
	 */
	public int getPageNumber() {
		return fPageNumber;
	}

	/**
	 * Get the control's data
	 * 
	 * @return the data associated with the tab
	 */
	public Object getData() {
		return fData;
	}

}
