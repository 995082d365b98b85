/* Stand-in for the GMF runtime's AbstractCommand: an undoable operation whose steps return command results. */
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Unlike GMF's AbstractCommand, this stub has no affected files, compose or reduce; it just
 * records the CommandResult of each run.
 */
public abstract class AbstractCommand extends AbstractOperation implements ICommand {

	private CommandResult commandResult;

	public AbstractCommand(String label) {
		super(label);
	}

	public CommandResult getCommandResult() {
		return commandResult;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		commandResult = doExecuteWithResult(monitor, info);
		return commandResult.getStatus();
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		commandResult = doUndoWithResult(monitor, info);
		return commandResult.getStatus();
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		commandResult = doRedoWithResult(monitor, info);
		return commandResult.getStatus();
	}

	protected abstract CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException;

	protected abstract CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException;

	protected abstract CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException;
}
