/* Stand-in for the GMF runtime's DiagramCommandStack: GEF's command stack, and GEF commands as undoable operations. */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;

/**
 * Adds only getICommand to GEF's stack, so execute runs commands on this stack; GMF's
 * DiagramCommandStack sends them through the operation history instead.
 */
public class DiagramCommandStack extends CommandStack {

	/** An operation that executes, undoes and redoes the GEF command. */
	public static ICommand getICommand(final Command command) {
		return new AbstractCommand(command.getLabel() == null ? "" : command.getLabel()) { //$NON-NLS-1$

			public boolean canExecute() {
				return command.canExecute();
			}

			public boolean canUndo() {
				return command.canUndo();
			}

			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				command.execute();
				return CommandResult.newOKCommandResult();
			}

			protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
				command.undo();
				return CommandResult.newOKCommandResult();
			}

			protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
				command.redo();
				return CommandResult.newOKCommandResult();
			}
		};
	}
}
