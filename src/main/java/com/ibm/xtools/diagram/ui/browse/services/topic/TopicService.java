package com.ibm.xtools.diagram.ui.browse.services.topic;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseDebugOptions;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseStatusCodes;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.ITopicProvider;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.ITopicProviderExtension;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowsePluginImages;
import com.ibm.xtools.topic.Topic;
import com.ibm.xtools.topic.TopicFactory;
import com.ibm.xtools.topic.TopicQuery;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.service.ExecutionStrategy;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.service.IProvider;
import org.eclipse.gmf.runtime.common.core.service.Service;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.emf.core.edit.MRunnable;
import org.eclipse.gmf.runtime.emf.core.exceptions.MSLActionAbandonedException;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * The TopicService is a single globally accessed location for contributed topic providers.
 * Topic providers to topic types which and extend <code>com.ibm.xtools.diagram.ui.browse.topics</code> must
 * call one of these static methods. Navigates to the first (in an order determine by
 * the optimizers) topic provider that handles the operation, calls it and returns the
 * result.
 * </p>
 * <p>
 * Topic providers are registering with this service by adding the following contribution to their
 * plugin.xml file:
 * <p>
 * 
 * <pre>
 * 
 * <code>
 *  &lt;extension point=&quot;com.ibm.xtools.diagram.ui.browse.topicProviders&quot;&gt;
 * 		&lt;topicProvider class=&quot;your topic provider class name&quot;&gt;
 * 			&lt;Topic id=&quot;your topic id&quot; name=&quot;your topic name&quot;/&gt;
 * 			&lt;Selection size=&quot;selection size&quot;&gt;
 * 				&lt;Class class=&quot;the name of your supported selection class&quot;/&gt;
 * 			&lt;/Selection&gt;
 *  	&lt;/topicProvider&quot;&gt;
 *  &lt;/extension&gt;
 * </code>
 * </pre>
 * <p>
 * The Topic element specifies the topic that the provider services.
 * </p>
 * <p>
 * The selection size and selection classes indicate which selections are supported by the contributed
 * provider. If both size and classes are specified then the selection must match both in order to be
 * supported by the provider. This is important in understanding the behaviour of getTopics.
 * </p>
 * <p>
 * It is important to specify ALL the topics that a provider services, as the framework uses this extension to
 * identify which topic (from the provider set) must be called for a given operation. Ambiguity in the operation/
 * topic matching process will be an error in the browser model and will likely lead to unpredictable behaviour.
 * </p>
 */
public class TopicService
		extends Service
		implements ITopicProvider {
	/**
	 * Stores the topic pool where the key is the topic id and value is the topic object
	 */
	private static Map topicPool = new HashMap();

	/**
	 * contribution constants (topic)
	 */
	private static final String TOPIC_CONFIGURATION_ELEMENT_NAME = "Topic"; //$NON-NLS-1$

	/**
	 * constants the topic id attribute
	 */
	private static final String TOPIC_ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	/**
	 * constants the topic name attribute
	 */
	private static final String TOPIC_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	/**
	 * contribution constants (selection)
	 */
	private static final String SELECTION_CONFIGURATION_ELEMENT_NAME = "Selection"; //$NON-NLS-1$

	/**
	 * constants the selection size attribute
	 */
	private static final String SELECTION_SIZE_ATTRIBUTE = "size"; //$NON-NLS-1$

	/**
	 * contribution constants (selection classes)
	 */
	private static final String SELECTION_CLASS_CONFIGURATION_ELEMENT_NAME = "Class"; //$NON-NLS-1$

	/**
	 * constants the class attribute
	 */
	private static final String SELECTION_CLASS_CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	/**
	 * Defines the source for a notation element that holds the topic id that defines
	 * the creation of a diagram
	 */
	private static final String QUERY_REF_SOURCE = "uml2.TopicService.QueryReference"; //$NON-NLS-1$

	/**
	 * Private constructor for singleton pattern
	 */
	private TopicService() {
		super();
		IConfigurationElement[] serviceElements = Platform.getExtensionRegistry()
			.getConfigurationElementsFor(
				DiagramBrowsePlugin.getPluginId(), "topicProviders"); //$NON-NLS-1$
		configureServiceProviders(serviceElements);
	}

	/**
	 * Looks through all service contributions to find all topic providers.
	 * 
	 * @param serviceElements
	 */
	private void configureServiceProviders(IConfigurationElement[] serviceElements) {
		ArrayList temp = new ArrayList();
		for (int i = 0; i < serviceElements.length; i++) {
			// Only topicProvider elements are handed to the base service; any other element kind
			// under the extension point is ignored.
			if (serviceElements[i].getName().equals("topicProvider")) { //$NON-NLS-1$
				temp.add(serviceElements[i]);
			}
		}
		// The base service builds one descriptor per element through newProviderDescriptor, which
		// is how TopicProviderDescriptor gets its topics and selection rules.
		super.configureProviders((IConfigurationElement[]) temp
			.toArray(new IConfigurationElement[0]));
	}

	/**
	 * The single instance of the service is created and maintained for all
	 * eternity
	 */
	private static final TopicService INSTANCE = new TopicService();

	/**
	 * Get the default instance of the TopicService.
	 * 
	 * @return The default TopicService
	 */
	public static TopicService getInstance() {
		return INSTANCE;
	}

	/**
	 * Descriptor TopicProviderDescriptor stores information about a topic
	 * provider
	 * 
	 */
	private static class TopicProviderDescriptor
			extends Service.ProviderDescriptor {

		//the list of topics from all contributions of topic extensions
		private Set<Topic> topics = null;

		//the selection size attribute of selection element, default 0
		private int selectionSize = 0;

		//the selection class attribute of selection class element
		// Entries of selectionClasses are selection class names
		private Set<String> selectionClasses = null;

		/**
		 * Constructor for TopicProviderDescriptor.
		 */
		protected TopicProviderDescriptor(IConfigurationElement element) {
			super(element);
			// Reads attributes from all contributions
			IConfigurationElement[] children = element.getChildren();
			for (int i = 0; i < children.length; i++) {
				IConfigurationElement child = children[i];
				if (child.getName().equals(TOPIC_CONFIGURATION_ELEMENT_NAME)) {
					// must make sure the topics HashSet is not null before use
					if (topics == null)
						topics = new HashSet<Topic>();
					String id = child.getAttribute(TOPIC_ID_ATTRIBUTE);
					String name = child.getAttribute(TOPIC_NAME_ATTRIBUTE);
					// if id and name are not provided in contribution, add error message
					if (id == null || name == null) {
						Log.error(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.IGNORED_EXCEPTION_WARNING, MessageFormat.format(
							DiagramUIBrowseMessages.TopicService_BadTopicDescriptor_ERROR_, element
								.getAttribute("class")));
						// A Topic element lacking id or name stops reading of all remaining
						// children, so later Topic and Selection elements of this provider are
						// silently ignored after the error is logged.
						break;
					}
					//creates a Topic object
					topics.add(createTopic(id, name));
				} else if (child.getName().equals(SELECTION_CONFIGURATION_ELEMENT_NAME)) {
					// goes into <selection> tags
					String size = child.getAttribute(SELECTION_SIZE_ATTRIBUTE);
					if (size != null && size.length() > 0) {
						try {
							// An unparsable size is logged and leaves selectionSize at 0, which
							// means "no size restriction" in provides(); a later Selection element
							// can still overwrite the value.
							selectionSize = Integer.parseInt(size);
						} catch (NumberFormatException e) {
							Trace
								.catching(
									DiagramBrowsePlugin.getInstance(),
									DiagramBrowseDebugOptions.EXCEPTIONS_CATCHING, getClass(),
									"TopicProviderDescriptor()", e); //$NON-NLS-1$
							Log.error(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.IGNORED_EXCEPTION_WARNING, MessageFormat.format(
								DiagramUIBrowseMessages.TopicService_BadTopicDescriptorSelectionSize_ERROR_,
								element.getAttribute("class")), e); //$NON-NLS-1$
						}
					}
					// looking for list of classes
					IConfigurationElement[] classes = child.getChildren();
					for (int j = 0; j < classes.length; j++) {
						IConfigurationElement aClass = classes[j];
						if (aClass.getName().equals(SELECTION_CLASS_CONFIGURATION_ELEMENT_NAME)) {
							if (selectionClasses == null)
								selectionClasses = new HashSet<String>();
							String name = aClass.getAttribute(SELECTION_CLASS_CLASS_ATTRIBUTE);
							// A Class element without a class attribute adds null to the set; no
							// selection object's class name can equal null, so such an entry never
							// matches anything.
							selectionClasses.add(name);
						}
					}
				}
			}
		}

		/**
		 * Returns the correct flag to tell if a provider provides the correct type of contribution by
		 * identifying the type of IOperation
		 * 
		 * @param operation
		 *            IOperation type
		 */
		public boolean provides(IOperation operation) {
			if (operation instanceof GetTopicsOperation) {
				// This type of operation does not take any topic ID,
				// but instead it looks at the selection
				if ((selectionSize != 0) || (selectionClasses != null)) {
					// handles the case that the size of selection is wrong
					GetTopicsOperation gto = (GetTopicsOperation) operation;
					boolean correctSize = true;
					if (selectionSize != 0) {
						// A size limit is an upper bound, not an exact count: with size="2" a
						// selection of one or two objects matches, three does not, and an empty
						// selection never matches once any size is declared.
						correctSize = (gto.selection.size() <= selectionSize)
								&& (gto.selection.size() != 0);
					}
					boolean correctObjects = true;
					if (selectionClasses != null) {
						// handles the case that the selection class is not correct
						Iterator i = gto.selection.iterator();
						while (i.hasNext())
							if (!selectionClasses.contains(i.next().getClass().getName())) {
								correctObjects = false;
								break;
							}
					}
					if (correctSize && correctObjects) {
						return true;
					}
					return false;
				}
			}

			else if (operation instanceof GetPopulateCommandOperation) {
				if (topics != null) {
					// must make sure the topics HashSet is not null before use
					GetPopulateCommandOperation gpco = (GetPopulateCommandOperation) operation;
					// getTopic returns the pooled Topic for the query's id, so contains() compares
					// against the same instances the descriptor registered through createTopic; a
					// query with no topic id yields null and never matches.
					return topics.contains(getTopic(gpco.getTopicQuery()));
				}
		    // the case when an operation is a GetTopicCompositeOperation
			} else if(operation instanceof GetTopicCompositeOperation) {
				if(topics != null) {
					GetTopicCompositeOperation gtco = 
						(GetTopicCompositeOperation)operation;
					return topics.contains(gtco.getTopic());
				}
			// the case when an operation is a GetWizardPagesOperation
			} else if(operation instanceof GetWizardPagesOperation) {
				if(topics != null) {
					GetWizardPagesOperation gwpo = 
						(GetWizardPagesOperation)operation;
					return topics.contains(gwpo.getTopic());
				}
			// the case when an operation is a CreateDiagramOperation
			} else if(operation instanceof CreateDiagramOperation){
				if(topics != null) {
					CreateDiagramOperation cdo = 
						(CreateDiagramOperation)operation;
					return topics.contains(getTopic(cdo.getTopicQuery()));
				}
			// the case when an operation is a GetTopicPropertiesOperation	
			} else if(operation instanceof GetTopicPropertiesOperation){
				if(topics != null) {
					GetTopicPropertiesOperation gtpo = 
						(GetTopicPropertiesOperation)operation;
					return topics.contains(getTopic(gtpo.getTopicQuery()));
				}
			}
			
			// Reached for other operation types and whenever no Topic element was declared, so a
			// provider with no topics is judged only by the base descriptor.
			return super.provides(operation);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gmf.runtime.common.core.service.Service#newProviderDescriptor(org.eclipse.core.runtime.IConfigurationElement)
	 */
	protected ProviderDescriptor newProviderDescriptor(IConfigurationElement element) {
		return new TopicProviderDescriptor(element);
	}

	/**
	 * Operation for getting Populate Command. It identifies the TopicQuery
	 */
	public static class GetPopulateCommandOperation
			implements IOperation {

		private TopicQuery query;

		private GraphicalEditPart part;

		private CompoundCommand arrange;

		// used for topic provider extension only
		private Object referencedContext;

		/**
		 * Constructs an operation
		 * 
		 * @param query
		 *            TopicQuery
		 */
		public GetPopulateCommandOperation(TopicQuery query, GraphicalEditPart part,
				CompoundCommand arrange) {
			super();
			this.query = query;
			this.part = part;
			this.arrange = arrange;
		}
		
		/**
		 * Constructs an operation
		 * Used for getting populate command extension
		 */
		public GetPopulateCommandOperation(Object referencedContext, TopicQuery query,
				GraphicalEditPart part, CompoundCommand arrange) {
			super();
			assert referencedContext != null;
			this.query = query;
			this.part = part;
			this.arrange = arrange;
			this.referencedContext = referencedContext;
		}

		/**
		 * Return the topic query object associated to the operation.
		 * 
		 * @return query
		 */
		public TopicQuery getTopicQuery() {
			return query;
		}

		/**
		 * Executes an operation with the specified TopicProvider provider
		 * 
		 * @param provider
		 *            TopicProvider
		 * 
		 * @return the result of performing the default operation on provider
		 *         which is a Command to populate
		 */
		public Object execute(IProvider provider) {
			// The extension method is used only when a context was supplied and the provider
			// implements the extension; otherwise the plain interface is used, which fails with a
			// ClassCastException if the provider implements neither.
			if(referencedContext != null 
					&& provider instanceof ITopicProviderExtension) {
				ITopicProviderExtension topicProvider = (ITopicProviderExtension) provider;
				Command cmd = topicProvider.getPopulateCommand(referencedContext, query, part,
								arrange);
				// A provider that claims the topic must return a command; a null is treated as a
				// contract breach rather than "unsupported".
				Assert.isTrue(cmd != null);
				return cmd;
			} else {
				ITopicProvider topicProvider = (ITopicProvider) provider;
				Command cmd = topicProvider.getPopulateCommand(query, part,
								arrange);
				Assert.isTrue(cmd != null);
				return cmd;	
			}
		}
	}

	/**
	 * Get the auto populating command which identifies a topic query
	 * Purpose of wrapper class:
	 *   chooses which topic provider to call
	 *   get command from appropriate topic provider
	 * 
	 * @param query
	 *            TopicQuery
	 * 
	 * @return a command to populate the part, will be null if unsupported
	 */
	public Command getPopulateCommand(TopicQuery query, GraphicalEditPart part,
			CompoundCommand arrange) {
		List results = execute(ExecutionStrategy.FIRST, new GetPopulateCommandOperation(query, part,
				arrange));
		// FIRST stops at the first provider that provides the operation, so when several providers
		// declare the same topic only one is consulted; an empty result means no provider claimed
		// the topic.
		return results.size() > 0 ? (Command) results.get(0) : null;
	}
	
	/**
	 * Get the auto populating command which identifies a topic query
	 * Purpose of wrapper class:
	 *   chooses which topic provider to call
	 *   get command from appropriate topic provider
	 * 
	 * @param query
	 *            TopicQuery
	 * 
	 * @return a command to populate the part, will be null if unsupported
	 */
	public Command getPopulateCommand(Object referencedContext, TopicQuery query, 
			GraphicalEditPart part, CompoundCommand arrange) {
		List results = execute(ExecutionStrategy.FIRST, 
				new GetPopulateCommandOperation(referencedContext, query, part,
				arrange));
		return results.size() > 0 ? (Command) results.get(0) : null;
	}

	public static class GetWizardPagesOperation
			implements IOperation {

		private Topic topic = null;
		
		// used for topic provider extension only
		private Object referencedContext;

		public GetWizardPagesOperation(Topic topic) {
			super();
			this.topic = topic;
		}
		
		public GetWizardPagesOperation(Object referencedContext, Topic topic) {
			super();
			assert referencedContext != null;
			this.topic = topic;
			this.referencedContext = referencedContext;
		}

		public Topic getTopic() {
			return topic;
		}

		public Object execute(IProvider provider) {
			if(referencedContext != null && provider instanceof ITopicProviderExtension) {
				ITopicProviderExtension topicProvider = (ITopicProviderExtension) provider;
				ITopicWizardPage[] pages =topicProvider.getWizardPages(referencedContext, topic);
				// if the returned page is null, the topic provider contribution returns an error
				Assert.isTrue(pages != null);
				return pages;
			} else {
				ITopicProvider topicProvider = (ITopicProvider) provider;
				ITopicWizardPage[] pages =topicProvider.getWizardPages(topic);
				Assert.isTrue(pages != null);
				return pages;
			}
		}
	}

	/**
	 * Get the wizard page configures all the properties of the given topic
	 * 
	 * @param topic
	 * @return the wizard page for the given topic
	 */
	public ITopicWizardPage[] getWizardPages(Topic topic) {
		List results = execute(ExecutionStrategy.FIRST, new GetWizardPagesOperation(topic));
		return results.size() > 0 ? (ITopicWizardPage[]) results.get(0) : null;

	}
	
	/**
	 * Get the wizard page configures all the properties of the given topic
	 * Used by topic provider extension
	 * 
	 * @param referencedContext subject of the operation
	 * @param topic
	 * @return the wizard page for the given topic
	 */
	public ITopicWizardPage[] getWizardPages(Object referencedContext, Topic topic) {
		List results = execute(ExecutionStrategy.FIRST, 
				new GetWizardPagesOperation(referencedContext, topic));
		return results.size() > 0 ? (ITopicWizardPage[]) results.get(0) : null;
	}

	/**
	 * getTopicsOperation provides the concrete action to take during operation
	 * of getting topics
	 */
	public static class GetTopicsOperation
			implements IOperation {

		/**
		 *  hold the selected object of the user
		 */
		IStructuredSelection selection = null;
		
		// used for topic provider extension only
		Object referencedContext;

		/**
		 * base constructor taking a selection
		 * 
		 * @param selection
		 *            selection
		 */
		public GetTopicsOperation(IStructuredSelection selection) {
			super();
			this.selection = selection;
		}
		
		/**
		 * constructor taking a context and a selection
		 * Used by topic provider extension
		 * 
		 * @param selection
		 *            selection
		 */
		public GetTopicsOperation(Object referencedContext, IStructuredSelection selection) {
			super();
			assert referencedContext != null;
			this.selection = selection;
			this.referencedContext = referencedContext;
		}

		/**
		 * Executes an operation with the specified TopicProvider
		 * 
		 * @param provider
		 *            TopicProvider
		 * 
		 * @return the topics provided by a specified provider
		 */
		public Object execute(IProvider provider) {
			//for topic provider extension
			if(referencedContext != null && provider instanceof ITopicProviderExtension) {
				ITopicProviderExtension topicProvider = (ITopicProviderExtension) provider;
				return topicProvider.getTopics(referencedContext, selection);
			} else {
				ITopicProvider topicProvider = (ITopicProvider) provider;
				return topicProvider.getTopics(selection);
			}
		}
	}

	/**
	 * Gets the topics from the topic providers which support the specified
	 * selection.
	 * 
	 * @param selection
	 *            selection
	 * 
	 * @return Topic[]
	 */
	public Topic[] getTopics(IStructuredSelection selection) {
		GetTopicsOperation op = new GetTopicsOperation(selection);
		// FORWARD asks every matching provider in order, unlike FIRST, so topics from all
		// providers whose selection rules accept the selection are merged.
		return getTopics(execute(ExecutionStrategy.FORWARD, op));
	}
	
	/**
	 * Gets the topics from the topic providers which support the specified
	 * inputs.
	 *  
	 * @param referencedContext the subject of the operation
	 * @param selection selection
	 * 
	 * @return Topic[]
	 */
	public Topic[] getTopics(Object referencedContext, IStructuredSelection selection) {
		GetTopicsOperation op = new GetTopicsOperation(referencedContext,selection);
		return getTopics(execute(ExecutionStrategy.FORWARD, op));
	}

	/**
	 * Returns the union of the specified results as a single array.
	 * 
	 * @param results
	 * @return the results (must be Topic[])
	 */
	private Topic[] getTopics(List results) {
		// Duplicates are kept: a topic offered by two providers appears twice in the returned
		// array, in provider order.
		List topics = new ArrayList();
		Iterator i = results.iterator();
		while (i.hasNext()) {
			Topic[] providerTopics = (Topic[]) i.next();

			// to avoid no return value from execute
			if (providerTopics == null)
				continue;
			for (int j = 0; j < providerTopics.length; j++) {
				topics.add(providerTopics[j]);
			}
		}
		return (Topic[]) topics.toArray(new Topic[0]);
	}

	/**
	 * GetTopicPropertiesOperation provides the concrete action to take during
	 * operation of getting topic properties
	 */
	public static class GetTopicPropertiesOperation
			implements IOperation {

		private TopicQuery query;
		
		// used for topic provider extension only
		private Object referencedContext;

		/**
		 * Constructs an operation that get the required information for the topic of the
		 * given query
		 * 
		 * @param query
		 *            TopicQuery
		 */
		public GetTopicPropertiesOperation(TopicQuery query) {
			super();
			this.query = query;
		}
		
		/**
		 * Constructs an operation that get the required information for the topic of the
		 * given query. 
		 * Used for topic provider extension
		 * 
		 * @param referencedContext the subject of the operation
		 * @param query
		 *            TopicQuery
		 */
		public GetTopicPropertiesOperation(Object referencedContext, TopicQuery query) {
			super();
			assert referencedContext != null;
			this.query = query;
			this.referencedContext = referencedContext;
		}

		/**
		 * Return the query associated to the operation.
		 * 
		 * @return query
		 */
		public TopicQuery getTopicQuery() {
			return query;
		}

		/**
		 * Executes an operation with the specified TopicProvider provider
		 * 
		 * @param provider
		 *            TopicProvider
		 * 
		 * @return the result of performing the default operation on provider.
		 *         For this operation, it is the TopicProperties of the query.
		 */
		public Object execute(IProvider provider) {
			if(referencedContext != null && provider instanceof ITopicProviderExtension) {
				ITopicProviderExtension topicProvider = (ITopicProviderExtension) provider;
				return topicProvider.getProperties(referencedContext, query);
			}else {
				// Unlike the other operations this asserts the provider type first, so a wrong
				// provider fails the assertion instead of a cast.
				Assert.isTrue(provider instanceof ITopicProvider);
				ITopicProvider topicProvider = (ITopicProvider) provider;
				return topicProvider.getProperties(query);
			}
		}
	}

	/**
	 * Get the ITopicProperties of a query
	 * 
	 * @param topicQuery
	 *            TopicQuery
	 * 
	 * @return The TopicProperties. The property will be null if the topic of
	 *         the query is unsupported or unregistered.
	 */
	public ITopicProperties getProperties(TopicQuery topicQuery) {
		List results = execute(ExecutionStrategy.FIRST, new GetTopicPropertiesOperation(topicQuery));
		return results.size() > 0 ? (ITopicProperties) results.get(0) : null;
	}
	
	/**
	 * Get the ITopicProperties of a query
	 * 
	 * @param topicQuery
	 *            TopicQuery
	 * 
	 * @return The TopicProperties. The property will be null if the topic of
	 *         the query is unsupported or unregistered.
	 */
	public ITopicProperties getProperties(Object referencedContext, TopicQuery topicQuery) {
		List results = execute(ExecutionStrategy.FIRST, 
				new GetTopicPropertiesOperation(referencedContext, topicQuery));
		return results.size() > 0 ? (ITopicProperties) results.get(0) : null;
	}
	
  /**
   * GetTopicCompositeOperation provides the concrete action to take 
   * during operation of getting topic Composite
   */
  public static class GetTopicCompositeOperation implements IOperation {
  	
  	private Topic topic;
  	private Composite parent;
  	
  	/**
  	 * Constructs an operation that get the required information to get the composite
  	 * for the given topic
  	 * @param topic
  	 * @param parent
  	 */
  	public GetTopicCompositeOperation(Topic topic, Composite parent) {
  		super();
  		this.topic = topic;
  		this.parent = parent;
  	}
  	
  	public Topic getTopic() {
  		return topic;
  	}	
  	
	public Object execute(IProvider provider) {
		 // This operation has no context variant and always uses the plain provider interface.
		 ITopicProvider topicProvider = (ITopicProvider)provider;
		 return topicProvider.getComposite(topic, parent);
	}
  	
  }

  /**
   * Get the ITopicComposite of given topic
   * @param topic
   * @param parent
   * @return the ITopicComposite of given topic. The composite will be null if
   * the given topic is unsupported or unregistered
   */
  public ITopicComposite getComposite(Topic topic, Composite parent){
  	List results = execute(ExecutionStrategy.FIRST, new GetTopicCompositeOperation(topic, parent));
  	return results.size() > 0 ? (ITopicComposite) results.get(0) : null;
  }
  
  /**
   * CreateDiagramOperation provides the concrete action to
   * take during operation of creating a diagram  
   */
  public static class CreateDiagramOperation implements IOperation {
  	
  	private TopicQuery query;
  	private PreferencesHint preferencesHint;
  	private TransactionalEditingDomain domain;
  	
  	/**
  	 * Constructs an operation that creates a diagram with given topic query
  	 * @param query
  	 * @param preferencesHint
  	 */
		public CreateDiagramOperation(TopicQuery query,
								  	  PreferencesHint preferencesHint) {
			super();
			this.query = query;
			this.preferencesHint = preferencesHint;		
		}
		
		  /**
  	 * Constructs an operation that creates a diagram with given topic query
  	 * @param query
  	 * @param preferencesHint
  	 */
		public CreateDiagramOperation(TransactionalEditingDomain domain,
								TopicQuery query, PreferencesHint preferencesHint) {
			super();
			this.query = query;
			this.preferencesHint = preferencesHint;
			this.domain = domain;
		}
		
		/**
		 * Return the topic query object associated to the operation.
		 * 
		 * @return query
		 */
		public TopicQuery getTopicQuery() {
			return query;
		}
				
		/**
		 * Executes an operation with the specified TopicProvider provider
		 * 
		 * @param provider
		 *            TopicProvider
		 * 
		 * @return the result of performing the default operation on provider
		 *         which is a diagram
		 */
		public Object execute(IProvider provider) {
			// The extension path is chosen by a non-null domain rather than a context object; with
			// the first constructor the domain stays null and the plain interface is used.
			if(domain != null && provider instanceof ITopicProviderExtension) {
				ITopicProviderExtension topicProvider = (ITopicProviderExtension) provider;
				return topicProvider.createDiagram(domain, query, preferencesHint);
			}else {
				ITopicProvider topicProvider = (ITopicProvider) provider;
				return topicProvider.createDiagram(query, preferencesHint);
			}
		}		
  }
  
  /**
   * Create a new diagram 
   * @param query
   * @param preferencesHint
   * @return the new diagram, or null if an error occurred while generating 
   * the diagram
   */
  public Diagram createDiagram(TopicQuery query, PreferencesHint preferencesHint){
  	final MEditingDomain editingDomain = MEditingDomain.getInstance();
  	return (Diagram)editingDomain.runAsUnchecked(new MRunnable() {
  		public Object run() {
  			// executeUnique returns the first provider's diagram, or null when none provides the
  			// topic; null is passed through without a resource or annotation.
  			Diagram diagram = (Diagram)executeUnique(
  					ExecutionStrategy.FIRST, 
  					new CreateDiagramOperation(query, preferencesHint));
  			
  			//place the diagram in a temporary resource
  			if (diagram != null) {
  				// The diagram must be contained in a resource before it is annotated and named;
  				// each call gets a fresh resource with a unique id, so temporary diagrams never
  				// share a resource.
  				Resource res = generateTemporaryDiagramResource(editingDomain);
  				res.getContents().add(diagram);
  				setTemporaryDiagramName(diagram);
  				            
  				//add the topic query as an annotation
  				EAnnotation queryRef = EcoreFactory.eINSTANCE.createEAnnotation();
  				queryRef.setSource(QUERY_REF_SOURCE);
  				// The annotation only references the query, it does not contain it, so the query
  				// keeps its own container; extractTopicQueryFromDiagram reads it back by
  				// QUERY_REF_SOURCE.
  				queryRef.getReferences().add(query);
  				diagram.getEAnnotations().add(queryRef);
  			}
  			return diagram;
  		}
  	});
  }
  
  /**
   * Create a new diagram 
   * @param query
   * @param preferencesHint
   * @return the new diagram, or null if an error occurred while generating 
   * the diagram
   */
  public Diagram createDiagram(final TransactionalEditingDomain domain, 
  												     TopicQuery query, 
  												     PreferencesHint preferencesHint){
  	Map options = new HashMap();
		// No undo and unprotected options let this set-up change of a temporary diagram run
		// without recording undo history or requiring a write transaction around it.
		options.put(Transaction.OPTION_NO_UNDO, Boolean.TRUE);
  	options.put(Transaction.OPTION_UNPROTECTED, Boolean.TRUE);
  	
  	AbstractTransactionalCommand command = 
  		new AbstractTransactionalCommand(domain, "", options, new ArrayList()) { //$NON-NLS-1$
  		protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
					Diagram diagram = (Diagram)executeUnique(ExecutionStrategy.FIRST, new CreateDiagramOperation(domain, query, preferencesHint));
					
					//place the diagram in a temporary resource
		  		if (diagram != null) {
		  			Resource res = generateTemporaryDiagramResource(domain);
		  			res.getContents().add(diagram);
		  			setTemporaryDiagramName(diagram);
		  			            
		  			//add the topic query as an annotation
		  			EAnnotation queryRef = EcoreFactory.eINSTANCE.createEAnnotation();
		  			queryRef.setSource(QUERY_REF_SOURCE);
		  			queryRef.getReferences().add(query);
		  			diagram.getEAnnotations().add(queryRef);
		  		}
					return new CommandResult(Status.OK_STATUS, diagram);
					
				}
  	};
  	
		// An execution failure is swallowed; the result below then holds whatever the command
		// recorded, and callers should treat a null diagram as failure.
		try {
			command.execute(new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			// silently fail
		}
		CommandResult result = command.getCommandResult();
		
		// getCommandResult is null if execution failed before a result was set; then so is the diagram.
		return result == null ? null : (Diagram)result.getReturnValue();
  }
  
  /**
   * Disposes the diagram including its resources
   * @param d
   */
  public void disposeDiagram(Diagram d){
  	//unload this resource
		if (d.eResource() != null){
			MEditingDomain.getInstance().unloadResource(d.eResource());
		}
  }
  
  /**
   * Return the topic query associated with a 
   * diagram 
   * @param d
   * @return the topic query which generated the given 
   * diagram, or null if no query is associated with the diagram
   */
  public TopicQuery extractTopicQueryFromDiagram(Diagram d){
  	EAnnotation annotation = d.getEAnnotation(QUERY_REF_SOURCE);
		// The query is returned only when exactly one reference exists, as written by
		// createDiagram; a missing or altered annotation yields null.
		if (annotation != null && annotation.getReferences().size() == 1) {
			return (TopicQuery)annotation.getReferences().get(0);
		}
		return null;
  }
  
  /**
   * Remove the annotation that contain the TopicQuery reference
   * of a given diagram
   * @param d Diagram
   */
  public void removeTopicQueryReference(Diagram d){
  	EAnnotation annotation = d.getEAnnotation(QUERY_REF_SOURCE);
  	if(annotation != null){
  		// Only the first annotation with this source is removed; the query object itself is
  		// untouched.
  		d.getEAnnotations().remove(annotation);
  	}
  }

	/**
	 * Assigns a temporary name to the given diagram
	 * 
	 * @param diagram
	 */
	private void setTemporaryDiagramName(Diagram diagram) {
		diagram.setName(DiagramUIBrowseMessages.AbstractTopicDiagramEditor_TemporaryDiagramName);
	}

	/**
	 * Generates a temporary resource that may hold a newly created diagram.
	 * 
	 * @return the temporary resource
	 */
	private Resource generateTemporaryDiagramResource(TransactionalEditingDomain domain) {
		return domain.getResourceSet().createResource(
			URI.createURI("topic:///" + EcoreUtil.generateUUID() + ".temporaryDiagram")); //$NON-NLS-1$ //$NON-NLS-2$
	}	
  
  /**
   * Static method to create a topic
   * @param id
   * @return the topic associated with this id
   */
  public static Topic createTopic(final String id){
  	// Topics are pooled by id so the same id always yields the same instance, which lets set
  	// lookups in provides() work by identity; the pool is a plain HashMap with no synchronisation.
  	Topic topic = (Topic)topicPool.get(id);
  	if(topic != null)
  		return topic;
  	topic = new Topic(id);
  	topicPool.put(id, topic);
  	return topic;
  }
  
  /**
   * Static method to create a topic
   * @param id
   * @param name
   * @return the topic associated with this id and name
   */
  public static Topic createTopic(final String id, String name){
  	Topic topic = createTopic(id);
  	// Setting the name on a pooled topic changes it for every holder of that id; the last caller's
  	// name wins.
  	topic.setName(name);
  	return topic;
  }
  
  /**
   * creating a topic query for a topic with a given id
   * @param id
   * @return the topic query for the topic with the given id
   */
  public static TopicQuery createTopicQuery(final String id){
  	Topic topic = createTopic(id);
  	TopicQuery query = TopicFactory.eINSTANCE.createTopicQuery();
  	setTopic(query, topic);
  	return query;
  } 
  
  /**
   * creating a topic query for a given topic
   * @param t
   * @return the query for the given topic
   */
  public static TopicQuery createTopicQuery(Topic t){
  	TopicQuery query = TopicFactory.eINSTANCE.createTopicQuery();
  	setTopic(query, t);
  	return query;
  }
  
  /**
   * setting a topic to a topic query
   * 
   * @param query
   * @param t
   */
  public static void setTopic(TopicQuery query, Topic t){
  	// A query's topic id may be set only once; reusing a query for a second topic fails the
  	// assertion.
  	Assert.isTrue(query.getTopicId() == null);
  	query.setTopicId(t.getId());
  }
  
  /**
   * getting topic from a topic query
   * @param query
   * @return the Topic of the query, or return null if the topic id
   * of the querry is not specified
   */
  public static Topic getTopic(TopicQuery query){
  	if(query.getTopicId()==null)
  		return null;
  	return createTopic(query.getTopicId());
  }
  
  /**
   * Tests whether the given topic object is the topic for the topic query
   * @param t
   * @param query
   * @return true if the given topic is the topic of the topic query
   */
  public static boolean isTopicOfQuery(Topic t, TopicQuery query) {
	// A query without a topic id is never of any topic, including a null topic.
	if (getTopic(query) == null)
		return false;
	else
		return getTopic(query).equals(t);
  }
  
  /**
   * Provide a compound command for selections of user to create an unexecutable message 
   */
  public static Command getQueryUnExecutableCommand(DiagramEditPart part, final String errorMsg) {
		
    CompoundCommand cmd = new CompoundCommand();
    
		CreateViewRequest.ViewDescriptor noteDescriptor = 
			new CreateViewRequest.ViewDescriptor(null, Node.class, ViewType.NOTE, PreferencesHint.USE_DEFAULTS);
	  CreateViewRequest cVRequest = new CreateViewRequest(noteDescriptor);
	  // The note view is created first; the second command then styles it through the descriptor,
	  // which only yields a View once the first command has run, so the order of the two adds
	  // matters.
	  cmd.add(part.getCommand(cVRequest));
		
		final MEditingDomain editingDomain = MEditingDomain.getInstance();
		cmd.add(new Command(){
	  		public void execute(){
	  			super.execute();
	  			// Styling runs in its own undo interval and write action; if the write action is
	  			// abandoned the note keeps its default look and the error is only logged.
	  			editingDomain.runInUndoInterval(new Runnable(){

						public void run() {
							try {
								editingDomain.runAsWrite(new MRunnable(){
									public Object run() {	
										View noteView = noteDescriptor.getAdapter(View.class);
										
										// Sets the default description to the description area
										ViewUtil.setStructuralFeatureValue(
											noteView, NotationPackage.eINSTANCE.getDescriptionStyle_Description(), 
											NLS.bind(DiagramUIBrowseMessages.TopicService_TopicQueryNotExecutableMessage,errorMsg));
										// Sets the default fill color of the note to reddish
										ViewUtil.setStructuralFeatureValue(
											noteView, NotationPackage.eINSTANCE.getFillStyle_FillColor(), 
											FigureUtilities.RGBToInteger(new RGB(250, 175, 175)));
										// Sets the default outline color of the note to black
										ViewUtil.setStructuralFeatureValue(
											noteView, NotationPackage.eINSTANCE.getLineStyle_LineColor(), 
											FigureUtilities.RGBToInteger(new RGB(0, 0, 0)));
										// Sets the default font color of the note to black
										ViewUtil.setStructuralFeatureValue(
											noteView, NotationPackage.eINSTANCE.getFontStyle_FontColor(), 
											FigureUtilities.RGBToInteger(new RGB(0, 0, 0)));
										return null;						
									}
								});
							} catch (MSLActionAbandonedException e) {
								Trace.catching(DiagramBrowsePlugin.getInstance(), DiagramBrowseDebugOptions.EXCEPTIONS_CATCHING, getClass(), "getQueryUnExecutableCommand", e); //$NON-NLS-1$
								Log.error(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.IGNORED_EXCEPTION_WARNING, e.getMessage(), e);								
							}
						}
					});
				}
	  	});
	   return cmd;
  }
  
  /**
   * Will run the Wizard Pages that a topic provider provided
   * 
   * @param referencedContext the subject of the operation
   * @param query
   * @param shell
   * @return Return code of the wizard
   */
  public static int configureQuery(Object referencedContext, TopicQuery query, 
  		 				Shell shell) {
  	assert referencedContext != null;
  	// The context form asserts a non-null context, since null is how configQuery selects the plain
  	// provider path.
  	return configQuery(referencedContext, query, shell);
  }
  
  /**
   * Will run the Wizard Pages that a topic provider provided
   * 
   * @param query
   * @param shell
   * @return Return code of the wizard
   */
  public static int configureQuery(TopicQuery query, 
  						   	 Shell shell) {
  	return configQuery(null, query, shell);
  }
  
  /**
   * Will run the Wizard Pages that a topic provider provided
   * 
   * @param referencedContext the subject of the operation
   * @param query
   * @param shell
   * @return Return code of the wizard
   */
  private static int configQuery(Object referencedContext, final TopicQuery query, 
  		 											 Shell shell) {
  
  	// The wizard pages come from the first provider whose topics contain the query's topic; if no
  	// provider matches, pages is null and the loop below throws a NullPointerException, so callers
  	// should only configure queries for registered topics.
  	ITopicWizardPage[] pages = referencedContext == null ?
  	getInstance().getWizardPages(getTopic(query))
  	: getInstance().getWizardPages(referencedContext, getTopic(query))
  	;
 	
 	  Wizard wizard = new Wizard() {
 	  	
 	  	public void createPageControls(Composite pageContainer){
 	  		IWizardPage[] wpages = getPages();
 	  		// Pages are filled from the query before their controls are built, so controls show
 	  		// the query's current values.
 	  		for (int i=0; i < wpages.length; i++){
 	  			((ITopicWizardPage)wpages[i]).populateFromQuery(query);
 	  		}
 	  		super.createPageControls(pageContainer);
 	  	}
 	  	
  	   public boolean performFinish() {
	     	// Every page writes its settings into the query on finish; finishing always succeeds,
	     	// so validation must happen in the pages themselves.
	     	for (int i=0; i < getPages().length; i++)
	     		((ITopicWizardPage)getPages()[i]).finish(query);
	     	return true;	     	
	     }
	     public String getWindowTitle(){
	     	return DiagramUIBrowseMessages.AbstractTopicDiagramEditor_ConfigureQuery_Title;
	     }
     };
     wizard.setDefaultPageImageDescriptor(DiagramUIBrowsePluginImages.DESC_TOPIC_CREATION_WIZARD);
     for (int i=0; i < pages.length; i++){
     	wizard.addPage(pages[i]);
     }
     WizardDialog dialog = new WizardDialog(shell, wizard);
     dialog.setPageSize(285, 400);
     dialog.open();
     // The return code tells whether the user finished or cancelled; on cancel the query is left
     // unchanged because finish() is never called.
     return dialog.getReturnCode();
  }
}
