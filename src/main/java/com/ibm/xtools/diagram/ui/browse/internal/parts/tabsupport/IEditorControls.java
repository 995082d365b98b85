package com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport;

import java.util.HashMap;

import org.eclipse.ui.IEditorPart;

/**
 * Supplies the editor tabs that TabSupport adds before any other tabs.
 */
public interface IEditorControls {

	/**
	 * Get the controls to be used by the editors.
	 * 
	 * @return <code>HashMap</code> the controls. Key is an <code>IEditorPart</code>.
	 */
	public HashMap<IEditorPart, TabItemControl> getControls();

}
