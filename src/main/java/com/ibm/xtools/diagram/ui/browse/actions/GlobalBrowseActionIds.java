package com.ibm.xtools.diagram.ui.browse.actions;

/**
 * The ids of the global actions
 * 
 */
public interface GlobalBrowseActionIds {
	
	/** Make browse diagram global action. */
	public static final String MAKE_BROWSE_DIAGRAM = "makeBrowseDiagramGlobalAction"; //$NON-NLS-1$

	/** Make topic diagram global action. */
	public static final String MAKE_TOPIC_DIAGRAM = "makeTopicDiagramGlobalAction"; //$NON-NLS-1$
}
