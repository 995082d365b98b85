/* Stand-in for the GMF runtime's DiagramEditDomain: GEF's edit domain of an editor, with its action manager. */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gmf.runtime.common.ui.action.ActionManager;
import org.eclipse.ui.IEditorPart;

public class DiagramEditDomain extends DefaultEditDomain {

	private ActionManager actionManager = new ActionManager(OperationHistoryFactory.getOperationHistory());

	public DiagramEditDomain(IEditorPart editorPart) {
		super(editorPart);
	}

	public ActionManager getActionManager() {
		return actionManager;
	}

	public void setActionManager(ActionManager actionManager) {
		this.actionManager = actionManager;
	}
}
