/* Stand-in for the GMF runtime's IGraphicalEditPart: an edit part of a notation view that can leave edit mode. */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gef.GraphicalEditPart;

public interface IGraphicalEditPart extends GraphicalEditPart {

	boolean isEditModeEnabled();

	void enableEditMode();

	/** Out of edit mode the part, and every part of its diagram, answers requests with no executable command. */
	void disableEditMode();
}
