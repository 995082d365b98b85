package com.ibm.xtools.diagram.ui.browse.services.topic;

import org.eclipse.jface.wizard.WizardPage;

/**
 * <p>
 * Abstract topic wizard page
 * </p>
 * 
 */
public abstract class AbstractTopicWizardPage extends WizardPage implements
        ITopicWizardPage {

    /**
     * Constructor
     */
    public AbstractTopicWizardPage(String pageName) {
        super(pageName);
    }

    /**
     * Get the Topic wizard this page belongs to
     * 
     * @return the the AbstractTopic wizard of this page.
     */
    public AbstractTopicCreationWizard getTopicWizard() {
        // Returns null when the page belongs to another kind of wizard or has no wizard yet, so
        // callers must check the result before use.
        if (getWizard() instanceof AbstractTopicCreationWizard) {
            return (AbstractTopicCreationWizard) getWizard();
        }
        return null;
    }
}
