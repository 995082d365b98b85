package com.ibm.xtools.diagram.ui.browse.parts;

import com.ibm.xtools.topic.TopicQuery;

import java.lang.ref.WeakReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.emf.core.edit.MRunnable;
import org.eclipse.gmf.runtime.emf.core.util.EObjectUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Assert;
import org.eclipse.ui.IPersistableElement;

/**
 * An editor input used to drive the topic diagram editor.
 */
public class TopicDiagramEditorInput implements ITopicDiagramEditorInput, IAdaptable {

	private WeakReference<?> diagram;
	/**
	 * The query is held weakly too, so getTopicQuery and equals depend on it still being reachable
	 * elsewhere.
	 */
	private WeakReference<?> query;

	/**
	 * Creates the editor input from a diagram
	 * @param diagram
	 * @param query
	 */
	public TopicDiagramEditorInput(Diagram diagram, TopicQuery query) {
		
		Assert.isNotNull(query);
		
		this.query = new WeakReference<Object>(query);
		
		// A null diagram is allowed and leaves getDiagram returning null.
		setDiagram(diagram);
	}
	
	public void setDiagram(Diagram diagram) {  
		
		if (diagram != null) {
				
			this.diagram = new WeakReference<Diagram>(diagram);
		} else {

			this.diagram = null;
		}
	}

	/**
	 * Get the root object of the topic diagram... should be a topic query.
	 */
	public TopicQuery getTopicQuery() {
		
		return (TopicQuery)query.get();
	}
	
	/*
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class c) {
		
		if (c == IFile.class) {
			
			return getStorageUnitFile();
		}
		
		return null;
	}

	/*
	 * @see IEditorInput#getName()
	 */
	public String getName() {

		// The model is read inside a read action; getName fails with NullPointerException if the
		// query has been collected.
		return (String) MEditingDomain.getInstance().runAsRead(new MRunnable() {

			public Object run() {
				
				// the name of the element containing the query
				
				return EObjectUtil.getName(getTopicQuery().eContainer());
			}
		});
	}
	
	/*
	 * @see IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {

		return (String) MEditingDomain.getInstance().runAsRead(new MRunnable() {

			public Object run() {
				
				IFile file = getStorageUnitFile();
				
				return file == null ? null : file.getFullPath().makeRelative().toString();
			}
		});
	}
	
    /**
     * Returns the IFile associated with this editor input.
     */
    private IFile getStorageUnitFile() {
    	
		// Returns null when the query has no resource or the resource has no file name, so
		// getAdapter and the tool tip can both yield null.
		return (IFile) MEditingDomain.getInstance().runAsRead(new MRunnable() {

			public Object run() {
		    
		    	Resource model = getTopicQuery().eResource();
		    	
		    	String path = MEditingDomain.getInstance().getResourceFileName(model);
		    	
		    	return model == null || path == null || path.length() == 0 ? null : 
		    		ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(path));
			}
		});
    }

	/*
	 * @see org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramEditorInput#getDiagram()
	 */
	public Diagram getDiagram() {
		
		return diagram == null ? null : (Diagram) diagram.get();
	}

	/*
	 * @see IEditorInput#exists()
	 */
	public boolean exists() {
		
		return false;
	}

	/*
	 * @see IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		
		return null;
	}

	/*
	 * @see IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		
		return null;
	}

	//Inputs for the same query are equal
	public boolean equals(Object obj) {
		
		if (this == obj) return true;
		
		if (!(obj instanceof TopicDiagramEditorInput)) return false;
		
		TopicDiagramEditorInput other = (TopicDiagramEditorInput)obj;
		
		// An input whose query has been collected equals no other input; hashCode treats it as 0.
		Object topicQuery = query.get();
		return topicQuery != null && topicQuery.equals(other.query.get());
	}
	
	public int hashCode() {
		
		Object topicQuery = query.get();
		
		return topicQuery == null ? 0 : topicQuery.hashCode();
	}
}
