/* Stand-in for the GMF runtime's TopGraphicEditPart: a node edit part that may hold compartments. */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gmf.runtime.notation.View;

public abstract class TopGraphicEditPart extends GraphicalEditPart {

	public TopGraphicEditPart(View view) {
		super(view);
	}

	/** The compartment edit parts among the children. */
	public List getResizableCompartments() {
		List<Object> compartments = new ArrayList<Object>();
		for (Object child : getChildren()) {
			if (child instanceof CompartmentEditPart) {
				compartments.add(child);
			}
		}
		return compartments;
	}
}
