/* Stand-in for the GMF runtime's EObjectUtil: names and kinds of model objects, read reflectively. */
package org.eclipse.gmf.runtime.emf.core.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.emf.core.edit.MObjectType;

public final class EObjectUtil {

	private EObjectUtil() {
	}

	/** The value of the object's name attribute, or "" when it has none. */
	public static String getName(EObject eObject) {
		EStructuralFeature name = eObject == null ? null : eObject.eClass().getEStructuralFeature("name"); //$NON-NLS-1$
		Object value = name == null ? null : eObject.eGet(name);
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	/** The names of the object and its containers, outermost first, joined by "::". */
	public static String getQName(EObject eObject, boolean formatted) {
		String name = getName(eObject);
		EObject container = eObject.eContainer();
		return container == null ? name : getQName(container, formatted) + "::" + name; //$NON-NLS-1$
	}

	public static MObjectType getType(EObject eObject) {
		return eObject.eResource() != null ? MObjectType.MODELING : MObjectType.UNKNOWN;
	}
}
