/*
 * Checks that topic queries saved under an old topic id are migrated when loaded through the
 * editing domain and restored to that old id when saved. Files are written with a plain resource
 * set in a temporary directory, then loaded through the domain's resource set, where the handler
 * runs.
 */
package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestMigrationHandler;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestTopicProvider;
import com.ibm.xtools.emf.core.resource.IRMPResource;
import com.ibm.xtools.topic.TopicFactory;
import com.ibm.xtools.topic.TopicQuery;

class TopicQueryResourceHandlerTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void start() {
		TestPlatform.start();
	}

	/** Writes queries of the given topic ids with a plain resource, as an older release left them. */
	private URI write(String... topicIds) throws IOException {
		// Each call makes a new file under the temporary directory, so tests do not overwrite each
		// other.
		File file = Files.createTempFile(dir, "model", ".xmi").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		// A plain ResourceSetImpl writes the file directly, so no migration takes place while
		// writing.
		Resource plain = new ResourceSetImpl().createResource(URI.createFileURI(file.getPath()));
		EAnnotation holder = EcoreFactory.eINSTANCE.createEAnnotation();
		for (String id : topicIds) {
			TopicQuery query = TopicFactory.eINSTANCE.createTopicQuery();
			query.setTopicId(id);
			holder.getContents().add(query);
		}
		plain.getContents().add(holder);
		plain.save(null);
		return plain.getURI();
	}

	private static EList<EObject> queries(Resource resource) {
		// The queries are held under a single annotation at the root of the resource.
		return ((EAnnotation) resource.getContents().get(0)).getContents();
	}

	@Test
	void queriesAreMigratedOnLoadAndReversedBeforeSave() throws IOException {
		URI uri = write("test.old.v1", TestTopicProvider.TOPIC); //$NON-NLS-1$
		// Loading through the domain's resource set runs the handler, which moves the old id to
		// the current topic.
		Resource resource = MEditingDomain.INSTANCE.getResourceSet().getResource(uri, true);
		TopicQuery migrated = (TopicQuery) queries(resource).get(0);
		assertEquals(TestTopicProvider.TOPIC, migrated.getTopicId());
		assertEquals(TestTopicProvider.TOPIC, ((TopicQuery) queries(resource).get(1)).getTopicId());
		// The handler's store on the resource maps the migrated query to the id it had on disk;
		// the query that was already current is not in it.
		assertEquals(Map.of(migrated, "test.old.v1"), //$NON-NLS-1$
			((IRMPResource) resource).getResourceHandlerStore(TopicQueryResourceHandler.class));

		// saved twice: after each save the query stays migrated in memory, and is reversed once
		for (int save = 0; save < 2; save++) {
			// The save runs inside the domain's unchecked write, where the handler can swap the id
			// back to the old one.
			MEditingDomain.INSTANCE.runAsUnchecked(() -> {
				try {
					resource.save(null);
				} catch (IOException e) {
					// The callback cannot throw a checked exception, so the IOException is
					// wrapped.
					throw new UncheckedIOException(e);
				}
				return null;
			});
			assertEquals(TestTopicProvider.TOPIC, migrated.getTopicId());
		}
		String saved = Files.readString(Path.of(uri.toFileString()));
		assertTrue(saved.contains("topicId=\"test.old.v1\"")); //$NON-NLS-1$
		// Splitting on the current id yields two parts, meaning it occurs exactly once: the second
		// query; the first was written back under its old id.
		assertEquals(2, saved.split("topicId=\"test.topic\"", -1).length); //$NON-NLS-1$
	}

	@Test
	void aHandlerIsCreatedOncePerTopicId() throws IOException {
		// The counter is static and shared across tests, so the count is read first and compared
		// as a difference.
		int created = TestMigrationHandler.created;
		Resource resource = MEditingDomain.INSTANCE.getResourceSet().getResource(
			write("test.old.cached", "test.old.cached"), true); //$NON-NLS-1$ //$NON-NLS-2$
		// Two queries with the same old id create only one handler.
		assertEquals(created + 1, TestMigrationHandler.created);
		for (EObject query : queries(resource)) {
			assertEquals(TestTopicProvider.TOPIC, ((TopicQuery) query).getTopicId());
		}
	}
}
