package com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport;

import java.util.HashMap;

/**
 * Always has no controls to offer.
 */
public class NonEditorControls implements INonEditorControls {

	public HashMap<String, TabItemControl> getControls() {
		// Callers that iterate or validate the result dereference it directly, so this null will
		// fail there.
		return null;
	}

}
