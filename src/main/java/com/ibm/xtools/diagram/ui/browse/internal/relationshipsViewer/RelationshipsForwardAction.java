package com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer;

import com.ibm.xtools.diagram.ui.browse.actions.ActionIds;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action that allows us to move forward
 * 
 */
public class RelationshipsForwardAction extends AbstractActionHandler {
	IRelationshipsViewerNotification relationshipsNotification;

	IRelationshipsNavigationInformation relationshipsInformation;

	/**
	 * Calls refresh at the end, so the enabled state is correct as soon as the action is built.
	 */
	public RelationshipsForwardAction(IWorkbenchPart workbenchPart,
			IRelationshipsViewerNotification notification, IRelationshipsNavigationInformation info) {
		super(workbenchPart);
		relationshipsNotification = notification;
		relationshipsInformation = info;
		setText(DiagramUIBrowseMessages.RelationshipsForwardAction_Label);
		setId(ActionIds.ACTION_BROWSE_FORWARD);
		refresh();
	}

	/**
	 * Call navigation forward
	 */
	protected void doRun(IProgressMonitor progressMonitor) {
		// -1 asks to move forward one place.
		relationshipsNotification.nextButtonPressed(-1);
	}

	/**
	 * Check if forward button should be enabled and set the enabled state of the actions.
	 */
	public void refresh() {
		// Must be called again when the history changes, since the enabled state is not updated on
		// its own.
		setEnabled(relationshipsInformation.canGoForward());
	}
}
