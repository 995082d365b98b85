package com.ibm.xtools.diagram.ui.browse.example;

import com.ibm.xtools.diagram.ui.browse.services.topic.AbstractTopicCreationWizard;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;

/** The new-wizard of a topic diagram; Finish opens the topic diagram editor on the query. */
public class EcoreTopicWizard extends AbstractTopicCreationWizard {

	protected TransactionalEditingDomain getEditingDomain() {
		return MEditingDomain.getInstance();
	}

	public boolean performFinish() {
		if (!super.performFinish())
			return false;
		EcoreTopicProvider.open(getQuery());
		return true;
	}
}
