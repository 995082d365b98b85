/*
 * Diagram action that lets the user edit the query of the topic editor it sits on. It is enabled
 * only when that part is an AbstractTopicDiagramEditor that reports it can configure its query.
 * Running it hands the work to the editor, and any exception is logged as a command failure
 * instead of being propagated.
 */
package com.ibm.xtools.diagram.ui.browse.internal.actions;

import com.ibm.xtools.diagram.ui.browse.actions.ActionIds;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseStatusCodes;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.parts.AbstractTopicDiagramEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.ui.IEditorPart;

/**
 * An action for editing the query parameters of Topics.
 *
 */
public class ConfigureTopicQueryAction
	extends DiagramAction {

	/**
	 * Constructor for configuring a Topic Query
	 * @param workbenchPart the workbench part upon which the action is located
	 */
	public ConfigureTopicQueryAction(IEditorPart workbenchPart) {
		super(workbenchPart);
		setText(DiagramUIBrowseMessages.Topic_ConfigureTopicQueryAction_text);
		setId(ActionIds.ACTION_CONFIGURE_TOPIC_QUERY);
	}

	/**
	 * Returning false keeps this action from tracking selection changes, because isEnabled asks
	 * the editor directly.
	 */
	protected boolean isSelectionListener() {
		return false;
	}

	protected Request createTargetRequest() {
		// No GEF request is built, because doRun acts on the editor itself.
		return null;
	}

	public boolean isEnabled() {
		if (!(getDiagramWorkbenchPart() instanceof AbstractTopicDiagramEditor))
			return false;
		AbstractTopicDiagramEditor editor = (AbstractTopicDiagramEditor) getDiagramWorkbenchPart();

		return editor.canConfigureQuery();
	}

	public void doRun(IProgressMonitor progressMonitor) {
		// A part that is not a topic editor makes the run a silent no-op.
		if (!(getDiagramWorkbenchPart() instanceof AbstractTopicDiagramEditor))
			return;
		AbstractTopicDiagramEditor editor = (AbstractTopicDiagramEditor) getDiagramWorkbenchPart();
		try {
			editor.configureQuery();

		} catch (Exception e) {
			Log
				.error(
					DiagramBrowsePlugin
						.getInstance(),
					DiagramBrowseStatusCodes.COMMAND_FAILURE,
					DiagramUIBrowseMessages.ConfigureTopicQueryAction_CONFIGURING_OPEN_TOPIC_EDITOR_EXC_,
					e);
		}
	}
}
