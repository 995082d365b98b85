package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicProperties;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicWizardPage;
import com.ibm.xtools.topic.Topic;
import com.ibm.xtools.topic.TopicQuery;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * An ITopicProviderExtension interface methods extend a ITopicProvider with new methods
 * that provide a little bit more information than is available in the current
 * model.
 */
public interface ITopicProviderExtension extends ITopicProvider {
	
	/**
	 * Gets the command that would populate the provided rootEditPart by the
	 * specified TopicQuery.  The purpose of this method is to provide the
	 * flexibility for adding anything that should appear in a diagram which the
	 * provider created.
	 * 
	 * @param context the provider specific context object.
	 * @see ITopicProvider#getPopulateCommand(TopicQuery, GraphicalEditPart, CompoundCommand)
	 */
	public Command getPopulateCommand(Object context, TopicQuery topicQuery, GraphicalEditPart rootEditPart, CompoundCommand preCommand);
	
	/**
	 * Creates the diagram for the specified TopicQuery.  The purpose of this method is
	 * to provide a way to ultimately control the internal editing domain and resource
	 * in which the created diagram appears.
	 * 
	 * @param domain the editing domain in which the diagram is created
	 * @see ITopicProvider#createDiagram(TopicQuery, PreferencesHint)
	 */
	public Diagram createDiagram(TransactionalEditingDomain domain, TopicQuery topicQuery, PreferencesHint preferencesHint);

    /**
     * Gets an ITopicProperties for the specified topicQuery, applying any changes
     * that have been made by the user since the last call to getProperties(),
     * or using the default ITopicProperties values if there haven't been any
     * changes.  If there is no preceding call to
     * getProperties() for the specified topicQuery, then a new ITopicProperties
     * instance must be returned, initialized with its default or current values.
     * 
	 * @param context from the call at {@link ITopicProviderExtension#getTopics(Object, org.eclipse.jface.viewers.IStructuredSelection)}
	 * @see ITopicProvider#getProperties(TopicQuery)
     */
    public ITopicProperties getProperties(Object context, TopicQuery topicQuery);
    
    /**
     * Creates the wizard pages supported by this topic.
     */
    public ITopicWizardPage[] getWizardPages(Object context, Topic topic);
    
    /**
     * Gets the list of all topics supported by this provider that are
     * specific to the provided selection's context.
     * 
     * @param context the provider specific context object.
     * @param selection the structured selection
     * @return a list of topics appropriate to the context given.
     */
	public Topic[] getTopics(Object context, IStructuredSelection selection);

}
