/* Stand-in for the GMF runtime's ConnectionNodeEditPart: the connection edit part of an edge view. */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gmf.runtime.notation.Edge;

public class ConnectionNodeEditPart extends ConnectionEditPart {

	public ConnectionNodeEditPart(Edge edge) {
		super(edge);
	}
}
