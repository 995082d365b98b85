/* Stand-in for the GMF runtime's CreateViewRequest: asks a container edit part for a command that creates views. */
package org.eclipse.gmf.runtime.diagram.ui.requests;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.notation.View;

public class CreateViewRequest extends CreateRequest {

	private final List<ViewDescriptor> viewDescriptors;

	public CreateViewRequest(ViewDescriptor viewDescriptor) {
		super(RequestConstants.REQ_CREATE);
		viewDescriptors = Collections.singletonList(viewDescriptor);
	}

	public List getViewDescriptors() {
		return viewDescriptors;
	}

	/**
	 * Describes a node view to create, of the type the semantic hint names; once the command has created
	 * it, the descriptor adapts to it. Views take no preferences here.
	 */
	public static class ViewDescriptor implements IAdaptable {

		private final IAdaptable elementAdapter;

		private final String semanticHint;

		private View view;

		public ViewDescriptor(IAdaptable elementAdapter, Class viewKind, String semanticHint,
				PreferencesHint preferencesHint) {
			// viewKind and preferencesHint are ignored here; GMF's ViewDescriptor keeps both.
			this.elementAdapter = elementAdapter;
			this.semanticHint = semanticHint;
		}

		public IAdaptable getElementAdapter() {
			return elementAdapter;
		}

		public String getSemanticHint() {
			return semanticHint;
		}

		/** Called by the command that created the view. */
		public void setView(View view) {
			this.view = view;
		}

		public <T> T getAdapter(Class<T> adapter) {
			return adapter.isInstance(view) ? adapter.cast(view) : null;
		}
	}
}
