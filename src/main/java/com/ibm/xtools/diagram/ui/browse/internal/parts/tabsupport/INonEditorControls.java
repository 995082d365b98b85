package com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport;

import java.util.HashMap;

/**
 * Supplies the non-editor tabs, which TabSupport appends after the editor tabs.
 */
public interface INonEditorControls {

	/**
	 * Get the controls to be used by a tab.
	 * 
	 * @return <code>HashMap</code> the controls, or null if none. Key is a <code>String</code>
	 */
	public HashMap<String, TabItemControl> getControls();

}
