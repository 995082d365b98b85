/*
 * Exercises the command that pins a browsable diagram around its central shape, on a real SWT
 * shell, with PlatformUI.getWorkbench() answered by a static mock in each test. Initialize is a
 * test subclass that records which shape edit parts the hooks receive as central and as others.
 * Its context list can be overridden to name an element that has no shape. Each test opens an
 * editor on class A, whose supertype is B, and disposes the editor itself; close releases the
 * static mock and the shell.
 */
package com.ibm.xtools.diagram.ui.browse.commands;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.WorkspaceEditingDomainFactory;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.UnmovableConnectionEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.UnmovableShapeEditPolicy;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.parts.AbstractTopicDiagramEditor;
import com.ibm.xtools.diagram.ui.browse.parts.TestBrowseEditor;

/** Initializing a browsable diagram around its central shape. */
class AbstractInitializeBrowsableDiagramCommandTest {

	/** Central is the shape of the editor's context element; it records the shapes it was handed. */
	static class Initialize extends AbstractInitializeBrowsableDiagramCommand {
		/**
		 * Filled by the two hooks, so tests can check which shape was treated as central and which
		 * as the rest.
		 */
		final List<Object> central = new ArrayList<Object>(), others = new ArrayList<Object>();

		/**
		 * When set, overrides the editor's query context, so a test can ask for a central element
		 * that has no shape.
		 */
		List<?> contexts;

		Initialize(AbstractTopicDiagramEditor editor) {
			super(editor, "Initialize"); //$NON-NLS-1$
		}

		/**
		 * Without an editor, the command works on the workbench's active editor.
		 */
		Initialize() {
			super("Initialize"); //$NON-NLS-1$
		}

		protected List<?> getContextElements(AbstractTopicDiagramEditor editor) {
			return contexts != null ? contexts : editor.getQuery().getContext();
		}

		protected Object resolveContextQueryElement(View shapeView) {
			return shapeView.getElement();
		}

		protected void extraInitializeOnShapeEditPart(ShapeEditPart shapeEditPart) {
			others.add(shapeEditPart);
		}

		protected void extraInitializeOnCentralShapeEditPart(ShapeEditPart shapeEditPart) {
			central.add(shapeEditPart);
		}
	}

	private Shell shell;

	private IWorkbench workbench;

	private MockedStatic<PlatformUI> platformUI;

	private TestBrowseEditor editor;

	@BeforeAll
	static void start() {
		TestPlatform.start();
	}

	/** An editor on A, whose super type is B, in a domain of its own. */
	@BeforeEach
	void open() throws Exception {
		shell = new Shell(Display.getDefault());
		workbench = TestBrowseEditor.workbench(shell);
		platformUI = mockStatic(PlatformUI.class);
		platformUI.when(PlatformUI::getWorkbench).thenReturn(workbench);
		final EClass[] c = TestBrowseEditor.classes("A", "B"); //$NON-NLS-1$ //$NON-NLS-2$
		// The supertype link is written in the shared MEditingDomain, while the editor gets a
		// fresh workspace domain of its own.
		MEditingDomain.INSTANCE.runAsUnchecked(() -> c[0].getESuperTypes().add(c[1]));
		TransactionalEditingDomain domain = WorkspaceEditingDomainFactory.INSTANCE.createEditingDomain();
		editor = TestBrowseEditor.open(workbench, domain, c[0]);
	}

	@AfterEach
	void close() {
		// The static mock must be closed before the next test registers a new one on the same
		// thread.
		platformUI.close();
		shell.dispose();
	}

	private EditPart part(Object view) {
		// The viewer's registry is keyed by notation view, so it gives the edit part drawn for
		// that view.
		return (EditPart) editor.getDiagramGraphicalViewer().getEditPartRegistry().get(view);
	}

	private static boolean visible(ShapeEditPart shape, int compartment) {
		// Reads the visibility of a compartment's notation view, not of its figure.
		return ((View) ((EditPart) shape.getResizableCompartments().get(compartment)).getModel()).isVisible();
	}

	/** Only the central list compartment shows; shapes, the connector and its label are pinned. */
	@Test
	void pinsTheDiagramAroundItsCentre() {
		List<Object> views = new ArrayList<Object>(editor.getDiagram().getChildren());
		// The diagram's first two children are taken as the shapes of A and B, and the single
		// edge's first child as its label.
		ShapeEditPart a = (ShapeEditPart) part(views.get(0)), b = (ShapeEditPart) part(views.get(1));
		Edge edge = (Edge) editor.getDiagram().getEdges().get(0);
		EditPart connection = part(edge), label = part(edge.getChildren().get(0));
		editor.getDiagramEditPart().enableEditMode();

		Initialize initialize = new Initialize(editor);
		assertTrue(initialize.canExecute());
		initialize.execute();
		// Only A's first compartment stays visible; B's compartments are hidden in the view and,
		// as checked next, in the figure.
		assertEquals(Arrays.asList(true, false, false, false),
			Arrays.asList(visible(a, 0), visible(a, 1), visible(b, 0), visible(b, 1)));
		assertFalse(((org.eclipse.gef.GraphicalEditPart) b.getResizableCompartments().get(0)).getFigure().isVisible());
		assertEquals(Arrays.asList(a), initialize.central);
		assertEquals(Arrays.asList(b), initialize.others);
		// The central shape ends up as the viewer's only selection.
		assertEquals(Arrays.asList(a), editor.getDiagramGraphicalViewer().getSelectedEditParts());
		for (EditPart pinned : new EditPart[] {a, b, label}) {
			assertInstanceOf(UnmovableShapeEditPolicy.class, pinned.getEditPolicy("Shape Selection")); //$NON-NLS-1$
		}
		assertInstanceOf(UnmovableConnectionEditPolicy.class, connection.getEditPolicy("Connector Selection")); //$NON-NLS-1$
		// With the unmovable policies installed, moving B and reconnecting the edge produce
		// commands that cannot execute.
		assertFalse(b.getCommand(new ChangeBoundsRequest(RequestConstants.REQ_MOVE)).canExecute());
		assertFalse(connection.getCommand(new ReconnectRequest(RequestConstants.REQ_RECONNECT_TARGET)).canExecute());

		// a pinned diagram can still be refreshed
		editor.refreshEditor(new NullProgressMonitor());
		assertEquals(2, editor.getDiagram().getChildren().size());
		// The refresh recreates the views, so the first child is a new object while the count
		// stays at two.
		assertFalse(views.contains(editor.getDiagram().getChildren().get(0)));
		editor.dispose();
	}

	/** Without an editor of its own it runs only for an active topic diagram editor, and needs a central shape. */
	@Test
	void needsATopicEditorAndACentralShape() {
		Initialize initialize = new Initialize();
		IEditorPart other = mock(IEditorPart.class);
		when(TestBrowseEditor.page.getActiveEditor()).thenReturn(other);
		// An active editor that is not a topic diagram editor makes the command unexecutable.
		assertFalse(initialize.canExecute());
		when(TestBrowseEditor.page.getActiveEditor()).thenReturn(editor);
		assertTrue(initialize.canExecute());

		initialize.contexts = Arrays.asList(TestBrowseEditor.classes("C")[0]); //$NON-NLS-1$
		// Class C has no shape in the diagram, so there is no central shape and execute fails an
		// Assert check.
		assertThrows(AssertionFailedException.class, initialize::execute);
		editor.dispose();
	}
}
