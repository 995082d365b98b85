/*
 * Shows the topics that apply to a selection as a name-sorted list and passes the user's choice to
 * the owning wizard, which must be an AbstractTopicCreationWizard. setContext fills topicSet from
 * TopicService and can run before or after createControl: if the list widget already exists it is
 * refilled at once, otherwise createControl fills it from the set. Both fill the list in the set's
 * order, so a list index picks the same topic from topicSet.toArray(). Picking a topic swaps the
 * wizard's provider pages and completes the page.
 */
package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.services.topic.AbstractTopicCreationWizard;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.topic.Topic;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * A wizard page to allow the user to select the type of topic
 * they want to create.
 * 
 *
 */
public class TopicSelectionWizardPage
	extends WizardPage {

	private List selector;
	private TransactionalEditingDomain domain;
	/**
	 * Topics are ordered and deduplicated by name alone, so a second topic whose name equals one
	 * already present is not added and never shows in the list.
	 */
	private Set topicSet = new TreeSet(new Comparator() {
		public int compare(Object o1, Object o2) {
			return ((Topic)o1).getName().compareTo(((Topic)o2).getName());
		}

	});

	/**
	 * @param domain
	 * @param name
	 */
	public TopicSelectionWizardPage(TransactionalEditingDomain domain, String name) {
		super(name);
		this.domain = domain;
		
	}

	public boolean hasTopics() {
		if (topicSet.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setContext(IStructuredSelection context) {
		// Clearing first makes each call replace the previous contents; a null context leaves the
		// set empty, which shows the no-topics error message.
		topicSet.clear();
		if (context != null) {
			Topic[] topics = TopicService.getInstance().getTopics(domain, context);		
			for (int i=0; i<topics.length;i++) {
				topicSet.add(topics[i]);
			}
		}
		if (topicSet.size() > 0) {
			this.setMessage(DiagramUIBrowseMessages.TopicTypeWizardPage_PageDescription);
		} else {
			this.setMessage(DiagramUIBrowseMessages.TopicTypeWizardPage_NoTopicsMsg, IMessageProvider.ERROR);
		}
		// The list widget is null until createControl runs.
		if (selector  != null) {
			selector.removeAll();
			Iterator i = topicSet.iterator();
			while (i.hasNext()) {
				Topic topic = (Topic)i.next();
				selector.add(topic.getName());
			}
		}
		
	}

	/**
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite c) {
		Composite composite = new Composite(c, SWT.NONE);
		composite.setLayout(new FillLayout());

		Label label = new Label(composite, SWT.LEFT);
		label.setText(DiagramUIBrowseMessages.TopicTypeWizardPage_SelectTopicPrompt); 

		selector = new List(composite, SWT.SINGLE | SWT.BORDER);
		// The page stays incomplete until a topic is picked, which blocks Next and Finish on an
		// empty or unselected list.
		this.setPageComplete(false);
		selector.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				int index = ((List) e.getSource()).getSelectionIndex();
				if (index >= 0) {
					AbstractTopicCreationWizard wizard = (AbstractTopicCreationWizard) TopicSelectionWizardPage.this.getWizard();
					// For example, with topics named B, A and C the list reads A, B, C, so index 1
					// maps to toArray()[1], topic B.
					wizard.setTopic((Topic)topicSet.toArray()[index]);
					// Removing before adding replaces the pages of any topic picked earlier
					// instead of stacking both sets of pages.
					wizard.removeProviderPages();
					wizard.addProviderPages();
					TopicSelectionWizardPage.this.setPageComplete(true);				
				}
			}

			// Double-click finishes the wizard when possible, otherwise advances to the next page;
			// it acts only after a topic has been selected. A finish that fails leaves the dialog open.
			public void widgetDefaultSelected(SelectionEvent e) {
				if (TopicSelectionWizardPage.this.isPageComplete()) {
					IWizard wizard = TopicSelectionWizardPage.this.getWizard();
					if (wizard.canFinish()) {
						if (wizard.getContainer() instanceof WizardDialog && wizard.performFinish()) {
							((WizardDialog) wizard.getContainer()).close();
						}
					} else {
						IWizardPage nextPage = wizard.getNextPage(TopicSelectionWizardPage.this);
						if (nextPage != null) {
							wizard.getContainer().showPage(nextPage);
						}
					}
				}
			}
		});

		// Covers the case where setContext ran before the widget existed.
		Iterator i = topicSet.iterator();
		while (i.hasNext()) {
			selector.add(((Topic)i.next()).getName());
		}
		this.setTitle(DiagramUIBrowseMessages.TopicTypeWizardPage_PageTitle);

		this.setControl(composite);

		Dialog.applyDialogFont(selector);
	}
}
