package com.ibm.xtools.diagram.ui.browse.testsupport;

import com.ibm.xtools.diagram.ui.browse.internal.services.topic.ITopicMigrationHandler;
import com.ibm.xtools.topic.TopicQuery;

/** The migration of test-plugin.xml: old topic ids become {@link TestTopicProvider#TOPIC} and back. */
public class TestMigrationHandler implements ITopicMigrationHandler {

	public static final String OLD_TOPIC_PREFIX = "test.old"; //$NON-NLS-1$

	/**
	 * Counts instances, so a test can tell whether and how often the handler was created.
	 */
	public static int created;

	public TestMigrationHandler() {
		created++;
	}

	public void migrateTopicQuery(TopicQuery query) {
		// Every query given here becomes TOPIC, whatever its old id.
		query.setTopicId(TestTopicProvider.TOPIC);
	}

	public void reverseMigrateTopicQuery(TopicQuery query, String rev) {
		// rev is set back as the topic id unchanged.
		query.setTopicId(rev);
	}
}
