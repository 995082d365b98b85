/* Stand-in for the GMF runtime's ViewService: creates notation views. */
package org.eclipse.gmf.runtime.diagram.core.services;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationFactory;

public final class ViewService {

	private ViewService() {
	}

	/** A diagram of the given kind on the given element (which may be null). */
	public static Diagram createDiagram(EObject element, String kind, PreferencesHint preferencesHint) {
		// The hint is ignored in this stub, while GMF view providers take the new diagram's
		// defaults from it.
		Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
		diagram.setType(kind);
		diagram.setElement(element);
		return diagram;
	}
}
