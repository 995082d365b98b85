package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import com.ibm.xtools.topic.TopicQuery;

/**
 * Handler for topic migration. Clients can contribute migrators if a
 * substantial change is made to their {@link TopicQuery TopicQuerys}
 */
public interface ITopicMigrationHandler {
	
	/**
	 * Migrate the provided topic query
	 */
	public void migrateTopicQuery(TopicQuery query);
	
	/**
	 * Reverse migrate the topic query to a lower revision number
	 */
	public void reverseMigrateTopicQuery(TopicQuery query, String rev);
}
