/* Stand-in for the GMF runtime's contribution item service operation: contribute to a pop-up menu. */
package org.eclipse.gmf.runtime.common.ui.services.action.contributionitem;

import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.service.IProvider;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchPart;

final class ContributeToPopupMenuOperation implements IOperation {

	private final IMenuManager popupMenu;

	private final IWorkbenchPart workbenchPart;

	ContributeToPopupMenuOperation(IMenuManager popupMenu, IWorkbenchPart workbenchPart) {
		this.popupMenu = popupMenu;
		this.workbenchPart = workbenchPart;
	}

	IMenuManager getPopupMenu() {
		return popupMenu;
	}

	public Object execute(IProvider provider) {
		((AbstractContributionItemProvider) provider).contributeToPopupMenu(popupMenu, workbenchPart);
		return null;
	}
}
