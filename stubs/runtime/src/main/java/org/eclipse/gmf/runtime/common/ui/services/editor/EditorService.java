/*
 * Stand-in for the GMF runtime's EditorService: opens editor inputs through the editor providers
 * contributed under org.eclipse.gmf.runtime.common.ui.services.editorProviders (the first of the
 * highest priority that can open the input) and keeps the editors it opened while they are open.
 */
package org.eclipse.gmf.runtime.common.ui.services.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.gmf.runtime.common.core.service.ExecutionStrategy;
import org.eclipse.gmf.runtime.common.core.service.Service;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

public class EditorService extends Service {

	private static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.common.ui.services.editorProviders"; //$NON-NLS-1$

	private static EditorService instance;

	private final List<IEditorPart> editorParts = new ArrayList<IEditorPart>();

	private final IPartListener2 closeListener = new IPartListener2() {

		public void partClosed(IWorkbenchPartReference partRef) {
			editorParts.remove(partRef.getPart(false));
		}
	};

	private EditorService() {
		configureProviders(Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT));
	}

	public static synchronized EditorService getInstance() {
		if (instance == null) {
			instance = new EditorService();
		}
		return instance;
	}

	/** The editor the first providing provider opens for the input, or null when none provides it. */
	public IEditorPart openEditor(IEditorInput editorInput) {
		IEditorPart part = (IEditorPart) executeUnique(ExecutionStrategy.FIRST,
			new OpenEditorOperation(editorInput));
		if (part != null && !editorParts.contains(part)) {
			editorParts.add(part);
			part.getSite().getPage().addPartListener(closeListener);
		}
		return part;
	}

	/** The editors opened through this service that are still open. */
	public List<IEditorPart> getRegisteredEditorParts() {
		return new ArrayList<IEditorPart>(editorParts);
	}
}
