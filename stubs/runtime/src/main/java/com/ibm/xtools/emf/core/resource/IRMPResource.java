/* Stand-in for the maker's resource interface: an XML resource keeping a store per resource handler class. */
package com.ibm.xtools.emf.core.resource;

import java.util.Map;

import org.eclipse.emf.ecore.xmi.XMLResource;

public interface IRMPResource extends XMLResource {

	/** The resource's own map for the given handler class, created empty when first asked. */
	Map getResourceHandlerStore(Class handlerClass);
}
