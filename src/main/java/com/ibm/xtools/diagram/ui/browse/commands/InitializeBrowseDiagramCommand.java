package com.ibm.xtools.diagram.ui.browse.commands;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseDebugOptions;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.parts.BrowseDiagramEditor;
import com.ibm.xtools.topic.TopicQuery;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.common.ui.dialogs.SelectableElement;
import org.eclipse.jface.util.Assert;

/**
 * Initializes the browse diagram with the new Topic query.
 */
public class InitializeBrowseDiagramCommand extends AbstractCommand {
	private BrowseDiagramEditor editor;
	private SelectableElement root;
	private TopicQuery query;	

	/**
	 * Constructor.
	 * @param editor The affected editor.
	 * @param query The Topic query that forms the basis of the diagram.
	 * @param root The root for the diagram.
	 */
	public InitializeBrowseDiagramCommand(BrowseDiagramEditor editor, TopicQuery query, SelectableElement root) {
		super(DiagramUIBrowseMessages.InitializeBrowseDiagramCommand_Label);
		
		// The editor and query are required; root may be null.
		Assert.isNotNull(editor);
		Assert.isNotNull(query);
		
		this.editor = editor;
		this.query = query;
		this.root = root;
	}

	/**
	 * Executes the command.
	 * @see org.eclipse.gmf.runtime.common.core.command.AbstractCommand#doExecuteWithResult(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info)
			throws ExecutionException {
		editor.setQuery(query);
		// The root is set first, and its return value is passed straight into the update, so the
		// new query and root are applied in one refresh.
		editor.updateEditorFromNewQuery(false, editor.setRootSelectableElement(root));

		// Dropping the reference prevents the command from keeping a closed editor alive after it
		// has run once.
		editor = null; // release the editor reference
		return CommandResult.newOKCommandResult();
	}
	
	/**
	 * This command cannot be undone.
	 * @see org.eclipse.gmf.runtime.common.core.command.AbstractCommand#canUndo()
	 */
	public boolean canUndo() {
		return false;
	}

	/**
	 * This command cannot be redone.
	 * @see org.eclipse.gmf.runtime.common.core.command.AbstractCommand#canRedo()
	 */
	public boolean canRedo() {
		return false;
	}
	
	/**
	 * This command cannot be undone.
	 * @see org.eclipse.gmf.runtime.common.core.command.AbstractCommand#doUndoWithResult(org.eclipse.core.runtime.IProgressMonitor,
	 *      org.eclipse.core.runtime.IAdaptable)
	 */
	protected CommandResult doUndoWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		// Undo is refused by throwing, which matches canUndo() returning false.
		ExecutionException e = new ExecutionException("undo not supported"); //$NON-NLS-1$
		Trace.throwing(DiagramBrowsePlugin.getInstance(), 
				DiagramBrowseDebugOptions.EXCEPTIONS_THROWING, getClass(), "doUndoWithResult", e); //$NON-NLS-1$
		throw e;
	}
	
	/**
	 * This command cannot be redone.
	 * @see org.eclipse.gmf.runtime.common.core.command.AbstractCommand#doRedoWithResult(org.eclipse.core.runtime.IProgressMonitor,
	 *      org.eclipse.core.runtime.IAdaptable)
	 */
	protected CommandResult doRedoWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		// Redo is refused by throwing, which matches canRedo() returning false.
		ExecutionException e = new ExecutionException("redo not supported"); //$NON-NLS-1$
		Trace.throwing(DiagramBrowsePlugin.getInstance(), 
				DiagramBrowseDebugOptions.EXCEPTIONS_THROWING, getClass(), "doRedoWithResult", e); //$NON-NLS-1$
		throw e;
	}
}
