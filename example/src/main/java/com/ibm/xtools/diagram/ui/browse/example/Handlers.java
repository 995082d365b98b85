package com.ibm.xtools.diagram.ui.browse.example;

import com.ibm.xtools.diagram.ui.browse.actions.GlobalMakeBrowseDiagramAction;
import com.ibm.xtools.diagram.ui.browse.actions.GlobalMakeTopicDiagramAction;
import com.ibm.xtools.diagram.ui.browse.commands.InitializeBrowseDiagramCommand;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.topic.TopicQuery;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalAction;
import org.eclipse.gmf.runtime.common.ui.action.global.IGlobalActionHandler;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;

/** The global action handlers of Make Topic Diagram and Make Browse Diagram, and their popup menu entries. */
public class Handlers {

	static Object single(ISelection selection) {
		// Only a structured selection of exactly one element counts. Empty, multiple or other
		// selections give null, and both handlers then refuse.
		return selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1
			? ((IStructuredSelection) selection).getFirstElement() : null;
	}

	/** Make Topic Diagram on an .ecore file: the topic diagram of all its classes. */
	public static class MakeTopicDiagram implements IGlobalActionHandler {

		public boolean canHandle(IWorkbenchPart part, ISelection selection) {
			// Deciding enablement loads the file's model.
			return !EcoreTopicProvider.classesOfFile(single(selection)).isEmpty();
		}

		public void run(IWorkbenchPart part, ISelection selection) {
			TopicQuery query = TopicService.createTopicQuery(EcoreTopicProvider.CLASSES);
			// The classes are looked up again at run time.
			query.getContext().addAll(EcoreTopicProvider.classesOfFile(single(selection)));
			EcoreTopicProvider.open(query);
		}
	}

	/**
	 * Make Browse Diagram on a class's shape, or on an .ecore file for its first class: browses in the
	 * browse diagram editor it is run from, else opens one.
	 */
	public static class MakeBrowseDiagram implements IGlobalActionHandler {

		static EClass eClass(ISelection selection) {
			Object element = single(selection);
			// A shape's edit part counts when its view's element is an EClass.
			if (element instanceof EditPart && ((EditPart) element).getModel() instanceof View
				&& ((View) ((EditPart) element).getModel()).getElement() instanceof EClass)
				return (EClass) ((View) ((EditPart) element).getModel()).getElement();
			// Otherwise the element is treated as a file, and its first class is browsed. An empty
			// model gives null.
			List<EClass> classes = EcoreTopicProvider.classesOfFile(element);
			return classes.isEmpty() ? null : classes.get(0);
		}

		public boolean canHandle(IWorkbenchPart part, ISelection selection) {
			return eClass(selection) != null;
		}

		public void run(IWorkbenchPart part, ISelection selection) {
			EClass eClass = eClass(selection);
			TopicQuery query = TopicService.createTopicQuery(EcoreTopicProvider.RELATED);
			// The context holds just this class, which ClassBrowseEditor reads as its first
			// context element.
			query.getContext().add(eClass);
			try {
				// Run from a class browse editor, it reinitializes that editor with the new query
				// instead of opening another.
				if (part instanceof ClassBrowseEditor) {
					new InitializeBrowseDiagramCommand((ClassBrowseEditor) part, query, ClassBrowseEditor.root())
						.execute(null, null);
				} else {
					((ClassBrowseEditor) part.getSite().getPage().openEditor(new ClassBrowseEditor.Input(query, eClass),
						ClassBrowseEditor.ID)).updateEditorFromNewQuery(true, true);
				}
			} catch (PartInitException | ExecutionException e) {
				// Checked failures are rethrown unchecked, because run declares no exception.
				throw new IllegalStateException(e);
			}
		}
	}

	/** The two global actions, for the active part, in the popup menu of an .ecore file. */
	public static class PopupMenu extends CompoundContributionItem {

		protected IContributionItem[] getContributionItems() {
			// Expects an active window and page when the menu is built.
			IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
			GlobalAction[] actions = {new GlobalMakeTopicDiagramAction(part), new GlobalMakeBrowseDiagramAction(part)};
			IContributionItem[] items = new IContributionItem[actions.length];
			for (int i = 0; i < actions.length; i++) {
				actions[i].init();
				actions[i].dispose(); // refreshed once: the menu is built anew each time it shows
				items[i] = new ActionContributionItem(actions[i]);
			}
			return items;
		}
	}
}
