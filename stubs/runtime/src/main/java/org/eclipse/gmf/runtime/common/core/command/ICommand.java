/* Stand-in for the GMF runtime's ICommand: an undoable operation that keeps the result of its last run. */
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.commands.operations.IUndoableOperation;

public interface ICommand extends IUndoableOperation {

	CommandResult getCommandResult();
}
