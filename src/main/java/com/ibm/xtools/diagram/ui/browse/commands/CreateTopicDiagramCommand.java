package com.ibm.xtools.diagram.ui.browse.commands;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.topic.Topic;
import com.ibm.xtools.topic.TopicQuery;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;

/**
 * Command that creates a Topic diagram from a Topic.
 * 
 */
public class CreateTopicDiagramCommand
		extends AbstractTransactionalCommand {
	private Topic topic;

	/**
	 * Constructor.
	 * 
	 * @param label
	 *            The label for the command.
	 * @param topic
	 *            The topic to display in the diagram.
	 */
	public CreateTopicDiagramCommand(String label, Topic topic) {
		// The null affected-files list means the command declares no files to modify.
		super(MEditingDomain.getInstance(), label, null);
		this.topic = topic;
	}

	/**
	 * Executes the command.
	 * <p>
	 * Instantiates a topic query rooted at the given topic.
	 * </p>
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info)
			throws ExecutionException {
		TopicQuery query = null;
		// A null topic still yields an OK result, but with a null query as its return value.
		if (topic != null) {
			query = TopicService.createTopicQuery(topic);
		}
		// Callers read the created query from the command result's return value.
		return new CommandResult(new Status(Status.OK, getPluginId(), Status.OK, "", null), query); //$NON-NLS-1$
	}

	/**
	 * Resolves to this plugin identifier.
	 * 
	 * @return The Browse plugin ID.
	 */
	protected String getPluginId() {
		return DiagramBrowsePlugin.getPluginId();
	}

	/**
	 * Command assistant.
	 * 
	 * @return the root Topic for this command.
	 */
	public Topic getTopic() {
		return topic;
	}
}
