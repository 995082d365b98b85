/*
 * Diagram action that asks the hosting topic editor to rebuild its diagram. It follows selection
 * changes. calculateEnabled disables it only for a BrowseDiagramEditor whose query yields no
 * context element, and any other part stays enabled. Running it on a part that is not an
 * AbstractTopicDiagramEditor does nothing, and failures from refreshEditor are logged as command
 * failures.
 */
package com.ibm.xtools.diagram.ui.browse.internal.actions;

import com.ibm.xtools.diagram.ui.browse.actions.ActionIds;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseStatusCodes;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.parts.AbstractTopicDiagramEditor;
import com.ibm.xtools.diagram.ui.browse.parts.BrowseDiagramEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.ui.IEditorPart;

/**
 * An action for refreshing the Topic Diagram content.
 * 
 */
public class RefreshDiagramAction
	extends DiagramAction {

	/**
	 * Constructor
	 * @param workbenchPart the workbench part upon which the action is located
	 */
	public RefreshDiagramAction(IEditorPart workbenchPart) {
		super(workbenchPart);
		// Enabled from construction; later enablement comes from calculateEnabled.
		setEnabled(true);
		setText(DiagramUIBrowseMessages.Topic_RefreshTopicDiagramAction_text);
		setId(ActionIds.ACTION_REFRESH_TOPIC_DIAGRAM);
	}

	protected boolean isSelectionListener() {
		return true;
	}

	protected Request createTargetRequest() {
		return null;
	}

	protected boolean calculateEnabled() {
				
		IDiagramWorkbenchPart part = getDiagramWorkbenchPart();
		if (part instanceof BrowseDiagramEditor) {
			BrowseDiagramEditor editor = (BrowseDiagramEditor)part;
			// For example, a browse editor whose query resolves to a null context element yields
			// false, which greys the action out.
			if (editor.getContextElementFromQuery(editor.getQuery())==null)
				return false;
		}
		return true;
	}
	
	public void doRun(IProgressMonitor progressMonitor) {
		if (!(getDiagramWorkbenchPart() instanceof AbstractTopicDiagramEditor))
			return;
		AbstractTopicDiagramEditor editor = (AbstractTopicDiagramEditor) getDiagramWorkbenchPart();
		try {
			editor.refreshEditor();
		} catch (Exception e) {
			// The exception itself is not passed to the log, so only this fixed message and the
			// status code are recorded.
			Log
			.error(
				DiagramBrowsePlugin
					.getInstance(),
				DiagramBrowseStatusCodes.COMMAND_FAILURE,
				"Error attempting to refresh an opened topic diagram editor.");
		}
	}

}
