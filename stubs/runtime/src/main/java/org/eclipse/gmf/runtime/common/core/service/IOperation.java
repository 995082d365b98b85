/* Stand-in for the GMF runtime's IOperation: a request a service hands to its providers. */
package org.eclipse.gmf.runtime.common.core.service;

public interface IOperation {

	Object execute(IProvider provider);
}
