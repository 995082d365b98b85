/*
 * Stand-in for the GMF runtime's ContributionItemService: lets every contribution item provider
 * contributed under org.eclipse.gmf.runtime.common.ui.services.action.contributionItemProviders
 * that declares a contribution for a pop-up menu add its items to it, in priority order.
 */
package org.eclipse.gmf.runtime.common.ui.services.action.contributionitem;

import org.eclipse.core.runtime.Platform;
import org.eclipse.gmf.runtime.common.core.service.ExecutionStrategy;
import org.eclipse.gmf.runtime.common.core.service.Service;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchPart;

public class ContributionItemService extends Service {

	private static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.common.ui.services.action.contributionItemProviders"; //$NON-NLS-1$

	private static ContributionItemService instance;

	private ContributionItemService() {
		configureProviders(Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT));
	}

	public static synchronized ContributionItemService getInstance() {
		if (instance == null) {
			instance = new ContributionItemService();
		}
		return instance;
	}

	public void contributeToPopupMenu(IMenuManager popupMenu, IWorkbenchPart workbenchPart) {
		execute(ExecutionStrategy.FORWARD, new ContributeToPopupMenuOperation(popupMenu, workbenchPart));
	}
}
