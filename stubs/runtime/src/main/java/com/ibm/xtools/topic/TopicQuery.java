/*
 * Stand-in for the maker's TopicQuery: the topic id of a topic diagram and the context elements it is
 * drawn for, kept as the features of TopicPackage.
 */
package com.ibm.xtools.topic;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

public class TopicQuery extends DynamicEObjectImpl {

	protected TopicQuery() {
		super(TopicPackage.eINSTANCE.getTopicQuery());
	}

	public String getTopicId() {
		return (String) eGet(TopicPackage.eINSTANCE.getTopicQuery_TopicId());
	}

	public void setTopicId(String topicId) {
		eSet(TopicPackage.eINSTANCE.getTopicQuery_TopicId(), topicId);
	}

	@SuppressWarnings("unchecked")
	public EList<EObject> getContext() {
		return (EList<EObject>) eGet(TopicPackage.eINSTANCE.getTopicQuery_Context());
	}
}
