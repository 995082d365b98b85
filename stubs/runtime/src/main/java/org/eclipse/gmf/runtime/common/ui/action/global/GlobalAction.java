/*
 * Stand-in for the GMF runtime's GlobalAction: an action of a global id, enabled only when a global
 * action handler registered for that id (extension point
 * org.eclipse.gmf.runtime.common.ui.services.action.globalActionHandlerProviders) accepts the current
 * part and selection; running it runs that handler.
 */
package org.eclipse.gmf.runtime.common.ui.action.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public abstract class GlobalAction extends AbstractActionHandler {

	static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.common.ui.services.action.globalActionHandlerProviders"; //$NON-NLS-1$

	private static Map<String, List<IGlobalActionHandler>> handlers;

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
		List<IGlobalActionHandler> registered = getHandlers().get(getActionId());
		if (registered != null) {
			for (IGlobalActionHandler handler : registered) {
				if (handler.canHandle(part, selection)) {
					return handler;
				}
			}
		}
		return null;
	}

	private static synchronized Map<String, List<IGlobalActionHandler>> getHandlers() {
		if (handlers == null) {
			handlers = new HashMap<String, List<IGlobalActionHandler>>();
			for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT)) {
				try {
					handlers.computeIfAbsent(element.getAttribute("actionId"), id -> new ArrayList<IGlobalActionHandler>()) //$NON-NLS-1$
						.add((IGlobalActionHandler) element.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return handlers;
	}
}
