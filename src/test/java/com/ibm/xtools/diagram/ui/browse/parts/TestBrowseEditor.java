/*
 * Subclasses the browse editor so tests can open it in a plain shell. Static helpers build the
 * Mockito workbench, window, page and site, an input over a topic query, a relationships root, and
 * Ecore classes in the shared MEditingDomain. The hook overrides keep what the base editor passes
 * in (degrees and selected relationship ids) in public fields and count refresh commands, so tests
 * can read them directly. workbench must run before open, because open takes the site's page from
 * the static page that workbench sets. A refresh command creates the shapes, while a separate
 * arrange command, added to the caller's compound command, moves the context shape once that shape
 * exists.
 */
package com.ibm.xtools.diagram.ui.browse.parts;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.ui.dialogs.SelectableElement;
import org.eclipse.gmf.runtime.common.ui.dialogs.SelectedType;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestTopicProvider;
import com.ibm.xtools.topic.TopicQuery;

/**
 * The browse editor of the tests. It browses EClasses: the context element of a query is its
 * first context object; the refresh draws that class with a list and a plain compartment, and
 * each of its super types the same way joined to it by a labelled edge; the arrange then moves
 * the context's shape to x = 50.
 */
public class TestBrowseEditor extends BrowseDiagramEditor {

	/**
	 * Defaults to 2, which the spinner shows at open; handleDegreesOfSeparation overwrites it and
	 * getDegreesOfSeparation reads it back.
	 */
	public short degrees = 2;

	/**
	 * Ids of the SELECTED relationship items from the last handleRelationshipItemsSelections call;
	 * getQuerySelections hands out this same list.
	 */
	public final List<String> selections = new ArrayList<String>();

	/**
	 * Counts refresh commands built, not run; open leaves it at 1.
	 */
	public int refreshes;

	/**
	 * Taken from the input in init before super.init runs, so getEditingDomain returns it from
	 * then on, including during super.init.
	 */
	private TransactionalEditingDomain domain;

	/** The input: its first refresh runs with a monitor of its own. */
	static class Input extends BrowseDiagramEditorInput {
		Input(TransactionalEditingDomain domain, TopicQuery query, SelectableElement root) {
			super(domain, query, root);
		}

		public String getName() {
			return "Browse"; //$NON-NLS-1$
		}

		public String getToolTipText() {
			return getName();
		}

		/**
		 * A new mock monitor on each request; any other adapter type gets null.
		 */
		public Object getAdapter(Class adapter) {
			return adapter == IProgressMonitor.class ? mock(IProgressMonitor.class) : null;
		}
	}

	/** The editor's context menu, with one client action in the ops group. */
	static class Menu extends BrowseDiagramContextMenuProvider {
		Menu(EditPartViewer viewer, ActionRegistry registry, BrowseDiagramEditor editor) {
			super(viewer, registry, editor);
		}

		/**
		 * A new action with no run behaviour is appended to the given group each time the menu is
		 * built.
		 */
		protected void contributeBrowseDiagramOps(IMenuManager menu, String groupId, IStructuredSelection selection) {
			Action client = new Action("Client") { //$NON-NLS-1$
			};
			client.setId("client"); //$NON-NLS-1$
			menu.appendToGroup(groupId, client);
		}
	}

	/** Pages and windows as a workbench would give them; the active page is {@link #page}. */
	public static IWorkbenchPage page;

	/**
	 * Replaces the static page on every call; unstubbed methods of these mocks return Mockito
	 * defaults such as null.
	 */
	public static IWorkbench workbench(Shell shell) {
		page = mock(IWorkbenchPage.class);
		IWorkbenchWindow window = mock(IWorkbenchWindow.class);
		when(window.getShell()).thenReturn(shell);
		when(window.getActivePage()).thenReturn(page);
		when(window.getSelectionService()).thenReturn(mock(ISelectionService.class));
		IWorkbench workbench = mock(IWorkbench.class);
		when(workbench.getActiveWorkbenchWindow()).thenReturn(window);
		when(workbench.getDisplay()).thenReturn(shell.getDisplay());
		return workbench;
	}

	/** Opens an editor in the shell on a site of the workbench's active page. */
	public static TestBrowseEditor open(IWorkbench workbench, TransactionalEditingDomain domain, EClass context)
			throws PartInitException {
		// The window and shell come from the given workbench, so it must be one made by workbench;
		// the site's page is the static page.
		IEditorSite site = mock(IEditorSite.class);
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		Shell shell = window.getShell();
		IActionBars bars = mock(IActionBars.class);
		when(site.getShell()).thenReturn(shell);
		when(site.getWorkbenchWindow()).thenReturn(window);
		when(site.getPage()).thenReturn(page);
		when(site.getActionBars()).thenReturn(bars);
		TestBrowseEditor editor = new TestBrowseEditor();
		// init must come first, because createPartControl starts the first refresh, which reads
		// the query and the domain.
		editor.init(site, new Input(domain, query(context), root()));
		editor.createPartControl(shell);
		// Lays out the new controls, so the cool bar has sizes before tests measure them.
		shell.layout(true, true);
		return editor;
	}

	public static TopicQuery query(EClass context) {
		// The context becomes the query's only context object, which getContextElementFromQuery
		// returns.
		TopicQuery query = TopicService.createTopicQuery(TestTopicProvider.TOPIC);
		query.getContext().add(context);
		return query;
	}

	/** A root with a selected, an unselected and a left-out child. */
	public static SelectableElement root() {
		// In this order, uses and owns become relationship items 0 and 1; the LEAVE element gets
		// no item.
		SelectableElement root = new SelectableElement("root", "Root", null); //$NON-NLS-1$ //$NON-NLS-2$
		root.addChild(element("uses", SelectedType.SELECTED)); //$NON-NLS-1$
		root.addChild(element("owns", SelectedType.UNSELECTED)); //$NON-NLS-1$
		root.addChild(element("left", SelectedType.LEAVE)); //$NON-NLS-1$
		return root;
	}

	private static SelectableElement element(String id, SelectedType type) {
		// The id doubles as the label.
		SelectableElement element = new SelectableElement(id, id, null);
		element.setSelectedType(type);
		return element;
	}

	/** Classes named as given, in a new resource of the shared editing domain. */
	public static EClass[] classes(String... names) {
		final EClass[] classes = new EClass[names.length];
		// One resource per call, with a URI built from the first name and System.nanoTime() so
		// calls do not clash in the shared resource set; an empty names array fails here on
		// names[0].
		final Resource resource = MEditingDomain.INSTANCE.getResourceSet().createResource(
			URI.createURI("test:/" + names[0] + System.nanoTime() + ".ecore")); //$NON-NLS-1$ //$NON-NLS-2$
		MEditingDomain.INSTANCE.runAsUnchecked(() -> {
			for (int i = 0; i < names.length; i++) {
				classes[i] = (EClass) EcorePackage.eINSTANCE.getEcoreFactory().create(EcorePackage.Literals.ECLASS);
				classes[i].setName(names[i]);
				// Each class gets one unnamed attribute, which the navigation test removes to make
				// the class lost.
				classes[i].getEStructuralFeatures().add(EcorePackage.eINSTANCE.getEcoreFactory().createEAttribute());
				resource.getContents().add(classes[i]);
			}
			return null;
		});
		return classes;
	}

	public void init(IEditorSite site, org.eclipse.ui.IEditorInput input) throws PartInitException {
		// The cast fails for an input that is not a BrowseDiagramEditorInput.
		domain = ((BrowseDiagramEditorInput) input).getDomain();
		super.init(site, input);
	}

	public void createPartControl(org.eclipse.swt.widgets.Composite parent) {
		super.createPartControl(parent);
		// Starts the first query update once the controls exist, which builds the first refresh.
		updateEditorFromNewQuery(true, true);
	}

	protected ContextMenuProvider getContextMenuProvider(EditPartViewer viewer, ActionRegistry registry,
			IEditorPart part) {
		return new Menu(viewer, registry, this);
	}

	public TransactionalEditingDomain getEditingDomain() {
		return domain;
	}

	public EObject getContextElementFromQuery(TopicQuery query) {
		// Null when the query has no context; otherwise its first context object.
		return query.getContext().isEmpty() ? null : query.getContext().get(0);
	}

	protected boolean isValidQuery(TopicQuery query) {
		// Every query is accepted.
		return true;
	}

	protected void handleDegreesOfSeparation(short degreesOfSeparation) {
		degrees = degreesOfSeparation;
	}

	protected void handleRelationshipItemsSelections(List<SelectableElement> selectedElements) {
		// Rebuilt on every call, keeping only SELECTED ids; for uses SELECTED, owns SELECTED and
		// left LEAVE the list becomes [uses, owns].
		selections.clear();
		for (SelectableElement element : selectedElements) {
			if (element.getSelectedType() == SelectedType.SELECTED) {
				selections.add(element.getId());
			}
		}
	}

	protected List<String> getQuerySelections() {
		// The live list, so later selections show through it.
		return selections;
	}

	protected short getDegreesOfSeparation() {
		return degrees;
	}

	protected EClass getEClassToFilterDeletedElements() {
		return EcorePackage.Literals.ECLASS;
	}

	protected Command getRefreshCommand(SelectableElement root, CompoundCommand arrange) {
		// Counted when the command is built, whether or not it runs.
		refreshes++;
		final View diagram = (View) getDiagramEditPart().getModel();
		// The context is read when the command is built, not when it runs.
		final EClass context = (EClass) getContextElementFromQuery(getQuery());
		// The arrange command exists before the shape does; the array lets it see the node the
		// refresh creates, so it works only if it runs after the returned command, or shape[0] is
		// still null.
		final Node[] shape = new Node[1];
		arrange.add(new Command() {
			public void execute() {
				((Bounds) shape[0].getLayoutConstraint()).setX(50);
			}
		});
		return transactional(TransactionUtil.getEditingDomain(diagram), () -> {
			shape[0] = shape(diagram, context);
			// Each super type gets a new shape of its own and an edge from the context shape, with
			// a child node on the edge.
			for (EClass superType : context.getESuperTypes()) {
				Edge edge = NotationFactory.eINSTANCE.createEdge();
				edge.setSource(shape[0]);
				edge.setTarget(shape(diagram, superType));
				diagram.getDiagram().insertEdge(edge);
				edge.insertChild(NotationFactory.eINSTANCE.createNode());
			}
		});
	}

	private static Node shape(View diagram, EClass element) {
		Node shape = NotationFactory.eINSTANCE.createNode();
		shape.setElement(element);
		// Fresh bounds start at x 0, which the arrange sets to 50.
		shape.setLayoutConstraint(NotationFactory.eINSTANCE.createBounds());
		diagram.insertChild(shape);
		// The first child carries drawer and sorting styles; the second carries only a drawer
		// style.
		Node list = shape.createChild(NotationPackage.Literals.NODE);
		list.createStyle(NotationPackage.Literals.DRAWER_STYLE);
		list.createStyle(NotationPackage.Literals.SORTING_STYLE);
		shape.createChild(NotationPackage.Literals.NODE).createStyle(NotationPackage.Literals.DRAWER_STYLE);
		return shape;
	}

	/** A GEF command that runs the runnable in a write transaction of the domain. */
	public static Command transactional(TransactionalEditingDomain domain, Runnable runnable) {
		return new Command() {
			public void execute() {
				try {
					// The GMF command runs the runnable inside its own write transaction on the
					// domain and is executed at once with an empty monitor.
					new AbstractTransactionalCommand(domain, "", null) { //$NON-NLS-1$
						protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
							runnable.run();
							return CommandResult.newOKCommandResult();
						}
					}.execute(new NullProgressMonitor(), null);
				} catch (Exception e) {
					// GEF's Command.execute declares no checked exceptions, so any failure is
					// rethrown wrapped in an IllegalStateException.
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/** Exposes the silent history step, for its own test. */
	public void runSilentUnprotected(Runnable runnable) {
		super.runSilentUnprotected(runnable);
	}
}
