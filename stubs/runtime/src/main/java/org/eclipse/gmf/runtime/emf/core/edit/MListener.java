/*
 * Stand-in for the GMF runtime's MListener: while listening, receives after each commit the notifications
 * of MEditingDomain's resource set that its filter accepts.
 */
package org.eclipse.gmf.runtime.emf.core.edit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;

public abstract class MListener {

	private MFilter filter;

	private final ResourceSetListenerImpl listener = new ResourceSetListenerImpl() {
		public void resourceSetChanged(ResourceSetChangeEvent event) {
			List<Notification> events = new ArrayList<>();
			for (Object n : event.getNotifications()) {
				if (filter == null || filter.matches((Notification) n)) {
					events.add((Notification) n);
				}
			}
			if (!events.isEmpty()) {
				onEvent(events);
			}
		}
	};

	public void setFilter(MFilter filter) {
		this.filter = filter;
	}

	public void startListening() {
		MEditingDomain.INSTANCE.addResourceSetListener(listener);
	}

	public void stopListening() {
		MEditingDomain.INSTANCE.removeResourceSetListener(listener);
	}

	public abstract void onEvent(List events);
}
