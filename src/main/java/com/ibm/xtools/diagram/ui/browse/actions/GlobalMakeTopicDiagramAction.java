package com.ibm.xtools.diagram.ui.browse.actions;

import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;

import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Makes a topic diagram based on the current selection.
 */
public class GlobalMakeTopicDiagramAction
	extends GlobalAction {

	/**
	 * Constructs the Make Topic Diagram global action.
	 * @param workbenchPage The page that is associated with this action.
	 */
	public GlobalMakeTopicDiagramAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
	}
	
	/**
	 * Constructs the Make Topic Diagram global action.
	 * @param workbenchPart The active part associated with this action.
	 */
	public GlobalMakeTopicDiagramAction(IWorkbenchPart workbenchPart) {
		super(workbenchPart);
	}	

	/**
	 * Initialize a globally defined action
	 */
	public void init() {
		// The id must be set before super.init(), which registers the action under getActionId().
		setId(getActionId());
		setText(DiagramUIBrowseMessages.GlobalMakeTopicDiagramAction_Label);
		super.init();
	}	

	/**
	 * Gets the id of this action.
	 */
	public String getActionId() {
		return GlobalBrowseActionIds.MAKE_TOPIC_DIAGRAM;
	}
	
	/**
	 * Both Selection and Active part listening is required for this action handler.
	 */
	protected boolean isSelectionListener() {
		return true;
	}	
	
	/**
	 * Refreshes the action.
	 */
	public void refresh() {
		// Only delegates; enablement is decided by the superclass from the current selection.
		super.refresh();
	}
}
