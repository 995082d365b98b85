package com.ibm.xtools.diagram.ui.browse.internal.parts;

import com.ibm.xtools.diagram.ui.browse.actions.ActionIds;
import com.ibm.xtools.diagram.ui.browse.internal.actions.ConfigureTopicQueryAction;
import com.ibm.xtools.diagram.ui.browse.internal.actions.RefreshDiagramAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gmf.runtime.common.ui.action.ActionMenuManager;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalPrintAction;
import org.eclipse.gmf.runtime.common.ui.services.action.contributionitem.ContributionItemService;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramUIMessages;
import org.eclipse.gmf.runtime.diagram.ui.providers.DiagramContextMenuProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class TopicDiagramContextMenuProvider
	extends DiagramContextMenuProvider {

	/**
	 * Group id for the end of the additions section.
	 */
	protected static final String ADDITIONS_END_TEXT = "additions-end"; //$NON-NLS-1$

	protected IEditorPart editorPart;

	/**
	 * This is a hard coded list of the menu items that we will add (or try to
	 * add) to our right click topic diagram context menu. Under these group
	 * names, we can expect actions that are relevant to a topic.
	 */
	protected List<String> allowedMenus = new ArrayList<String>();

	/**
	 * Only items whose ids are listed in allowedMenus get through the filtered add().
	 * Contributions under any other group id are dropped silently.
	 */
	public TopicDiagramContextMenuProvider(EditPartViewer viewer,
			ActionRegistry actionRegistry, IEditorPart editorPart) {

		super(editorPart, viewer);

		allowedMenus.add("navigateGroup"); //$NON-NLS-1$
		allowedMenus.add(ActionIds.GRP_TOPICDIAGRAM);
		allowedMenus.add(ActionIds.GRP_TOPIC_DIAGRAM_FILE);
		allowedMenus.add("visualizeGroup"); //$NON-NLS-1$

		this.editorPart = editorPart;
	}

	private static final String FILE_SUBMENU_GROUP = "topicFileSubmenuGroup"; //$NON-NLS-1$
	private static final String FILE_MENU = "topicFileMenu"; //$NON-NLS-1$

	/**
	 * Adds a file submenu to the given group without populating it from the
	 * action registry.
	 * 
	 * @param menuManagerName
	 *            ''name'' of the manager that manages this menu
	 * @param fileMenuGroupName
	 *            ''name'' of the ''submenu group'' inside the file menu
	 * @param groupName
	 *            the ID of the group which we are adding
	 * @return the menu manager
	 */
	protected ActionMenuManager addFileGroup(String menuManagerName,
			String fileMenuGroupName, String groupName) {

		// Goes through the filtered add(), so groupName must be in allowedMenus or the separator
		// is dropped. In that case appendToGroup below finds no group and its failure is
		// swallowed.
		add(new Separator(groupName));

		// This action is never run. It only supplies the label and tooltip for the submenu.
		IAction fileMenuAction = new Action() {
			// empty - just tells it is a menu
		};

		ActionMenuManager fileMenu = new ActionMenuManager(menuManagerName,
			fileMenuAction);
		fileMenuAction.setText(DiagramUIMessages.FileMenuManager_File_ActionLabelText);
		fileMenuAction
			.setToolTipText(DiagramUIMessages.FileMenuManager_File_ActionToolTipText);

		fileMenu.add(new Separator(fileMenuGroupName));
		fileMenu.add(new Separator("additions")); //$NON-NLS-1$
		appendToGroup(groupName, fileMenu);

		return fileMenu;
	}

	/**
	 * Builds the topic diagram context menu.
	 * 
	 * @param menuManager
	 *            the menu manager to populate
	 */
	public void buildContextMenu(IMenuManager menuManager) {

		// Actions for the TopicDiagramGroup context menu section.
		// The group separator must exist before anything is appended to it, otherwise
		// appendToGroup fails and the failure is swallowed.
		addWithoutFilter(new Separator(ActionIds.GRP_TOPICDIAGRAM));
		IAction refreshAction = new RefreshDiagramAction(editorPart);
		IAction configureTopicQueryAction = new ConfigureTopicQueryAction(
			editorPart);

		// Refresh the current diagram.
		getActionRegistry().registerAction(refreshAction);
		appendToGroup(ActionIds.GRP_TOPICDIAGRAM, refreshAction);

		// Configuring a topic query
		getActionRegistry().registerAction(configureTopicQueryAction);
		appendToGroup(ActionIds.GRP_TOPICDIAGRAM, configureTopicQueryAction);

		// Add the file menu to the context menu and populate it with Print.
		ActionMenuManager fileMenu = addFileGroup(FILE_MENU, FILE_SUBMENU_GROUP,
			ActionIds.GRP_TOPIC_DIAGRAM_FILE);
		// The unnamed separator and "additions" bypass the filter because neither id is in
		// allowedMenus.
		addWithoutFilter(new Separator());
		addWithoutFilter(new Separator("additions")); //$NON-NLS-1$

		// Hand the context menu over to the contribution item service to figure
		// out anything that needs to go here.
		ContributionItemService.getInstance().contributeToPopupMenu(this,
			editorPart);

		// The print action is added after the contributions so that it appears in the File submenu
		// once the service has run. This needs an active workbench window and page.
		GlobalPrintAction printAction = new GlobalPrintAction(PlatformUI
			.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		printAction.init();
		fileMenu.add(printAction);

	}

	/**
	 * Filtered add: null items, items with a null id and items whose id is not in allowedMenus are
	 * all ignored.
	 */
	public void add(IContributionItem item) {

		// Include in the context menu addition IF the item is already in our
		// list of accepted menu additions.
		if (null != item) {
			if (null != item.getId() && allowedMenus.contains(item.getId())) {
				addWithoutFilter(item);
			}
		}
	}

	protected void addWithoutFilter(IContributionItem item) {
		super.add(item);
	}

	/**
	 * Never returns null. An unknown path yields a new detached MenuManager, so anything a
	 * contributor adds to it is silently lost.
	 */
	public IMenuManager findMenuUsingPath(String path) {
		IMenuManager menu = super.findMenuUsingPath(path);
		if (menu == null) {
			menu = new MenuManager();
		}

		return menu;
	}

	/**
	 * Every insert, prepend and append override below swallows IllegalArgumentException. Because
	 * filtered groups may be missing, a contribution aimed at such a group is dropped rather than
	 * failing the whole menu.
	 */
	public void insert(int index, IContributionItem item) {
		try {
			super.insert(index, item);
		} catch (IllegalArgumentException iae) {
			// If we cant find the menu in which to insert the item, then do
			// nothing.
		}
	}

	public void insertAfter(String ID, IAction action) {
		try {
			super.insertAfter(ID, action);
		} catch (IllegalArgumentException iae) {
			// If we cant find the menu in which to insert the item, then do
			// nothing.
		}
	}

	public void insertAfter(String ID, IContributionItem item) {
		try {
			super.insertAfter(ID, item);
		} catch (IllegalArgumentException iae) {
			// If we cant find the menu in which to insert the item, then do
			// nothing.
		}
	}

	public void insertBefore(String ID, IAction action) {
		try {
			super.insertBefore(ID, action);
		} catch (IllegalArgumentException iae) {
			// If we cant find the menu in which to insert the item, then do
			// nothing.
		}
	}

	public void insertBefore(String ID, IContributionItem item) {
		try {
			super.insertBefore(ID, item);
		} catch (IllegalArgumentException iae) {
			// If we cant find the menu in which to insert the item, then do
			// nothing.
		}
	}

	public void prependToGroup(String groupName, IAction action) {
		try {
			super.prependToGroup(groupName, action);
		} catch (IllegalArgumentException iae) {
			// If we cant find the menu in which to insert the item, then do
			// nothing.
		}
	}

	public void prependToGroup(String groupName, IContributionItem item) {
		try {
			super.prependToGroup(groupName, item);
		} catch (IllegalArgumentException iae) {
			// If we cant find the menu in which to insert the item, then do
			// nothing.
		}
	}

	public void appendToGroup(String groupName, IAction action) {
		try {
			super.appendToGroup(groupName, action);
		} catch (IllegalArgumentException iae) {
			// If we cant find the menu in which to insert the item, then do
			// nothing.
		}
	}

	public void appendToGroup(String groupName, IContributionItem item) {
		try {
			super.appendToGroup(groupName, item);
		} catch (IllegalArgumentException iae) {
			// If we cant find the menu in which to insert the item, then do
			// nothing.
		}
	}

}
