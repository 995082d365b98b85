/* Stand-in for the GMF runtime's SemanticListCompartmentEditPart: a compartment listing elements of the node's element. */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gmf.runtime.notation.View;

public class SemanticListCompartmentEditPart extends CompartmentEditPart {

	public SemanticListCompartmentEditPart(View view) {
		super(view);
	}
}
