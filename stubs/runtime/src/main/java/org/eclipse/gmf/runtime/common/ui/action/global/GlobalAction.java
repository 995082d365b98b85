/*
 * Stand-in for the GMF runtime's GlobalAction: an action of a global id, enabled only when a global
 * action handler registered for that id (extension point
 * org.eclipse.gmf.runtime.common.ui.services.action.globalActionHandlerProviders) accepts the current
 * part and selection; running it runs that handler.
 */
package org.eclipse.gmf.runtime.common.ui.action.global;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public abstract class GlobalAction extends AbstractActionHandler {

	private static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.common.ui.services.action.globalActionHandlerProviders"; //$NON-NLS-1$

	private static final Map<IConfigurationElement, IGlobalActionHandler> HANDLERS = new HashMap<IConfigurationElement, IGlobalActionHandler>();

	public GlobalAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
	}

	public GlobalAction(IWorkbenchPart workbenchPart) {
		super(workbenchPart);
	}

	public abstract String getActionId();

	public void refresh() {
		setEnabled(getHandler() != null);
	}

	protected void doRun(IProgressMonitor progressMonitor) {
		IGlobalActionHandler handler = getHandler();
		if (handler != null) {
			handler.run(getWorkbenchPart(), getSelection());
		}
	}

	/** The first handler registered for this action's id that accepts the current part and selection. */
	private IGlobalActionHandler getHandler() {
		IWorkbenchPart part = getWorkbenchPart();
		ISelection selection = getSelection();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
			.getConfigurationElementsFor(EXTENSION_POINT)) {
			if (getActionId().equals(element.getAttribute("actionId"))) { //$NON-NLS-1$
				IGlobalActionHandler handler = getHandler(element);
				if (handler != null && handler.canHandle(part, selection)) {
					return handler;
				}
			}
		}
		return null;
	}

	/** The element's handler, created once; null (logged) when it cannot be created. */
	private static synchronized IGlobalActionHandler getHandler(IConfigurationElement element) {
		if (!HANDLERS.containsKey(element)) {
			IGlobalActionHandler handler = null;
			try {
				handler = (IGlobalActionHandler) element.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				Log.error(null, 0, e.getMessage(), e);
			}
			HANDLERS.put(element, handler);
		}
		return HANDLERS.get(element);
	}
}
