/* Stand-in for the GMF runtime's CompartmentEditPart: a compartment of a node, a column shown while its view is visible. */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gmf.runtime.notation.View;

public class CompartmentEditPart extends GraphicalEditPart {

	public CompartmentEditPart(View view) {
		super(view);
	}

	protected IFigure createFigure() {
		Figure column = new Figure();
		column.setBorder(new MarginBorder(2));
		column.setLayoutManager(new ToolbarLayout());
		return column;
	}
}
