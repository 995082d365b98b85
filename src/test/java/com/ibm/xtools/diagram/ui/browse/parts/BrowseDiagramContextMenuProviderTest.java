/*
 * Builds the browse diagram editor's context menu for different selections and lists its item ids.
 * A real browse editor is opened against a mocked workbench, its diagram is initialised with a
 * query on class B, and the menu is rebuilt once with the diagram selected and once with its first
 * child selected.
 */
package com.ibm.xtools.diagram.ui.browse.parts;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.mockStatic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.commands.InitializeBrowseDiagramCommand;

/** The browse diagram's context menu. */
class BrowseDiagramContextMenuProviderTest {

	@BeforeAll
	static void start() {
		TestPlatform.start();
	}

	/** The items of the menu built for the selected part, groups and submenus by id. */
	private static List<String> build(BrowseDiagramEditor editor, EditPart selected) {
		// The menu is built for whatever the viewer has selected, so selection comes first.
		editor.getDiagramGraphicalViewer().select(selected);
		BrowseDiagramContextMenuProvider menu = (BrowseDiagramContextMenuProvider) editor.getDiagramGraphicalViewer()
			.getContextMenu();
		// removeAll empties the menu first, so the second build does not stack items on the first.
		menu.removeAll();
		menu.buildContextMenu(menu);
		List<String> items = new ArrayList<String>();
		for (IContributionItem item : menu.getItems()) {
			// Separators are skipped; a disabled action's id is followed by a marker.
			if (!(item instanceof Separator)) {
				items.add(item.getId());
				if (item instanceof ActionContributionItem && !((ActionContributionItem) item).getAction().isEnabled()) {
					items.add("(disabled)"); //$NON-NLS-1$
				}
			}
		}
		IMenuManager file = (IMenuManager) menu.find("browseFileMenu"); //$NON-NLS-1$
		// Print lives in the File submenu, so it is checked there and added at the end.
		if (file.find(GlobalActionId.PRINT) != null) {
			items.add("print"); //$NON-NLS-1$
		}
		return items;
	}

	/** Back, Forward and Refresh only for the diagram itself, Print in File, Properties always. */
	@Test
	void navigatesFromTheDiagramOnly() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try (MockedStatic<PlatformUI> platformUI = mockStatic(PlatformUI.class)) {
			IWorkbench workbench = TestBrowseEditor.workbench(shell);
			platformUI.when(PlatformUI::getWorkbench).thenReturn(workbench);
			EClass[] c = TestBrowseEditor.classes("A", "B"); //$NON-NLS-1$ //$NON-NLS-2$
			TestBrowseEditor editor = TestBrowseEditor.open(workbench, MEditingDomain.INSTANCE, c[0]);
			// Runs the command that fills the diagram from a query on B.
			new InitializeBrowseDiagramCommand(editor, TestBrowseEditor.query(c[1]), TestBrowseEditor.root()).execute(null, null);

			// With the diagram selected, Back, Forward and Refresh appear; Forward is disabled,
			// and Print is in the File submenu.
			assertEquals(Arrays.asList("BrowseDiagramBackAction", "BrowseDiagramForwardAction", "(disabled)", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"RefreshTopicDiagramAction", "client", "browseFileMenu", "showPropertiesViewAction", "print"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				build(editor, editor.getDiagramEditPart()));
			// With a child view selected, navigation, Refresh and Print are absent.
			assertEquals(Arrays.asList("client", "browseFileMenu", "showPropertiesViewAction"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				build(editor, (EditPart) editor.getDiagramEditPart().getChildren().get(0)));
			// The editor is disposed while PlatformUI is still mocked.
			editor.dispose();
		} finally {
			shell.dispose();
		}
	}
}
