/* Stand-in for the GMF runtime's IWorkbenchPartDescriptor: describes the part a contribution is made for. */
package org.eclipse.gmf.runtime.common.ui.util;

public interface IWorkbenchPartDescriptor {

	/** The id of the described part. */
	String getPartId();
}
