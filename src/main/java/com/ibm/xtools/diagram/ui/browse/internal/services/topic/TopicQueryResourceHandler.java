package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseStatusCodes;
import com.ibm.xtools.emf.core.resource.IRMPResource;
import com.ibm.xtools.topic.TopicPackage;
import com.ibm.xtools.topic.TopicQuery;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.gmf.runtime.common.core.util.Log;

/**
 * The ResourceHandler that will be used to implement the TopicQuery upgrade
 * procedures
 * 
 *
 */
public class TopicQueryResourceHandler implements XMLResource.ResourceHandler {

	/**
	 * Extension point id is the plugin's bundle name plus ".topicQueryMigration".
	 */
	private static final String EP_TOPIC_QUERY_MIGRATION =
			DiagramBrowsePlugin.getInstance().getBundle().getSymbolicName() + ".topicQueryMigration"; //$NON-NLS-1$
	private static final String A_TOPIC_ID = "topicId"; //$NON-NLS-1$
	private static final String A_CLASS = "class"; //$NON-NLS-1$
	
	/**
	 * Maps topic id to handler, including null values for ids whose handler failed to instantiate;
	 * shared across all resources and not synchronized.
	 */
	private static Map cachedMigrationHandlers = new HashMap();
	
	/**
	 * Lookup a Topic Query migration handler by topic query ID. Return null
	 * if one is not defined.
	 * 
	 * @param topicId id for the topic query ID
	 * @return {@link ITopicMigrationHandler} topic migration handler for the provided id 
	 */
	private static ITopicMigrationHandler getMigrationHandler(String topicId) {
		
		// Check if we've already looked for an extension for the topic query and
		// cached the result (null if creating the handler failed)
		if(cachedMigrationHandlers.containsKey(topicId)) {
			return (ITopicMigrationHandler)cachedMigrationHandlers.get(topicId);
		}
		
		IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(
				EP_TOPIC_QUERY_MIGRATION);
		IExtension[] extensions = extPoint.getExtensions();
		for (int i=0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] configs = extension.getConfigurationElements();
			for(int j=0; j<configs.length; j++) {

				IConfigurationElement element = configs[j];
				// Prefix match: the first extension whose topicId attribute begins the query's id
				// wins, so a declared "a.b" also serves "a.b.c". Ids that match no extension are
				// not cached and rescan the registry every time.
				if(topicId.startsWith(element.getAttribute(A_TOPIC_ID))) {
					ITopicMigrationHandler handler = null;
					try {
						handler = (ITopicMigrationHandler)
							element.createExecutableExtension(A_CLASS);
					}
					catch(CoreException e) {
						Log.error(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.IGNORED_EXCEPTION_WARNING, 
								e.getLocalizedMessage());
					}
					//cache the migration handler extension--even if we didn't find one
					cachedMigrationHandlers.put(topicId, handler);
					return handler;
				}
			}
		}
		// didn't find a migration handler for this topic id
		return null;
	}
	
	/* Called immediately after load completes. This allows us to handle
	 * resource migration prior to actual adapter creation
	 * @see org.eclipse.emf.ecore.xmi.XMLResource.ResourceHandler#postLoad(org.eclipse.emf.ecore.xmi.XMLResource, java.io.InputStream, java.util.Map)
	 */
	public void postLoad(XMLResource resource, InputStream inputStream, Map options) {
		// Visits every object in the resource; only exact TopicQuery instances are migrated, not
		// subclasses. The resource is assumed to be an IRMPResource.
		TreeIterator i = resource.getAllContents();
		while(i.hasNext()) {
			EObject eObj = (EObject)i.next();
			if(eObj.eClass() == TopicPackage.eINSTANCE.getTopicQuery()) {
				migrateTopicQuery((IRMPResource)resource, (TopicQuery)eObj);
			}
		}
	}
	
	/* Called immediately prior to computing the contents to be saved
	 * This allows us to undo any of the load migrations prior to save
	 * @see org.eclipse.emf.ecore.xmi.XMLResource.ResourceHandler#preSave(org.eclipse.emf.ecore.xmi.XMLResource, java.io.OutputStream, java.util.Map)
	 */
	public void preSave(XMLResource resource, OutputStream outputStream, Map options) {
		// Mirrors postLoad so each migrated query is reversed before serialisation and the file
		// keeps its pre-migration form.
		TreeIterator i = resource.getAllContents();
		while(i.hasNext()) {
			EObject eObj = (EObject)i.next();
			if(eObj.eClass() == TopicPackage.eINSTANCE.getTopicQuery()) {
				reverseMigrateTopicQuery((IRMPResource)resource, (TopicQuery)eObj);
			}
		}
	}
	
	/**
	 * Migrate a topic query
	 * @param r
	 * @param query
	 */
	private void migrateTopicQuery(IRMPResource r, TopicQuery query) {
		
		// This class is the key for this handler's per-resource store.
		Map store = r.getResourceHandlerStore(TopicQueryResourceHandler.class);
		
		String topicId = query.getTopicId();
		ITopicMigrationHandler handler = getMigrationHandler(topicId);
		if(handler != null) {
			handler.migrateTopicQuery(query);
			// Records the original topic id for the query so preSave can find the same handler;
			// queries without a handler are not recorded.
			store.put(query, topicId);
		}
	}
	
	/**
	 * Reverse a topic query migration
	 * @param r
	 * @param query
	 */
	private void reverseMigrateTopicQuery(IRMPResource r, TopicQuery query) {
		Map store = r.getResourceHandlerStore(TopicQueryResourceHandler.class);
		
		// Only queries recorded during postLoad are reversed; queries created after load have no
		// entry and are skipped.
		String topicId = (String)store.get(query);
		if(topicId != null) {
			ITopicMigrationHandler handler = getMigrationHandler(topicId);
			if(handler == null) {
				return;
			}
			handler.reverseMigrateTopicQuery(query, topicId);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.emf.ecore.xmi.XMLResource.ResourceHandler#preLoad(org.eclipse.emf.ecore.xmi.XMLResource, java.io.InputStream, java.util.Map)
	 */
	public void preLoad(XMLResource resource, InputStream inputStream,
			Map options) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.emf.ecore.xmi.XMLResource.ResourceHandler#postSave(org.eclipse.emf.ecore.xmi.XMLResource, java.io.OutputStream, java.util.Map)
	 */
	public void postSave(XMLResource resource, OutputStream outputStream,
			Map options) {
		// Migrates again the queries that preSave reversed, so the resource in memory stays migrated.
		TreeIterator i = resource.getAllContents();
		while(i.hasNext()) {
			EObject eObj = (EObject)i.next();
			if(eObj.eClass() == TopicPackage.eINSTANCE.getTopicQuery()
					&& ((IRMPResource)resource).getResourceHandlerStore(TopicQueryResourceHandler.class).containsKey(eObj)) {
				migrateTopicQuery((IRMPResource)resource, (TopicQuery)eObj);
			}
		}
	}
}
