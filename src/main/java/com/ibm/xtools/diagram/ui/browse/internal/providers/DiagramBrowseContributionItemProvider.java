package com.ibm.xtools.diagram.ui.browse.internal.providers;

import com.ibm.xtools.diagram.ui.browse.actions.ActionIds;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;

import org.eclipse.gmf.runtime.common.ui.action.ActionMenuManager;
import org.eclipse.gmf.runtime.common.ui.services.action.contributionitem.AbstractContributionItemProvider;
import org.eclipse.gmf.runtime.common.ui.util.IWorkbenchPartDescriptor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;

/**
 * Contribute the Menu and MenuActions we want.
 * 
 */
public class DiagramBrowseContributionItemProvider extends
		AbstractContributionItemProvider {

	/**
	 * Override the super, handling just the menu ID's that concern us. Delegate other stuff to super
	 * 
	 * @param menuId
	 *            <code>String</code> the menu ID
	 * @param partDescriptor
	 *            <code>IWorkbenchPartDescriptor</code> the part descriptor
	 * @returns <code>IMenuManager</code> a menu manager
	 */
	@Override
	protected IMenuManager createMenuManager(String menuId,
			IWorkbenchPartDescriptor partDescriptor) {
		// Only the "visualizeMenu" id is built here; every other id is passed to the superclass.
		if (menuId.equals(ActionIds.MENU_VISUALIZE)) {
			// The action has no run behaviour and only supplies the menu's label and tooltip.
			IAction visualizeMenuAction = new Action() {

			};
			visualizeMenuAction
					.setText(DiagramUIBrowseMessages.VisualizeMenuManager_Visualize_ActionLabelText);
			visualizeMenuAction
					.setToolTipText(DiagramUIBrowseMessages.VisualizeMenuManager_Visualize_ActionToolTipText);
			// Built with the same id that was matched above.
			return new ActionMenuManager(
					ActionIds.MENU_VISUALIZE, visualizeMenuAction, true);
		} else { // Do other menu id's the default way
			return super.createMenuManager(menuId, partDescriptor);
		}
	}

}
