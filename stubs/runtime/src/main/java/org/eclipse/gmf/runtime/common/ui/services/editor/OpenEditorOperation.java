/* Stand-in for the GMF runtime's editor service operation: open an editor input. */
package org.eclipse.gmf.runtime.common.ui.services.editor;

import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.service.IProvider;
import org.eclipse.ui.IEditorInput;

final class OpenEditorOperation implements IOperation {

	private final IEditorInput editorInput;

	OpenEditorOperation(IEditorInput editorInput) {
		this.editorInput = editorInput;
	}

	IEditorInput getEditorInput() {
		return editorInput;
	}

	public Object execute(IProvider provider) {
		return ((AbstractEditorProvider) provider).openEditor(editorInput);
	}
}
