package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * An interface for restricting topic filters based on context.
 */
public interface IContextFilter {

	/**
	 * Calculates if the selection passed as a parameter is applicable for the
	 * concerned topic.
	 */
	public boolean isValidSelection(IStructuredSelection selection);
	
	/**
	 * Returns true if the selected element(s) should be displayed in a 
	 * navigator content tree, either itself, or as a parent.
	 */
	public boolean isDisplayableRuleRecursive(IStructuredSelection selections);
}
