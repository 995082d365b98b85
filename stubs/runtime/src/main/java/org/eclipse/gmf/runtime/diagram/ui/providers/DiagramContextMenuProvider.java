/* Stand-in for the GMF runtime's DiagramContextMenuProvider: the context menu of a diagram part's viewer. */
package org.eclipse.gmf.runtime.diagram.ui.providers;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.ui.IWorkbenchPart;

public abstract class DiagramContextMenuProvider extends ContextMenuProvider {

	private final IWorkbenchPart part;

	public DiagramContextMenuProvider(IWorkbenchPart part, EditPartViewer viewer) {
		super(viewer);
		this.part = part;
	}

	/** The action registry of the part. */
	protected ActionRegistry getActionRegistry() {
		return part.getAdapter(ActionRegistry.class);
	}
}
