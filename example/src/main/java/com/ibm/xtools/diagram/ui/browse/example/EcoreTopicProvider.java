/*
 * Supplies two diagram topics over Ecore models. One shows a shape for each chosen class of an
 * .ecore file. The other is used by the browse editor and gets no wizard pages or composite.
 * classesOfFile resolves a file to its classes by loading the model into the shared
 * MEditingDomain. The wizard page and the side composite list those classes by name and keep list
 * item i tied to classes.get(i), which fill and selected rely on. Populating a diagram pairs
 * shapes, one creation request per context element, with arrange, which lays out whatever children
 * exist when it runs.
 */
package com.ibm.xtools.diagram.ui.browse.example;

import com.ibm.xtools.diagram.ui.browse.internal.parts.TopicDiagramEditorImpl.TopicDiagramEditorImplInput;
import com.ibm.xtools.diagram.ui.browse.services.topic.AbstractTopicProvider;
import com.ibm.xtools.diagram.ui.browse.services.topic.AbstractTopicWizardPage;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicComposite;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicProperties;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicWizardPage;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.topic.Topic;
import com.ibm.xtools.topic.TopicQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.common.ui.services.editor.EditorService;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Location;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * The example's topic provider over Ecore models: the topic "classes" shows a shape per chosen class of
 * an .ecore file; the topic "related" is the one of the browse diagram.
 */
public class EcoreTopicProvider extends AbstractTopicProvider {

	static final String CLASSES = "com.ibm.xtools.diagram.ui.browse.example.classes"; //$NON-NLS-1$

	static final String RELATED = "com.ibm.xtools.diagram.ui.browse.example.related"; //$NON-NLS-1$

	public EcoreTopicProvider() {
		addTopic(TopicService.createTopic(CLASSES));
		addTopic(TopicService.createTopic(RELATED));
	}

	public String getDiagramKind() {
		return "EcoreClasses"; //$NON-NLS-1$
	}

	public Topic[] getAllTopics(Object referencedContext) {
		return new Topic[] {TopicService.createTopic(CLASSES), TopicService.createTopic(RELATED)};
	}

	public Topic[] getTopics(IStructuredSelection selection) {
		// Only the class topic is offered, and only when the first selected element is an .ecore
		// file holding at least one class; anything else gets an empty array.
		return classesOfFile(selection.getFirstElement()).isEmpty() ? new Topic[0]
			: new Topic[] {TopicService.createTopic(CLASSES)};
	}

	public ITopicWizardPage[] getWizardPages(Topic topic) {
		return topic.getId().equals(CLASSES) ? new ITopicWizardPage[] {new ClassesPage()} : new ITopicWizardPage[0];
	}

	public ITopicComposite getComposite(Topic topic, Composite parent) {
		return topic.getId().equals(CLASSES) ? new ClassesComposite(parent) : null;
	}

	public Command getPopulateCommand(TopicQuery query, GraphicalEditPart part, CompoundCommand arrangeCmd) {
		// The arrange step goes into the caller's compound, while the returned command only
		// creates shapes, one for each context element.
		arrangeCmd.add(arrange(part));
		return shapes(query.getContext(), part);
	}

	public ITopicProperties getProperties(TopicQuery topicQuery) {
		return new ITopicProperties() {

			private CLabel label;

			public Control addControls(Composite composite, TabbedPropertySheetPage sheet,
					TabbedPropertySheetWidgetFactory factory, TopicQuery query, Control above, int horizontalSpace) {
				// The label is created here, so refresh must not be called before addControls.
				label = factory.createCLabel(composite, names(query));
				FormData data = new FormData();
				data.left = new FormAttachment(0, horizontalSpace);
				data.top = above == null ? new FormAttachment(0) : new FormAttachment(above);
				label.setLayoutData(data);
				return label;
			}

			public void refresh(TopicQuery query) {
				label.setText(names(query));
			}
		};
	}

	/** The classes of the model in an .ecore file (or what adapts to one), loaded in the shared editing domain. */
	static List<EClass> classesOfFile(Object element) {
		IFile file = Adapters.adapt(element, IFile.class);
		// The extension test is case-sensitive, so a file ending in .ECORE yields no classes.
		if (file == null || !"ecore".equals(file.getFileExtension())) //$NON-NLS-1$
			return Collections.emptyList();
		URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
		MEditingDomain domain = MEditingDomain.getInstance();
		// getResource with true loads the resource if the resource set does not hold it yet, and
		// returns the already loaded one on later calls for the same URI; the lookup runs as a
		// read in the shared domain.
		return classesOf((Resource) domain.runAsRead(() -> domain.getResourceSet().getResource(uri, true)));
	}

	static List<EClass> classesOf(Resource resource) {
		List<EClass> classes = new ArrayList<EClass>();
		// getAllContents walks the whole tree depth-first, so classes in nested packages are
		// included, in document order.
		resource.getAllContents().forEachRemaining(o -> {
			if (o instanceof EClass)
				classes.add((EClass) o);
		});
		return classes;
	}

	/** A command of the diagram's edit part creating a shape for each element. */
	static Command shapes(Collection<? extends EObject> elements, GraphicalEditPart diagram) {
		CompoundCommand command = new CompoundCommand();
		for (EObject element : elements) {
			// The view request asks this adapter for the semantic element; it answers with the
			// element for any type the element is an instance of, and null otherwise.
			IAdaptable adapter = new IAdaptable() {
				public <T> T getAdapter(Class<T> type) {
					return type.isInstance(element) ? type.cast(element) : null;
				}
			};
			// Each element gets its own Node request against the diagram edit part; an empty
			// collection gives an empty compound.
			command.add(diagram.getCommand(new CreateViewRequest(new CreateViewRequest.ViewDescriptor(adapter,
				Node.class, null, PreferencesHint.USE_DEFAULTS))));
		}
		return command;
	}

	/** The arrange step: places the diagram's shapes in rows of four. */
	static Command arrange(GraphicalEditPart diagram) {
		return new Command() {
			public void execute() {
				int i = 0;
				// Runs at execution time, so it places the shapes that exist then, including those
				// the populate command created; every child must be a Node with a Location
				// constraint, or the casts fail.
				for (Object shape : ((View) diagram.getModel()).getChildren()) {
					Location location = (Location) ((Node) shape).getLayoutConstraint();
					// The layout has four columns 160 apart and rows 60 apart, with a margin of
					// 20. The sixth shape, i = 5, goes to x = 20 + 1 * 160 = 180 and y = 20 + 1 *
					// 60 = 80; i++ advances only after the row is computed.
					location.setX(20 + i % 4 * 160);
					location.setY(20 + i++ / 4 * 60);
				}
			}
		};
	}

	/** Opens the topic diagram editor on the query, which its temporary diagram's resource holds. */
	static void open(TopicQuery query) {
		MEditingDomain domain = MEditingDomain.getInstance();
		Diagram diagram = TopicService.getInstance().createDiagram(domain, query, PreferencesHint.USE_DEFAULTS);
		// Adds the query to the newly created diagram's resource, which needs createDiagram to
		// have run first, since eResource comes from that diagram.
		domain.runAsUnchecked(() -> diagram.eResource().getContents().add(query));
		TopicDiagramEditorImplInput input = new TopicDiagramEditorImplInput(query);
		input.setDiagram(diagram);
		EditorService.getInstance().openEditor(input);
	}

	static String names(TopicQuery query) {
		// Every context element must be an ENamedElement, or the cast fails; names are joined with
		// a comma and a space.
		return query.getContext().stream().map(o -> ((ENamedElement) o).getName()).collect(Collectors.joining(", ")); //$NON-NLS-1$
	}

	/** Lists the classes, the chosen ones selected. */
	static org.eclipse.swt.widgets.List fill(org.eclipse.swt.widgets.List list, List<EClass> classes, Collection<?> chosen) {
		// Items are added in the order of classes, so item i names classes.get(i); selecting the
		// item just added marks each chosen class.
		list.removeAll();
		for (EClass c : classes) {
			list.add(c.getName());
			if (chosen.contains(c))
				list.select(list.getItemCount() - 1);
		}
		return list;
	}

	static List<EClass> selected(org.eclipse.swt.widgets.List list, List<EClass> classes) {
		List<EClass> selected = new ArrayList<EClass>();
		// Maps selection indices back through that same order, so the list must have been filled
		// from this classes list.
		for (int i : list.getSelectionIndices())
			selected.add(classes.get(i));
		return selected;
	}

	/** The topic's wizard page: which classes of the model the diagram shows. */
	static class ClassesPage extends AbstractTopicWizardPage {

		private List<EClass> classes = Collections.emptyList();

		private List<EClass> chosen = Collections.emptyList();

		ClassesPage() {
			super("classes"); //$NON-NLS-1$
			setTitle("Classes");
			setDescription("Choose the classes that the diagram shows.");
		}

		public void populateFromContext(IStructuredSelection context) {
			classes = classesOfFile(context.getFirstElement());
			// Starts with every class of the file chosen; both fields refer to the same list until
			// a list selection replaces chosen.
			chosen = classes;
		}

		public void populateFromQuery(TopicQuery query) {
			chosen = new ArrayList<EClass>();
			query.getContext().forEach(o -> chosen.add((EClass) o));
			// The class list is read from the resource of the first chosen class; with an empty
			// context, classes keeps its earlier value.
			if (!chosen.isEmpty())
				classes = classesOf(chosen.get(0).eResource());
		}

		public void createControl(Composite parent) {
			org.eclipse.swt.widgets.List list = fill(new org.eclipse.swt.widgets.List(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL), classes, chosen);
			// Each selection change rebuilds chosen from the list, so finish sees the latest
			// selection.
			list.addListener(SWT.Selection, e -> chosen = selected(list, classes));
			setControl(list);
		}

		public boolean finish(TopicQuery query) {
			// Replaces the whole context with the chosen classes, and the page never refuses to
			// finish.
			query.getContext().clear();
			query.getContext().addAll(chosen);
			return true;
		}
	}

	/** The composite beside the topic diagram: the classes it shows, changed in place. */
	static class ClassesComposite implements ITopicComposite {

		private final org.eclipse.swt.widgets.List list;

		private List<EClass> classes = Collections.emptyList();

		ClassesComposite(Composite parent) {
			list = new org.eclipse.swt.widgets.List(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		}

		public void populateFromQuery(TopicQuery query) {
			// With an empty context the previously listed classes stay, and none of them is
			// selected.
			if (!query.getContext().isEmpty())
				classes = classesOf(query.getContext().get(0).eResource());
			fill(list, classes, query.getContext());
		}

		public void populateQuery(TopicQuery query) {
			// Clearing and refilling the context runs as one unchecked write in the shared domain;
			// the lambda returns the addAll result.
			MEditingDomain.getInstance().runAsUnchecked(() -> {
				query.getContext().clear();
				return query.getContext().addAll(selected(list, classes));
			});
		}

		public void setListener(Listener listener) {
			list.addListener(SWT.Selection, listener);
		}
	}
}
