/* Stand-in for the GMF runtime's ShapeEditPart: a top node of a diagram, drawn as a box with a label at its bounds. */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.Location;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.Size;

/**
 * This stub is concrete and draws a plain box with a label; in the GMF runtime ShapeEditPart is
 * abstract and cannot be instantiated directly.
 */
public class ShapeEditPart extends TopGraphicEditPart {

	private Label label;

	private IFigure contentPane;

	public ShapeEditPart(Node view) {
		super(view);
	}

	protected IFigure createFigure() {
		Figure box = new Figure();
		box.setBorder(new CompoundBorder(new LineBorder(), new MarginBorder(3, 6, 3, 6)));
		box.setLayoutManager(new ToolbarLayout());
		label = new Label();
		box.add(label);
		contentPane = new Figure();
		contentPane.setLayoutManager(new ToolbarLayout());
		box.add(contentPane);
		return box;
	}

	public IFigure getContentPane() {
		getFigure();
		return contentPane;
	}

	protected void refreshVisuals() {
		super.refreshVisuals();
		label.setText(getLabelText());
		LayoutConstraint constraint = ((Node) getModel()).getLayoutConstraint();
		Rectangle bounds = new Rectangle(0, 0, -1, -1);
		if (constraint instanceof Location) {
			bounds.setLocation(((Location) constraint).getX(), ((Location) constraint).getY());
		}
		if (constraint instanceof Size && ((Size) constraint).getWidth() > 0) {
			bounds.setSize(((Size) constraint).getWidth(), ((Size) constraint).getHeight());
		}
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
	}
}
