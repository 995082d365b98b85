package com.ibm.xtools.diagram.ui.browse.services.topic;

import com.ibm.xtools.topic.TopicQuery;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * <p>
 * Topic wizard page used to provide specific options all service providers
 * likely have. Provide a "bridge" for UI population and data population
 * </p>
 * 
 */
public interface ITopicWizardPage extends IWizardPage {

    /**
     * given a {@link IStructuredSelection} populate the widgets in this page
     * with meaningful state
     * 
     * @param topic
     */
    public void populateFromContext(IStructuredSelection topic);

    /**
     * Populate a concrete {@link TopicQuery} instance as a result of state in
     * the page
     * 
     * @param topicQuery
     * @return
     */
    public boolean finish(TopicQuery topicQuery);

    /**
     * given a {@link TopicQuery} populate the widgets in this page sometimes
     * calls for existing state (edit)
     * 
     * @param topicQuery
     */
    public void populateFromQuery(TopicQuery topicQuery);
}
