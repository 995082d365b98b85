/* Stand-in for the GMF runtime's ViewUtil: helpers on notation views. */
package org.eclipse.gmf.runtime.diagram.core.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.notation.View;

public final class ViewUtil {

	private ViewUtil() {
	}

	/**
	 * Sets the feature on the view when the view has it, else on the view's style that has it;
	 * nothing is set when neither has it.
	 */
	public static void setStructuralFeatureValue(View view, EStructuralFeature feature, Object value) {
		EObject owner = view;
		if (!view.eClass().getEAllStructuralFeatures().contains(feature)) {
			owner = view.getStyle(feature.getEContainingClass());
		}
		if (owner != null) {
			owner.eSet(feature, value);
		}
	}
}
