package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

/**
 * A context filter provider instantiates context filters for a given topic.
 */
public interface IContextFilterProvider {

	/**
	 * Returns an appropriate context filter for a particular topic.
	 */
	public IContextFilter getContextFilter();
}
