package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseStatusCodes;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.services.topic.AbstractTopicProvider;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicWizardPage;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.topic.Topic;
import com.ibm.xtools.topic.TopicQuery;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.service.ExecutionStrategy;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.service.IProvider;
import org.eclipse.gmf.runtime.common.core.service.Service;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.notation.Diagram;

/**
 * The service created for Topics to provide interface
 * specific service creation functionality
 */
public final class InternalTopicService
		extends
		Service {

  // Service config file tags and attributes
	private static final String TOPIC_PROVIDER_ELEMENT_NAME = "topicProvider" ; //$NON-NLS-1$
	private static final String TOPIC_CONFIGURATION_ELEMENT_NAME = "Topic" ; //$NON-NLS-1$
	private static final String ID_ATTRIBUTE = "id" ; //$NON-NLS-1$
	private static final String TOPIC_NAME_ATTRIBUTE = "name" ; //$NON-NLS-1$
	private static final String EXTENSION_ID = "com.ibm.xtools.diagram.ui.browse.topicProviders" ; //$NON-NLS-1$
	private static final String CONTEXT_FILTER_PROVIDER_ELEMENT_NAME = "contextFilter"; //$NON-NLS-1$
	private static final String CONTEXT_FILTER_TOPIC_ID_ELEMENT_NAME = "TopicIdentifier"; //$NON-NLS-1$
	private static final String CONTEXT_FILTER_TOPIC_ID_ATTRIBUTE = ID_ATTRIBUTE; //$NON-NLS-1$
	private static final String CONTEXT_FILTER_CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	private static final String CONTEXT_FILTER_PRIORITY_ATTRIBUTE = "priority"; //$NON-NLS-1$
	private static final String PRIORITY_HIGHEST = "Highest";	//$NON-NLS-1$
	private static final String PRIORITY_HIGH = "High"; //$NON-NLS-1$
	private static final String PRIORITY_MEDIUM = "Medium"; //$NON-NLS-1$
	private static final String PRIORITY_LOW = "Low";	//$NON-NLS-1$
	private static final String PRIORITY_LOWEST = "Lowest";	//$NON-NLS-1$
	/**
	 * Array order defines the priority index, with Highest at 0. fTopicFilters holds one map per
	 * entry in this order, and lookups scan from index 0, so a higher priority filter wins.
	 */
	private static final String PRIORITIES[] = {PRIORITY_HIGHEST, PRIORITY_HIGH, PRIORITY_MEDIUM, PRIORITY_LOW, PRIORITY_LOWEST};

	/**
	 * Creates a new service.
	 */
	public InternalTopicService(){
		initService();
	}
	
	/**
	 * Built during class initialization, so the extension registry is read once, when the class is
	 * first used.
	 */
	private static final InternalTopicService INSTANCE = new InternalTopicService();
	
	/* A list of hashmaps, where each map contains Topic IDs as keys */
	// to context filter class names as the relative values.
	private List<HashMap<String, String>>fTopicFilters = null;

	// identifies the annotation that holds the query reference of a temporary diagram
	private static final String QUERY_REF_SOURCE = "uml2.TopicService.QueryReference"; //$NON-NLS-1$
	
	/**
	 * The returned instance object we use to get the service
	 */
	public static InternalTopicService getInstance() {
		return INSTANCE;
	}

	private void initService(){
		IConfigurationElement[] serviceElements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_ID);
		configureServiceProviders(serviceElements);
		configureNonServiceProviders();
	}
	
	private void configureServiceProviders(IConfigurationElement[] serviceElements){
		
		ArrayList<IConfigurationElement> temp = new ArrayList<IConfigurationElement>();
		
		for (int i=0; i<serviceElements.length; i++){
			// Only topicProvider elements go to the provider machinery; contextFilter elements are
			// read separately by configureNonServiceProviders.
			if (serviceElements[i].getName().equals(TOPIC_PROVIDER_ELEMENT_NAME)){
				temp.add(serviceElements[i]);
			}
		}
		
		super.configureProviders(temp.toArray(new IConfigurationElement[0]));
	}

	private void configureNonServiceProviders(){
	
		IConfigurationElement[] configurationElements =
			Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_ID);
		assert configurationElements != null : "null elements"; //$NON-NLS-1$
		
		// The per-priority maps must exist before they are indexed by priority.
		if (fTopicFilters == null){
			initialiseTopicFilterList();
		}

		for (int i = 0; i < configurationElements.length; i++) {
			IConfigurationElement contextFilterProviderConfigElement = configurationElements[i];
			String childName = contextFilterProviderConfigElement.getName();

			if (childName.equals(CONTEXT_FILTER_PROVIDER_ELEMENT_NAME)){
				String filterClassName= contextFilterProviderConfigElement.getAttribute(CONTEXT_FILTER_CLASS_ATTRIBUTE);
				int priority = getPriorityIndex(contextFilterProviderConfigElement.getAttribute(CONTEXT_FILTER_PRIORITY_ATTRIBUTE));
				
				// A filter with no class or an unrecognised priority spelling is skipped without
				// logging. The priority match is case-sensitive.
				if (filterClassName != null && priority != -1){
					IConfigurationElement[] topicIDs = contextFilterProviderConfigElement.getChildren(CONTEXT_FILTER_TOPIC_ID_ELEMENT_NAME);
					if (topicIDs != null && topicIDs.length > 0){
						for (int j = 0; j < topicIDs.length; j++) {
							IConfigurationElement topicIDElement = topicIDs[j];
							String topicID = topicIDElement.getAttribute(CONTEXT_FILTER_TOPIC_ID_ATTRIBUTE);
							if (topicID != null){
								HashMap<String, String> filters = fTopicFilters.get(priority);
								// The same topic ID at the same priority keeps only the last class
								// read. At different priorities both are kept, and lookup picks
								// the higher one.
								filters.put(topicID, filterClassName);
							}
						}
					}				
				}
			}
		}			
	}
	
	private void initialiseTopicFilterList() {
		fTopicFilters = new ArrayList<HashMap<String, String>>(PRIORITIES.length);
		for (int i = 0; i < PRIORITIES.length; i++){
			fTopicFilters.add(new HashMap<String, String>());
		}		
	}

	private int getPriorityIndex(String priority) {
		int index = -1;
		if (priority != null){
			// Returns -1 for null or unknown text; for example "Medium" gives 2 and "Lowest" gives
			// 4.
			for (int i = 0; i < PRIORITIES.length && index == -1; i++){
				if (priority.equals(PRIORITIES[i])){
					index = i;
				}
			}			
		}
		return index;
	}

	/**
	 * The Topic Provider Descriptor
	 */
	private static class TopicProviderDescriptor
			extends
				Service.ProviderDescriptor {

		private Set<Topic> topics = null;

		protected TopicProviderDescriptor(IConfigurationElement element){
			super(element);
			IConfigurationElement[] children = element.getChildren();
			for (int i=0; i<children.length; i++){
				IConfigurationElement child = children[i];
				String childName = child.getName();
				if (childName.equals(TOPIC_CONFIGURATION_ELEMENT_NAME)){
					if (topics == null){
						// topics stays null when the element has no Topic children.
						topics = new HashSet<Topic>();
					}
					String id = child.getAttribute(ID_ATTRIBUTE);
					String name = child.getAttribute(TOPIC_NAME_ATTRIBUTE);
					// A Topic child without an id or name logs an error and stops reading further
					// children. Topics already added are kept.
					if (id == null || name == null){
						Log
							.error(
								DiagramBrowsePlugin.getInstance(),
								DiagramBrowseStatusCodes.IGNORED_EXCEPTION_WARNING,
								MessageFormat
									.format(
										DiagramUIBrowseMessages.TopicService_BadTopicDescriptor_ERROR_,
										element.getAttribute(CONTEXT_FILTER_CLASS_ATTRIBUTE)));
						return;
					}
					topics.add(TopicService.createTopic(id, name));
				}
			}
		}

		public boolean provides(IOperation operation) {
			// Every descriptor provides the operation collecting all topics
			if (operation instanceof InternalTopicService.GetAllTopicsOperation){
				return true;
			}
			else {
				return super.provides(operation);
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gmf.runtime.common.core.service.Service#newProviderDescriptor(org.eclipse.core.runtime.IConfigurationElement)
	 */
	protected ProviderDescriptor newProviderDescriptor(IConfigurationElement element) {
		return new TopicProviderDescriptor(element);
	}

	/**
	 * Gets the topics supported by all providers for the given context.
	 * If no topics are supported an empty array is returned.
	 * 
	 * @param referencedContext the context which should be asked
	 * @return the merged topics of all providers.
	 */
	public Topic[] getAllTopics(Object referencedContext) {
		GetAllTopicsOperation op = new GetAllTopicsOperation(referencedContext);
		// FORWARD runs every providing provider. The merge concatenates the results and does not
		// remove duplicates.
		return mergeResultTopics(execute(ExecutionStrategy.FORWARD, op));
	}
	
	/**
	 * Gets the context filter provider for a given topic ID
	 */
	public IContextFilter getContextFilter(String topicID){
		IContextFilter filter = null;
		
		if (topicID != null){
			
			IConfigurationElement providerConfigurationElement = getContextFilterConfigurationElement(topicID);
			if (providerConfigurationElement != null){
				
				try {
					// A CoreException here is logged, and null is returned as no filter.
					IContextFilterProvider filterProvider = (IContextFilterProvider) providerConfigurationElement.createExecutableExtension(CONTEXT_FILTER_CLASS_ATTRIBUTE);
					if (filterProvider != null){
						filter = filterProvider.getContextFilter();
					}
				} 
				catch (CoreException e) {
					Log.error(
							DiagramBrowsePlugin.getInstance(),
							DiagramBrowseStatusCodes.SERVICE_FAILURE,
							e.getMessage(),
							e);					
				}
			}
		}

		return filter;
	}
	
	private IConfigurationElement getContextFilterConfigurationElement(String topicID){
		String selectedClassName = null;
		
		if (fTopicFilters == null)
			return null;
			
		// The scan stops at the first map holding the ID, so the highest priority entry is chosen.
		for (Iterator<HashMap<String, String>> it = fTopicFilters.iterator(); it.hasNext() && selectedClassName == null;){
			HashMap<String, String> filters = it.next();
			if (filters != null){
				selectedClassName = filters.get(topicID);
			}
		}
		
		if (selectedClassName == null)
			return null;
		
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_ID);
		
		IConfigurationElement foundElement = null;
		for (int i = 0; i < elements.length && foundElement == null; i++){
			IConfigurationElement childElement = elements[i];
			String name = childElement.getName();
			// The element is matched by class name only, so the first contextFilter element in the
			// registry with that class is used, whatever its priority.
			if (name.equals(CONTEXT_FILTER_PROVIDER_ELEMENT_NAME) &&
				selectedClassName.equals(childElement.getAttribute(CONTEXT_FILTER_CLASS_ATTRIBUTE))){
				foundElement = childElement;
			}
		}
		
		return foundElement;
	}		

	/**
	 * Gets the wizard pages of the given topic from the legacy topic service.
	 */
	public ITopicWizardPage[] getLegacyWizardPages(EditingDomain editingDomain, Topic topic) {
		return TopicService.getInstance().getWizardPages(editingDomain, topic);
	}
	
	/**
	 * Determines if this is a legacy topic or not
	 */
	public boolean isLegacyTopic(EditingDomain editingDomain, Topic topic){

		// does this topic provide or can provide wizards? There are 2 approaches
		// to seeing if this is a valid service
		// (a) check the list of topics provided by the topic-enabled contexts 
		// 	   or (b) see if the wizard context list returns something.
		// For simplicity and consistency with service API, we do (b)
		ITopicWizardPage[] pages = getLegacyWizardPages(editingDomain, topic);
		// Null or no pages means the topic is not legacy.
		if (pages != null && pages.length > 0){
			return true;
		}
		
		return false;
	}

	private Topic[] mergeResultTopics(List<Topic[]> results) {
		List<Topic> topics = new ArrayList<Topic>();
		for (Iterator<Topic[]> i = results.iterator(); i.hasNext();) {
			Topic[] providerTopics = i.next();
			// Providers that returned null add nothing.
			if (providerTopics == null){
				continue;
			}
			for (int j = 0; j < providerTopics.length; j++) {
				topics.add(providerTopics[j]);
			}
		}
		return topics.toArray(new Topic[0]);
	}

	/**
	 * The Operation that returns a list of Topics supported by
	 * a provider.
	 */
	public static class GetAllTopicsOperation implements IOperation {

		Object referencedContext;
		
		/**
		 * @param referencedContext
		 */
		public GetAllTopicsOperation(Object referencedContext) {
			this.referencedContext = referencedContext;
		}
		
		
		/* (non-Javadoc)
		 * @see org.eclipse.gmf.runtime.common.core.service.IOperation#execute(org.eclipse.gmf.runtime.common.core.service.IProvider)
		 */
		public Object execute(IProvider provider) {
			Topic[] topics = null;

			try {
				// This assumes every provider is an AbstractTopicProvider. A ClassCastException is
				// a RuntimeException, so it is logged and rethrown like any provider failure.
				topics = ((AbstractTopicProvider) provider).getAllTopics(referencedContext);
			} 
			catch (RuntimeException e) {
				handleTopicError(provider, e);
			}
			if (topics == null) {
				// A provider returning null is treated as supporting no topics.
				topics = new Topic[0];
			}
			return topics;
		}

		/* 
		 * A topic provider must not throw an exception; the offending provider is
		 * logged and the exception is rethrown.
		 */
		private void handleTopicError(IProvider provider, RuntimeException e) {
			
			Log
				.error(
					DiagramBrowsePlugin.getInstance(),
					DiagramBrowseStatusCodes.SERVICE_FAILURE,
					MessageFormat.format(DiagramUIBrowseMessages.AbstractTopicProvider_UnsupportedTopicProvider, provider.getClass().getName()));
			
			// The exception is rethrown after logging, so one failing provider aborts the whole
			// operation.
			throw e;
		}
	}
	

	/**
	 * Hooks up the temporary diagram to the given query.  The Diagram is nested under
	 * a temporary resource created in the resource set of the given editing domain.
	 *
	 * @param domain the editing domain
	 * @param diagram the diagram
	 * @param theQuery the topic query
	 */
	public static void hookupTemporaryDiagram(TransactionalEditingDomain domain, Diagram diagram, TopicQuery theQuery){
		Resource res = generateTemporaryDiagramResource(domain);
		// The diagram must belong to the resource before the query annotation is attached to it.
		res.getContents().add(diagram);
		setTemporaryDiagramName(diagram);
		// the EAnnotation holds the reference to the query.
		EAnnotation queryRef = EcoreFactory.eINSTANCE.createEAnnotation();
		queryRef.setSource(QUERY_REF_SOURCE);
		queryRef.getReferences().add(theQuery);
		diagram.getEAnnotations().add(queryRef);
	}
	
	private static Resource generateTemporaryDiagramResource(TransactionalEditingDomain domain){
		// A fresh UUID per call gives each temporary diagram resource its own topic URI.
		return domain.getResourceSet().createResource(URI.createURI("topic:///"  //$NON-NLS-1$
				+ EcoreUtil.generateUUID() + ".temporaryDiagram")); //$NON-NLS-1$
	}
	
	private static void setTemporaryDiagramName(Diagram diagram){
		diagram.setName(DiagramUIBrowseMessages.AbstractTopicDiagramEditor_TemporaryDiagramName);
	}
}
