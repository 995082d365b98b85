/* Stand-in for the GMF runtime's ViewType: the type names of notation views. */
package org.eclipse.gmf.runtime.diagram.core.util;

public interface ViewType {

	String NOTE = "Note"; //$NON-NLS-1$
}
