/* Stand-in for the GMF runtime's IProvider: a provider that tells whether it handles an operation. */
package org.eclipse.gmf.runtime.common.core.service;

public interface IProvider {

	boolean provides(IOperation operation);
}
