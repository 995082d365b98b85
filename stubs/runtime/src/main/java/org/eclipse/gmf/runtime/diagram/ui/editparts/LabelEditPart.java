/* Stand-in for the GMF runtime's LabelEditPart: a label of a node or connector, drawn as text. */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.gmf.runtime.notation.View;

public class LabelEditPart extends TopGraphicEditPart {

	public LabelEditPart(View view) {
		super(view);
	}

	protected IFigure createFigure() {
		return new Label();
	}

	protected void refreshVisuals() {
		super.refreshVisuals();
		((Label) getFigure()).setText(getLabelText());
	}
}
