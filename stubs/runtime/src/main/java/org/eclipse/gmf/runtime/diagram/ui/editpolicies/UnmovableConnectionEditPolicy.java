/*
 * Stand-in for the GMF runtime's UnmovableConnectionEditPolicy: selects a connector and refuses moving it, its ends
 * or its bend points. Deleting is refused, as for every part, while the diagram is out of edit mode.
 */
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

public class UnmovableConnectionEditPolicy extends ConnectionEndpointEditPolicy {

	private static final List<Object> REFUSED = Arrays.asList(new Object[] {RequestConstants.REQ_MOVE,
		RequestConstants.REQ_RECONNECT_SOURCE, RequestConstants.REQ_RECONNECT_TARGET,
		RequestConstants.REQ_CREATE_BENDPOINT, RequestConstants.REQ_MOVE_BENDPOINT});

	public Command getCommand(Request request) {
		return REFUSED.contains(request.getType()) ? UnexecutableCommand.INSTANCE : super.getCommand(request);
	}
}
