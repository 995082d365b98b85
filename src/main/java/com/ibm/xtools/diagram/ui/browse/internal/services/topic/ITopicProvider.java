package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicComposite;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicProperties;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicWizardPage;
import com.ibm.xtools.topic.Topic;
import com.ibm.xtools.topic.TopicQuery;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.common.core.service.IProvider;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * A Provider interface defining the API for the Topic Service
 * to invoke on the external topic authors.
 */
public interface ITopicProvider extends IProvider {

	/**
	 * Gets the list of all topics supported by this provider. These
	 * topics should be documented in the extension definition of
	 * this provider in the plugin.xml. It is necessary that the things
	 * provided here match the contents in the plugin.xml as a user may
	 * not have activated the particular plugin that this provider
	 * asserts support for.
	 */
	public Topic[] getTopics(IStructuredSelection selection);

    /**
     * Gets the list of wizard pages supported by this topic.
     */
    public ITopicWizardPage[] getWizardPages(Topic topic);
    
    /**
     * Gets the composite that is responsible for managing the connection between the selection
     * of elements and their effect on the topic wizard page executed.
     */
    public ITopicComposite getComposite(Topic topic, Composite parent);

    /**
     * Gets the command that would populate the provided rootEditPart by the
     * specified TopicQuery.  The purpose of this method is to provide the
     * flexibility for adding anything that should appear in a diagram which the
     * provider created.
     * 
     * The result is a command and may be performed or undone. If the command
     * contains no executable or undoable commands then null should be returned.
     * 
     * @see org.eclipse.gef.commands.Command#canExecute() for a diagnosis on
     *      this null behaviour
     * @param topicQuery
     *            the topic query identifying the topic.
     * @param rootEditPart
     *            the graphical edit part for the diagram.
     * @param preCommand
     *            the command which in the extended provider can be populated
     *            within this method.
     * @return a command to populate the edit domain which contains the provided
     *         edit part diagram.
     */
    public Command getPopulateCommand(TopicQuery topicQuery, GraphicalEditPart rootEditPart, CompoundCommand preCommand);
    
    /**
     * Creates the diagram for the topic.  This method should not be used to populate
     * the diagram, but rather for setting any properties or preferences on the given
     * Diagram instance.
     * 
     * @param topicQuery the topic query identifying the topic for which
     *            to create the diagram.
     * @param preferencesHint the hint to apply to the resulting new
     *            diagram, whose view will already have this already applied to it.
     * @return the diagram which will not be null.
     */
    public Diagram createDiagram(TopicQuery topicQuery, PreferencesHint preferencesHint);

    /**
     * Gets an ITopicProperties for the specified topicQuery, applying any changes
     * that have been made by the user since the last call to getProperties(),
     * or using the default ITopicProperties values if there haven't been any
     * changes.  If there is no preceding call to
     * getProperties() for the specified topicQuery, then a new ITopicProperties
     * instance must be returned, initialized with its default or current values.
     * 
     * @param topicQuery the topic query identifying the topic
     *            which will contain the results of the topic
     * @return the properties.
     */
    public ITopicProperties getProperties(TopicQuery topicQuery);
}
