package com.ibm.xtools.diagram.ui.browse.actions;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;

import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Makes a browse diagram based on the current selection.
 */
public class GlobalMakeBrowseDiagramAction
	extends GlobalAction {

	/**
	 * Constructs the Make Browse Diagram global action.
	 * @param workbenchPage The page that is associated with this action.
	 */
	public GlobalMakeBrowseDiagramAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
	}
	
	/**
	 * Constructs the Make Browse Diagram global action.
	 * @param workbenchPart The active part associated with this action.
	 */
	public GlobalMakeBrowseDiagramAction(IWorkbenchPart workbenchPart) {
		super(workbenchPart);
	}	
	
	/**
	 * Initialize a globally defined action
	 */
	public void init() {
		// The id must be set before super.init(), which registers the action under getActionId().
		setId(getActionId());
		setText(DiagramUIBrowseMessages.GlobalMakeBrowseDiagramAction_Label);
		// The image is looked up by file name in this plugin's bundle; a missing file leaves no
		// visible icon rather than failing.
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(DiagramBrowsePlugin.getInstance().getBundle().getSymbolicName(),
			"browse_misc.gif")); //$NON-NLS-1$
		super.init();
	}	

	/**
	 * Gets the id of this action.
	 */
	public String getActionId() {
		return GlobalBrowseActionIds.MAKE_BROWSE_DIAGRAM;
	}
	
	/**
	 * Both Selection and Active part listening is required for this action handler.
	 */
	protected boolean isSelectionListener() {
		// Returning true makes the action refresh on selection changes as well as on part
		// activation, since its enablement depends on the current selection.
		return true;
	}	
}
