package com.ibm.xtools.diagram.ui.browse.services.topic;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseDebugOptions;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;

import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.emf.core.exceptions.MSLActionAbandonedException;

/* package */final class TopicService$4
		implements Runnable {
	
	/* package */TopicService$4(TopicService$3 o, MEditingDomain domain, CreateViewRequest.ViewDescriptor descriptor, String s) {
		
		// Fields are handed on from the enclosing command, so this runnable keeps no state of its
		// own.
		outerCommand = o;
		editingDomain = domain;
		noteDescriptor = descriptor;
		errorMsg = s;
	}
	
	final TopicService$3 outerCommand;
	
	final private MEditingDomain editingDomain;
    final private CreateViewRequest.ViewDescriptor noteDescriptor;
    final private String errorMsg;

	public void run() {
		
		try {
			
			// All note style changes must run inside a write action on the editing domain.
			editingDomain.runAsWrite(new TopicService$5(this, noteDescriptor, errorMsg));
		}
		catch (MSLActionAbandonedException e) {
			
			// If the write action is abandoned, the exception is traced and logged instead of
			// being thrown to the command stack, so the note keeps its default style.
			Trace.catching(DiagramBrowsePlugin.getInstance(),
					DiagramBrowseDebugOptions.EXCEPTIONS_CATCHING, this.getClass(),
					"getQueryUnExecutableCommand", e); //$NON-NLS-1$
			
			Log.error(DiagramBrowsePlugin.getInstance(),
					9, e.getMessage(), e);			
		}		
	}	
}
