package com.ibm.xtools.diagram.ui.browse.parts;

import com.ibm.xtools.diagram.ui.browse.actions.ActionIds;
import com.ibm.xtools.diagram.ui.browse.internal.actions.RefreshDiagramAction;
import com.ibm.xtools.diagram.ui.browse.internal.parts.TopicDiagramContextMenuProvider;
import com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer.RelationshipsBackAction;
import com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer.RelationshipsForwardAction;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gmf.runtime.common.ui.action.ActionMenuManager;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalPrintAction;
import org.eclipse.gmf.runtime.common.ui.services.action.contributionitem.ContributionItemService;
import org.eclipse.gmf.runtime.diagram.ui.actions.ShowPropertiesViewAction;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * The context menu provider used when a Browse diagram with the browse diagram editor is being browsed.
 * <p>
 * The set of actions for this context menu include actions from the {@link TopicDiagramContextMenuProvider}
 * (which excludes the visualize, and diagram file management groups), file commands that only specify print,
 * and a new group for "diagram" operations like refresh.
 * Also included are two new groups, one for browse navigation actions, and the other for visualize actions.
 * <p>
 * To programmatically construct this context menu, hook the convenience methods
 * {@link #contributeBrowseDiagramBrowse(IMenuManager, String, IStructuredSelection)},
 * {@link #contributeBrowseDiagramViz(IMenuManager, String, IStructuredSelection)},
 * {@link #contributeBrowseDiagramOps(IMenuManager, String, IStructuredSelection)},
 * {@link #contributeBrowseDiagramFileSubmenu(IMenuManager, String, IStructuredSelection)}.
 */
public abstract class BrowseDiagramContextMenuProvider extends TopicDiagramContextMenuProvider {

	private BrowseDiagramEditor editor;
	
	private RefreshDiagramAction refreshAction;
	
	private ShowPropertiesViewAction propertiesAction;
	
	private GlobalPrintAction printAction;


	/**
	 * The editor part is kept typed as BrowseDiagramEditor so the relationships notification and
	 * navigation information can be read when the menu is built.
	 */
	public BrowseDiagramContextMenuProvider(EditPartViewer viewer, ActionRegistry actionRegistry, BrowseDiagramEditor editorPart) {
		
		super(viewer, actionRegistry, editorPart);

		editor = editorPart;

		// Only groups listed in allowedMenus are kept by the inherited filtering, so the topic
		// visualize and file groups are dropped here and the browse file group is admitted
		// instead.
		allowedMenus.remove("visualizeGroup"); //$NON-NLS-1$
		allowedMenus.remove(ActionIds.GRP_TOPIC_DIAGRAM_FILE);
		allowedMenus.add(ActionIds.GRP_BROWSE_DIAGRAM_FILE);
		
		// The print action is bound to the page active when the provider is constructed, and init
		// runs once here rather than per menu build.
		printAction = new GlobalPrintAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		printAction.init();
		
		refreshAction = new RefreshDiagramAction(editorPart);
		
		propertiesAction = new ShowPropertiesViewAction(editorPart);
	}

	
	
	private ISelection getSelection() {
		
		// Returns null when no viewer is attached, which makes buildContextMenu treat the
		// selection as not being the diagram.
		return getViewer() == null ? null : getViewer().getSelection();
	}
	
	protected boolean isDiagramSelected(IStructuredSelection selection) {
		
		if (selection == null) return false;
		
		// Only the first element is checked, so a mixed selection counts as the diagram only when
		// the diagram part comes first.
		return selection.getFirstElement() instanceof DiagramEditPart;
	}
	
	/**
	 * The action is registered before it is appended so it can be found in the action registry by
	 * id as well as from the menu.
	 */
	protected void registerActionInGroup(IAction action, String groupId, IMenuManager menuManager) {
		
		getActionRegistry().registerAction(action);
		menuManager.appendToGroup(groupId, action);
	}
	
	public void buildContextMenu(IMenuManager menuManager) {
		
		// A non-structured or missing selection becomes null, and every contribute hook must
		// accept a null selection.
		IStructuredSelection ss = getSelection() instanceof IStructuredSelection ? (IStructuredSelection)getSelection() : null;
		boolean isDiagramSelected = isDiagramSelected(ss);
		
		// create sections for show navigation and diagram edit groups
		addWithoutFilter(new Separator(ActionIds.GRP_BROWSE_DIAGRAM_BROWSE));
		// Separators are added in display order; the group ids must exist before any appendToGroup
		// call names them.
		addWithoutFilter(new Separator(ActionIds.GRP_BROWSE_DIAGRAM_VIZ));
		addWithoutFilter(new Separator(ActionIds.GRP_BROWSE_DIAGRAM_OPS));

		addWithoutFilter(new Separator(ActionIds.GRP_BROWSE_DIAGRAM_FILE));
		// The file submenu is created before the hooks run so contributeBrowseDiagramFileSubmenu
		// receives a manager that already holds the submenu group.
		ActionMenuManager fileMenuManager = addFileGroup(FILE_MENU, getFileSubmenuGroupName(), ActionIds.GRP_BROWSE_DIAGRAM_FILE);
		
		addWithoutFilter(new Separator(ActionIds.GRP_BROWSE_DIAGRAM_PROPS));
		
		// Client hooks run for every selection, including an empty one; only the built-in
		// navigation and refresh actions depend on the diagram being selected.
		contributeBrowseDiagramBrowse(menuManager, ActionIds.GRP_BROWSE_DIAGRAM_BROWSE, ss);

		contributeBrowseDiagramViz(menuManager, ActionIds.GRP_BROWSE_DIAGRAM_VIZ, ss);

		// if our diagram is currently selected, add show navigation actions
		if (isDiagramSelected) {
			
			// Back and forward actions are created anew on each menu build from the editor's
			// current navigation state, unlike refresh, which is reused.
			registerActionInGroup(new RelationshipsBackAction(editorPart, editor.getRelationshipsViewerNotification(), editor.getRelationshipsNavigationInformation()), ActionIds.GRP_BROWSE_DIAGRAM_OPS, menuManager);
			
			registerActionInGroup(new RelationshipsForwardAction(editorPart, editor.getRelationshipsViewerNotification(), editor.getRelationshipsNavigationInformation()), ActionIds.GRP_BROWSE_DIAGRAM_OPS, menuManager);
			
			registerActionInGroup(refreshAction, ActionIds.GRP_BROWSE_DIAGRAM_OPS, menuManager);
		}
		
		// Client ops are appended after the built-in navigation and refresh actions, so they
		// appear below them in the same group.
		contributeBrowseDiagramOps(menuManager, ActionIds.GRP_BROWSE_DIAGRAM_OPS, ss);
		
		contributeBrowseDiagramFileSubmenu(fileMenuManager, getFileSubmenuGroupName(), ss);
		
		
		
		//create a group marker for the diagram extension menu to be merged into.
		addWithoutFilter(new Separator());
		// The "additions" marker is where contribution item providers merge their items, so it
		// must exist before contributeToPopupMenu runs.
		addWithoutFilter(new Separator("additions")); //$NON-NLS-1$
		
		
		// Properties is added for every selection, not only when the diagram is selected.
		registerActionInGroup(propertiesAction, ActionIds.GRP_BROWSE_DIAGRAM_PROPS, menuManager);
		
		//Let contribution item providers add to this menu
		ContributionItemService.getInstance().contributeToPopupMenu(this, editorPart);

		// just put print in the file submenu group
		if (isDiagramSelected) {
				
			// Print is appended after the contribution service runs, so it follows any provider
			// items already placed in that file submenu group.
			fileMenuManager.appendToGroup(getFileSubmenuGroupName(), printAction);
		}
	}

	/**
	 * Clients implement this to contribute to the show navigation group of the diagram context menu.
	 * Override this in the client and use the supplied menu manager to add client specific actions
	 * to the context menu in the "browse diagram browse group".
	 * 
	 * @param menuManager this should be used to add actions to the group "browseDiagramBrowseGroup".
	 */
	protected void contributeBrowseDiagramBrowse(IMenuManager menuManager, String groupId, IStructuredSelection selection) {
	}
	
	/**
	 * Clients implement this to contribute to the show viz group of the diagram context menu.
	 * Override this in the client and use the supplied menu manager to add client specific actions
	 * to the context menu in the "browse diagram viz group".
	 * 
	 * @param menuManager this should be used to add actions to the group "browseDiagramVizGroup".
	 */
	protected void contributeBrowseDiagramViz(IMenuManager menuManager, String groupId, IStructuredSelection selection) {
	}
	
	/**
	 * Clients implement this to contribute to the diagram ops group of the diagram context menu.
	 * Override this in the client and use the supplied menu manager to add client specific actions
	 * to the context menu in the "browse diagram ops group".
	 * 
	 * @param menuManager this should be used to add actions to the group "browseDiagramOpsGroup".
	 */
	protected void contributeBrowseDiagramOps(IMenuManager menuManager, String groupId, IStructuredSelection selection) {
	}
	
	/**
	 * Clients implement this to contribute to the file submenu group of the diagram context menu.
	 * Override this in the client and use the supplied menu manager to add client specific actions
	 * to the file submenu group as obtained by calling {@link #getFileSubmenuGroupName()}.
	 * 
	 * @param menuManager this should be used to add actions to the file submenu group
	 * as obtained by calling {@link #getFileSubmenuGroupName()}.
	 */
    protected void contributeBrowseDiagramFileSubmenu(IMenuManager menuManager, String groupId, IStructuredSelection selection) {
	}
    
    /**
     * Subclasses may override this to rename the file submenu group; both the submenu creation and
     * the print placement use this value.
     */
    protected String getFileSubmenuGroupName() {
    	
    	return FILE_SUBMENU_GROUP;
    }

    private static final String FILE_SUBMENU_GROUP = "browseFileSubmenuGroup"; //$NON-NLS-1$
    private static final String FILE_MENU = "browseFileMenu"; //$NON-NLS-1$
}
