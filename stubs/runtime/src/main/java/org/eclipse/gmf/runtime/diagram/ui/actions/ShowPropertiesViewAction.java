/* Stand-in for the GMF runtime's ShowPropertiesViewAction: shows the workbench Properties view. */
package org.eclipse.gmf.runtime.diagram.ui.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class ShowPropertiesViewAction extends DiagramAction {

	public ShowPropertiesViewAction(IWorkbenchPart workbenchPart) {
		super(workbenchPart);
		setText("P&roperties"); //$NON-NLS-1$
		setId("showPropertiesViewAction"); //$NON-NLS-1$
	}

	protected void doRun(IProgressMonitor progressMonitor) {
		try {
			getWorkbenchPage().showView(IPageLayout.ID_PROP_SHEET);
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}
}
