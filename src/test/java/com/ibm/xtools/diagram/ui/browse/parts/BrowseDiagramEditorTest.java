/*
 * Drives a test browse editor inside a real SWT shell, with Mockito static mocks replacing
 * PlatformUI and MessageDialog. It checks the editor's diagram, the four tool bars of its cool
 * bar, its navigation history, its closing on unload and the cool bar's wrapping. Each test opens
 * one editor through open, which keeps it in a field so the teardown can dispose it before the
 * static mocks and the shell go. Widgets are found by a depth-first search of the shell and driven
 * by sending events straight to their listeners. shown reduces the diagram to a "name@x" string to
 * compare.
 */
package com.ibm.xtools.diagram.ui.browse.parts;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.commands.InitializeBrowseDiagramCommand;
import com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer.IRelationshipsNavigationInformation;
import com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer.RelationshipsNavigation;

/** The browse editor, its relationships tool bar and history. */
class BrowseDiagramEditorTest {

	private Shell shell;

	private IWorkbench workbench;

	/**
	 * Static mocks are bound to the thread; closing it in close lets the next test register a new
	 * one for the same class.
	 */
	private MockedStatic<PlatformUI> platformUI;

	/**
	 * While this mock is open, MessageDialog's static methods only record their calls, so an error
	 * dialog neither blocks the test nor waits for a user; the history test verifies openError
	 * through it.
	 */
	private MockedStatic<MessageDialog> dialogs;

	/**
	 * Null until open runs; the null check in close covers a test that fails before opening.
	 */
	private TestBrowseEditor editor;

	@BeforeAll
	static void start() {
		TestPlatform.start();
	}

	@BeforeEach
	void openWorkbench() {
		shell = new Shell(Display.getDefault());
		shell.setSize(1200, 600);
		shell.open();
		// The workbench mock is built from this shell, so its window's shell and its display are
		// this shell's.
		workbench = TestBrowseEditor.workbench(shell);
		platformUI = mockStatic(PlatformUI.class);
		// Editor code calling PlatformUI.getWorkbench() gets the mocked workbench, whose active
		// page is TestBrowseEditor.page.
		platformUI.when(PlatformUI::getWorkbench).thenReturn(workbench);
		dialogs = mockStatic(MessageDialog.class);
	}

	@AfterEach
	void close() {
		if (editor != null) {
			// Disposed first, while PlatformUI and MessageDialog are still mocked and the shell
			// still exists.
			editor.dispose();
		}
		dialogs.close();
		platformUI.close();
		shell.dispose();
	}

	private TestBrowseEditor open(EClass context) throws Exception {
		editor = TestBrowseEditor.open(workbench, MEditingDomain.INSTANCE, context);
		return editor;
	}

	private void browse(EClass context) throws Exception {
		// Runs the command a new query would run, with a fresh relationships root and an empty
		// monitor; the tests expect it to add a history entry after the current one and to redraw.
		new InitializeBrowseDiagramCommand(editor, TestBrowseEditor.query(context), TestBrowseEditor.root())
			.execute(new NullProgressMonitor(), null);
	}

	private IRelationshipsNavigationInformation navigation() {
		return editor.getRelationshipsNavigationInformation();
	}

	private List<String> labels(List<RelationshipsNavigation.QueryItem> items) {
		List<String> labels = new ArrayList<String>();
		for (RelationshipsNavigation.QueryItem item : items) {
			labels.add(item.getQueryLabel().getLabel());
		}
		return labels;
	}

	/** The one shape of the diagram: its element and its x. */
	private String shown() {
		Diagram diagram = editor.getDiagram();
		// The test classes have no super types, so the refresh draws exactly one shape; after the
		// arrange that shape sits at x = 50, giving for example "A@50".
		assertEquals(1, diagram.getChildren().size());
		Node shape = (Node) diagram.getChildren().get(0);
		return ((EClass) shape.getElement()).getName() + "@" + ((Bounds) shape.getLayoutConstraint()).getX(); //$NON-NLS-1$
	}

	private CoolBar coolBar() {
		return find(shell, CoolBar.class);
	}

	private ToolBar bar(int index) {
		// As the tests use them: index 0 holds the context Text, 1 the back, forward and home
		// items, 2 the relationship toggles and the degrees spinner, 3 the Apply button.
		return (ToolBar) coolBar().getItem(index).getControl();
	}

	/**
	 * Pre-order and depth-first: a child is tested before its own children, and the first match
	 * wins; null when nothing in the tree matches.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void press(org.eclipse.swt.widgets.Widget widget) {
		// Only runs the listeners; the widget's own state, such as a toggle's selection, does not
		// change, so callers set it first where it matters.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** The tool bar, a new query inserted after the current entry, back, forward and home. */
	@Test
	void browsesThroughTheHistory() throws Exception {
		EClass[] c = TestBrowseEditor.classes("A", "B", "C"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		open(c[0]);
		assertEquals("A@50", shown()); //$NON-NLS-1$
		assertEquals("A", find(bar(0), Text.class).getText()); //$NON-NLS-1$
		ToolBar relationships = bar(2);
		assertEquals(3, relationships.getItemCount(), "two kinds and the spinner, LEAVE left out"); //$NON-NLS-1$
		assertTrue(relationships.getItem(0).getSelection());
		assertFalse(relationships.getItem(1).getSelection());
		Spinner degrees = find(relationships, Spinner.class);
		// Degrees range from 1 to 99 and start at the editor's default of 2.
		assertEquals(Arrays.asList(1, 99, 2), Arrays.asList(degrees.getMinimum(), degrees.getMaximum(), degrees.getSelection()));
		// Read once here and checked again later, so the editor must update these same items
		// rather than rebuild the bar.
		ToolItem[] navigationItems = bar(1).getItems();
		// With a single entry there is nothing to go back, forward or home to.
		assertFalse(navigationItems[0].getEnabled() || navigationItems[1].getEnabled() || navigationItems[2].getEnabled());

		browse(c[1]);
		assertEquals("B@50", shown()); //$NON-NLS-1$
		// Item 0 is Back: with history [A, B] and B current, A becomes current and B a forward
		// entry.
		press(navigationItems[0]);
		assertEquals("A@50", shown()); //$NON-NLS-1$
		assertEquals(Arrays.asList("B"), labels(navigation().getForwardQueries())); //$NON-NLS-1$
		// Browsing from A inserts C after A; B stays as the forward entry instead of being
		// dropped.
		browse(c[2]);
		assertEquals(Arrays.asList("A"), labels(navigation().getBackQueries())); //$NON-NLS-1$
		assertEquals(Arrays.asList("B"), labels(navigation().getForwardQueries())); //$NON-NLS-1$
		assertEquals("C", find(bar(0), Text.class).getText()); //$NON-NLS-1$
		assertTrue(navigationItems[0].getEnabled() && navigationItems[1].getEnabled() && navigationItems[2].getEnabled());

		// Item 1 is Forward; from C it reaches B, the last entry, so Forward is then disabled.
		press(navigationItems[1]);
		assertEquals("B@50", shown()); //$NON-NLS-1$
		assertFalse(navigationItems[1].getEnabled());
		// Pressing the disabled Forward still reaches its listener; the editor reports an error on
		// the shell and leaves B shown.
		press(navigationItems[1]);
		dialogs.verify(() -> MessageDialog.openError(eq(shell), any(), any()));
		assertEquals("B@50", shown()); //$NON-NLS-1$
		// Item 2 is Home, back to the first entry A, so every later entry, C then B, becomes a
		// forward entry.
		press(navigationItems[2]);
		assertEquals("A@50", shown()); //$NON-NLS-1$
		assertEquals(Arrays.asList("C", "B"), labels(navigation().getForwardQueries())); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(navigationItems[0].getEnabled() || navigationItems[2].getEnabled());
		// Six refreshes: open A, browse B, back to A, browse C, forward to B, home to A; the
		// failed forward adds none.
		assertEquals(6, editor.refreshes);
	}

	/** A toggle, the spinner and Apply, or Enter in the spinner, reach the editor and refresh it. */
	@Test
	void appliesRelationshipsAndDegrees() throws Exception {
		open(TestBrowseEditor.classes("A")[0]); //$NON-NLS-1$
		ToolItem owns = bar(2).getItem(1);
		Spinner degrees = find(bar(2), Spinner.class);
		Button apply = find(bar(3), Button.class);
		assertFalse(apply.getEnabled());
		// press does not toggle the item, so its selection is set by hand first, as a click would.
		owns.setSelection(true);
		press(owns);
		degrees.setSelection(5);
		assertTrue(apply.getEnabled());
		press(apply);
		// Only SELECTED ids are kept, so the LEAVE item never appears; owns is there because of
		// the toggle.
		assertEquals(Arrays.asList("uses", "owns"), editor.selections); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(5, editor.degrees);
		// One refresh from open and one from Apply.
		assertEquals(2, editor.refreshes);
		assertFalse(apply.getEnabled());

		degrees.setSelection(7);
		Event enter = new Event();
		enter.character = SWT.CR;
		// A KeyDown carrying CR in the spinner applies at once without Apply, giving the third
		// refresh.
		degrees.notifyListeners(SWT.KeyDown, enter);
		assertEquals(7, editor.degrees);
		assertEquals(3, editor.refreshes);
	}

	/**
	 * Removes the attribute that classes gave the class, inside an unchecked write of the shared
	 * domain; the test below expects this change to make the class count as lost for navigation.
	 */
	private static void lose(final EClass element) {
		MEditingDomain.INSTANCE.runAsUnchecked(() -> {
			EcoreUtil.remove(element.getEStructuralFeatures().get(0));
			return null;
		});
	}

	/** Losing the previous or the next context element disables Back (and Home) or Forward. */
	@Test
	void losingANeighbourDisablesItsButton() throws Exception {
		final EClass[] c = TestBrowseEditor.classes("A", "B"); //$NON-NLS-1$ //$NON-NLS-2$
		open(c[0]);
		browse(c[1]);
		assertTrue(navigation().canGoBack() && navigation().canGoHome());
		lose(c[0]);
		assertFalse(navigation().canGoBack());
		assertFalse(navigation().canGoHome());
		assertFalse(bar(1).getItem(0).getEnabled());

		// Called on the notification directly because the Home button is disabled; going home
		// makes B a forward entry again.
		editor.getRelationshipsViewerNotification().homeButtonPressed();
		assertTrue(navigation().canGoForward());
		lose(c[1]);
		assertFalse(navigation().canGoForward());
		assertFalse(bar(1).getItem(1).getEnabled());
	}

	/** Unloading the resource of the current context element closes the editor; another one does not. */
	@Test
	void closesWhenTheContextIsUnloaded() throws Exception {
		EClass[] c = TestBrowseEditor.classes("A", "B"); //$NON-NLS-1$ //$NON-NLS-2$
		// other lives in a resource of its own, since each classes call creates one.
		EClass other = TestBrowseEditor.classes("X")[0]; //$NON-NLS-1$
		open(c[0]);
		// Unloading an unrelated resource must not close the editor.
		MEditingDomain.INSTANCE.unloadResource(other.eResource());
		// The close is posted to the display, so the event queue is drained before verifying.
		while (shell.getDisplay().readAndDispatch()) {
			// run the posted close, if any
		}
		verify(TestBrowseEditor.page, never()).closeEditor(editor, false);
		// c[1] shares its resource with c[0], the context, so this unload is the one that closes
		// the editor.
		MEditingDomain.INSTANCE.unloadResource(c[1].eResource());
		while (shell.getDisplay().readAndDispatch()) {
			// run the posted close
		}
		verify(TestBrowseEditor.page).closeEditor(editor, false);
	}

	/** The history step is an unprotected write: it runs while the model is being read too. */
	@Test
	void storesHistoryWhileTheModelIsRead() throws Exception {
		open(TestBrowseEditor.classes("A")[0]); //$NON-NLS-1$
		// A one-element array lets the lambda record that it ran.
		final boolean[] ran = new boolean[1];
		// runExclusive holds a read on the domain while the silent step runs inside it.
		MEditingDomain.INSTANCE.runExclusive(() -> editor.runSilentUnprotected(() -> ran[0] = true));
		assertTrue(ran[0]);
	}

	/** The tool bar rows follow the width: a change in the number of wraps is not missed. */
	@Test
	void coolBarRewrapsOnResize() throws Exception {
		open(TestBrowseEditor.classes("A")[0]); //$NON-NLS-1$
		CoolBar bar = coolBar();
		int[] w = new int[4];
		for (int i = 0; i < 4; i++) {
			// Each bar's preferred width plus 4 pixels of slack.
			w[i] = bar.getItem(i).getPreferredSize().x + 4;
		}
		// first one row per bar, then the relationships and actions bars side by side
		int narrow = Math.max(Math.max(w[0], w[1]), Math.max(w[2], w[3])) + 1;
		// narrow fits any one bar but not bars 2 and 3 together; wide fits bars 2 and 3, and
		// because w[3] < w[1] it fits neither bars 0 and 1 nor bars 1 and 2. For widths 110, 90,
		// 100 and 60, narrow is 111 and wide is 160.
		int wide = w[2] + w[3];
		assertTrue(narrow < wide && w[3] < w[1] && wide < w[0] + w[1], "sizes allow the two layouts"); //$NON-NLS-1$
		// Adds the shell's margin around the cool bar, so the bar itself gets the wanted width.
		shell.setSize(narrow + shell.getSize().x - bar.getSize().x, 600);
		shell.layout(true, true);
		// Each of bars 1, 2 and 3 starts a new row.
		assertArrayEquals(new int[] {1, 2, 3}, bar.getWrapIndices());
		shell.setSize(wide + shell.getSize().x - bar.getSize().x, 600);
		shell.layout(true, true);
		// The rows are bar 0, bar 1, then bars 2 and 3 together.
		assertArrayEquals(new int[] {1, 2}, bar.getWrapIndices());
	}
}
