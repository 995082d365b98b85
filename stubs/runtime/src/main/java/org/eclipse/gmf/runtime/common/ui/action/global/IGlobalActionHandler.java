/*
 * Stand-in for the GMF runtime's global action handler service: a handler contributed under
 * org.eclipse.gmf.runtime.common.ui.services.action.globalActionHandlerProviders as
 * <globalActionHandler actionId="..." class="..."/> runs the global action of that id.
 */
package org.eclipse.gmf.runtime.common.ui.action.global;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public interface IGlobalActionHandler {

	boolean canHandle(IWorkbenchPart part, ISelection selection);

	void run(IWorkbenchPart part, ISelection selection);
}
