/*
 * Runs a wizard in which the user picks a topic and then fills in pages contributed by topic
 * providers, and on finish builds a topic query. The wizard's own pages come first: a context
 * page, which is added only when no context is set before addPages, and then the topic selection
 * page. Provider pages are kept in a separate list rather than added with addPage, so getNextPage,
 * getPreviousPage and canFinish chain them in by hand. addProviderPages fetches pages for the
 * current topic from TopicService, and setContext or removeProviderPages disposes of them and
 * drops them. performFinish creates the query from the topic and lets every provider page fill it
 * in.
 */
package com.ibm.xtools.diagram.ui.browse.services.topic;

import com.ibm.xtools.diagram.ui.browse.internal.services.topic.TopicContextSelectionPage;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.TopicSelectionWizardPage;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowsePluginImages;
import com.ibm.xtools.topic.Topic;
import com.ibm.xtools.topic.TopicQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public abstract class AbstractTopicCreationWizard extends Wizard implements IWorkbenchWizard, INewWizard {
	
	private TopicSelectionWizardPage selectTopicPage;
	
	private Topic topic;
	
	private TopicQuery query;
	
	/**
	 * These pages are not in the base Wizard's page array, so its own navigation, completion and
	 * dispose logic never sees them; this class handles all three for them.
	 */
	private List<ITopicWizardPage> providerPages = new ArrayList<ITopicWizardPage>();
	
	private static String WIZARD_TITLE = DiagramUIBrowseMessages.AbstractTopicCreationWizard_TopicWizardTitle;

	
	private IStructuredSelection selection;
	private TopicContextSelectionPage selectContextPage;
	private IStructuredSelection context;
	private IWorkbench workbench;

	/**
	 * Default Constructor
	 */
	public AbstractTopicCreationWizard() {
		super();
		setWindowTitle(WIZARD_TITLE);
        setForcePreviousAndNextButtons(true);
		setDefaultPageImageDescriptor(DiagramUIBrowsePluginImages.DESC_TOPIC_CREATION_WIZARD);
	}
	
	/**
	 * JFace Assert throws on null. The stored topic decides which provider pages addProviderPages
	 * fetches and which query performFinish builds.
	 */
	public void setTopic(Topic uTopic) {
		Assert.isNotNull(uTopic);
		topic = uTopic;
	}

	/**
	 * Returns the selected topic to create
	 * @return
	 */
	public Topic getTopic() {
		return topic;
	}
	
	public IStructuredSelection getSelection() {
		return selection;
	}
	
	public IWorkbench getWorkbench() {
		return workbench;
	}

	public IStructuredSelection getContext() {
		return context;
	}

	/**
	 * Provider pages were populated from the old context, so they are disposed of and cleared
	 * before the topic page gets the new one. selectTopicPage is still null if addPages has not
	 * run yet.
	 */
	public void setContext(IStructuredSelection ctx) {
		context = ctx;
		removeProviderPages();
		if (selectTopicPage != null)
			selectTopicPage.setContext(ctx);
	}

	/**
	 * The context page is added only if setContext was called before this point. The topic page is
	 * always added last, and getNextPage relies on that to hand off to the first provider page.
	 */
	public void addPages() {
		super.addPages();
		selectTopicPage = new TopicSelectionWizardPage(getEditingDomain(), getWindowTitle());
		selectTopicPage.setContext(getContext());
		if (getContext() == null) {
			selectContextPage = new TopicContextSelectionPage(getSelection(), getContextContentProviders());
			addPage(selectContextPage);
		}		
		addPage(selectTopicPage);
	}
	
	/**
	 * Subclasses should override this method to provide a list of content provider
	 * id strings that the context selection wizard page selection viewer will use.
	 * The context selection wizard page allows a user to select a valid
	 * selection that can be used to create a query for a topic. 
	 *
	 */
	protected List<String> getContextContentProviders() {
		return Collections.emptyList();
	}
	
	/**
	 * Subclasses override this to return a valid transactional editing domain
	 * for the caller
	 */
	abstract protected TransactionalEditingDomain getEditingDomain();
	
	/**
	 * Uses &= rather than &&, so finish runs on every page even after one returns false. An empty
	 * list yields true.
	 */
	protected boolean performProviderFinish(TopicQuery theQuery) {
		boolean success = true;
		Iterator<ITopicWizardPage>i = providerPages.iterator();
		while (i.hasNext()) {
			success &= i.next().finish(theQuery);
		}
		return success;
	}

	/**
	 * Example with own pages [context, topic] and provider pages [p0, p1]: super returns topic
	 * after context, and null after topic, so p0 is returned; p1 follows p0, and after p1 the
	 * index equals size-1, so the result is null. A page that is not in either list gets index -1
	 * and null.
	 */
	public IWizardPage getNextPage(IWizardPage page) {

		IWizardPage nextPage = super.getNextPage(page);
		if (nextPage != null) {
			return nextPage;
		}
		if (page == getPages()[getPageCount() - 1] && providerPages.size() > 0) {
			return providerPages.get(0);
		}
		int index = providerPages.indexOf(page);
		if (index != providerPages.size() - 1 && index != -1) {
			return providerPages.get(index + 1);
		}
		return null;
	}
	
	/**
	 * Mirrors getNextPage. super returns null for provider pages because they are not in its
	 * array, so p0 steps back to the last own page and p1 steps back to p0.
	 */
	public IWizardPage getPreviousPage(IWizardPage page) {

		IWizardPage prevPage = super.getPreviousPage(page);
		if (prevPage != null) {
			return prevPage;
		}
		if (providerPages.size() > 0 && page == providerPages.get(0)) {
			return getPages()[getPages().length-1];
		}
		int index = providerPages.indexOf(page);
		if (index != 0 && index != -1) {
			return providerPages.get(index - 1);
		}
		return null;
	}

	/**
	 * Beyond the base check that the wizard's own pages are complete, finishing needs at least one
	 * provider page, and every provider page must be complete.
	 */
	public boolean canFinish() {
		boolean canFinish = super.canFinish();
		// can't finish if there are no provider pages
		if (providerPages.size() == 0) {
			return false;
		}
		for (int i = 0; i < providerPages.size(); i++) {
			canFinish &= providerPages.get(i).isPageComplete();
		}
		return canFinish;
	}
	
	/**
	 * Appends without clearing, so call removeProviderPages first when the topic changes. Each
	 * page is bound to this wizard and populated from the current context.
	 */
	public void addProviderPages() {
		ITopicWizardPage[] pages = TopicService.getInstance().getWizardPages(getEditingDomain(), topic);
		for (int i = 0; i < pages.length; i++) {
			providerPages.add(pages[i]);
			pages[i].setWizard(this);
			pages[i].populateFromContext(getContext());
		}
	}
	
	public void removeProviderPages() {
		if (providerPages.size() > 0) {
			for (int i = 0; i < providerPages.size(); i++) {
				providerPages.get(i).dispose();
			}
			providerPages.clear();
			// The container is null until the wizard is shown. updateButtons refreshes Next and
			// Finish because canFinish depends on the provider pages.
			if (getContainer() != null) {
				getContainer().updateButtons();
			}
		}
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench aWorkbench, IStructuredSelection aSelection) {
		selection = aSelection;
		workbench = aWorkbench;
	}
	
	/**
	 * @return Does the user have at least 1 topic to create
	 */
	public boolean isTopicsAvailable() {
		// selectTopicPage is created in addPages, so this must not be called before addPages.
		return selectTopicPage.hasTopics();
	}


	/*
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// Builds the query from the topic stored by setTopic and keeps it for getQuery before the
		// provider pages fill it in. Returns false if any page's finish fails.
		if (selectContextPage != null) {
			selectContextPage.dispose();
		}
		query = TopicService.createTopicQuery(getTopic());
		if (!performProviderFinish(getQuery())) {
			return false;
		}
		return true;
	}

	protected TopicQuery getQuery() {
		return query;
	}
}
