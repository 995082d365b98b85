/* Stand-in for the GMF runtime's MObjectType: the kinds of objects EObjectUtil.getType tells apart. */
package org.eclipse.gmf.runtime.emf.core.edit;

public enum MObjectType {
	/** An object held by a resource. */
	MODELING,
	/** An object in no resource. */
	UNKNOWN
}
