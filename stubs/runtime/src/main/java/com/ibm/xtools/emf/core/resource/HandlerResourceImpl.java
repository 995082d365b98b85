/*
 * Stand-in for the maker's model resources: an XMI resource that runs, around each load and save, the
 * resource handlers contributed to the extension point org.eclipse.gmf.runtime.standin.resourceHandlers.
 */
package com.ibm.xtools.emf.core.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.gmf.runtime.common.core.util.Log;

public class HandlerResourceImpl extends XMIResourceImpl implements IRMPResource {

	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.standin.resourceHandlers"; //$NON-NLS-1$

	private static List<ResourceHandler> handlers;

	private final Map<Class, Map> stores = new HashMap<>();

	public HandlerResourceImpl(URI uri) {
		super(uri);
	}

	public Map getResourceHandlerStore(Class handlerClass) {
		return stores.computeIfAbsent(handlerClass, c -> new HashMap());
	}

	/** The contributed handlers, created once. */
	private static synchronized List<ResourceHandler> getHandlers() {
		if (handlers == null) {
			handlers = new ArrayList<>();
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				try {
					handlers.add((ResourceHandler) e.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException ex) {
					Log.error(null, ex.getStatus().getCode(), ex.getMessage(), ex);
				}
			}
		}
		return handlers;
	}

	public void doLoad(InputStream in, Map<?, ?> options) throws IOException {
		for (ResourceHandler h : getHandlers()) {
			h.preLoad(this, in, options);
		}
		super.doLoad(in, options);
		for (ResourceHandler h : getHandlers()) {
			h.postLoad(this, in, options);
		}
	}

	public void doSave(OutputStream out, Map<?, ?> options) throws IOException {
		for (ResourceHandler h : getHandlers()) {
			h.preSave(this, out, options);
		}
		super.doSave(out, options);
		for (ResourceHandler h : getHandlers()) {
			h.postSave(this, out, options);
		}
	}

	/** Makes these resources, for MEditingDomain's resource set. */
	public static class Factory implements Resource.Factory {
		public Resource createResource(URI uri) {
			return new HandlerResourceImpl(uri);
		}
	}
}
