/*
 * Stand-in for the GMF runtime's ConnectionEditPart: the edit part of a notation edge, drawn as a line between the
 * parts of its source and target views, its child views (labels) at the middle; a delete request gives a command
 * that removes the edge.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import java.util.List;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gmf.runtime.notation.Edge;

public abstract class ConnectionEditPart extends AbstractConnectionEditPart implements IGraphicalEditPart {

	private boolean editModeEnabled = true;

	public ConnectionEditPart(Edge edge) {
		setModel(edge);
	}

	protected IFigure createFigure() {
		return new PolylineConnection();
	}

	protected List getModelChildren() {
		return ((Edge) getModel()).getChildren();
	}

	protected void addChildVisual(EditPart childEditPart, int index) {
		IFigure child = ((org.eclipse.gef.GraphicalEditPart) childEditPart).getFigure();
		getFigure().add(child, new MidpointLocator((Connection) getFigure(), 0), index);
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, GraphicalEditPart.createDeletePolicy());
	}

	protected void refreshVisuals() {
		getFigure().setVisible(((Edge) getModel()).isVisible());
	}

	public Command getCommand(Request request) {
		return isEditModeEnabled() ? super.getCommand(request) : UnexecutableCommand.INSTANCE;
	}

	public boolean isEditModeEnabled() {
		return editModeEnabled && GraphicalEditPart.isDiagramInEditMode(this);
	}

	public void enableEditMode() {
		editModeEnabled = true;
	}

	public void disableEditMode() {
		editModeEnabled = false;
	}

	public Object getAdapter(Class key) {
		return key.isInstance(getModel()) ? getModel() : super.getAdapter(key);
	}
}
