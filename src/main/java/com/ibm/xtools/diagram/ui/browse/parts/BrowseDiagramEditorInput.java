/*
 * Abstract editor input for a browse diagram editor that keeps a topic query, the selected root
 * element and the editing domain, plus a weak reference to the diagram. Subclasses must supply
 * getName and getToolTipText. setDiagram must run before getDiagram, because the diagram reference
 * starts unset.
 */
package com.ibm.xtools.diagram.ui.browse.parts;

import com.ibm.xtools.topic.TopicQuery;

import java.lang.ref.WeakReference;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.ui.dialogs.SelectableElement;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramEditorInput;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Define an IEditorInput that represents a diagram in a browse editor.
 * It tracks the query, the root element and the editing domain of the diagram.
 */
public abstract class BrowseDiagramEditorInput 
	implements IEditorInput, IDiagramEditorInput {

	/**
	 * Held weakly so this input does not keep the diagram alive; get() returns null once the
	 * diagram has been collected.
	 */
	private WeakReference<?> diagram;
	private TopicQuery query;
	SelectableElement root;
	private TransactionalEditingDomain domain;

	public BrowseDiagramEditorInput(TransactionalEditingDomain domain, TopicQuery query, SelectableElement root) {
		
		// These checks run only when assertions are enabled; otherwise null arguments are stored
		// as given.
		assert query != null;
		
		assert root != null;
		
		assert domain != null;
		
		setQuery(query);
		
		this.root = root;
		
		this.domain = domain;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		
		// Returning null means the workbench cannot save this input to restore the editor later.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		
		return null;
	}


	public Diagram getDiagram() {
		
		return (Diagram) diagram.get();
	}

	public TransactionalEditingDomain getDomain() {
		
		return domain;
	}
	
	void setDiagram(Diagram diagram) {  
		
		this.diagram = new WeakReference<Diagram>(diagram);
	}

	void setQuery(TopicQuery topicQuery) {
		
		this.query = topicQuery;
	}

	TopicQuery getQuery() {
		
		return query;
	}
	
}
