/*
 * Stand-in for the GMF runtime's DiagramAction: an action of a diagram workbench part whose
 * enablement is calculated each time it is asked for.
 */
package org.eclipse.gmf.runtime.diagram.ui.actions;

import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.ui.IWorkbenchPart;

public abstract class DiagramAction extends AbstractActionHandler {

	public DiagramAction(IWorkbenchPart workbenchPart) {
		super(workbenchPart);
	}

	/** The part as a diagram workbench part, or null. */
	protected IDiagramWorkbenchPart getDiagramWorkbenchPart() {
		IWorkbenchPart part = getWorkbenchPart();
		return part instanceof IDiagramWorkbenchPart ? (IDiagramWorkbenchPart) part : null;
	}

	protected boolean calculateEnabled() {
		return true;
	}

	public boolean isEnabled() {
		return calculateEnabled();
	}

	public void refresh() {
		setEnabled(calculateEnabled());
	}
}
