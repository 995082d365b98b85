package com.ibm.xtools.diagram.ui.browse.parts;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseDebugOptions;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.parts.TopicDiagramContextMenuProvider;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicWizardPage;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.topic.TopicQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.dnd.DelegatingDropAdapter;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.common.ui.action.ActionManager;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalActionManager;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ConnectionEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramActionBarContributor;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramCommandStack;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditDomain;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditorInput;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramEditorInput;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.properties.views.PropertiesBrowserPage;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.Assert;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * A Diagram editor for the display of topics.
 */

public abstract class AbstractTopicDiagramEditor
	extends DiagramEditor {
	
	/**
	 * Supplied by the editor input; used once for the first refresh, then cleared so later
	 * refreshes use their own dialog.
	 */
	private IProgressMonitor initMonitor = null;
	
	/**
	 * The input's getAdapter may return null; the initial refresh then falls back to the
	 * dialog-based refreshEditor().
	 */
	protected void setInitMonitor(IEditorInput aMonitor) {
		initMonitor = aMonitor.getAdapter(IProgressMonitor.class);
	}

	protected abstract static class AbstractTopicActionBarContributor
		extends DiagramActionBarContributor {
		// Nothing extra to add
	}

	/**
	 * Whether this editor has been modified since its file was last saved.
	 */
	private boolean dirty = false;

	/**
	 * The topic query associated with the editor.
	 */
	private TopicQuery query = null;

	/**
	 * Returns the query associated with this editor.
	 * 
	 * @return the query
	 */
	public TopicQuery getQuery() {
		return query;
	}

	/**
	 * Sets this editor's query.
	 * 
	 * @param query
	 *            the query
	 */
	protected void setQuery(TopicQuery query) {
		this.query = query;
	}

	/**
	 * Create a new AbstractTopicDiagramEditor.
	 */
	public AbstractTopicDiagramEditor() {
		super();
	}

	/**
	 * Overrides the superclass functionality to trap cases where we aren't
	 * successfully initialized, indicated by the editor input being
	 * <code>null</code>.
	 * 
	 * @param parent
	 *            the parent control
	 * @see org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// A null input means init failed; skipping super keeps the viewer from being built with no
		// diagram.
		if (getEditorInput() == null) {
			// Not properly initialized
			return;
		}

		super.createPartControl(parent);
	}

	/**
	 * Installs the global action handlers on the editor's action bars.
	 */
	private void initializeCustomActions() {

		IEditorSite editorSite = getEditorSite();
		Assert.isNotNull(editorSite);

		IActionBars actionBars = editorSite.getActionBars();
		Assert.isNotNull(actionBars);

		// Set up the handlers for the global actions (Cut, Copy, etc).
		GlobalActionManager.getInstance().setGlobalActionHandlers(actionBars, this);

		// Update the toolbar and menu item states.
		actionBars.updateActionBars();

	}

	/**
	 * Refreshes the editor after its contents have been set up.
	 * @see org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor#initializeGraphicalViewer()
	 */
	protected void initializeGraphicalViewer() {

		// initialize the viewer's list of globally contributed, custom actions
		super.initializeGraphicalViewer();
		// Runs after super so the edit part exists before the global actions are bound and the
		// contents are refreshed.
		initializeCustomActions();

		// Use the progress monitor supplied by the input, if any, for the
		// initial refresh
		if (initMonitor != null) {
			refreshEditor(initMonitor);
			// Cleared so that the monitor from the input serves one refresh only.
			initMonitor = null;
		}
		else {
			refreshEditor();
		}
	}

	/**
	 * Returns the context menu provider associated with this editor.
	 * 
	 * @param viewer
	 *            the viewer in question
	 * @param actionRegistry
	 *            the action registry
	 * @param editorPart
	 *            this editor
	 * @return the default <code>ContextMenuProvider</code>
	 */
	protected ContextMenuProvider getContextMenuProvider(EditPartViewer viewer,
			ActionRegistry actionRegistry, IEditorPart editorPart) {

		// The provider is always built for an editor of this type.
		Assert.isTrue(editorPart instanceof AbstractTopicDiagramEditor);

		return new TopicDiagramContextMenuProvider(viewer, actionRegistry, editorPart);
	}

	/**
	 * Sets up this editor's graphical viewer. The graphical viewer supports
	 * context menus.
	 */
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();

		IDiagramGraphicalViewer viewer = getDiagramGraphicalViewer();

		// Sets the right-click menu.
		ContextMenuProvider incMenuProvider = getContextMenuProvider(viewer, getActionRegistry(),
			this);
		viewer.setContextMenu(incMenuProvider);
		// Registered under the standard diagram editor menu id so that contributions made to that
		// id show up here too.
		getSite().registerContextMenu("org.eclipse.gmf.runtime.diagram.ui.DiagramEditorContextMenu", incMenuProvider, viewer); //$NON-NLS-1$
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
	}

	/**
	 * Overridden here to install a special action manager class for the GEF
	 * edit domain.
	 */
	protected void configureDiagramEditDomain() {
		super.configureDiagramEditDomain();
		DiagramEditDomain editDomain = (DiagramEditDomain) getDiagramEditDomain();
		// Routes the edit domain's actions through the shared workbench operation history.
		editDomain.setActionManager(new ActionManager(OperationHistoryFactory
			.getOperationHistory()));
	}

	/**
	 * Initializes this editor within the workbench.
	 * 
	 * @param site
	 *            the editor's site
	 * @param input
	 *            the editor's input
	 * @throws PartInitException
	 *             if initialization fails
	 */
	public void init(IEditorSite site, IEditorInput input)
		throws PartInitException {

		// Throws unless the input is a diagram input, so the cast below succeeds.
		Assert.isTrue(input instanceof IDiagramEditorInput);
		/* the input may supply a progress monitor to be used for the
		 * initial refresh. In that case, set the initMonitor */
		if (initMonitor == null) {
			setInitMonitor(input);
		}

		IDiagramEditorInput diagramInput = (IDiagramEditorInput) input;
		// Failing here stops createPartControl from building against a missing diagram.
		if (diagramInput.getDiagram() == null) {
			throw new PartInitException(
				DiagramUIBrowseMessages.AbstractTopicDiagramEditor_ProblemCreatingDiagram);
		}

		// Listener added before super.init; dispose removes it again.
		getCommandStack().addCommandStackListener(this);

		super.init(site, input);
	}

	/**
	 * Overrides the superclass to undo the things we set up in
	 * {@link #init(IEditorSite, IEditorInput)}.
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		/* notify our service that we are closing this diagram */
		if (getDiagram() != null) {
			// Tells TopicService the diagram is closing so it can drop whatever it holds for this
			// diagram.
			TopicService.getInstance().disposeDiagram(getDiagram());
		}

		getCommandStack().removeCommandStackListener(this);
		super.dispose();
	}

	/**
	 * Returns whether the contents of this editor has been modified since it was
	 * last saved.
	 * 
	 * @return whether the editor contents are modified
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Sets the dirty state of this editor. Here for clients that need control
	 * over this setting.
	 * 
	 * @param dirty
	 *            the new dirty state
	 */
	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Fires a dirty property change for this editor.
	 */
	public void updateDirtyFlag() {
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * This method constructs a popuate command and a delete command and returns
	 * a compound command containing both, effectively refreshing the state of
	 * this topic diagram editor
	 * 
	 * @param arrangeCmd
	 *            the command that collects the arrange commands
	 */
	private CompoundCommand constructRefreshCommand(CompoundCommand arrangeCmd) {
		// An empty compound is returned when there is no query, so refreshEditor runs only its
		// arrange step.
		CompoundCommand cc = new CompoundCommand("");//$NON-NLS-1$
		if (getQuery() == null) {
			// Nothing to refresh without a query
			return cc;
		}

		/* Now, build a command to populate the topic diagram */
		Command populateCmd = TopicService.getInstance().getPopulateCommand(getEditingDomain(),
			query, getDiagramEditPart(), arrangeCmd);

		/* Now we need to build the delete edit part command. We will just have a command that cycles through all current
		 * edit parts deleting everything currently found on the diagram */
		List editParts = getDiagramEditPart().getPrimaryEditParts();
		// Builds a delete command for every primary edit part; edit mode is turned on first, or
		// the parts would not return delete commands.
		for (int i = 0; i < editParts.size(); i++) {
			EditPart editPart = (EditPart) editParts.get(i);
			/* Deleting a graphical edit part */
			if (editPart instanceof GraphicalEditPart) {
				/* The edit part may not be enabled */
				GraphicalEditPart graphicalEditPart = (GraphicalEditPart) editPart;
				if (!graphicalEditPart.isEditModeEnabled()) {
					graphicalEditPart.enableEditMode();
				}
			}
			/* Deleting a connection edit part */
			else if (editPart instanceof ConnectionEditPart) {
				ConnectionEditPart connectionEditPart = (ConnectionEditPart) editPart;
				if (!connectionEditPart.isEditModeEnabled()) {
					connectionEditPart.enableEditMode();
				}
			}
			// A part that returns no command makes the compound non-executable, and then the
			// populate step runs alone.
			GroupRequest deleteReq = new GroupRequest(RequestConstants.REQ_DELETE);
			Command deleteCommand = editPart.getCommand(deleteReq);
			cc.add(deleteCommand);
		}
		/* if both the populate and the delete commands can execute add them
		 * both to the command. If the delete won't go, only do the populate */
		if (populateCmd != null && cc.canExecute()) {
			cc.add(populateCmd);
		}
		else if (populateCmd != null) {
			cc = new CompoundCommand("");//$NON-NLS-1$ 
			cc.add(populateCmd);
		}
		return cc;
	}

	/**
	 * Refreshes the editor's contents inside a progress monitor dialog.
	 */
	public void refreshEditor() {
		// Must run on the UI thread: Display.getCurrent() is null off that thread.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent()
			.getActiveShell());
		try {
			// Not forked, so the refresh runs in the UI thread; the total of 2 work units matches
			// the two SubProgressMonitor(…, 1) steps in refreshEditor(monitor).
			dialog.run(/* fork = */false, /* cancel = */true,
				new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) {
						monitor
							.beginTask(
								DiagramUIBrowseMessages.AbstractTopicDiagramEditor_refreshText, 2);
						refreshEditor(monitor);
						monitor.done();
					}
				});
		} catch (OperationCanceledException e) {
			// Ignore
		} catch (Exception e) {
			Trace.catching(DiagramBrowsePlugin.getInstance(),
				DiagramBrowseDebugOptions.EXCEPTIONS_CATCHING, getClass(), "refreshEditor", e); //$NON-NLS-1$
			Log
				.error(
					DiagramBrowsePlugin.getInstance(),
					IStatus.ERROR,
					DiagramUIBrowseMessages.AbstractTopicDiagramEditor_REFRESH_EXC_, e);
		}
	}

	/**
	 * Replaces the contents using the query: first the delete and populate commands, then the
	 * arrange commands that populate collected, with the edit part in edit mode until the finally
	 * block.
	 */
	public void refreshEditor(IProgressMonitor monitor) {
		getDiagramEditPart().enableEditMode();
		// Filled while the populate command is built and run; it is empty until then, which is why
		// it runs afterwards.
		final CompoundCommand arrange = new CompoundCommand();
		TransactionalEditingDomain editingDomain = TransactionUtil
			.getEditingDomain((View) getDiagramEditPart().getModel());
		try {
			CompoundCommand cmd = constructRefreshCommand(arrange);

			IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
			if (cmd.canExecute()) {
				DiagramCommandStack.getICommand(cmd).execute(subMonitor, null);
			}
			/* Run the arrange commands in an unprotected transaction that
			 * leaves no undo history. */
			Map options = new HashMap();
			options.put(Transaction.OPTION_NO_UNDO, Boolean.TRUE);
			options.put(Transaction.OPTION_UNPROTECTED, Boolean.TRUE);
			options.put("no_sem_procs", Boolean.TRUE); //$NON-NLS-1$
			options.put(Transaction.OPTION_NO_TRIGGERS, Boolean.TRUE);
			AbstractTransactionalCommand command = new AbstractTransactionalCommand(editingDomain,
				"", //$NON-NLS-1$
				options, new ArrayList()) {

				protected CommandResult doExecuteWithResult(IProgressMonitor pm, IAdaptable info)
					throws ExecutionException {
					if (arrange.canExecute()) {
						DiagramCommandStack.getICommand(arrange).execute(pm, null);
					}
					//Do not leave a history
					return new CommandResult(Status.OK_STATUS);
				}

			};
			subMonitor = new SubProgressMonitor(monitor, 1);
			command.execute(subMonitor, null);
		} catch (OperationCanceledException e) {
			// Ignore
		} catch (ExecutionException e) {
			Trace.catching(DiagramBrowsePlugin.getInstance(),
				DiagramBrowseDebugOptions.EXCEPTIONS_CATCHING, getClass(), "refreshEditor", e); //$NON-NLS-1$
			Log
				.error(
					DiagramBrowsePlugin.getInstance(),
					IStatus.ERROR,
					DiagramUIBrowseMessages.AbstractTopicDiagramEditor_REFRESH_EXC_, e);
		} finally {
			// Always deselects and leaves edit mode, even after a failure or a cancel, so the
			// diagram goes back to read-only.
			getDiagramGraphicalViewer().deselectAll();
			getDiagramEditPart().disableEditMode();
		}
	}

	/**
	 * Determines if the editor's query can be reconfigured or not.
	 * 
	 * @return <code>true</code> if wizard pages exist for the query's topic
	 */
	public boolean canConfigureQuery() {
		// TopicService.getTopic is passed the query even when it is null.
		ITopicWizardPage[] pages = TopicService.getInstance().getWizardPages(
			getEditingDomain(), TopicService.getTopic(getQuery()));
		if (pages != null && pages.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Configures the editor's query.
	 */
	public void configureQuery() {

		List affectedFiles = new ArrayList();
		// Dereferences the query, so this must be called only once a query has been set.
		affectedFiles.add(WorkspaceSynchronizer.getFile(query.eResource()));

		AbstractTransactionalCommand command = new AbstractTransactionalCommand(
			MEditingDomain.INSTANCE,
			DiagramUIBrowseMessages.AbstractTopicDiagramEditor_ConfigureQuery_Title, affectedFiles) {

			protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor,
					IAdaptable info) throws ExecutionException {

				// Only an OK from the wizard marks the editor dirty; any other return code still
				// yields an OK result.
				int returnCode = TopicService.configureQuery(getEditingDomain(), query, getSite()
					.getShell());
				if (returnCode == Window.OK) {
					queryAltered();
				}

				return CommandResult.newOKCommandResult();
			}

			protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {

				IStatus result = super.doRedo(monitor, info);

				// After an undo or redo the query has changed back, so the diagram is refreshed
				// and marked dirty as well.
				if (result.isOK()) {
					queryAltered();
					refreshEditor();
				}

				return result;
			}

			protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {

				IStatus result = super.doUndo(monitor, info);

				if (result.isOK()) {
					queryAltered();
					refreshEditor();
				}

				return result;
			}
		};

		try {
			getOperationHistory()
				.execute(command, new NullProgressMonitor(),
					/* info = */null);
		} catch (ExecutionException e) {
			Log.error(DiagramBrowsePlugin.getInstance(),
				IStatus.ERROR, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Close a diagram after resetting the editor's input to a newly created
	 * diagram input.
	 */
	public void closeTopicDiagramEditor() {
		// The input is replaced with a fresh diagram before closing, so the editor no longer
		// refers to the old diagram; closeEditor(false) closes without saving.
		resetInput();
		closeEditor(false);
	}

	/**
	 * Reset the input for this diagram to a simple diagram editor input.
	 */
	public void resetInput() {
		super.setInput(new DiagramEditorInput(createDiagram(getEditingDomain(), getQuery(),
			getPreferencesHint())));
	}

	/**
	 * Creates a diagram for the specified query
	 * 
	 * @param domain the editing domain
	 * @param aQuery the query to be evaluated in the diagram
	 * @param preferencesHint the preferences hint
	 * @return the created diagram
	 */
	protected Diagram createDiagram(TransactionalEditingDomain domain, TopicQuery aQuery,
			PreferencesHint preferencesHint) {
		return TopicService.getInstance().createDiagram(domain, aQuery, preferencesHint);
	}

	/**
	 * Called when the editor's query is altered
	 */
	protected void queryAltered() {
		dirty = true;
		updateDirtyFlag();
	}

	/**
	 * Returns <code>false</code>. Topic diagrams cannot be saved as diagram
	 * files.
	 */
	public boolean canSaveAsDiagram() {
		// Always false, so Save As Diagram is not offered for topic diagrams.
		return false;
	}

	/**
	 * Create all available actions for the editor.
	 */
	protected void createActions() {
		// Register the Print action as the only supported global action.
		ActionRegistry registry = getActionRegistry();
		IAction printAction = GlobalActionManager.getInstance().createActionHandler(this,
			GlobalActionId.PRINT);
		registry.registerAction(printAction);
	}

	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class type) {
		if (type == IPropertySheetPage.class) {
			// A new properties page is built on each request.
			return new PropertiesBrowserPage(this);
		}
		return super.getAdapter(type);
	}

	/**
	 * Override because we don't need create full fledged history listener so we
	 * will just return <code>null</code>
	 * 
	 * @see org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor#createHistoryListener()
	 */
	protected IOperationHistoryListener createHistoryListener() {
		// Returning null means this editor does not attach a history listener.
		return null;
	}

	/**
	 * Gets the editing domain.
	 * 
	 * @return the editing domain
	 */
	public abstract TransactionalEditingDomain getEditingDomain();

	protected ScrollingGraphicalViewer createScrollingGraphicalViewer() {

		return new DiagramGraphicalViewer() {

			// Held per viewer so the same adapter is returned each time it is requested.
			private final DelegatingDropAdapter dropAdapter = new DelegatingDropAdapter();

			protected DelegatingDropAdapter getDelegatingDropAdapter() {
				return dropAdapter;
			}

			protected void refreshDropTargetAdapter() {
				assert getControl() != null;
				// The drop target allows move, copy and link operations.
				setDropTarget(new DropTarget(getControl(), DND.DROP_MOVE | DND.DROP_COPY
					| DND.DROP_LINK));
			}

			// Both overloads ignore their argument, so no outside drop listener is ever added to
			// this viewer.
			public void addDropTargetListener(TransferDropTargetListener listener) {
				/* Intentionally a no-op: outside drop target listeners are
				 * not added */
			}

			public void addDropTargetListener(
					org.eclipse.gef.dnd.TransferDropTargetListener listener) {
				/* Intentionally a no-op: outside drop target listeners are
				 * not added */
			}
		};
	}
}
