/*
 * Stand-in for the GMF runtime's GlobalPrintAction: the global Print action. It opens no printer
 * itself; like every global action it runs the handler registered for its id.
 */
package org.eclipse.gmf.runtime.common.ui.action.actions.global;

import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.ui.IWorkbenchPage;

public class GlobalPrintAction extends GlobalAction {

	public GlobalPrintAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
	}

	public void init() {
		setId(getActionId());
		setText("&Print"); //$NON-NLS-1$
		super.init();
	}

	public String getActionId() {
		return GlobalActionId.PRINT;
	}
}
