/* Stand-in for the GMF runtime's MSLActionAbandonedException: a write action whose transaction did not commit. */
package org.eclipse.gmf.runtime.emf.core.exceptions;

public class MSLActionAbandonedException extends Exception {

	private static final long serialVersionUID = 1L;

	public MSLActionAbandonedException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
