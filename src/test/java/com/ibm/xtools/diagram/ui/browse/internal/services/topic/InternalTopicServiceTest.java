/*
 * Checks InternalTopicService against the topic and context-filter providers registered by the
 * test platform. It covers merging topics from every provider in priority order, choosing the
 * context filter of highest priority, telling legacy topics by their wizard pages, and the
 * filter's own selection rules.
 */
package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestContextFilterProvider;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestLog;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestTopicProvider;
import com.ibm.xtools.topic.Topic;

class InternalTopicServiceTest {

	@BeforeAll
	static void start() {
		TestPlatform.start();
	}

	/** Every provider's topics, in priority order; the provider keeping the default logs an error. */
	@Test
	void getAllTopicsMergesEveryProvidersTopics() {
		// A one-slot array lets the lambda below store its result.
		Topic[][] topics = new Topic[1][];
		// TestLog.during captures the log text written while the call runs.
		String log = TestLog.during(() -> topics[0] = InternalTopicService.getInstance().getAllTopics(null));
		assertArrayEquals(new Topic[] {TopicService.createTopic(TestTopicProvider.TOPIC),
			TopicService.createTopic(TestTopicProvider.OTHER_TOPIC)}, topics[0]);
		// The error has code 7 and names the Defaults provider class.
		assertTrue(log.contains("ERROR: " + DiagramBrowsePlugin.getPluginId() + " code=7 " //$NON-NLS-1$ //$NON-NLS-2$
			+ NLS.bind(DiagramUIBrowseMessages.AbstractTopicProvider_UnsupportedTopicProvider,
				TestTopicProvider.Defaults.class.getName())));
	}

	@Test
	void theContextFilterOfHighestPriorityServesATopic() {
		InternalTopicService service = InternalTopicService.getInstance();
		// Several filters serve this topic; the one named high is chosen.
		assertEquals("high", ((TestContextFilterProvider.Filter) service.getContextFilter(TestTopicProvider.TOPIC)).name); //$NON-NLS-1$
		// its only filter has an unknown priority spelling
		assertNull(service.getContextFilter(TestTopicProvider.OTHER_TOPIC));
		// A null topic gets no filter.
		assertNull(service.getContextFilter(null));
	}

	@Test
	void legacyTopicsAreThoseWithWizardPages() {
		InternalTopicService service = InternalTopicService.getInstance();
		assertTrue(service.isLegacyTopic(MEditingDomain.INSTANCE, TopicService.createTopic(TestTopicProvider.TOPIC)));
		assertFalse(service.isLegacyTopic(MEditingDomain.INSTANCE, TopicService.createTopic("test.none"))); //$NON-NLS-1$
	}

	@Test
	void contextFilterRules() throws CoreException {
		TestContextFilterProvider.Filter filter = (TestContextFilterProvider.Filter) InternalTopicService.getInstance()
			.getContextFilter(TestTopicProvider.TOPIC);
		assertFalse(filter.isValidSelection(StructuredSelection.EMPTY));
		assertFalse(filter.isValidSelection(new StructuredSelection(
			new Object[] {EcoreFactory.eINSTANCE.createEPackage(), EcoreFactory.eINSTANCE.createEClass()})));
		// Of the two refused selections, only one call is recorded by the filter.
		assertEquals(1, filter.asked.size());

		IProject withNature = mock(IProject.class);
		when(withNature.getNature(TestContextFilterProvider.NATURE)).thenReturn(mock(IProjectNature.class));
		IAdaptable adaptsToIt = mock(IAdaptable.class);
		// An adaptable that adapts to a project with the nature counts as a valid element.
		when(adaptsToIt.getAdapter(IProject.class)).thenReturn(withNature);
		IProject failing = mock(IProject.class);
		when(failing.getNature(TestContextFilterProvider.NATURE)).thenThrow(new CoreException(Status.CANCEL_STATUS));
		// A selection mixing an EClass and that adaptable is valid.
		assertTrue(filter.isValidSelection(new StructuredSelection(
			new Object[] {EcoreFactory.eINSTANCE.createEClass(), adaptsToIt})));
		// A CoreException from getNature makes the selection invalid rather than escaping.
		assertFalse(filter.isValidSelection(new StructuredSelection(failing)));
		// A plain project mock returns null for the nature, so its selection is invalid.
		assertFalse(filter.isValidSelection(new StructuredSelection(mock(IProject.class))));
	}
}
