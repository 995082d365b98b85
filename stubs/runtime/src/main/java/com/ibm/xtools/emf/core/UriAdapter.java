/* Stand-in for the maker's UriAdapter: an adaptable that adapts to the URI it holds. */
package com.ibm.xtools.emf.core;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.URI;

public class UriAdapter implements IAdaptable {

	private final URI uri;

	public UriAdapter(URI uri) {
		this.uri = uri;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return adapter == URI.class ? adapter.cast(uri) : null;
	}
}
