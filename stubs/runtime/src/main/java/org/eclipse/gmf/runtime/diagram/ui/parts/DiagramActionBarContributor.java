/* Stand-in for the GMF runtime's DiagramActionBarContributor: the action bar contributor of a diagram editor kind. */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.ui.part.EditorActionBarContributor;

public abstract class DiagramActionBarContributor extends EditorActionBarContributor {

	protected abstract String getEditorId();

	protected abstract Class getEditorClass();
}
