/*
 * Serves as a base class for topic providers in the GMF provider service. It keeps a list of
 * supported topics, answers provides() from that list and builds diagrams through ViewService.
 * Subclasses register topics with addTopic and name a diagram kind. Each interface method that
 * takes a referenced context drops it and forwards to an older overload; those overloads only log
 * a warning and return null unless a subclass overrides them. getAllTopics logs an error and
 * returns an empty array unless it is overridden.
 */
package com.ibm.xtools.diagram.ui.browse.services.topic;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseStatusCodes;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.ITopicProvider;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.ITopicProviderExtension;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.InternalTopicService;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.topic.Topic;
import com.ibm.xtools.topic.TopicQuery;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class AbstractTopicProvider extends AbstractProvider implements ITopicProvider, ITopicProviderExtension {

	/**
	 * Lookups use List.contains, so matching depends on Topic.equals, and registering the same
	 * topic twice keeps both entries.
	 */
	private List<Topic> myTopics = new ArrayList<Topic>();
	
	/**
	 * Adds a Topic that this provider supports
	 * 
	 * @param uTopic
	 */
	protected void addTopic(Topic uTopic) {
		myTopics.add(uTopic);
	}
	
	/**
	 * Verify if the fed Topic is supported by this provider.  See {@link AbstractTopicProvider#addTopic(com.ibm.xtools.topic.Topic)}
	 * @param uTopic
	 * @return
	 */
	protected boolean isSupportedTopic(Topic uTopic) {
		return myTopics.contains(uTopic);
	}
	
	/**
	 * Provides a convenience for subclasses.
	 * @param idString
	 * @return
	 */
	protected boolean isSupportedTopicId(String idString) {
		// A newly created Topic is compared with equals, so a registered topic is found only where
		// equals treats the two as equal.
		return myTopics.contains(TopicService.createTopic(idString));
	}
	
	/**
	 * The diagram kind created by this provider
	 * 
	 * @return  {@link String}
	 */
	abstract public String getDiagramKind();
	
	/*
	 * Creates a diagram of this provider's kind for the semantic element adapted from the query.
	 */
	public Diagram createDiagram(TransactionalEditingDomain domain, TopicQuery query, PreferencesHint uPreferenceHint) {
		// getDiagramSemanticAdapter returns null by default, which leaves dObject null, so
		// ViewService gets no semantic element unless a subclass overrides that method.
		IAdaptable semantic = getDiagramSemanticAdapter(domain, query);
		EObject dObject = null;
		if (semantic != null) {
			dObject = semantic.getAdapter(EObject.class);
		}
		View theDiagram = ViewService.createDiagram(dObject, getDiagramKind(), uPreferenceHint);
		// Returns null when ViewService creates no view, and otherwise returns the diagram of the
		// created view.
		return theDiagram == null ? null : theDiagram.getDiagram();
	}
	
	
	public IAdaptable getDiagramSemanticAdapter(TransactionalEditingDomain domain, TopicQuery query) {
		return null;
	}
	
	/*
	 * @see org.eclipse.gmf.runtime.common.core.service.IProvider#provides(org.eclipse.gmf.runtime.common.core.service.IOperation)
	 */	
	public boolean provides(IOperation operation) {
		// Populate and create-diagram operations are accepted only when the topic resolved from
		// the operation's query was registered through addTopic. Every provider accepts
		// get-all-topics operations, and any other operation is refused.
		if (operation instanceof TopicService.GetPopulateCommandOperation) {
			return isSupportedTopic(TopicService.getTopic(((TopicService.GetPopulateCommandOperation) operation).getTopicQuery()));
		} else if (operation instanceof TopicService.CreateDiagramOperation) {
			return isSupportedTopic(TopicService.getTopic(((TopicService.CreateDiagramOperation) operation).getTopicQuery()));
		} else if (operation instanceof InternalTopicService.GetAllTopicsOperation) {
			return true;
		} 
		return false;
	}
	
	// Internal API calls back to deprecated public API
	
	public Command getPopulateCommand(Object referencedContext, TopicQuery query, GraphicalEditPart part, CompoundCommand arrangeCmd) {
		// Forwards to the old signature without the context, so a subclass that overrides only the
		// old method is still reached through the interface.
		return getPopulateCommand(query, part, arrangeCmd);
	}
	
    public ITopicProperties getProperties(Object referencedContext, TopicQuery topicQuery) {
    	return getProperties(topicQuery);
    }
   
	public ITopicWizardPage[] getWizardPages(Object referencedContext, Topic topic) {
		return getWizardPages(topic);
	}

	public Topic[] getTopics(Object referencedContext, IStructuredSelection selection) {
    	return getTopics(selection);
    }
    
	// API for backward compatibility.  Issues a warning if called without being overridden
   
	public Command getPopulateCommand(TopicQuery query, GraphicalEditPart part, CompoundCommand arrangeCmd) {
		// This is reached only when a subclass overrides neither overload. It logs a warning and
		// returns null, so callers must cope with a null command.
		Log.warning(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.GENERAL_UI_FAILURE, "Deprecated AbstractTopicProvider.getPopulateCommand() called"); //$NON-NLS-1$
		return null;
	}
	
	public Diagram createDiagram(TopicQuery query, PreferencesHint uPreferenceHint) {
		// The three-argument createDiagram does not call this method. This version only logs a
		// warning and returns null.
		Log.warning(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.GENERAL_UI_FAILURE, "Deprecated AbstractTopicProvider.createDiagram() called"); //$NON-NLS-1$
		return null;
	}
	
    public ITopicProperties getProperties(TopicQuery topicQuery) {
    	Log.warning(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.GENERAL_UI_FAILURE, "Deprecated AbstractTopicProvider.getProperties() called"); //$NON-NLS-1$
    	return null;
    }
   
	/**
	 * A null return here means no pages. A caller that iterates the result, such as a wizard
	 * adding provider pages, would need to guard against it.
	 */
	public ITopicWizardPage[] getWizardPages(Topic topic) {
		Log.warning(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.GENERAL_UI_FAILURE, "Deprecated AbstractTopicProvider.getWizardPages() called"); //$NON-NLS-1$
		return null;
	}
	
    public Topic[] getTopics(IStructuredSelection selection) {
    	Log.warning(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.GENERAL_UI_FAILURE, "Deprecated AbstractTopicProvider.getTopics() called"); //$NON-NLS-1$
    	return null;
    }
    
    /*
     * Default implementation of ITopicProviderExtension#getAllTopics(Object).
     * Logs an error that this provider does not support the call and
     * returns no topics. Providers should override this method.
     */
	public Topic[] getAllTopics(Object referencedContext) {
		Log.error(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.SERVICE_FAILURE, 
				MessageFormat.format(
						DiagramUIBrowseMessages.AbstractTopicProvider_UnsupportedTopicProvider, 
				this.getClass().getName()));
		// An empty array rather than null means callers can iterate the result without a null
		// check.
		return new Topic[0];
	}
	
}
