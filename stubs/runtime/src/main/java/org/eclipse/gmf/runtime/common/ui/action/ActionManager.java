/* Stand-in for the GMF runtime's ActionManager: the operation history an edit domain's actions run in. */
package org.eclipse.gmf.runtime.common.ui.action;

import org.eclipse.core.commands.operations.IOperationHistory;

public class ActionManager {

	private final IOperationHistory operationHistory;

	public ActionManager(IOperationHistory operationHistory) {
		this.operationHistory = operationHistory;
	}

	public IOperationHistory getOperationHistory() {
		return operationHistory;
	}
}
