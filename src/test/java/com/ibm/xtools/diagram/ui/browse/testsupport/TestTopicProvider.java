/*
 * Topic provider contributed for the tests. setInitializationData turns each Topic child of the
 * contribution into a pooled Topic, and every topic request answers that list whatever the
 * selection. Requests for pages, composites and properties return new instances of the nested
 * classes, whose fields record what they were handed. The static fields are not reset here, so
 * tests clear them themselves. The populate command writes its notes through a transactional
 * command on the diagram's own editing domain.
 */
package com.ibm.xtools.diagram.ui.browse.testsupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

import com.ibm.xtools.diagram.ui.browse.services.topic.AbstractTopicProvider;
import com.ibm.xtools.diagram.ui.browse.services.topic.AbstractTopicWizardPage;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicComposite;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicProperties;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicWizardPage;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.topic.Topic;
import com.ibm.xtools.topic.TopicQuery;

/**
 * The topic provider of test-plugin.xml for every test: it serves the topics its contribution
 * declares, with one wizard page, a composite, properties, a populate command adding a note per
 * context element of the query, and diagrams of kind {@link #KIND} on the query's first context
 * element. The static fields record what it was asked.
 */
public class TestTopicProvider extends AbstractTopicProvider implements IExecutableExtension {

	/**
	 * KIND is the diagram type for this provider and for FileTopics.
	 */
	public static final String TOPIC = "test.topic", OTHER_TOPIC = "test.other", //$NON-NLS-1$ //$NON-NLS-2$
			DEFAULTS_TOPIC = "test.defaults", KIND = "TestDiagram"; //$NON-NLS-1$ //$NON-NLS-2$

	/** The context the last context-form request brought. */
	public static Object lastContext;

	/** What the pages of this provider last read and wrote. */
	public static TopicQuery populatedQuery, finishedQuery;

	/** Added to the query's context by a page's finish, when set. */
	public static EObject pageChoice;

	/** When set, a page's finish fails. */
	public static boolean finishFails;

	/**
	 * Filled from the contribution. getAllTopics copies it into a new array on each call.
	 */
	private final List<Topic> declared = new ArrayList<>();

	public void setInitializationData(IConfigurationElement config, String property, Object data) {
		for (IConfigurationElement topic : config.getChildren("Topic")) { //$NON-NLS-1$
			// Each Topic child's id attribute gives a pooled Topic. The topic is kept in declared
			// and also handed to the base class through addTopic.
			Topic t = TopicService.createTopic(topic.getAttribute("id")); //$NON-NLS-1$
			declared.add(t);
			addTopic(t);
		}
	}

	public String getDiagramKind() {
		return KIND;
	}

	public Topic[] getAllTopics(Object context) {
		return declared.toArray(new Topic[0]);
	}

	/**
	 * The selection is ignored, so the size and class limits seen in TopicServiceTest are applied
	 * outside this method.
	 */
	public Topic[] getTopics(IStructuredSelection selection) {
		return getAllTopics(null);
	}

	public Topic[] getTopics(Object context, IStructuredSelection selection) {
		// Records the context, then answers just as the selection-only form does.
		lastContext = context;
		return getTopics(selection);
	}

	public ITopicWizardPage[] getWizardPages(Topic topic) {
		return new ITopicWizardPage[] {new Page()};
	}

	public ITopicComposite getComposite(Topic topic, Composite parent) {
		return new TopicComposite(parent);
	}

	public ITopicProperties getProperties(TopicQuery query) {
		return new Properties();
	}

	public IAdaptable getDiagramSemanticAdapter(TransactionalEditingDomain domain, final TopicQuery query) {
		// An empty context gives no adapter. Otherwise the adapter answers only for EObject.class,
		// with the first context element, and gives null for any other type.
		return query.getContext().isEmpty() ? null : new IAdaptable() {
			public <T> T getAdapter(Class<T> adapter) {
				return adapter == EObject.class ? adapter.cast(query.getContext().get(0)) : null;
			}
		};
	}

	public Diagram createDiagram(TopicQuery query, PreferencesHint hint) {
		// Uses the shared MEditingDomain, so diagrams made without a domain are stored in its
		// resource set.
		return createDiagram(MEditingDomain.getInstance(), query, hint);
	}

	public Command getPopulateCommand(final TopicQuery query, final GraphicalEditPart part, CompoundCommand arrange) {
		return new Command("Populate") { //$NON-NLS-1$
			public void execute() {
				// The part is read only when the command executes, so it must be set by then.
				final View diagram = (View) part.getModel();
				try {
					// The notes are written in an AbstractTransactionalCommand on the diagram's
					// own editing domain, which gives the writes a transaction. It is executed
					// directly, not through a command stack.
					new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(diagram), "Populate", null) { //$NON-NLS-1$
						protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
							for (EObject element : query.getContext()) {
								Node note = NotationFactory.eINSTANCE.createNode();
								note.setType(ViewType.NOTE);
								// Each note takes its context element as its semantic element and
								// gets an empty Bounds as its layout constraint. For example, two
								// context elements give two notes, in context order.
								note.setElement(element);
								note.setLayoutConstraint(NotationFactory.eINSTANCE.createBounds());
								diagram.insertChild(note);
							}
							return CommandResult.newOKCommandResult();
						}
					}.execute(new NullProgressMonitor(), null);
				} catch (ExecutionException e) {
					// GEF's Command.execute cannot throw checked exceptions, so the
					// ExecutionException is rethrown unchecked.
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/** A provider that keeps every default of {@link AbstractTopicProvider}. */
	/**
	 * The new topic wizard's provider (AbstractTopicCreationWizardTest): the test and other topics,
	 * in that order, for the selection its contribution admits, one workspace file; in no catalogue.
	 */
	public static class FileTopics extends AbstractTopicProvider {
		public String getDiagramKind() {
			return KIND;
		}

		public Topic[] getAllTopics(Object context) {
			// No topics are returned here, so these topics appear only through selection requests.
			return new Topic[0];
		}

		public Topic[] getTopics(IStructuredSelection selection) {
			// Both ids resolve to pooled Topics, always in test-then-other order.
			return new Topic[] {TopicService.createTopic(TOPIC), TopicService.createTopic(OTHER_TOPIC)};
		}

		public ITopicComposite getComposite(Topic topic, Composite parent) {
			return null;
		}
	}

	/**
	 * Overrides only getDiagramKind and getComposite. getProperties and createDiagram therefore
	 * fall through to AbstractTopicProvider, which TopicServiceTest expects to log a deprecation
	 * warning and answer null.
	 */
	public static class Defaults extends AbstractTopicProvider {
		public String getDiagramKind() {
			return "Defaults"; //$NON-NLS-1$
		}

		public ITopicComposite getComposite(Topic topic, Composite parent) {
			return null;
		}
	}

	public static class Page extends AbstractTopicWizardPage {
		public IStructuredSelection context;

		public Page() {
			super("TestTopicPage"); //$NON-NLS-1$
			setTitle("Test topic"); //$NON-NLS-1$
		}

		public void createControl(Composite parent) {
			// A bare label serves as the page's control.
			setControl(new Label(parent, SWT.NONE));
		}

		public void populateFromContext(IStructuredSelection selection) {
			context = selection;
		}

		public void populateFromQuery(TopicQuery query) {
			populatedQuery = query;
		}

		/**
		 * Records the query, adds pageChoice to its context when set, and reports success unless
		 * finishFails is set. Both are static, so they affect every later page until a test resets
		 * them.
		 */
		public boolean finish(TopicQuery query) {
			finishedQuery = query;
			if (pageChoice != null) {
				query.getContext().add(pageChoice);
			}
			return !finishFails;
		}
	}

	public static class TopicComposite extends Composite implements ITopicComposite {
		/**
		 * populatedFrom is the query the composite was filled from, and populated is the query it
		 * was asked to fill.
		 */
		public TopicQuery populatedFrom, populated;
		public Listener listener;

		public TopicComposite(Composite parent) {
			super(parent, SWT.NONE);
		}

		public void populateFromQuery(TopicQuery query) {
			populatedFrom = query;
		}

		public void populateQuery(TopicQuery query) {
			populated = query;
		}

		public void setListener(Listener listener) {
			this.listener = listener;
		}
	}

	public static class Properties implements ITopicProperties {
		public TopicQuery refreshed;

		public Control addControls(Composite composite, TabbedPropertySheetPage sheet,
				TabbedPropertySheetWidgetFactory factory, TopicQuery query, Control above, int horizontalSpace) {
			// Answers a plain label. The above control and the spacing are not used.
			return new Label(composite, SWT.NONE);
		}

		public void refresh(TopicQuery query) {
			refreshed = query;
		}
	}
}
