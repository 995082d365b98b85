/*
 * Stand-in for the GMF runtime's UnmovableShapeEditPolicy: selects a shape without drag and refuses moving and
 * nudging it. Deleting is refused, as for every part, while the diagram is out of edit mode; in edit mode a
 * refresh can still clear the diagram.
 */
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;

public class UnmovableShapeEditPolicy extends NonResizableEditPolicy {

	/** A nudge is a move request too. */
	private static final List<Object> REFUSED = Arrays.asList(new Object[] {RequestConstants.REQ_MOVE,
		RequestConstants.REQ_ORPHAN});

	public UnmovableShapeEditPolicy() {
		setDragAllowed(false);
	}

	public Command getCommand(Request request) {
		return REFUSED.contains(request.getType()) ? UnexecutableCommand.INSTANCE : super.getCommand(request);
	}
}
