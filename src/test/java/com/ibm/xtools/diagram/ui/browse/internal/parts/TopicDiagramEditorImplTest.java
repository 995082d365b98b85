/*
 * Opens the topic diagram editor through EditorService against a mocked workbench page and a real
 * shell, then checks its contents, its context menu and Configure Topic Query. The setup makes the
 * page's openEditor build, initialise and lay out a real editor, and records a reference for it so
 * a later open can find and reuse it. Inputs are built on throwaway Ecore classes held in the
 * shared editing domain's resource set. The wizard tests queue a button press before starting the
 * action, because the wizard runs its own event loop and blocks the caller until it closes.
 */
package com.ibm.xtools.diagram.ui.browse.internal.parts;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.gmf.runtime.common.ui.services.editor.EditorService;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.internal.parts.TopicDiagramEditorImpl.TopicDiagramEditorImplInput;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestTopicProvider;
import com.ibm.xtools.topic.TopicQuery;

/** The topic diagram editor opened through EditorService, its context menu, Configure Topic Query. */
class TopicDiagramEditorImplTest {

	/**
	 * References of every editor opened so far, in order; the page's getEditorReferences answers
	 * from this list live, so a second open sees the first editor.
	 */
	private final List<IEditorReference> refs = new ArrayList<>();

	private final IWorkbenchPage page = mock(IWorkbenchPage.class);

	/**
	 * Deep stubs let the editor's code chain calls on the window without each step being stubbed
	 * by hand.
	 */
	private final IWorkbenchWindow window = mock(IWorkbenchWindow.class, RETURNS_DEEP_STUBS);

	private Shell shell;

	/**
	 * Opened per test and closed in close(), so the static PlatformUI mock does not leak into
	 * later tests.
	 */
	private MockedStatic<PlatformUI> platformUI;

	/**
	 * Three classes named A, B and C, made fresh for each test.
	 */
	private EClass[] c;

	@BeforeAll
	static void start() {
		TestPlatform.start();
	}

	/** The page opens the editor as the workbench would: a new part, its site, its controls. */
	@BeforeEach
	void workbench() throws Exception {
		shell = new Shell(Display.getDefault());
		shell.setSize(800, 600);
		// The shell is opened and given a size so the editor's controls are laid out like a real
		// part.
		shell.open();
		when(window.getActivePage()).thenReturn(page);
		IWorkbench workbench = mock(IWorkbench.class);
		when(workbench.getActiveWorkbenchWindow()).thenReturn(window);
		// Static mocking replaces PlatformUI.getWorkbench only on this thread, for as long as the
		// mock stays open.
		platformUI = mockStatic(PlatformUI.class);
		platformUI.when(PlatformUI::getWorkbench).thenReturn(workbench);
		when(page.getEditorReferences()).thenAnswer(i -> refs.toArray(new IEditorReference[0]));
		// Matches only the topic editor's id, so any other editor id gets Mockito's default null.
		when(page.openEditor(any(IEditorInput.class), eq(TopicDiagramEditorImpl.ID))).thenAnswer(i -> {
			IEditorSite site = mock(IEditorSite.class);
			when(site.getShell()).thenReturn(shell);
			when(site.getPage()).thenReturn(page);
			when(site.getWorkbenchWindow()).thenReturn(window);
			when(site.getActionBars()).thenReturn(mock(IActionBars.class));
			TopicDiagramEditorImpl editor = new TopicDiagramEditorImpl();
			// init comes before createPartControl, in the same order the workbench uses, so the
			// part has its site and input when it builds its controls.
			editor.init(site, i.getArgument(0));
			editor.createPartControl(shell);
			IEditorReference ref = mock(IEditorReference.class);
			when(ref.getEditor(true)).thenReturn(editor);
			// getEditor(true) and getPart(false) both return the same part, so lookups with or
			// without restoring find this editor.
			when(ref.getPart(false)).thenReturn(editor);
			refs.add(ref);
			return editor;
		});
		// The provider's fields are static and outlive each test, so they are cleared here to keep
		// one test's wizard results from reaching the next.
		TestTopicProvider.pageChoice = null;
		TestTopicProvider.finishedQuery = null;
		c = classes("A", "B", "C"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Closes the editors, telling the page's part listeners as the workbench would. */
	@AfterEach
	void close() {
		ArgumentCaptor<IPartListener2> listeners = ArgumentCaptor.forClass(IPartListener2.class);
		// atLeast(0) captures every listener the editor added to the page, and does not fail when
		// it added none.
		verify(page, atLeast(0)).addPartListener(listeners.capture());
		for (IEditorReference ref : refs) {
			// Each listener hears partClosed for each reference before the editor is disposed, so
			// its close handling runs as it would in the workbench.
			listeners.getAllValues().forEach(l -> l.partClosed(ref));
			ref.getEditor(true).dispose();
		}
		platformUI.close();
		shell.dispose();
	}

	private static EClass[] classes(String... names) {
		// nanoTime makes each URI distinct, so repeated calls add new resources to the shared
		// resource set instead of colliding.
		Resource resource = MEditingDomain.INSTANCE.getResourceSet().createResource(
			URI.createURI("test:/e" + System.nanoTime() + ".ecore")); //$NON-NLS-1$ //$NON-NLS-2$
		// The classes are added inside the domain's unchecked write; the cast takes the array back
		// from the callback's result.
		return (EClass[]) MEditingDomain.INSTANCE.runAsUnchecked(() -> {
			EClass[] classes = new EClass[names.length];
			for (int i = 0; i < names.length; i++) {
				classes[i] = EcoreFactory.eINSTANCE.createEClass();
				classes[i].setName(names[i]);
				resource.getContents().add(classes[i]);
			}
			return classes;
		});
	}

	/** An input on a query of the context, held by its temporary diagram's resource, which has a stray view. */
	private static TopicDiagramEditorImplInput input(EObject... context) {
		// The query is filled with the given context before the diagram is created from it.
		TopicQuery query = TopicService.createTopicQuery(TestTopicProvider.TOPIC);
		query.getContext().addAll(Arrays.asList(context));
		Diagram diagram = TopicService.getInstance().createDiagram(MEditingDomain.INSTANCE, query,
			PreferencesHint.USE_DEFAULTS);
		MEditingDomain.INSTANCE.runAsUnchecked(() -> {
			diagram.eResource().getContents().add(query);
			// The extra child node has no element; the first test expects opening to delete such
			// old views, so only the context's elements are shown.
			return diagram.createChild(NotationPackage.Literals.NODE);
		});
		TopicDiagramEditorImplInput input = new TopicDiagramEditorImplInput(query);
		input.setDiagram(diagram);
		return input;
	}

	private static TopicDiagramEditorImpl open(TopicDiagramEditorImplInput input) {
		return (TopicDiagramEditorImpl) EditorService.getInstance().openEditor(input);
	}

	/** The elements of the diagram's views. */
	private static List<EObject> shown(TopicDiagramEditorImpl editor) {
		// Maps each top-level view to its element, in child order, so assertions compare against
		// the context list.
		return editor.getDiagram().getChildren().stream().map(v -> ((View) v).getElement()).toList();
	}

	private static void add(TopicQuery query, EObject element) {
		MEditingDomain.INSTANCE.runAsUnchecked(() -> query.getContext().add(element));
	}

	private static <T> T find(Composite parent, Class<T> type) {
		for (Control child : parent.getChildren()) {
			// Depth-first search in child order; returns the first match, or null when no control
			// of the type exists under the parent.
			T found = type.isInstance(child) ? type.cast(child)
				: child instanceof Composite ? find((Composite) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The editor's context menu, shown. */
	private MenuManager menu(TopicDiagramEditorImpl editor) {
		MenuManager menu = editor.getDiagramGraphicalViewer().getContextMenu();
		// Firing SWT.Show makes the menu manager run its about-to-show step, which fills in the
		// items the tests then read by id.
		menu.createContextMenu(shell).notifyListeners(SWT.Show, new Event());
		return menu;
	}

	private static List<String> ids(MenuManager menu) {
		return Arrays.stream(menu.getItems()).map(IContributionItem::getId).toList();
	}

	/** Presses the button of the id in the wizard dialog once it is open. */
	private static void answerWizard(int buttonId) {
		Display display = Display.getCurrent();
		// The runnable keeps queuing itself until a wizard dialog's shell exists; it then runs
		// inside the dialog's own event loop, since the opening call is still blocked.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					// A JFace window sets itself as its shell's data, which is how the wizard
					// dialog's shell is recognised.
					if (s.getData() instanceof WizardDialog) {
						press(s, buttonId);
						return;
					}
				}
				display.asyncExec(this);
			}
		});
	}

	private static boolean press(Composite parent, int buttonId) {
		for (Control child : parent.getChildren()) {
			// Dialog buttons carry their id as Integer data, so this matches buttons such as
			// Finish or Cancel by id rather than by label.
			if (child instanceof Button && Integer.valueOf(buttonId).equals(child.getData())) {
				// Sending a Selection event runs the button's handler as a click would.
				child.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (child instanceof Composite && press((Composite) child, buttonId)) {
				return true;
			}
		}
		return false;
	}

	/** Filled from its input's query, old views deleted; the composite beside it; reused for another input. */
	@Test
	void opensFilledFromItsQueryAndIsReused() throws Exception {
		TopicDiagramEditorImplInput first = input(c[0]);
		TopicDiagramEditorImpl editor = open(first);
		assertSame(first.getQuery(), editor.getQuery(), "a fresh editor takes its input's query"); //$NON-NLS-1$
		assertEquals(List.of(c[0]), shown(editor));
		assertTrue(EditorService.getInstance().getRegisteredEditorParts().contains(editor));

		TestTopicProvider.TopicComposite composite = find(shell, TestTopicProvider.TopicComposite.class);
		assertSame(first.getQuery(), composite.populatedFrom);
		// The composite's grandparent is the sash, and its first child is the diagram viewer's
		// control, so the diagram sits before the composite.
		SashForm sash = (SashForm) composite.getParent().getParent();
		assertSame(editor.getDiagramGraphicalViewer().getControl(), sash.getChildren()[0]);
		add(first.getQuery(), c[1]);
		// Firing the composite's listener is expected to repopulate it from the query and refresh
		// the diagram, which now shows the added B.
		composite.listener.handleEvent(new Event());
		assertSame(first.getQuery(), composite.populated);
		assertEquals(List.of(c[0], c[1]), shown(editor));

		TopicDiagramEditorImplInput second = input(c[2]);
		// Opening a second input returns the same editor, activates it, and calls openEditor only
		// once in total, because verify defaults to exactly one call.
		assertSame(editor, open(second));
		verify(page).activate(editor);
		verify(page).openEditor(any(), any());
		assertSame(second.getQuery(), editor.getQuery());
		assertEquals(List.of(c[2]), shown(editor));
	}

	/** Refresh, Configure Topic Query, File > Print, the Visualize menu; other groups are dropped. */
	@Test
	void contextMenuHoldsTheTopicActionsOnly() throws Exception {
		TopicDiagramEditorImpl editor = open(input(c[0]));
		MenuManager menu = menu(editor);
		// Nine items in this order; the null entry is an item that has no id.
		assertEquals(Arrays.asList("TopicDiagramGroup", "RefreshTopicDiagramAction", "ConfigureTopicQueryAction", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"TopicDiagramFileGroup", "topicFileMenu", null, "additions", "visualizeGroup", "visualizeMenu"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			ids(menu));
		MenuManager file = (MenuManager) menu.find("topicFileMenu"); //$NON-NLS-1$
		assertEquals(Arrays.asList("topicFileSubmenuGroup", "additions", GlobalActionId.PRINT), ids(file)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(DiagramUIBrowseMessages.VisualizeMenuManager_Visualize_ActionLabelText,
			((MenuManager) menu.find("visualizeMenu")).getMenuText()); //$NON-NLS-1$

		menu.add(new Separator("editGroup")); //$NON-NLS-1$
		menu.appendToGroup("editGroup", new Action("Cut") { //$NON-NLS-1$ //$NON-NLS-2$
		});
		// After a foreign group and action are added, the count stays at the nine items listed
		// above, so the menu drops contributions to other groups.
		assertEquals(9, menu.getItems().length);

		add(editor.getQuery(), c[1]);
		((ActionContributionItem) menu.find("RefreshTopicDiagramAction")).getAction().run(); //$NON-NLS-1$
		assertEquals(List.of(c[0], c[1]), shown(editor));

		IAction configure = ((ActionContributionItem) menu.find("ConfigureTopicQueryAction")).getAction(); //$NON-NLS-1$
		assertTrue(configure.isEnabled());
		// A topic that has no wizard pages is expected to disable Configure, since there is
		// nothing for the wizard to show.
		editor.setBrowseInput(new TopicDiagramEditorImplInput(TopicService.createTopicQuery("test.none"))); //$NON-NLS-1$
		assertFalse(configure.isEnabled(), "a topic without wizard pages"); //$NON-NLS-1$
	}

	/** Finish writes the pages into the query and marks the change; undo and redo refresh; never dirty. */
	@Test
	void configureQueryFinishesUndoesAndRedoes() throws Exception {
		TopicDiagramEditorImpl editor = open(input(c[0]));
		TopicQuery query = editor.getQuery();
		List<Integer> fired = new ArrayList<>();
		editor.addPropertyListener((source, id) -> fired.add(id));
		TestTopicProvider.pageChoice = c[1];
		// The answer is queued before the action runs, because run blocks until the wizard closes.
		answerWizard(IDialogConstants.FINISH_ID);
		((ActionContributionItem) menu(editor).find("ConfigureTopicQueryAction")).getAction().run(); //$NON-NLS-1$
		assertSame(query, TestTopicProvider.populatedQuery);
		assertSame(query, TestTopicProvider.finishedQuery);
		// The page choice B is appended to the existing context A.
		assertEquals(List.of(c[0], c[1]), query.getContext());
		// Exactly one PROP_DIRTY notification fires, yet the editor still reports not dirty
		// afterwards.
		assertEquals(List.of(IEditorPart.PROP_DIRTY), fired);
		assertFalse(editor.isDirty());

		IOperationHistory history = OperationHistoryFactory.getOperationHistory();
		// The change is recorded in the domain command stack's default undo context, so the global
		// undo below can reverse it.
		assertTrue(history.canUndo(((IWorkspaceCommandStack) MEditingDomain.getInstance().getCommandStack()).getDefaultUndoContext()));
		history.undo(IOperationHistory.GLOBAL_UNDO_CONTEXT, null, null);
		assertEquals(List.of(c[0]), query.getContext());
		assertEquals(List.of(c[0]), shown(editor));
		history.redo(IOperationHistory.GLOBAL_UNDO_CONTEXT, null, null);
		assertEquals(List.of(c[0], c[1]), shown(editor));
		assertFalse(editor.isDirty());
	}

	/** Cancel leaves the query alone and marks nothing. */
	@Test
	void configureQueryCancelLeavesTheQuery() throws Exception {
		TopicDiagramEditorImpl editor = open(input(c[0]));
		List<Integer> fired = new ArrayList<>();
		editor.addPropertyListener((source, id) -> fired.add(id));
		TestTopicProvider.pageChoice = c[1];
		answerWizard(IDialogConstants.CANCEL_ID);
		// Calls configureQuery directly, the same path the menu action takes.
		editor.configureQuery();
		assertNull(TestTopicProvider.finishedQuery);
		assertEquals(List.of(c[0]), editor.getQuery().getContext());
		// No property change is fired on cancel.
		assertEquals(List.of(), fired);
	}
}
