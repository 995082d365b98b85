package com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport;

import java.util.HashMap;

import org.eclipse.ui.IEditorPart;

/**
 * Holds the editor tab controls keyed by editor part. The map starts empty; callers fill it through
 * getControls.
 */
public class EditorControls implements IEditorControls {
	/**
	 * The set of controls for editors. Key is a <code>IEditorPart</code>
	 */
	private HashMap<IEditorPart, TabItemControl> fControls = new HashMap<IEditorPart, TabItemControl>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport.IEditorControls#getControls()
	 */
	public HashMap<IEditorPart, TabItemControl> getControls() {
		// Returns the live map, not a copy, so changes by callers are seen by every user of this
		// object.
		return fControls;
	}

}
