/* Stand-in for the GMF runtime's MFilter: selects the notifications an MListener receives. */
package org.eclipse.gmf.runtime.emf.core.edit;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public interface MFilter {

	boolean matches(Notification notification);

	/** Notifiers of the EClass; unless strict, of its subclasses too. */
	class NotifierEClass implements MFilter {
		private final EClass eClass;
		private final boolean strict;

		public NotifierEClass(EClass eClass, boolean strict) {
			this.eClass = eClass;
			this.strict = strict;
		}

		public boolean matches(Notification notification) {
			if (!(notification.getNotifier() instanceof EObject)) {
				return false;
			}
			EClass notifierClass = ((EObject) notification.getNotifier()).eClass();
			return strict ? notifierClass == eClass : eClass.isSuperTypeOf(notifierClass);
		}
	}

	class EventType implements MFilter {
		private final int eventType;

		public EventType(int eventType) {
			this.eventType = eventType;
		}

		public boolean matches(Notification notification) {
			return notification.getEventType() == eventType;
		}
	}

	class Or implements MFilter {
		private final MFilter first, second;

		public Or(MFilter first, MFilter second) {
			this.first = first;
			this.second = second;
		}

		public boolean matches(Notification notification) {
			return first.matches(notification) || second.matches(notification);
		}
	}

	class And implements MFilter {
		private final MFilter first, second;

		public And(MFilter first, MFilter second) {
			this.first = first;
			this.second = second;
		}

		public boolean matches(Notification notification) {
			return first.matches(notification) && second.matches(notification);
		}
	}
}
