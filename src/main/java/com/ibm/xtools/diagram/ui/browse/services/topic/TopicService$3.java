package com.ibm.xtools.diagram.ui.browse.services.topic;

import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;

/* package */final class TopicService$3
		extends Command {
	
	final private MEditingDomain editingDomain;
    final private CreateViewRequest.ViewDescriptor noteDescriptor;
    final private String errorMsg;


	/* package */TopicService$3(MEditingDomain domain, CreateViewRequest.ViewDescriptor descriptor, String s) {
		
		editingDomain = domain;
		noteDescriptor = descriptor;
		errorMsg = s;		
	}

	public void execute() {
		// The note is restyled inside an undo interval so the whole change undoes as a single
		// step.
		super.execute();		
		editingDomain.runInUndoInterval(new TopicService$4(this, editingDomain, noteDescriptor, errorMsg));
	}
}
