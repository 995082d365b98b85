package com.ibm.xtools.diagram.ui.browse.actions;

/**
 * The ids of the menus, groups and actions of the browse diagrams.
 * 
 */
public interface ActionIds {	
	/** The visualization action menu contribution. */
	public static final String MENU_VISUALIZE = "visualizeMenu"; //$NON-NLS-1$
	/** The topic diagram group. */
	public static final String GRP_TOPICDIAGRAM = "TopicDiagramGroup"; //$NON-NLS-1$
	/** The topic diagram file group. */
	public static final String GRP_TOPIC_DIAGRAM_FILE = "TopicDiagramFileGroup"; //$NON-NLS-1$
	/** The browse diagram group. */
	public static final String GRP_BROWSE_DIAGRAM_BROWSE = "browseDiagramBrowseGroup"; //$NON-NLS-1$
	/** The browse diagram visualisation group. */
	public static final String GRP_BROWSE_DIAGRAM_VIZ = "browseDiagramVizGroup"; //$NON-NLS-1$
	/** The browse diagram operations group. */
	public static final String GRP_BROWSE_DIAGRAM_OPS = "browseDiagramOpsGroup"; //$NON-NLS-1$
	/** The browse diagram file group. */
	public static final String GRP_BROWSE_DIAGRAM_FILE = "browseDiagramFileGroup"; //$NON-NLS-1$
	/** The browse diagram properties group. */
	public static final String GRP_BROWSE_DIAGRAM_PROPS = "browseDiagramPropsGroup"; //$NON-NLS-1$

	/** The save as diagram action. */
	public static final String ACTION_SAVE_AS_DIAGRAM = "SaveAsDiagramAction"; //$NON-NLS-1$
	/** The refresh topic diagram action. */
	public static final String ACTION_REFRESH_TOPIC_DIAGRAM = "RefreshTopicDiagramAction"; //$NON-NLS-1$
	/** The configure topic query action id. */
	public static final String ACTION_CONFIGURE_TOPIC_QUERY = "ConfigureTopicQueryAction"; //$NON-NLS-1$
	/** The browse go back action. */
	public static final String ACTION_BROWSE_BACK = "BrowseDiagramBackAction";  //$NON-NLS-1$
	/** The browse go forward action. */
	public static final String ACTION_BROWSE_FORWARD = "BrowseDiagramForwardAction";  //$NON-NLS-1$
}
