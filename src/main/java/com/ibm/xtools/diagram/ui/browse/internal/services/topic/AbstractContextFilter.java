package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * An abstract implementation of the context filter specifically for selection filtering. 
 */
public abstract class AbstractContextFilter implements IContextFilter {

	/**
	 * {@inheritDoc}
	 */
	public boolean isDisplayableRuleRecursive(IStructuredSelection selection) {
		// A null or empty selection is never displayable, and is never valid either.
		if (selection == null || selection.isEmpty()){
			return false;
		}
		else {
			boolean recurse = true;
			for (Iterator<?> it = selection.iterator(); it.hasNext();) {
				// Every element is visited even after a false result. The answer is true only if
				// all elements pass, and the default per-element rule returns false.
				recurse &= isDisplayableRuleRecursive(it.next());
			}
			return recurse;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isValidSelection(IStructuredSelection selection) {
		if (selection == null || selection.isEmpty()){
			return false;
		}
		else {
			boolean valid = true;
			Iterator<?> it = selection.iterator(); 
			// Unlike the displayable check, this stops at the first invalid element.
			while (it.hasNext() && valid) {
				valid &= isValid(it.next());
			}
			return valid;			
		}
	} 
	
	
	/**
	 * Returns true if the context of the selected element is valid for the
	 * concerned topic.
	 */
	protected abstract boolean isValid(Object element);
	
	/**
	 * Returns true if the selected element should be displayed in a 
	 * navigator content tree, either itself, or as a parent.
	 */
	protected boolean isDisplayableRuleRecursive(Object type){
		return false;
	}
		
	private static IProject getAsProject(Object type){
		IProject project = null;
		if (type instanceof IProject){
			project = (IProject) type;
		}
		else if (type instanceof IAdaptable){
			project = ((IAdaptable) type).getAdapter(IProject.class);
		}
		
		return project;		
	}
		
	/**
	 * Returns true if the selected element is an IProject or adapts to one. 
	 */
	protected static final boolean isProject(Object type){
		if (getAsProject(type) != null){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true if the selected element is (or adapts to) an IProject that has one of the given natures. 
	 */
	protected static final boolean isProjectWithNature(Object type, List<String> projectNatures){
		// Assertions are off by default, so a null list can reach here and simply yields false.
		assert projectNatures != null;
		
		boolean hasNature = false;
		
		if (projectNatures != null){			
			IProject project = getAsProject(type);
			if (project != null){
				try {
					Iterator<String> it = projectNatures.iterator();
					while (it.hasNext() && !hasNature){
						hasNature = project.getNature(it.next()) != null;
					}
				} 
				catch (CoreException e) {
					// A CoreException from getNature counts as the project not having that nature.
					hasNature = false;
				}
			}
		}
		return hasNature;
	}
}
