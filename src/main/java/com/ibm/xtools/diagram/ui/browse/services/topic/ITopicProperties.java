package com.ibm.xtools.diagram.ui.browse.services.topic;

import com.ibm.xtools.topic.TopicQuery;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * <p>
 * Basic interface for an object that enables for property field contributions
 * into the UI for users to view a {@link TopicQuery}
 * </p>
 * 
 */
public interface ITopicProperties {

    /**
     * Add the widgets that represent the properties.
     * 
     * @param composite
     *            parent to attach to
     * @param sheet
     *            property sheet page
     * @param factory
     *            contribution factory
     * @param query
     *            {@link TopicQuery} instance of the topic
     * @param above
     *            control to put this one above
     * @param horizontalSpace
     *            horizontal space
     * @return control
     */
    public Control addControls(Composite composite,
            TabbedPropertySheetPage sheet,
            TabbedPropertySheetWidgetFactory factory, TopicQuery query,
            Control above, int horizontalSpace);

    /**
     * A refresh method for contributed properties. This is where the class
     * implementor will refresh or synchronize data if needed
     * 
     * @param query
     *            {@link TopicQuery} instance of the topic
     */
    public void refresh(TopicQuery query);

}
