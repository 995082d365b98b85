/*
 * Stand-in for the GMF runtime's DiagramEditPart: the edit part of a diagram view. After each change committed in
 * the diagram's editing domain it refreshes its whole tree of edit parts; a CreateViewRequest gives a command
 * that adds a node view per view descriptor.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;

public class DiagramEditPart extends GraphicalEditPart {

	private TransactionalEditingDomain domain;

	/**
	 * After any committed change this stub refreshes every edit part of the diagram; in the GMF
	 * runtime each edit part instead listens, through the diagram event broker, to the
	 * notifications of its own view and handles them itself.
	 */
	private final ResourceSetListener listener = new ResourceSetListenerImpl() {
		public void resourceSetChanged(ResourceSetChangeEvent event) {
			refreshTree(DiagramEditPart.this);
		}
	};

	public DiagramEditPart(View diagram) {
		super(diagram);
	}

	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new FreeformLayout());
		return layer;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new ContainerEditPolicy() {
			protected Command getCreateCommand(CreateRequest request) {
				return request instanceof CreateViewRequest ? createViewsCommand((CreateViewRequest) request) : null;
			}
		});
	}

	/** The edit parts of the diagram's top nodes and of its edges. */
	public List getPrimaryEditParts() {
		List<Object> parts = new ArrayList<Object>(getChildren());
		for (Object edge : ((Diagram) getModel()).getEdges()) {
			Object part = getViewer().getEditPartRegistry().get(edge);
			if (part != null) {
				parts.add(part);
			}
		}
		return parts;
	}

	public void activate() {
		super.activate();
		domain = TransactionUtil.getEditingDomain(getModel());
		if (domain != null) {
			domain.addResourceSetListener(listener);
		}
	}

	public void deactivate() {
		if (domain != null) {
			domain.removeResourceSetListener(listener);
		}
		super.deactivate();
	}

	private Command createViewsCommand(final CreateViewRequest request) {
		final View container = (View) getModel();
		return new OperationCommand(new AbstractEMFOperation(TransactionUtil.getEditingDomain(container), "Create") { //$NON-NLS-1$
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) {
				for (Object o : request.getViewDescriptors()) {
					CreateViewRequest.ViewDescriptor descriptor = (CreateViewRequest.ViewDescriptor) o;
					Node node = NotationFactory.eINSTANCE.createNode();
					node.setType(descriptor.getSemanticHint());
					IAdaptable element = descriptor.getElementAdapter();
					if (element != null) {
						node.setElement(element.getAdapter(EObject.class));
					}
					node.getStyles().add(NotationFactory.eINSTANCE.createShapeStyle());
					node.setLayoutConstraint(NotationFactory.eINSTANCE.createBounds());
					container.insertChild(node);
					descriptor.setView(node);
				}
				return Status.OK_STATUS;
			}
		});
	}

	private static void refreshTree(EditPart part) {
		part.refresh();
		for (Object child : new ArrayList<Object>(part.getChildren())) {
			refreshTree((EditPart) child);
		}
		for (Object connection : new ArrayList<Object>(((org.eclipse.gef.GraphicalEditPart) part).getSourceConnections())) {
			refreshTree((EditPart) connection);
		}
	}
}
