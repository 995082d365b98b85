package com.ibm.xtools.diagram.ui.browse.internal.parts;

import org.eclipse.gmf.runtime.common.ui.services.editor.AbstractEditorProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;

public class TopicDiagramEditorImplProvider extends AbstractEditorProvider {

	@Override
	protected String getEditorId(IEditorInput editorInput) {
		return TopicDiagramEditorImpl.ID;
	}

	@Override
	public IEditorPart openEditor(IEditorInput editorInput) {
		// Reuses the first open editor of exactly this class instead of opening a second one.
		// Subclasses do not match. getEditor(true) restores lazily loaded editors; one that fails
		// to restore (null) is passed over.
		IEditorReference[] editorRefs = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		for (int i = 0; i < editorRefs.length; i++) {
			IEditorPart editor = editorRefs[i].getEditor(true);
			if (editor != null && editor.getClass().equals(TopicDiagramEditorImpl.class)) {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().activate(editor);
				TopicDiagramEditorImpl browseEditor = (TopicDiagramEditorImpl) editor;
				// The cast is sound because canOpen accepts only this exact input class.
				browseEditor
					.setBrowseInput((TopicDiagramEditorImpl.TopicDiagramEditorImplInput) editorInput);
				browseEditor.refreshEditor();
				return browseEditor;
			}
		}
		return super.openEditor(editorInput);
	}

	@Override
	protected boolean canOpen(IEditorInput editorInput) {
		// Uses an exact class match, so subclasses of the input are not accepted.
		if (editorInput.getClass() == TopicDiagramEditorImpl.TopicDiagramEditorImplInput.class)
			return true;
		return false;
	}

}
