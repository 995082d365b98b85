/* Stand-in for the GMF runtime's ActionMenuManager: a sub menu whose label is read from an action. */
package org.eclipse.gmf.runtime.common.ui.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;

public class ActionMenuManager extends MenuManager {

	private final IAction action;

	public ActionMenuManager(String id, IAction action) {
		super(null, id);
		this.action = action;
	}

	/** retargetLastAction concerns tool bar drop-downs; a menu has nothing to retarget. */
	public ActionMenuManager(String id, IAction action, boolean retargetLastAction) {
		this(id, action);
	}

	/** The action's current text: callers may set it after building the menu. */
	public String getMenuText() {
		return action.getText();
	}
}
