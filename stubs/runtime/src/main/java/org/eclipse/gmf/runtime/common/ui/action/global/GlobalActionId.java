/* Stand-in for the GMF runtime's GlobalActionId: ids of the global actions. */
package org.eclipse.gmf.runtime.common.ui.action.global;

import org.eclipse.ui.actions.ActionFactory;

public interface GlobalActionId {

	String PRINT = ActionFactory.PRINT.getId();
}
