package com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport;

import java.util.HashMap;

/**
 * Always has no controls to offer.
 */
public class NonEditorControls implements INonEditorControls {

	public HashMap<String, TabItemControl> getControls() {
		// Null stands for no controls, as the interface allows; callers then add no tab.
		return null;
	}

}
