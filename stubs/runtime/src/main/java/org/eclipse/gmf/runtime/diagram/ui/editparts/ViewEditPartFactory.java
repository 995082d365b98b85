/*
 * Stand-in for the GMF runtime's edit part service: makes the edit part of a notation view. A diagram gets a
 * DiagramEditPart, an edge a ConnectionNodeEditPart, a top node a ShapeEditPart; a child node with a DrawerStyle is
 * a compartment (a SemanticListCompartmentEditPart when it also has a SortingStyle), any other child node a label.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;

public class ViewEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		if (model instanceof Diagram) {
			return new DiagramEditPart((Diagram) model);
		}
		if (model instanceof Edge) {
			return new ConnectionNodeEditPart((Edge) model);
		}
		Node node = (Node) model;
		if (node.eContainer() instanceof Diagram) {
			return new ShapeEditPart(node);
		}
		if (node.getStyle(NotationPackage.eINSTANCE.getDrawerStyle()) == null) {
			return new LabelEditPart(node);
		}
		return node.getStyle(NotationPackage.eINSTANCE.getSortingStyle()) != null
			? new SemanticListCompartmentEditPart(node) : new CompartmentEditPart(node);
	}
}
