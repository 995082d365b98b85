/*
 * Stand-in for the GMF runtime's AbstractTransactionalCommand: an EMF workspace operation that runs its
 * step in a transaction of the given editing domain with the given transaction options, in the undo context
 * of the domain's workspace command stack.
 */
package org.eclipse.gmf.runtime.emf.commands.core.command;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;

public abstract class AbstractTransactionalCommand extends AbstractEMFOperation implements ICommand {

	private CommandResult commandResult;

	/** The affected files (null or empty here) are not validated for editing. */
	public AbstractTransactionalCommand(TransactionalEditingDomain domain, String label, List affectedFiles) {
		this(domain, label, Collections.EMPTY_MAP, affectedFiles);
	}

	public AbstractTransactionalCommand(TransactionalEditingDomain domain, String label, Map options,
			List affectedFiles) {
		super(domain, label, options);
		if (domain.getCommandStack() instanceof IWorkspaceCommandStack) {
			addContext(((IWorkspaceCommandStack) domain.getCommandStack()).getDefaultUndoContext());
		}
	}

	public CommandResult getCommandResult() {
		return commandResult;
	}

	protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		commandResult = doExecuteWithResult(monitor, info);
		return commandResult.getStatus();
	}

	protected abstract CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException;
}
