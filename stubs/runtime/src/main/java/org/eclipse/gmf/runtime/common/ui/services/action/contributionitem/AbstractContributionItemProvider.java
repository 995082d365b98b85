/*
 * Stand-in for the GMF runtime's AbstractContributionItemProvider. Its contribution element holds
 * <popupContribution class="menu class"> elements (without class: every pop-up menu) whose children,
 * in order, are <popupGroup id path/> (a separator) and <popupMenu id path/> (the menu that
 * createMenuManager builds). A path "m/g" names the sub menu m ("" for the menu itself, as in "/g")
 * and the group g to append to; with no group ("/" or no path) the item is added at the end.
 */
package org.eclipse.gmf.runtime.common.ui.services.action.contributionitem;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.ui.util.IWorkbenchPartDescriptor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractContributionItemProvider extends AbstractProvider implements IExecutableExtension {

	private IConfigurationElement contribution;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		contribution = config;
	}

	public boolean provides(IOperation operation) {
		return operation instanceof ContributeToPopupMenuOperation
			&& getPopupContribution(((ContributeToPopupMenuOperation) operation).getPopupMenu()) != null;
	}

	/** Adds the groups and menus of the popup contribution for the menu. */
	public void contributeToPopupMenu(IMenuManager popupMenu, final IWorkbenchPart workbenchPart) {
		IWorkbenchPartDescriptor partDescriptor = () -> workbenchPart.getSite().getId();
		for (IConfigurationElement entry : getPopupContribution(popupMenu).getChildren()) {
			String id = entry.getAttribute("id"); //$NON-NLS-1$
			// This stub passes every child that is not a popupGroup, a popupAction too, to
			// createMenuManager, while GMF hands popupAction entries to createAction.
			IContributionItem item = "popupGroup".equals(entry.getName()) ? new Separator(id) //$NON-NLS-1$
				: createMenuManager(id, partDescriptor);
			if (item != null) {
				String path = entry.getAttribute("path"); //$NON-NLS-1$
				int slash = path == null ? -1 : path.lastIndexOf('/');
				String menuPath = slash < 0 ? "" : path.substring(0, slash).replaceFirst("^/", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String group = slash < 0 ? "" : path.substring(slash + 1); //$NON-NLS-1$
				IMenuManager menu = menuPath.isEmpty() ? popupMenu : popupMenu.findMenuUsingPath(menuPath);
				if (group.isEmpty()) {
					menu.add(item);
				} else {
					menu.appendToGroup(group, item);
				}
			}
		}
	}

	/** The menu of the id, or null for an id this provider does not build. */
	protected IMenuManager createMenuManager(String menuId, IWorkbenchPartDescriptor partDescriptor) {
		return null;
	}

	private IConfigurationElement getPopupContribution(IMenuManager popupMenu) {
		for (IConfigurationElement popup : contribution.getChildren("popupContribution")) { //$NON-NLS-1$
			String menuClass = popup.getAttribute("class"); //$NON-NLS-1$
			for (Class<?> c = popupMenu.getClass(); c != null; c = c.getSuperclass()) {
				if (menuClass == null || c.getName().equals(menuClass)) {
					return popup;
				}
			}
		}
		return null;
	}
}
