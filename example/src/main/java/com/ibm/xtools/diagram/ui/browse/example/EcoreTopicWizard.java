package com.ibm.xtools.diagram.ui.browse.example;

import com.ibm.xtools.diagram.ui.browse.services.topic.AbstractTopicCreationWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbench;

/** The new-wizard of a topic diagram; Finish opens the topic diagram editor on the query. */
public class EcoreTopicWizard extends AbstractTopicCreationWizard {

	/** The context page preselects its first element by URI: a selected file is handed on as its URI. */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only a file is converted; any other selection is handed on unchanged.
		IFile file = Adapters.adapt(selection.getFirstElement(), IFile.class);
		// The URI is built as in EcoreTopicProvider.classesOfFile, so both name the same resource.
		super.init(workbench, file == null ? selection
			: new StructuredSelection(URI.createPlatformResourceURI(file.getFullPath().toString(), true)));
	}

	protected TransactionalEditingDomain getEditingDomain() {
		return MEditingDomain.getInstance();
	}

	public boolean performFinish() {
		// If the base finish refuses, no editor opens and the wizard stays open.
		if (!super.performFinish())
			return false;
		EcoreTopicProvider.open(getQuery());
		return true;
	}
}
