/*
 * Diagram editor input that also exposes a topic query to its callers.
 */
package com.ibm.xtools.diagram.ui.browse.parts;

import com.ibm.xtools.topic.TopicQuery;

import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramEditorInput;

public interface ITopicDiagramEditorInput extends IDiagramEditorInput {

	 TopicQuery getTopicQuery();
}
