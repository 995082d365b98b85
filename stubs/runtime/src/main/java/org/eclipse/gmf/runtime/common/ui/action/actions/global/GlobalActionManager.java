/* Stand-in for the GMF runtime's GlobalActionManager: makes the global actions of a part and installs them. */
package org.eclipse.gmf.runtime.common.ui.action.actions.global;

import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;

public class GlobalActionManager {

	private static final GlobalActionManager INSTANCE = new GlobalActionManager();

	private static final String[] GLOBAL_ACTION_IDS = {GlobalActionId.PRINT};

	public static GlobalActionManager getInstance() {
		return INSTANCE;
	}

	/** An initialised global action of the id for the part. */
	public IAction createActionHandler(IWorkbenchPart part, final String actionId) {
		GlobalAction action = new GlobalAction(part) {

			public String getActionId() {
				return actionId;
			}
		};
		action.setId(actionId);
		action.init();
		return action;
	}

	/** Installs the part's global actions as the action bars' global action handlers. */
	public void setGlobalActionHandlers(IActionBars actionBars, IWorkbenchPart part) {
		for (String actionId : GLOBAL_ACTION_IDS) {
			actionBars.setGlobalActionHandler(actionId, createActionHandler(part, actionId));
		}
	}
}
