/*
 * Checks the two global diagram actions against a mocked page and part, with handlers taken from
 * the registry that TestPlatform fills. Handler is the only registered handler. Its static accepts
 * flag and runs list are reset before each test, so one test's outcome cannot leak into the next.
 */
package com.ibm.xtools.diagram.ui.browse.actions;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gmf.runtime.common.ui.action.global.IGlobalActionHandler;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;

/** The global Make Browse Diagram and Make Topic Diagram actions. */
class GlobalMakeDiagramActionsTest {

	/** Registered in test-plugin.xml for Make Browse Diagram only. */
	public static class Handler implements IGlobalActionHandler {

		/**
		 * Static, so a test can set the answer without holding a reference to the handler
		 * instance.
		 */
		static boolean accepts;

		/**
		 * Each run records its part and selection as a two-element array.
		 */
		static final List<Object[]> runs = new ArrayList<>();

		public boolean canHandle(IWorkbenchPart part, ISelection selection) {
			return accepts;
		}

		public void run(IWorkbenchPart part, ISelection selection) {
			runs.add(new Object[] {part, selection});
		}
	}

	private final IWorkbenchPage page = mock(IWorkbenchPage.class);

	private final IWorkbenchPart part = mock(IWorkbenchPart.class);

	private final ISelection selection = new StructuredSelection("element"); //$NON-NLS-1$

	@BeforeAll
	static void start() {
		TestPlatform.start();
	}

	@BeforeEach
	void workbench() {
		Handler.accepts = true;
		Handler.runs.clear();
		// The action reads the active part and the selection from the page, and the run test
		// checks that the handler receives exactly these.
		when(page.getActivePart()).thenReturn(part);
		when(page.getSelection()).thenReturn(selection);
	}

	@Test
	void makeBrowseDiagramRunsItsHandler() {
		ImageDescriptor icon = mock(ImageDescriptor.class);
		GlobalMakeBrowseDiagramAction action = new GlobalMakeBrowseDiagramAction(page);
		// The static mock of AbstractUIPlugin lasts only for init, which is when the icon is
		// looked up.
		try (MockedStatic<AbstractUIPlugin> ui = mockStatic(AbstractUIPlugin.class)) {
			ui.when(() -> AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.xtools.diagram.ui.browse", //$NON-NLS-1$
				"browse_misc.gif")).thenReturn(icon); //$NON-NLS-1$
			action.init();
		}
		assertEquals(GlobalBrowseActionIds.MAKE_BROWSE_DIAGRAM, action.getId());
		assertEquals(DiagramUIBrowseMessages.GlobalMakeBrowseDiagramAction_Label, action.getText());
		assertSame(icon, action.getImageDescriptor());
		// Enabled because the registered handler accepts the selection.
		assertTrue(action.isEnabled());

		action.run();
		assertEquals(1, Handler.runs.size());
		assertSame(part, Handler.runs.get(0)[0]);
		assertSame(selection, Handler.runs.get(0)[1]);
	}

	@Test
	void enablementFollowsTheSelectionAndTheActivePart() {
		GlobalMakeBrowseDiagramAction action = new GlobalMakeBrowseDiagramAction(page);
		action.init();
		ArgumentCaptor<ISelectionListener> selectionListener = ArgumentCaptor.forClass(ISelectionListener.class);
		// init must have registered both a selection listener and a part listener on the page; the
		// captured listeners are fired by hand below.
		verify(page).addSelectionListener(selectionListener.capture());
		ArgumentCaptor<IPartListener2> partListener = ArgumentCaptor.forClass(IPartListener2.class);
		verify(page).addPartListener(partListener.capture());
		assertTrue(action.isEnabled());

		// the handler refuses the new selection
		Handler.accepts = false;
		// A selection change makes the action ask the handler again; with accepts false, the
		// action turns disabled and run calls no handler.
		selectionListener.getValue().selectionChanged(part, StructuredSelection.EMPTY);
		assertFalse(action.isEnabled());
		action.run();
		assertTrue(Handler.runs.isEmpty());

		Handler.accepts = true;
		// Activating a part also re-evaluates enablement.
		partListener.getValue().partActivated(mock(IWorkbenchPartReference.class));
		assertTrue(action.isEnabled());
	}

	@Test
	void makeTopicDiagramNeedsAHandlerOfItsOwnId() {
		IWorkbenchPartSite site = mock(IWorkbenchPartSite.class);
		// The topic action reaches the page through its part's site, so the whole site chain must
		// answer.
		when(part.getSite()).thenReturn(site);
		when(site.getPage()).thenReturn(page);
		when(site.getSelectionProvider()).thenReturn(mock(ISelectionProvider.class));
		GlobalMakeTopicDiagramAction action = new GlobalMakeTopicDiagramAction(part);
		action.init();
		assertEquals(GlobalBrowseActionIds.MAKE_TOPIC_DIAGRAM, action.getId());
		assertEquals(DiagramUIBrowseMessages.GlobalMakeTopicDiagramAction_Label, action.getText());
		// Here the action itself is the selection listener.
		verify(page).addSelectionListener(action);

		// the only handler is registered for Make Browse Diagram, and it accepts anything
		assertFalse(action.isEnabled());
		// Running it anyway reaches no handler.
		action.run();
		assertTrue(Handler.runs.isEmpty());
	}
}
