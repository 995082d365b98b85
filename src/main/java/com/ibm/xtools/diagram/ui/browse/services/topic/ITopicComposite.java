package com.ibm.xtools.diagram.ui.browse.services.topic;

import com.ibm.xtools.topic.TopicQuery;

import org.eclipse.swt.widgets.Listener;

/**
 * <p>
 * Interface for a Topic Composite, used as content for a topic wizard's
 * composite.
 * </p>
 * 
 */
public interface ITopicComposite {

    /**
     * Called to cause this composite to populate itself from a
     * {@link TopicQuery}
     * 
     * @param uQuery
     */
    public void populateFromQuery(TopicQuery uQuery);

    /**
     * Called to cause this composite to populate the query instance given
     * 
     * @param uQuery
     */
    public void populateQuery(TopicQuery uQuery);

    /**
     * Call this to set the Listener on the composite e.g. when something
     * changes there
     * 
     * @param uListener
     */
    public void setListener(Listener uListener);
}
