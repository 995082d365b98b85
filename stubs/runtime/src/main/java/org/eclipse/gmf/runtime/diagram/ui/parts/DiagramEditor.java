/*
 * Stand-in for the GMF runtime's DiagramEditor: a GEF graphical editor over an IDiagramEditorInput whose
 * viewer shows the input's diagram through the notation edit parts.
 */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ViewEditPartFactory;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.operations.UndoRedoActionGroup;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public abstract class DiagramEditor extends GraphicalEditor
		implements IDiagramWorkbenchPart, ITabbedPropertySheetPageContributor {

	private IOperationHistoryListener historyListener;

	private UndoRedoActionGroup undoRedo;

	/** The edit domain exists from the start, so subclasses reach the command stack before init. */
	public DiagramEditor() {
		setEditDomain(new DiagramEditDomain(this));
		configureDiagramEditDomain();
	}

	protected void configureDiagramEditDomain() {
		getDiagramEditDomain().setCommandStack(new DiagramCommandStack());
	}

	public DiagramEditDomain getDiagramEditDomain() {
		return (DiagramEditDomain) getEditDomain();
	}

	public IOperationHistory getOperationHistory() {
		return getDiagramEditDomain().getActionManager().getOperationHistory();
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		historyListener = createHistoryListener();
		if (historyListener != null) {
			getOperationHistory().addOperationHistoryListener(historyListener);
		}
	}

	/** On activation, Edit > Undo and Redo are set to act on the operations of the diagram's editing domain. */
	public void setFocus() {
		super.setFocus();
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(getDiagram());
		if (undoRedo == null && domain != null && domain.getCommandStack() instanceof IWorkspaceCommandStack) {
			undoRedo = new UndoRedoActionGroup(getSite(),
				((IWorkspaceCommandStack) domain.getCommandStack()).getDefaultUndoContext(), true);
		}
		if (undoRedo != null) {
			undoRedo.fillActionBars(getEditorSite().getActionBars());
			getEditorSite().getActionBars().updateActionBars();
		}
	}

	/** By default the dirty state is fired again whenever an operation is done, undone or redone. */
	protected IOperationHistoryListener createHistoryListener() {
		return event -> {
			int type = event.getEventType();
			if (type == OperationHistoryEvent.DONE || type == OperationHistoryEvent.UNDONE
				|| type == OperationHistoryEvent.REDONE) {
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		};
	}

	/** Replaces the input; the viewer, if any, then shows the new input's diagram. */
	public void setInput(IEditorInput input) {
		stopListening();
		super.setInput(input);
		if (getGraphicalViewer() != null) {
			getGraphicalViewer().setContents(getDiagram());
		}
		startListening();
	}

	/** Hook for listeners that live while the editor has its input. */
	protected void startListening() {
	}

	protected void stopListening() {
	}

	public Diagram getDiagram() {
		IEditorInput input = getEditorInput();
		return input instanceof IDiagramEditorInput ? ((IDiagramEditorInput) input).getDiagram() : null;
	}

	public DiagramEditPart getDiagramEditPart() {
		return getGraphicalViewer() == null ? null : (DiagramEditPart) getGraphicalViewer().getContents();
	}

	public IDiagramGraphicalViewer getDiagramGraphicalViewer() {
		return (IDiagramGraphicalViewer) getGraphicalViewer();
	}

	public PreferencesHint getPreferencesHint() {
		return PreferencesHint.USE_DEFAULTS;
	}

	public String getContributorId() {
		return "org.eclipse.gmf.runtime.diagram.ui.properties"; //$NON-NLS-1$
	}

	protected ScrollingGraphicalViewer createScrollingGraphicalViewer() {
		return new DiagramGraphicalViewer();
	}

	protected void createGraphicalViewer(Composite parent) {
		ScrollingGraphicalViewer viewer = createScrollingGraphicalViewer();
		viewer.createControl(parent);
		setGraphicalViewer(viewer);
		configureGraphicalViewer();
		hookGraphicalViewer();
		initializeGraphicalViewer();
	}

	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		// This stub sets GEF's ScalableFreeformRootEditPart and a ViewEditPartFactory, whereas
		// GMF's DiagramEditor gets both its root edit part and its edit part factory from its
		// EditPartService.
		getGraphicalViewer().setRootEditPart(new ScalableFreeformRootEditPart());
		getGraphicalViewer().setEditPartFactory(new ViewEditPartFactory());
	}

	protected void initializeGraphicalViewer() {
		getGraphicalViewer().setContents(getDiagram());
	}

	public void closeEditor(boolean save) {
		getSite().getPage().closeEditor(this, save);
	}

	public void dispose() {
		stopListening();
		if (historyListener != null) {
			getOperationHistory().removeOperationHistoryListener(historyListener);
		}
		super.dispose();
	}
}
