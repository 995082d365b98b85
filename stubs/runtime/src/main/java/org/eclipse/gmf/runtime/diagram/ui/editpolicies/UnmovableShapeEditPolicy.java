/* Stand-in for the GMF runtime's UnmovableShapeEditPolicy: selects a shape without drag and refuses moving, nudging and deleting it. */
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
		RequestConstants.REQ_ORPHAN, RequestConstants.REQ_DELETE});

	public UnmovableShapeEditPolicy() {
		setDragAllowed(false);
	}

	public Command getCommand(Request request) {
		return REFUSED.contains(request.getType()) ? UnexecutableCommand.INSTANCE : super.getCommand(request);
	}
}
