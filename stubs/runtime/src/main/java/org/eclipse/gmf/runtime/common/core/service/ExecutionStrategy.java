/* Stand-in for the GMF runtime's ExecutionStrategy: which of the providing providers a service runs. */
package org.eclipse.gmf.runtime.common.core.service;

/**
 * GMF's ExecutionStrategy also has LAST and REVERSE; this stub offers only these two.
 */
public enum ExecutionStrategy {
	/** Only the first providing provider, in priority order. */
	FIRST,
	/** Every providing provider, in priority order. */
	FORWARD
}
