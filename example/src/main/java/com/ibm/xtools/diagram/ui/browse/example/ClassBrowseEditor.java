/*
 * Keeps a browse diagram editor centred on one Ecore class and fills it with the classes reached
 * from that class through supertypes and reference types. The tool bar's relationship choices and
 * degree of separation come in through the handle methods. They are stored in fields that
 * getRefreshCommand reads, so they must be set before a refresh to take effect. A refresh walks
 * the class graph breadth-first and returns the command that creates a shape for every class it
 * meets. It also queues the arrange step and then InitializeCommand, which sets up the query's
 * class as the central shape.
 */
package com.ibm.xtools.diagram.ui.browse.example;

import com.ibm.xtools.diagram.ui.browse.actions.GlobalMakeBrowseDiagramAction;
import com.ibm.xtools.diagram.ui.browse.commands.AbstractInitializeBrowsableDiagramCommand;
import com.ibm.xtools.diagram.ui.browse.parts.AbstractTopicDiagramEditor;
import com.ibm.xtools.diagram.ui.browse.parts.BrowseDiagramContextMenuProvider;
import com.ibm.xtools.diagram.ui.browse.parts.BrowseDiagramEditor;
import com.ibm.xtools.diagram.ui.browse.parts.BrowseDiagramEditorInput;
import com.ibm.xtools.topic.TopicQuery;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.provider.EcoreEditPlugin;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gmf.runtime.common.ui.dialogs.SelectableElement;
import org.eclipse.gmf.runtime.common.ui.dialogs.SelectedType;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/** The browse diagram of a class: the class and its related classes (supertypes, reference types). */
public class ClassBrowseEditor extends BrowseDiagramEditor {

	static final String ID = "com.ibm.xtools.diagram.ui.browse.example.ClassBrowseEditor"; //$NON-NLS-1$

	private static final String SUPERTYPES = "supertypes"; //$NON-NLS-1$

	private static final String REFERENCES = "references"; //$NON-NLS-1$

	/**
	 * Starts with both relationship ids, matching the two children that root marks SELECTED, so a
	 * first refresh follows both supertypes and references.
	 */
	private List<String> selections = new ArrayList<String>(Arrays.asList(SUPERTYPES, REFERENCES));

	/**
	 * How many steps from the central class a refresh walks; 1 shows the class and its direct
	 * relatives.
	 */
	private short degrees = 1;

	private GlobalMakeBrowseDiagramAction browseAction;

	/** The relationships the tool bar offers. */
	static SelectableElement root() {
		SelectableElement root = new SelectableElement("related", "Related classes", null); //$NON-NLS-1$
		root.addChild(relationship(SUPERTYPES, "Supertypes", "full/obj16/EClass")); //$NON-NLS-1$
		root.addChild(relationship(REFERENCES, "References", "full/obj16/EReference")); //$NON-NLS-1$
		return root;
	}

	private static SelectableElement relationship(String id, String name, String icon) {
		SelectableElement element = new SelectableElement(id, name,
			ImageDescriptor.createFromURL((URL) EcoreEditPlugin.INSTANCE.getImage(icon)));
		element.setSelectedType(SelectedType.SELECTED);
		return element;
	}

	/** The input of a browse diagram of a class. */
	static class Input extends BrowseDiagramEditorInput {

		private final String name;

		Input(TopicQuery query, EClass eClass) {
			super(MEditingDomain.getInstance(), query, root());
			name = eClass.getName();
		}

		public String getName() {
			return name;
		}

		public String getToolTipText() {
			return name;
		}
	}

	public TransactionalEditingDomain getEditingDomain() {
		return MEditingDomain.getInstance();
	}

	protected ContextMenuProvider getContextMenuProvider(EditPartViewer viewer, ActionRegistry actionRegistry,
			IEditorPart editorPart) {
		// The action is made and initialised before the provider, because the anonymous provider
		// below appends this same action to the menu; dispose releases it.
		browseAction = new GlobalMakeBrowseDiagramAction(this);
		browseAction.init();
		return new BrowseDiagramContextMenuProvider(viewer, actionRegistry, this) {

			protected void contributeBrowseDiagramBrowse(IMenuManager menuManager, String groupId,
					IStructuredSelection selection) {
				menuManager.appendToGroup(groupId, browseAction);
			}
		};
	}

	public void dispose() {
		// The null check covers an editor disposed before any context menu provider was requested.
		if (browseAction != null)
			browseAction.dispose();
		super.dispose();
	}

	protected void handleRelationshipItemsSelections(List<SelectableElement> selectedElements) {
		// Replaces the list rather than editing it: entries not SELECTED are dropped, and if none
		// is selected a refresh shows only the central class.
		selections = new ArrayList<String>();
		for (SelectableElement element : selectedElements)
			if (element.getSelectedType() == SelectedType.SELECTED)
				selections.add(element.getId());
	}

	protected List<String> getQuerySelections() {
		return selections;
	}

	protected void handleDegreesOfSeparation(short degreesOfSeparation) {
		degrees = degreesOfSeparation;
	}

	protected short getDegreesOfSeparation() {
		return degrees;
	}

	protected EClass getEClassToFilterDeletedElements() {
		return EcorePackage.Literals.ECLASS;
	}

	public EObject getContextElementFromQuery(TopicQuery query) {
		// The first context element is taken as the central class; an empty context yields null.
		return query.getContext().isEmpty() ? null : query.getContext().get(0);
	}

	protected boolean isValidQuery(TopicQuery query) {
		// Short-circuiting keeps eIsProxy from running on null, because an empty context fails the
		// instanceof test first; an unresolved proxy class is refused too.
		return query != null && getContextElementFromQuery(query) instanceof EClass
			&& !getContextElementFromQuery(query).eIsProxy();
	}

	/** Shapes of the class and of the classes related to it within the degrees of separation. */
	protected Command getRefreshCommand(SelectableElement selectableElementRoot, CompoundCommand arrange) {
		// LinkedHashSet keeps first-visit order and counts a class met twice once, including a
		// cycle such as a class that references itself.
		Set<EClass> shown = new LinkedHashSet<EClass>();
		List<EClass> next = new ArrayList<EClass>();
		next.add((EClass) getContextElementFromQuery(getQuery()));
		// Degree 0 handles the central class, and the relatives found at the last degree are
		// dropped. With A having supertype B and B referencing C, degrees 1 runs like this: degree
		// 0 gives shown {A} and next [B]; degree 1 gives shown {A, B} and next [C]; the loop then
		// stops, so C is not shown.
		for (int degree = 0; degree <= degrees && !next.isEmpty(); degree++) {
			List<EClass> related = new ArrayList<EClass>();
			for (EClass c : next) {
				// A class already shown is skipped, so its relatives are not collected a second
				// time.
				if (!shown.add(c))
					continue;
				if (selections.contains(SUPERTYPES))
					related.addAll(c.getESuperTypes());
				if (selections.contains(REFERENCES))
					for (EReference reference : c.getEReferences())
						related.add(reference.getEReferenceType());
			}
			next = related;
		}
		// A CompoundCommand runs its commands in the order added, so the shapes are placed before
		// InitializeCommand sets up the central one.
		arrange.add(EcoreTopicProvider.arrange(getDiagramEditPart()));
		arrange.add(new InitializeCommand(this));
		// Only shape creation is returned; placing and initializing travel in the arrange compound
		// passed in.
		return EcoreTopicProvider.shapes(shown, getDiagramEditPart());
	}

	/** Shows the class's shape as the central one of the browse diagram. */
	static class InitializeCommand extends AbstractInitializeBrowsableDiagramCommand {

		InitializeCommand(AbstractTopicDiagramEditor editor) {
			super(editor, "Initialize Browse Diagram");
		}

		protected List<?> getContextElements(AbstractTopicDiagramEditor editor) {
			return editor.getQuery().getContext();
		}

		protected Object resolveContextQueryElement(View shapeView) {
			// Maps a shape's view to its semantic element, the same kind of object that
			// getContextElements returns from the query.
			return shapeView.getElement();
		}
	}
}
