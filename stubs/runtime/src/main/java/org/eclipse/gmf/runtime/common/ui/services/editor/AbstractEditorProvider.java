/*
 * Stand-in for the GMF runtime's AbstractEditorProvider: an editor provider (contributed under
 * org.eclipse.gmf.runtime.common.ui.services.editorProviders) that opens the inputs it can open in
 * the active page, with the editor id it gives.
 */
package org.eclipse.gmf.runtime.common.ui.services.editor;

import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractEditorProvider extends AbstractProvider {

	public boolean provides(IOperation operation) {
		return operation instanceof OpenEditorOperation
			&& canOpen(((OpenEditorOperation) operation).getEditorInput());
	}

	protected abstract boolean canOpen(IEditorInput editorInput);

	protected abstract String getEditorId(IEditorInput editorInput);

	public IEditorPart openEditor(IEditorInput editorInput) {
		try {
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.openEditor(editorInput, getEditorId(editorInput));
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}
}
