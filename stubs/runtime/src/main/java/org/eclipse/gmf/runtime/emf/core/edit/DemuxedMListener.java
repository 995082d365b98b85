/* Stand-in for the GMF runtime's DemuxedMListener: an MListener that hands each kind of event to its own method. */
package org.eclipse.gmf.runtime.emf.core.edit;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public abstract class DemuxedMListener extends MListener {

	public void onEvent(List events) {
		for (Object o : events) {
			Notification n = (Notification) o;
			// Unlike GMF, only resource unloads are dispatched here.
			if (n.getNotifier() instanceof Resource && n.getFeatureID(Resource.class) == Resource.RESOURCE__IS_LOADED
					&& !n.getNewBooleanValue()) {
				// the notifier of a resource event is the resource itself: there is no EObject notifier
				handleResourceUnloadedEvent(n, (Resource) n.getNotifier(), null);
			}
		}
	}

	public void handleResourceUnloadedEvent(Notification notification, Resource resource, EObject notifier) {
	}
}
