/* Stand-in for the GMF runtime's DiagramEditorInput: an editor input for a given diagram, named after it. */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class DiagramEditorInput implements IDiagramEditorInput {

	private final Diagram diagram;

	public DiagramEditorInput(Diagram diagram) {
		this.diagram = diagram;
	}

	public Diagram getDiagram() {
		return diagram;
	}

	public String getName() {
		return diagram == null || diagram.getName() == null ? "" : diagram.getName(); //$NON-NLS-1$
	}

	public String getToolTipText() {
		return getName();
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
