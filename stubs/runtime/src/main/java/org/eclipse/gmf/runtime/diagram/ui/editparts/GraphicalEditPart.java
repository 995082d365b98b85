/*
 * Stand-in for the GMF runtime's GraphicalEditPart: the edit part of a notation node view. Its children and
 * connections are the view's children and edges; a delete request gives a command that removes the view.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.emf.core.util.EObjectUtil;
import org.eclipse.gmf.runtime.notation.DescriptionStyle;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;

public abstract class GraphicalEditPart extends AbstractGraphicalEditPart implements IGraphicalEditPart {

	private boolean editModeEnabled = true;

	public GraphicalEditPart(View view) {
		setModel(view);
	}

	protected List getModelChildren() {
		return ((View) getModel()).getChildren();
	}

	protected List getModelSourceConnections() {
		return ((View) getModel()).getSourceEdges();
	}

	protected List getModelTargetConnections() {
		return ((View) getModel()).getTargetEdges();
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, createDeletePolicy());
	}

	protected void refreshVisuals() {
		getFigure().setVisible(((View) getModel()).isVisible());
	}

	public Command getCommand(Request request) {
		return isEditModeEnabled() ? super.getCommand(request) : UnexecutableCommand.INSTANCE;
	}

	public boolean isEditModeEnabled() {
		return editModeEnabled && isDiagramInEditMode(this);
	}

	public void enableEditMode() {
		editModeEnabled = true;
	}

	public void disableEditMode() {
		editModeEnabled = false;
	}

	/** Sets the feature on the view or on its style that has it; the caller holds a write transaction. */
	public void setStructuralFeatureValue(EStructuralFeature feature, Object value) {
		ViewUtil.setStructuralFeatureValue((View) getModel(), feature, value);
	}

	public Object getAdapter(Class key) {
		return key.isInstance(getModel()) ? getModel() : super.getAdapter(key);
	}

	/** The text a figure shows: the view's description if set, else its element's name, else its type. */
	protected String getLabelText() {
		View view = (View) getModel();
		DescriptionStyle description = (DescriptionStyle) view.getStyle(NotationPackage.eINSTANCE.getDescriptionStyle());
		if (description != null && description.eIsSet(NotationPackage.eINSTANCE.getDescriptionStyle_Description())) {
			return description.getDescription();
		}
		return view.getElement() != null ? EObjectUtil.getName(view.getElement()) : view.getType();
	}

	static boolean isDiagramInEditMode(IGraphicalEditPart part) {
		EditPart contents = part.getViewer() == null ? null : part.getViewer().getContents();
		return contents == part || !(contents instanceof IGraphicalEditPart)
			|| ((IGraphicalEditPart) contents).isEditModeEnabled();
	}

	/** A policy whose delete command removes the host's view, with the edges at it and at its children. */
	static EditPolicy createDeletePolicy() {
		return new ComponentEditPolicy() {
			protected Command createDeleteCommand(GroupRequest deleteRequest) {
				final View view = (View) getHost().getModel();
				return new OperationCommand(new AbstractEMFOperation(TransactionUtil.getEditingDomain(view),
					"Delete") { //$NON-NLS-1$
					protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) {
						Set<Edge> edges = new LinkedHashSet<Edge>();
						if (view instanceof Edge) {
							edges.add((Edge) view);
						}
						for (Iterator<EObject> it = EcoreUtil.getAllContents(Collections.singleton(view)); it.hasNext();) {
							Object o = it.next();
							if (o instanceof View) {
								edges.addAll(((View) o).getSourceEdges());
								edges.addAll(((View) o).getTargetEdges());
							}
						}
						for (Edge edge : edges) {
							edge.setSource(null);
							edge.setTarget(null);
							EcoreUtil.remove(edge);
						}
						EcoreUtil.remove(view);
						return Status.OK_STATUS;
					}
				});
			}
		};
	}

	/** A GEF command that executes, undoes and redoes an undoable operation. */
	static class OperationCommand extends Command {

		private final IUndoableOperation operation;

		OperationCommand(IUndoableOperation operation) {
			super(operation.getLabel());
			this.operation = operation;
		}

		public boolean canExecute() {
			return operation.canExecute();
		}

		public void execute() {
			run(() -> operation.execute(new NullProgressMonitor(), null));
		}

		public void undo() {
			run(() -> operation.undo(new NullProgressMonitor(), null));
		}

		public void redo() {
			run(() -> operation.redo(new NullProgressMonitor(), null));
		}

		private interface Step {
			IStatus run() throws ExecutionException;
		}

		/** A failed step is thrown, as GEF commands have no status. */
		private static void run(Step step) {
			try {
				IStatus status = step.run();
				if (status.getSeverity() >= IStatus.ERROR) {
					throw new IllegalStateException(status.getMessage(), status.getException());
				}
			} catch (ExecutionException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
