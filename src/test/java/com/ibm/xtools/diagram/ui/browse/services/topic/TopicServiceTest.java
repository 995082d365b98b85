/*
 * Exercises TopicService through the providers contributed for the tests. It covers how requests
 * are routed to the provider that declares a topic, how a selection's size and element classes
 * choose topics, and how Topic objects are pooled and tied to queries. It also covers where
 * created diagrams are stored and how they keep their query. Most checks read what
 * TestTopicProvider recorded in its static fields, and TestLog captures the log output.
 * TestPlatform is started once before any test runs.
 */
package com.ibm.xtools.diagram.ui.browse.services.topic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.commands.CreateTopicDiagramCommand;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.InternalTopicService;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestLog;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestTopicProvider;
import com.ibm.xtools.topic.Topic;
import com.ibm.xtools.topic.TopicFactory;
import com.ibm.xtools.topic.TopicQuery;

class TopicServiceTest {

	private static final PreferencesHint HINT = PreferencesHint.USE_DEFAULTS;

	@BeforeAll
	static void start() {
		TestPlatform.start();
	}

	/**
	 * Returns a new EClass on each call, so that two EClasses in one selection are distinct
	 * objects.
	 */
	static EClass eClass() {
		return EcoreFactory.eINSTANCE.createEClass();
	}

	/** Each request goes to the provider of highest priority that declares the topic. */
	@Test
	void requestsReachTheProviderOfTheTopic() {
		TopicService service = TopicService.getInstance();
		Topic topic = TopicService.createTopic(TestTopicProvider.TOPIC);
		TopicQuery query = TopicService.createTopicQuery(topic);
		// A selection of one EClass gets exactly the test topic, as the same object createTopic
		// returned.
		assertArrayEquals(new Topic[] {topic}, service.getTopics(new StructuredSelection(eClass())));
		assertInstanceOf(TestTopicProvider.Page.class, service.getWizardPages(topic)[0]);
		// The form that takes an editing domain reaches the same provider page.
		assertInstanceOf(TestTopicProvider.Page.class, service.getWizardPages(MEditingDomain.INSTANCE, topic)[0]);
		// the lowest priority provider declares the topic too and would answer null
		assertInstanceOf(TestTopicProvider.Properties.class, service.getProperties(query));
		// The command is only built here, never executed, so a null edit part is enough.
		assertNotNull(service.getPopulateCommand(MEditingDomain.INSTANCE, query, null, new CompoundCommand()));
		// getComposite needs a real parent widget. The shell is disposed in finally so that a
		// failed assertion does not leave it open.
		Shell shell = new Shell();
		try {
			assertInstanceOf(TestTopicProvider.TopicComposite.class, service.getComposite(topic, shell));
		} finally {
			shell.dispose();
		}
		// No provider declares test.none, so each request below answers null instead of failing.
		Topic unknown = TopicService.createTopic("test.none"); //$NON-NLS-1$
		assertNull(service.getWizardPages(unknown));
		assertNull(service.getComposite(unknown, null));
		assertNull(service.getProperties(TopicService.createTopicQuery(unknown)));
		assertNull(service.getPopulateCommand(TopicService.createTopicQuery(unknown), null, null));
	}

	@Test
	void selectionSizeIsAnUpperBoundAndEveryClassMustMatch() {
		TopicService service = TopicService.getInstance();
		// Two EClasses still give the topic but three give none: the selection size is an upper
		// bound that two meets and three exceeds.
		assertEquals(1, service.getTopics(new StructuredSelection(new Object[] {eClass(), eClass()})).length);
		assertEquals(0, service.getTopics(new StructuredSelection(new Object[] {eClass(), eClass(), eClass()})).length);
		// An empty selection gives nothing. A selection that also holds an EPackage gives nothing,
		// although its EClass alone would match, so every selected object must be of an admitted
		// class.
		assertEquals(0, service.getTopics(StructuredSelection.EMPTY).length);
		assertEquals(0, service.getTopics(
			new StructuredSelection(new Object[] {eClass(), EcoreFactory.eINSTANCE.createEPackage()})).length);
	}

	@Test
	void onlyContextRequestsUseTheProviderExtension() {
		Object context = new Object();
		// lastContext is static and shared across tests, so it is cleared before this check.
		TestTopicProvider.lastContext = null;
		TopicService.getInstance().getTopics(new StructuredSelection(eClass()));
		// The selection-only form leaves lastContext null, so it never passes through the
		// provider's context form.
		assertNull(TestTopicProvider.lastContext);
		TopicService.getInstance().getTopics(context, new StructuredSelection(eClass()));
		// The context object arrives at the provider unchanged.
		assertSame(context, TestTopicProvider.lastContext);
	}

	@Test
	void abstractProviderDefaultsWarnAndAnswerNothing() {
		// The provider of this topic keeps AbstractTopicProvider's own getProperties and
		// createDiagram.
		TopicQuery query = TopicService.createTopicQuery(TestTopicProvider.DEFAULTS_TOPIC);
		List<Object> answers = new ArrayList<>();
		// The calls run inside TestLog.during so that warnings printed to System.out can be read
		// back. The list collects the results because a lambda cannot assign locals.
		String log = TestLog.during(() -> {
			answers.add(TopicService.getInstance().getProperties(query));
			answers.add(TopicService.getInstance().createDiagram(query, HINT));
		});
		assertEquals(2, answers.size());
		assertNull(answers.get(0));
		assertNull(answers.get(1));
		// The first entry is matched in full, with severity, plug-in id and code. Only the message
		// of the second entry is matched.
		assertTrue(log.contains("WARNING: " + DiagramBrowsePlugin.getPluginId() //$NON-NLS-1$
			+ " code=6 Deprecated AbstractTopicProvider.getProperties() called")); //$NON-NLS-1$
		assertTrue(log.contains("Deprecated AbstractTopicProvider.createDiagram() called")); //$NON-NLS-1$
	}

	@Test
	void topicsArePooledAndAQueryTakesOneTopic() throws Exception {
		Topic topic = TopicService.createTopic(TestTopicProvider.TOPIC, "Test Topic"); //$NON-NLS-1$
		// createTopic pools by id, so asking again without a name answers the same object.
		assertSame(topic, TopicService.createTopic(TestTopicProvider.TOPIC));
		TopicQuery query = TopicService.createTopicQuery(TestTopicProvider.TOPIC);
		// getTopic resolves the query's topic id to that pooled Topic.
		assertSame(topic, TopicService.getTopic(query));
		assertTrue(TopicService.isTopicOfQuery(topic, query));
		assertFalse(TopicService.isTopicOfQuery(TopicService.createTopic(TestTopicProvider.OTHER_TOPIC), query));
		// A null topic does not match, here checked against a bare query from the factory.
		assertFalse(TopicService.isTopicOfQuery(null, TopicFactory.eINSTANCE.createTopicQuery()));
		// A query takes its topic once: setting a topic on a query that already has one fails the
		// assertion.
		assertThrows(AssertionFailedException.class, () -> TopicService.setTopic(query, topic));

		CreateTopicDiagramCommand command = new CreateTopicDiagramCommand("New", topic); //$NON-NLS-1$
		// The command runs directly, with a null info adaptable. Its return value is the new
		// query, bound to the given topic.
		assertTrue(command.execute(new NullProgressMonitor(), null).isOK());
		assertTrue(TopicService.isTopicOfQuery(topic, (TopicQuery) command.getCommandResult().getReturnValue()));
		// With no topic, the command still reports OK but returns no query.
		CreateTopicDiagramCommand none = new CreateTopicDiagramCommand("New", null); //$NON-NLS-1$
		assertTrue(none.execute(new NullProgressMonitor(), null).isOK());
		assertNull(none.getCommandResult().getReturnValue());
	}

	@Test
	void diagramsGoIntoFreshTemporaryResourcesAndReferenceTheirQuery() {
		TopicService service = TopicService.getInstance();
		EClass element = eClass();
		TopicQuery query = TopicService.createTopicQuery(TestTopicProvider.TOPIC);
		// The first context element becomes the diagram's element, through the provider's semantic
		// adapter.
		query.getContext().add(element);
		Diagram diagram = service.createDiagram(query, HINT);
		Resource resource = diagram.eResource();
		assertSame(MEditingDomain.INSTANCE.getResourceSet(), resource.getResourceSet());
		// The URI uses the topic scheme, has a non-empty path and ends in the temporaryDiagram
		// extension.
		assertTrue(resource.getURI().toString().matches("topic:///.+\\.temporaryDiagram")); //$NON-NLS-1$
		assertEquals(TestTopicProvider.KIND, diagram.getType());
		assertSame(element, diagram.getElement());
		assertEquals(DiagramUIBrowseMessages.AbstractTopicDiagramEditor_TemporaryDiagramName, diagram.getName());
		assertSame(query, service.extractTopicQueryFromDiagram(diagram));
		// The query is not contained in the diagram's resource, yet extractTopicQueryFromDiagram
		// still finds it, so the diagram holds a reference to it.
		assertNull(query.eResource());
		// Each createDiagram makes a new resource, even for the same query.
		assertNotSame(resource, service.createDiagram(query, HINT).eResource());

		// removeTopicQueryReference changes the diagram, so it runs through runAsUnchecked on the
		// shared domain. The lambda's null is an unused result.
		MEditingDomain.INSTANCE.runAsUnchecked(() -> {
			service.removeTopicQueryReference(diagram);
			return null;
		});
		assertNull(service.extractTopicQueryFromDiagram(diagram));
		service.disposeDiagram(diagram);
		// disposeDiagram unloads the diagram's temporary resource.
		assertFalse(resource.isLoaded());
		assertNull(service.createDiagram(TopicService.createTopicQuery("test.none"), HINT)); //$NON-NLS-1$
	}

	@Test
	void diagramsOfAGivenDomainStayInItsResourceSet() {
		// A fresh domain, separate from MEditingDomain, shows that the domain argument decides the
		// resource set.
		TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		TopicQuery query = TopicService.createTopicQuery(TestTopicProvider.TOPIC);
		Diagram diagram = TopicService.getInstance().createDiagram(domain, query, HINT);
		assertSame(domain.getResourceSet(), diagram.eResource().getResourceSet());
		assertSame(query, TopicService.getInstance().extractTopicQueryFromDiagram(diagram));

		Diagram other = NotationFactory.eINSTANCE.createDiagram();
		// hookupTemporaryDiagram writes into the domain's resource set, so it runs in a
		// RecordingCommand on the domain's command stack, which gives it a write transaction.
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			protected void doExecute() {
				InternalTopicService.hookupTemporaryDiagram(domain, other, query);
			}
		});
		assertSame(domain.getResourceSet(), other.eResource().getResourceSet());
		// A second diagram in the same domain, for the same query, still gets its own resource.
		assertNotSame(diagram.eResource(), other.eResource());
		assertSame(query, TopicService.getInstance().extractTopicQueryFromDiagram(other));
	}
}
