package com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer;

import com.ibm.xtools.diagram.ui.browse.actions.ActionIds;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action that allows us to move back.
 * 
 */
public class RelationshipsBackAction extends AbstractActionHandler {
	IRelationshipsViewerNotification relationshipsNotification;

	IRelationshipsNavigationInformation relationshipsInformation;

	/**
	 * Calls refresh at the end, so the enabled state is correct as soon as the action is built.
	 */
	public RelationshipsBackAction(IWorkbenchPart workbenchPart,
			IRelationshipsViewerNotification notification, IRelationshipsNavigationInformation info) {
		super(workbenchPart);
		relationshipsNotification = notification;
		relationshipsInformation = info;
		setText(DiagramUIBrowseMessages.RelationshipsBackAction_Label);
		setId(ActionIds.ACTION_BROWSE_BACK);
		refresh();
	}

	/**
	 * Call the navigation back.
	 */
	protected void doRun(IProgressMonitor progressMonitor) {
		// -1 asks to move back one place.
		relationshipsNotification.prevButtonPressed(-1);
	}

	/**
	 * Check if back button should be enabled and set the enabled state of the actions.
	 */
	public void refresh() {
		// Must be called again when the history changes, since the enabled state is not updated on
		// its own.
		setEnabled(relationshipsInformation.canGoBack());
	}
}
