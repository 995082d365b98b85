/*
 * Holds the localized UI strings as public static fields. NLS fills these fields from the
 * properties bundle named by BUNDLE_NAME when the class first loads. Each field's name is the key
 * that NLS looks up in that bundle. Callers read the fields directly, for example
 * AbstractTopicDiagramEditor passes AbstractTopicDiagramEditor_ProblemCreatingDiagram to
 * PartInitException. They also pass REFRESH_EXC_ to Log.error.
 */
package com.ibm.xtools.diagram.ui.browse.l10n;

import org.eclipse.osgi.util.NLS;

public final class DiagramUIBrowseMessages extends NLS {
	/**
	 * Must give the package-qualified base name of the properties file that supplies every key
	 * below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages"; //$NON-NLS-1$

	/**
	 * Private so the class is never instantiated; it serves only its static fields.
	 */
	private DiagramUIBrowseMessages() {
	}

	/**
	 * Field names double as bundle keys, so renaming a field needs the same rename in the
	 * properties file.
	 */
	public static String Topic_RefreshTopicDiagramAction_text;

	public static String Topic_ConfigureTopicQueryAction_text;

	/**
	 * Keys ending in _EXC_ hold messages that are written to the error log rather than shown in
	 * dialogs, as refreshEditor does with AbstractTopicDiagramEditor_REFRESH_EXC_.
	 */
	public static String ConfigureTopicQueryAction_CONFIGURING_OPEN_TOPIC_EDITOR_EXC_;

	public static String AbstractTopicDiagramEditor_refreshText;

	public static String AbstractTopicDiagramEditor_ConfigureQuery_Title;

	public static String AbstractTopicDiagramEditor_ProblemCreatingDiagram;

	public static String InitializeBrowsableDiagramCommand_changeVisibilityRequest_label;

	public static String AbstractTopicCreationWizard_TopicWizardTitle;

	public static String TopicContextSelectionPage_InvalidContext;

	public static String TopicContextSelectionPage_PageName;

	public static String TopicContextSelectionPage_PageTitle;

	public static String TopicContextSelectionPage_PageDescription;

	public static String TopicTypeWizardPage_SelectTopicPrompt;

	public static String TopicTypeWizardPage_PageTitle;

	public static String TopicTypeWizardPage_PageDescription;

	public static String TopicTypeWizardPage_NoTopicsMsg;

	public static String AbstractTopicDiagramEditor_TemporaryDiagramName;

	public static String AbstractTopicDiagramEditor_REFRESH_EXC_;

	public static String TopicService_BadTopicDescriptor_ERROR_;

	public static String TopicService_BadTopicDescriptorSelectionSize_ERROR_;

	public static String TopicService_TopicQueryNotExecutableMessage;

	public static String AbstractTopicProvider_UnsupportedTopicProvider;

	/**
	 * The RelationshipsViewer_ group labels the navigation and degrees-of-separation controls that
	 * pair with the back, forward and home icons in DiagramUIBrowsePluginImages.
	 */
	public static String RelationshipsViewer_Browsing_Label;

	public static String RelationshipsViewer_Navigation_Back;

	public static String RelationshipsViewer_Navigation_Forward;

	public static String RelationshipsViewer_Navigation_Home;

	public static String RelationshipsViewer_DegreesOfSeparation_Plus;

	public static String RelationshipsViewer_DegreesOfSeparation_Degrees;

	public static String RelationshipsViewer_DegreesOfSeparation_Minus;

	public static String RelationshipsViewer_Main_Apply;

	public static String RelationshipsViewer_Main_ApplyButton;

	public static String BrowseDiagramEditor_Browsing;

	public static String BrowseDiagramEditor_CannotGoBackTitle;

	public static String BrowseDiagramEditor_CannotGoBackMessage;

	public static String BrowseDiagramEditor_CannotGoForwardTitle;

	public static String BrowseDiagramEditor_CannotGoForwardMessage;

	public static String BrowseDiagramEditor_REFRESH_EXC_;

	public static String InitializeBrowseDiagramCommand_Label;

	public static String RelationshipsBackAction_Label;

	public static String RelationshipsForwardAction_Label;

	public static String VisualizeMenuManager_Visualize_ActionLabelText;

	public static String VisualizeMenuManager_Visualize_ActionToolTipText;

	public static String GlobalMakeTopicDiagramAction_Label;

	public static String GlobalMakeBrowseDiagramAction_Label;

	public static String DiagramUIBrowse_LicenseCheck_feature;

	public static String DiagramUIBrowse_LicenseCheck_version;

	static {
		// Initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, DiagramUIBrowseMessages.class);
	}
}
