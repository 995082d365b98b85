/* Stand-in for the GMF runtime's MRunnable: a unit of work run by MEditingDomain that returns a result. */
package org.eclipse.gmf.runtime.emf.core.edit;

public interface MRunnable {

	Object run();
}
