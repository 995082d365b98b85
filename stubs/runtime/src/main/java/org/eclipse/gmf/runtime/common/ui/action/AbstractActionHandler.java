/*
 * Stand-in for the GMF runtime's AbstractActionHandler: an action for a workbench part or page that
 * runs through doRun and, once initialised, refreshes itself when the active part (and, for
 * selection listeners, the selection) changes.
 */
package org.eclipse.gmf.runtime.common.ui.action;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

public abstract class AbstractActionHandler extends Action implements IPartListener2, ISelectionListener {

	private final IWorkbenchPage workbenchPage;

	private final IWorkbenchPart workbenchPart;

	/** An action that follows the active part of the page. */
	protected AbstractActionHandler(IWorkbenchPage workbenchPage) {
		this.workbenchPage = workbenchPage;
		this.workbenchPart = null;
	}

	/** An action bound to one part. */
	protected AbstractActionHandler(IWorkbenchPart workbenchPart) {
		this.workbenchPage = null;
		this.workbenchPart = workbenchPart;
	}

	/** Starts listening to the page and refreshes. */
	public void init() {
		getWorkbenchPage().addPartListener(this);
		if (isSelectionListener()) {
			getWorkbenchPage().addSelectionListener(this);
		}
		refresh();
	}

	/** Stops listening to the page. */
	public void dispose() {
		getWorkbenchPage().removePartListener(this);
		getWorkbenchPage().removeSelectionListener(this);
	}

	protected IWorkbenchPage getWorkbenchPage() {
		return workbenchPage != null ? workbenchPage : workbenchPart.getSite().getPage();
	}

	protected IWorkbenchPart getWorkbenchPart() {
		return workbenchPart != null ? workbenchPart : workbenchPage.getActivePart();
	}

	/** The selection of the part this action is bound to, or else of the page. */
	protected ISelection getSelection() {
		if (workbenchPart == null) {
			return workbenchPage.getSelection();
		}
		ISelectionProvider provider = workbenchPart.getSite().getSelectionProvider();
		return provider == null ? StructuredSelection.EMPTY : provider.getSelection();
	}

	protected boolean isSelectionListener() {
		return false;
	}

	public void run() {
		doRun(new NullProgressMonitor());
	}

	protected abstract void doRun(IProgressMonitor progressMonitor);

	/** Updates the enablement. */
	public abstract void refresh();

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		refresh();
	}

	public void partActivated(IWorkbenchPartReference partRef) {
		refresh();
	}
}
