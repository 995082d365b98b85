package com.ibm.xtools.diagram.ui.browse.parts;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseDebugOptions;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseStatusCodes;
import com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer.IRelationshipsNavigationInformation;
import com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer.IRelationshipsViewerNotification;
import com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer.RelationshipsNavigation;
import com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer.RelationshipsRoot;
import com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer.RelationshipsViewer;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.topic.TopicQuery;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.common.ui.dialogs.SelectableElement;
import org.eclipse.gmf.runtime.common.ui.dialogs.SelectedType;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramCommandStack;
import org.eclipse.gmf.runtime.diagram.ui.properties.views.IReadOnlyDiagramPropertySheetPageContributor;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.edit.DemuxedMListener;
import org.eclipse.gmf.runtime.emf.core.edit.MFilter;
import org.eclipse.gmf.runtime.emf.core.edit.MListener;
import org.eclipse.gmf.runtime.emf.core.util.EObjectUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This is an abstract editor class for a Diagram that provides basic forward
 * and back navigation support. Additionally, it also provides the ability to
 * filter the relationships (or "queries") shown, by the use of a Degree of
 * Separation (DoS) threshold value.
 * 
 */
public abstract class BrowseDiagramEditor extends AbstractTopicDiagramEditor
        implements IReadOnlyDiagramPropertySheetPageContributor {

    /**
     * The root of the entire relationships hierarchy
     */
    private RelationshipsRoot relationshipsRoot = null;
    /**
     * The temporary topic query resource used by queries in this editor
     */
    private Resource queryResource = null;
    /**
     * This list maintains the history of topic queries (for back and forward)
     * traversed by the user
     */
    private List<EObject> queries = null;
    /**
     * This list maintains the history of relationship roots that gets created
     * for each query
     */
    private List<RelationshipsRoot> relationshipsRoots = null;
    /**
     * This list maintains the history of root elements of the relationship
     * hierarchy that gets reconstructed for each query
     */
    private List<SelectableElement> roots = null;
    /**
     * This list maintains the history and order of resources that a user goes
     * through (while traversing topic queries)
     */
    private List<Resource> cachedElements = new ArrayList<Resource>();
    /**
     * The visual representation of the relationships hierarchy
     */
    private RelationshipsViewer relationshipsViewer = null;
    /**
     * The root element of the relationships hierarchy (model). This is the
     * context element of the current browse query.
     */
    private SelectableElement root;
    /**
     * One-based position of the current query in the history lists. It is 0 until the first query
     * is stored, so the current entry of queries, relationshipsRoots, roots and cachedElements is
     * always at navigationIndex - 1.
     */
    private int navigationIndex = 0;
    // The elements that we want to keep track of if they get deleted.
    private EObject prevElement;
    private EObject nextElement;

    /**
     * The listener that is created to monitor remove and unset events for
     * elements of the filtered EClass.
     */
    private MListener elementEventListener = null;

    /**
     * Closes the editor when the resource holding the current query's context element is unloaded.
     * It reads cachedElements at navigationIndex - 1, so it needs at least one stored query.
     */
    private DemuxedMListener eventListener = new DemuxedMListener() {
        public void handleResourceUnloadedEvent(Notification notification,
                Resource unloadedResource, EObject notifier) {
            if (cachedElements.get(navigationIndex - 1).equals(unloadedResource)) {
                // The close is posted to the UI thread with asyncExec, because the unload
                // notification may arrive on another thread or while the model is still changing.
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        closeEditor(false);
                    }
                });
            }
        }
    };

    /**
     * The unload listener starts before the inherited listeners and stops before them in
     * stopListening, so both are active over the same span.
     */
    protected void startListening() {
        eventListener.startListening();
        super.startListening();
    }

    protected void stopListening() {
        eventListener.stopListening();
        super.stopListening();
    }

    private EObject getCurrentQueryContextElement() {
        return getContextElementFromQuery(navigationIndex - 1);
    }

    /**
     * @param newRoot
     * @return true if the the roots aren't equivalent
     */
    public boolean setRootSelectableElement(SelectableElement newRoot) {
        // A null current root, or a different child count, counts as different without comparing
        // ids. newRoot must not be null, because its child count is read first.
        boolean different = false;
        if (root == null
                || newRoot.getNumberOfChildren() != root.getNumberOfChildren()) {
            different = true;
        }
        if (!different) {
            // Children are compared by id in order, so the same ids in another order also count as
            // different.
            for (int i = 0; i < newRoot.getNumberOfChildren(); i++) {
                if (!root.getChild(i).getId().equals(
                        newRoot.getChild(i).getId())) {
                    different = true;
                    break;
                }
            }
        }
        // The new root is kept even when it matches the old one, so the caller always works with
        // the latest instance.
        root = newRoot;
        return different;
    }

    /**
     * Edit mode is turned back on before super.dispose(), while the graphical viewer and diagram
     * edit part can still be reached.
     */
    public void dispose() {
        // Re-enable the edit mode in the diagram so that other editors are not
        // affected when they are opened.
        if (getDiagramGraphicalViewer() != null
                && getDiagramEditPart() != null) {
            getDiagramEditPart().enableEditMode();
        }
        super.dispose();
        // The temporary query store is unloaded after the editor itself is disposed. This drops
        // every query kept in the history.
        queryResource.unload();
        if (elementEventListener != null) {
            elementEventListener.stopListening();
        }
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Order matters here. The query store must exist before queries is bound to its contents. The
     * diagram must be created and put on the input before super.init reads the input.
     */
    public void init(IEditorSite site, IEditorInput _input) throws PartInitException {
        Assert.isTrue(_input instanceof BrowseDiagramEditorInput);
        BrowseDiagramEditorInput input = (BrowseDiagramEditorInput) _input;
        // Each editor gets its own resource, named with a fresh UUID, in the input's resource set.
        // Query histories of open editors therefore never share a resource.
        queryResource = input.getDomain().getResourceSet().createResource(
                URI.createURI("browse:///" + EcoreUtil.generateUUID() + ".temporaryTopicQueryStore")); //$NON-NLS-1$ //$NON-NLS-2$
        queries = queryResource.getContents();
        relationshipsRoots = new BasicEList<RelationshipsRoot>();
        roots = new BasicEList<SelectableElement>();

        Diagram diagram = createDiagram(input.getDomain(), input.getQuery(),
                getPreferencesHint());
        setRootSelectableElement(input.root);
        input.setDiagram(diagram);

        super.init(site, input);
        // The query moves from the input to the editor. The input then drops its reference, so
        // only the editor keeps it.
        setQuery(input.getQuery());
        input.setQuery(null);
        // This needs getEClassToFilterDeletedElements() from the subclass, and prevElement and
        // nextElement, which stay null until the first navigation update.
        initializeDeletedListener();
    }

    public void setInput(IEditorInput input) {
        super.setInput(input);

        // Change the editor title
        setPartName(input.getName());
    }

    /**
     * A one-column grid with no spacing or margins stacks the relationships viewer, a one-pixel
     * separator and the diagram. Only the diagram area grows vertically.
     */
    public void createPartControl(Composite parent) {
        // Lay out the relationships viewer above the diagram
        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        parent.setLayout(gridLayout);

        relationshipsViewer = new RelationshipsViewer(parent);

        // Create a separating bar
        Composite border = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.DEFAULT, 1);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        border.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WIDGET_NORMAL_SHADOW));
        border.setLayoutData(gridData);

        // Create the graphical viewer
        Composite bottom = new Composite(parent, SWT.NONE);
        createGraphicalViewer(bottom);
        GridData bottomData = new GridData(GridData.FILL_BOTH);
        bottom.setLayoutData(bottomData);
        bottom.setLayout(new FillLayout());

        // If there is no query to show, then close the editor
        if (getQuery() == null) {
            // Without a query there is nothing to browse, so the editor closes itself as soon as
            // its controls exist.
            closeEditor(false);
        }
    }

    /**
     * This is the spot where the client specific logic should be placed. It
     * allows a client to run actions when degrees of separation and the tree
     * selection is being applied to the query. There is no guarantee when this
     * method will get called other than it will be called within a valid
     * transaction.
     * 
     * @param selectedElements
     *            List type is SelectableElement
     */
    protected abstract void handleRelationshipItemsSelections(
            List<SelectableElement> selectedElements);

    /**
     * Builds a new relationships root for the current root and degree of separation, and connects
     * the viewer's buttons to the navigation handlers. It does nothing until both the viewer and
     * the root exist.
     */
    private void initializeRelationshipsViewer() {
        if (relationshipsViewer == null || root == null) {
            return;
        }
        // Initialize the relationshipsRoot
        relationshipsRoot = new RelationshipsRoot(root,
                getDegreesOfSeparation(), new IRelationshipsViewerNotification() {

                    // queryLocation is -1 for a single step, otherwise a zero-based index into the
                    // history. The tree, diagram and buttons refresh only when the move succeeded.
                    public void prevButtonPressed(int queryLocation) {
                        boolean needToRefresh = handleBack(queryLocation);
                        if (needToRefresh) {
                            updateRelationshipsViewer();
                            refreshEditor();
                            updatePrevAndNext();
                        }
                    }

                    public void nextButtonPressed(int queryLocation) {
                        boolean needToRefresh = handleForward(queryLocation);
                        if (needToRefresh) {
                            updateRelationshipsViewer();
                            refreshEditor();
                            updatePrevAndNext();
                        }
                    }

                    public void refreshButtonPressed() {
                        // Refresh the relationships tree and diagram view
                        // with the active query
                        updateRelationshipsViewer();
                        refreshEditor();
                        updatePrevAndNext();
                    }

                    public void homeButtonPressed() {
                        boolean needToRefresh = handleHome();
                        if (needToRefresh) {
                            updateRelationshipsViewer();
                            refreshEditor();
                            updatePrevAndNext();
                        }
                    }

                    // The handlers write to the model, so they run inside a silent transaction on
                    // the query store. The diagram refreshes only if the query is still valid
                    // afterwards.
                    public void applyButtonPressed() {
                        runSilentUnprotected(new Runnable() {
                            public void run() {
                                handleDegreesOfSeparation(relationshipsRoot
                                        .getDegreesOfSeparation());
                                // Allow browse editors to capture changes in
                                // selections in
                                // order to update the diagram
                                handleRelationshipItemsSelections(relationshipsRoot
                                        .getSelectableElements());
                            }
                        });
                        if (isValidQuery(getQuery())) {
                            // Refresh the diagram with the active query
                            refreshEditor();
                            updatePrevAndNext();
                        }
                    }

                });

        RelationshipsNavigation navigation = relationshipsRoot
                .getRelationshipsNavigation();
        // Initialize the navigation buttons with the current element
        EObject object = getContextElementFromQuery(getQuery());
        // Basic defensive check for case where the topic element has been
        // deleted
        if (object == null) {
            // If the context element is gone, the viewer keeps its previous root, and the
            // navigation labels are not set.
            return;
        }
        List<RelationshipsNavigation.QueryLabel> labels = new ArrayList<RelationshipsNavigation.QueryLabel>();
        labels.add(navigation.new QueryLabel(EObjectUtil.getName(object),
                EObjectUtil.getQName(object, false)));
        // A new viewer starts with a one-entry history that points at the current element.
        navigation.setQueryList(labels, 0);
        relationshipsViewer.setViewerRoot(relationshipsRoot);
    }

    /**
     * @return a list of all the ids of the selected attached diagram canidates
     *         in the relationship tree
     */
    protected abstract List<String> getQuerySelections();

    /**
     * @return the DoS value (i.e. DoS threshold value)
     */
    protected abstract short getDegreesOfSeparation();

    /**
     * Searches for all selected items in the updated relationships root and
     * updates the relationship viewer accordingly
     */
    private void updateRelationshipsViewer() {

        // Selections are rebuilt from scratch. Everything is cleared first, then only the elements
        // whose id appears in getQuerySelections() are marked selected. Stale marks from another
        // history entry do not survive.
        relationshipsRoot.setDegreesOfSeparation(getDegreesOfSeparation());
        for (Object obj : relationshipsRoot.getSelectableElements()) {
            Assert.isTrue(obj instanceof SelectableElement);
            SelectableElement selectableElement = (SelectableElement) obj;
            selectableElement.setSelectedType(SelectedType.UNSELECTED);
        }

        for (Object obj : relationshipsRoot.getSelectableElements()) {
            Assert.isTrue(obj instanceof SelectableElement);
            SelectableElement selectableElement = (SelectableElement) obj;
            for (Object obj2 : getQuerySelections()) {
                Assert.isTrue(obj2 instanceof String);
                String id = (String) obj2;
                if (id.equals(selectableElement.getId())) {
                    selectableElement.setSelectedType(SelectedType.SELECTED);
                }
            }
        }
        relationshipsViewer.setViewerRoot(relationshipsRoot);
        relationshipsViewer.updateRelationships();
    }

    /**
     * Creates a command to refresh the diagram
     * 
     * @param selectableElementRoot
     *            The topic element that is the focus of the diagram (it is the
     *            context element of the query)
     * @param arrange
     *            A compound command to perform arrange all at the end of the
     *            refresh; it is executed outside the protected refresh command.
     * @return a command to refresh the diagram view
     */
    protected abstract Command getRefreshCommand(
            SelectableElement selectableElementRoot, CompoundCommand arrange);

    /**
     * Creates a delete command to delete all the elements currently on the
     * diagram
     * 
     * @return the delete command (CompoundCommand) for the active topic element
     */
    private Command getDeleteCommand() {
        // Perform a delete for all items on the diagram
        CompoundCommand delete = new CompoundCommand();
        // Only primary edit parts get a request. Parts that return no command are skipped.
        List<?> editParts = getDiagramEditPart().getPrimaryEditParts();
        Request request = new GroupRequest(RequestConstants.REQ_DELETE);
        for (int i = 0; i < editParts.size(); i++) {
            Command deleteCommand = ((EditPart) editParts.get(i))
                    .getCommand(request);
            if (deleteCommand != null) {
                delete.add(deleteCommand);
            }
        }
        // Returns null rather than an empty compound, so callers leave out the delete step on an
        // empty diagram.
        return (delete.getChildren().length > 0 ? delete : null);
    }

    /**
     * Refreshes the active graphical diagram editor by invoking the delete
     * command followed by the refresh command for the active topic element.
     * 
     * @param monitor
     *            The progress monitor
     * @see BrowseDiagramEditor#getDeleteCommand
     * @see BrowseDiagramEditor#getRefreshCommand
     * @see AbstractTopicDiagramEditor#refreshEditor
     */
    public void refreshEditor(IProgressMonitor monitor) {
        // Refresh needs both a root and a query, otherwise it does nothing and edit mode is not
        // touched.
        if (root == null || getQuery() == null) {
            return;
        }

        // Enable edit mode so that the refresh commands can modify the diagram
        getDiagramEditPart().enableEditMode();

        // Subclasses fill this while building the refresh command. It is run afterwards, in a
        // separate transaction.
        CompoundCommand arrange = new CompoundCommand();

        TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain((View) getDiagramEditPart().getModel());
        try {
            CompoundCommand cmd = constructBrowseRefreshCommand(arrange);
            // Progress uses one unit of the caller's monitor for the refresh and one more for the
            // arrange.
            IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
            if (cmd.canExecute()) {
                DiagramCommandStack.getICommand(cmd).execute(subMonitor, null);
            }

            // The arrange runs only when the subclass added something to it. The options below
            // keep it off any undo stack and skip triggers and semantic procedures.
            if (!arrange.isEmpty()) {
                // Make sure we do not put commands into the undo stack of any
                // editor
                Map<Object, Object> emfOptions = new HashMap<Object, Object>();
                emfOptions.put(Transaction.OPTION_NO_UNDO, Boolean.TRUE);
                emfOptions.put(Transaction.OPTION_UNPROTECTED, Boolean.TRUE);
                emfOptions.put("no_sem_procs", Boolean.TRUE); //$NON-NLS-1$
                emfOptions.put(Transaction.OPTION_NO_TRIGGERS, Boolean.TRUE);
                AbstractTransactionalCommand command = new AbstractTransactionalCommand(
                        editingDomain, "", emfOptions, new ArrayList()) { //$NON-NLS-1$

                    protected CommandResult doExecuteWithResult(
                            IProgressMonitor monitorArg, IAdaptable info)
                            throws ExecutionException {
                        if (arrange.canExecute()) {
                            DiagramCommandStack.getICommand(arrange).execute(
                                    monitorArg, null);
                        }
                        return new CommandResult(Status.OK_STATUS);
                    }
                };
                
                try {
                    subMonitor = new SubProgressMonitor(monitor, 1);
                    command.execute(subMonitor, null);
                } catch (ExecutionException e) {
                    Trace.catching(DiagramBrowsePlugin.getInstance(),
                            DiagramBrowseDebugOptions.EXCEPTIONS_CATCHING, getClass(),
                            "refreshEditor", e); //$NON-NLS-1$
                    Log.error(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.COMMAND_FAILURE, DiagramUIBrowseMessages.BrowseDiagramEditor_REFRESH_EXC_, e); 
                }
            }
            
        } catch (OperationCanceledException e) {
            // The refresh was cancelled; nothing else to do
        } catch (ExecutionException e) {
            Trace.catching(DiagramBrowsePlugin.getInstance(),
                    DiagramBrowseDebugOptions.EXCEPTIONS_CATCHING, getClass(),
                    "refreshEditor", e); //$NON-NLS-1$
            Log.error(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.COMMAND_FAILURE,
                    MessageFormat.format(
                            DiagramUIBrowseMessages.AbstractTopicDiagramEditor_REFRESH_EXC_,
                            getQuery().getTopicId()), e);
        } finally {
            // Deselect any auto-selected objects
            getDiagramGraphicalViewer().deselectAll();
            // Disable edit mode
            getDiagramEditPart().disableEditMode();
        }

    }

    /**
     * Builds one non-undoable command that clears the diagram and then rebuilds it around the
     * current root. Delete must come first so the refresh starts from an empty diagram.
     */
    private CompoundCommand constructBrowseRefreshCommand(CompoundCommand arrange) {
        // Perform a delete for all items on the diagram
        Command delete = getDeleteCommand();
        Command refresh = getRefreshCommand(root, arrange);
        // Subclasses must always return a refresh command. Only the delete step may be missing.
        Assert.isNotNull(refresh);

        // Compose the delete and refresh commands
        CompoundCommand cc = new CompoundCommand(
        		DiagramUIBrowseMessages.BrowseDiagramEditor_Browsing) {
            public boolean canUndo() {
                return false;
            }
        };
        if (delete != null)
            cc.add(delete);
        cc.add(refresh);
        return cc;
    }

    protected int getDefaultOutlineViewMode() {
        return 0;
    }

    /**
     * Computes the context element of the given query. Implementations may
     * also use this to store the entry to the resource.
     * 
     * @param query
     * @return the context element of the topic based query
     */
    public abstract EObject getContextElementFromQuery(TopicQuery query);

    /**
     * Updates the navigation of the relationships viewer
     */
    private void updatePrevAndNext() {
        // Works out the neighbours of the current entry. With navigationIndex 3, the previous
        // entry is queries[1], the current one is queries[2], and the next is queries[3] if the
        // list has more than 3 entries.
        TopicQuery query;
        prevElement = null;
        // At the first entry there is no previous one, so prevElement stays null.
        if (navigationIndex != 1) {
            Assert.isTrue(queries.size() > navigationIndex - 2);
            Object obj = queries.get(navigationIndex - 2);
            Assert.isTrue(obj instanceof TopicQuery);
            query = ((TopicQuery) obj);
            if (isValidQuery(query)) {
                // Find the previous/next element for the element listeners.
                prevElement = getContextElementFromQuery(query);
            }
        }
        nextElement = null;
        // getContextElementFromQuery(int) takes a zero-based index, so passing navigationIndex
        // reads the entry after the current one.
        if (navigationIndex < queries.size()) {
            Assert.isTrue(queries.size() > navigationIndex);
            Object obj = queries.get(navigationIndex);
            Assert.isTrue(obj instanceof TopicQuery);
            query = ((TopicQuery) obj);
            if (isValidQuery(query)) {
                nextElement = getContextElementFromQuery(navigationIndex);
            }
        }

        // Neighbour elements are always recorded, even when the viewer has no root yet, so the
        // delete listener stays accurate.
        RelationshipsRoot viewerRoot = relationshipsViewer.getViewerRoot();
        if (viewerRoot == null) {
            //relationshipsViewer hasn't been instantiated yet. Nothing to do.
            return;
        }
        RelationshipsNavigation navigation = viewerRoot
                .getRelationshipsNavigation();
        // Back is disabled at the first entry and forward at the last. Home also needs the first
        // query to still be valid.
        navigation.setCanGoBack(navigationIndex != 1);
        navigation.setCanGoForward(navigationIndex != queries.size());
        navigation
                .setCanGoHome(navigationIndex != 1 && isValidQuery((TopicQuery) queries.get(0)));
        List<RelationshipsNavigation.QueryLabel> queryLabels = new ArrayList<RelationshipsNavigation.QueryLabel>();
        for (Object obj : queries) {
            Assert.isTrue(obj instanceof TopicQuery);
            query = ((TopicQuery) obj);
            // Invalid queries, or queries whose context element is missing, keep their place in
            // the list with an empty label, so label positions match history positions.
            EObject firstContext = isValidQuery(query) ? getContextElementFromQuery(query) : null;
            if (firstContext == null) {
            	queryLabels.add(navigation.new QueryLabel(null, null));
        	} else {
	            queryLabels.add(navigation.new QueryLabel(
	                    EObjectUtil.getName(firstContext),
	                    EObjectUtil.getQName(firstContext, false)));
        	}
        }
        // The selected label is given zero-based, which is why it is navigationIndex - 1.
        navigation.setQueryList(queryLabels, navigationIndex - 1);
        relationshipsViewer.updateNavigation();
    }

    /**
     * Uses the query to compute and return the context element
     * 
     * @param navIndex
     *            the navigation index to get the query
     * @return the context element
     */
    private EObject getContextElementFromQuery(int navIndex) {
        // navIndex is zero-based, unlike navigationIndex.
        Object obj = queries.get(navIndex);
        Assert.isTrue(obj instanceof TopicQuery);
        return getContextElementFromQuery((TopicQuery) obj);
    }

    /**
     * When a new browse query is used to refresh the editor (i and ii must be
     * performed before this method can be called):
     * (i) if a diagram already exists, then it gets removed
     * (ii) a new topic diagram is created from topic element information
     * 
     * This method will then store the context element in the resource list and
     * ensure that the editor is always focussed on the last one and the state
     * of the previous and next buttons to reflect the current state of the
     * browser.
     * 
     * @param newEditor
     *            whether or not this is a new editor (if it is not, the editor
     *            is refreshed first)
     * @param checkTreeSize
     *            whether the relationships viewer should be initialized
     *            (otherwise it is only updated)
     */
    public void updateEditorFromNewQuery(boolean newEditor,
            boolean checkTreeSize) {
        // Initialize the relationshipsViewer AND
        // Search based upon the new query / topic element i.e. QUERY SITUATION
        if (checkTreeSize) {
            // Only then is a new relationships root built. Otherwise the existing one is reused
            // and just updated at the end.
            initializeRelationshipsViewer();
        }

        // If it isn't a new editor, the editor needs to be refreshed
        // with the new search
        if (!newEditor) {
            refreshEditor();
        }

        // Add the query, its corresponding relationshipsRoot and selectable
        // elements root to their respective lists (to keep track over the
        // backward and forward routes)
        // Store the new query information appropriately
        runSilentUnprotected(new Runnable() {
            // The new entry goes directly after the current one and becomes current. Later entries
            // are moved along, not dropped. For example, at entry 1 of [A, B, C], a new query D
            // gives [A, D, B, C] with navigationIndex 2. All four lists are kept the same length
            // and order.
            public void run() {
                navigationIndex++;
                queries.add(navigationIndex - 1, getQuery());
                relationshipsRoots.add(navigationIndex - 1, relationshipsRoot);
                roots.add(navigationIndex - 1, root);
                // Needs a valid context element for the new query. Its resource is what the unload
                // listener compares against.
                cachedElements.add(navigationIndex - 1,
                        getCurrentQueryContextElement().eResource());
            }
        });

        // Prev, next and the labels are recomputed only after the lists have grown, so they see
        // the new entry.
        updatePrevAndNext();

        if (!checkTreeSize) {
            updateRelationshipsViewer();
        }
    }

    /**
     * This method is used by the back and forward methods to determine whether
     * the query is valid or not. The client should determine what constitutes
     * as a valid query and return true or false accordingly. This method will
     * get invoked by the back and forward methods. There is no guarantee when
     * this method will get called other than it will be called within a valid
     * transaction. The client needs to be careful of multiple invocations when
     * computing the validity of the query in this method.
     * 
     * @param query
     *            the query to validate
     * @return whether the query is valid or not
     */
    protected abstract boolean isValidQuery(TopicQuery query);

    /**
     * Moves back one entry, or to a chosen earlier entry, then restores that entry's query,
     * relationships root and root. If the target query is invalid, navigationIndex goes back to
     * its old value. The same error dialog appears when there is no earlier entry or when the
     * target is invalid.
     */
    private boolean handleBack(int queryLocation) {
        int oldNavigationIndex = navigationIndex;
        if (navigationIndex > 1) {
            if (queryLocation == -1) {
                navigationIndex--;
            } else {
                // An explicit target must be strictly before the current entry. Zero-based
                // queryLocation k becomes navigationIndex k + 1.
                Assert.isTrue(queryLocation >= 0
                        && queryLocation < navigationIndex - 1);
                navigationIndex = queryLocation + 1;
            }
            TopicQuery query = (TopicQuery) queries.get(navigationIndex - 1);
            if (isValidQuery(query)) {
                setQuery(query);
                relationshipsRoot = relationshipsRoots
                        .get(navigationIndex - 1);
                root = roots.get(navigationIndex - 1);
                return true;
            }
            navigationIndex = oldNavigationIndex;
        }
        // Do not allow the back button to be enabled if no back queries.
        MessageDialog
                .openError(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                .getShell(),
                        DiagramUIBrowseMessages.BrowseDiagramEditor_CannotGoBackTitle,
                        DiagramUIBrowseMessages.BrowseDiagramEditor_CannotGoBackMessage);
        return false;
    }

    /**
     * Home is always the first entry. It fails quietly, with only a logged warning, when already
     * there or when the first query is invalid.
     */
    protected boolean handleHome() {
        if (navigationIndex == 1) {
            Log.warning(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.GENERAL_UI_FAILURE, "Already at home and unable to go home"); //$NON-NLS-1$
            return false;
        }
        int oldNavigationIndex = navigationIndex;
        navigationIndex = 1;
        TopicQuery query = (TopicQuery) queries.get(navigationIndex - 1);
        if (isValidQuery(query)) {
            setQuery(query);
            relationshipsRoot = relationshipsRoots
                    .get(navigationIndex - 1);
            root = roots.get(navigationIndex - 1);
            return true;
        }
        navigationIndex = oldNavigationIndex;
        return false;
    }

    /**
     * Mirrors handleBack. Forward is possible only while the current entry is not the last, and an
     * explicit target must be strictly after it.
     */
    private boolean handleForward(int queryLocation) {
        int oldNavigationIndex = navigationIndex;
        if (navigationIndex <= queries.size() - 1) {
            if (queryLocation == -1) {
                navigationIndex++;
            } else {
                Assert.isTrue(queryLocation < queries.size()
                        && queryLocation > navigationIndex - 1);
                navigationIndex = queryLocation + 1;
            }
            TopicQuery query = (TopicQuery) queries.get(navigationIndex - 1);
            if (isValidQuery(query)) {
                setQuery(query);
                relationshipsRoot = relationshipsRoots
                        .get(navigationIndex - 1);
                root = roots.get(navigationIndex - 1);
                return true;
            }
            navigationIndex = oldNavigationIndex;
        }
        // Do not allow the forward button to be enabled if no forward queries.
        MessageDialog
                .openError(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                .getShell(),
                        DiagramUIBrowseMessages.BrowseDiagramEditor_CannotGoForwardTitle,
                        DiagramUIBrowseMessages.BrowseDiagramEditor_CannotGoForwardMessage);
        return false;
    }

    /**
     * This is the spot where the client specific logic should be placed. It
     * allows a client to run actions when degrees of separation is being
     * applied to the query. There is no guarantee when this method will get
     * called other than it will be called within a valid transaction. The
     * client needs to be careful of multiple invocations when computing the
     * validity of the query in this method.
     * 
     * @param degreesOfSeparation
     *            The new degrees of separation applied
     */
    protected abstract void handleDegreesOfSeparation(
            short degreesOfSeparation);

    /**
     * This method returns the eClass of the objects that should be used to
     * determine when a browse should end. If a browse should end based on a
     * delete, return the type being deleted.
     * 
     * @return the eClass of the object to filter deleted events upon
     */
    protected abstract EClass getEClassToFilterDeletedElements();

    /**
     * Listens for REMOVE or UNSET notifications whose notifier is of the subclass's EClass. Only
     * events about the current previous or next element are acted on.
     */
    private void initializeDeletedListener() {
        MFilter isObservableNotifier = new MFilter.NotifierEClass(
                getEClassToFilterDeletedElements(), false);
        MFilter delete = new MFilter.EventType(Notification.REMOVE);
        MFilter unset = new MFilter.EventType(Notification.UNSET);
        MFilter eventType = new MFilter.Or(delete, unset);
        MFilter filter = new MFilter.And(isObservableNotifier, eventType);

        elementEventListener = new MListener() {
            public void onEvent(List events) {
                for (Iterator iter = events.iterator(); iter.hasNext();) {
                    Notification event = (Notification) iter.next();
                    Assert.isNotNull(event);
                    Object notifier = event.getNotifier();
                    if (notifier instanceof EObject) {
                        if (notifier.equals(prevElement)
                                || notifier.equals(nextElement)) {
                            handleLostElement((EObject) notifier);
                        }
                    }
                }
            }
        };
        elementEventListener.setFilter(filter);
        elementEventListener.startListening();
    }

    /**
     * Disables going back or forward to the lost neighbour.
     */
    private void handleLostElement(EObject lostElement) {
        Assert.isNotNull(lostElement);
        // The previous or next element has been lost.
        if (lostElement.equals(nextElement)) {
            relationshipsViewer.getViewerRoot().getRelationshipsNavigation()
                    .setCanGoForward(false);
        }
        if (lostElement.equals(prevElement)) {
            relationshipsViewer.getViewerRoot().getRelationshipsNavigation()
                    .setCanGoBack(false);
            // At entry 2 the previous entry is the home entry, so losing it also disables Home.
            if (navigationIndex == 2) {
                relationshipsViewer.getViewerRoot().getRelationshipsNavigation()
                        .setCanGoHome(false);
            }
        }
        relationshipsViewer.updateNavigation();
    }

    /**
     * Returns <code>false</code> to indicate that the browse editor is never in
     * a dirty state.
     * 
     * @see IEditorPart#isDirty
     */
    public boolean isDirty() {
        return false;
    }

    /**
     * Returns <code>true</code> to indicate that the browse editor already
     * includes the ability to save the contents of this browse diagram in a
     * regular diagram using <code>File &gt; Save As Diagram</code>.
     * 
     * @see AbstractDiagramEditor#canSaveAsDiagram()
     */
    public boolean canSaveAsDiagram() {
        return true;
    }

    /**
     * Does nothing since no save is allowed.
     * 
     * @see IEditorPart#doSave(IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {
        // Do nothing
    }

    /**
     * Does nothing since no save is allowed.
     * 
     * @see IEditorPart#doSaveAs()
     */
    public void doSaveAs() {
        // Do nothing
    }

    public void setQuery(TopicQuery query) {
        super.setQuery(query);
    }

    IRelationshipsViewerNotification getRelationshipsViewerNotification() {
        return relationshipsRoot == null ? null : relationshipsRoot
                .getRelationshipsViewerNotification();
    }

    IRelationshipsNavigationInformation getRelationshipsNavigationInformation() {
        return relationshipsRoot == null ? null : relationshipsRoot
                .getRelationshipsNavigation();
    }

    /**
     * Runs the runnable as a silent transaction command on the query store's editing domain, with
     * semantic procedures off. Failures are traced and logged, not rethrown.
     */
    protected void runSilentUnprotected(final Runnable runnable) {

        TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(queryResource);
        Map<Object, Object> emfOptions = new HashMap<Object, Object>();
        emfOptions.put(Transaction.OPTION_UNPROTECTED, Boolean.TRUE);
        emfOptions.put(Transaction.OPTION_NO_NOTIFICATIONS, Boolean.TRUE);
        emfOptions.put("no_sem_procs", Boolean.TRUE); //$NON-NLS-1$
        
        AbstractTransactionalCommand command = new AbstractTransactionalCommand(editingDomain, "", emfOptions, new ArrayList()) {  //$NON-NLS-1$
            protected CommandResult doExecuteWithResult(
                    IProgressMonitor monitor, IAdaptable info)
                    throws ExecutionException {
                runnable.run();
                return new CommandResult(Status.OK_STATUS);
            }
        };
        try {
            command.execute(new NullProgressMonitor(), null);
        } catch (ExecutionException e) {
            Trace.catching(DiagramBrowsePlugin.getInstance(),
                    DiagramBrowseDebugOptions.EXCEPTIONS_CATCHING, getClass(),
                    "runSilentUnprotected", e); //$NON-NLS-1$
            Log
                    .error(
                            DiagramBrowsePlugin.getInstance(),
                            DiagramBrowseStatusCodes.COMMAND_FAILURE,
                            DiagramUIBrowseMessages.BrowseDiagramEditor_REFRESH_EXC_,
                            e);
        }
    }
}
