/* Stand-in for the maker's TopicFactory: creates topic queries. */
package com.ibm.xtools.topic;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class TopicFactory extends EFactoryImpl {

	public static final TopicFactory eINSTANCE = new TopicFactory();

	private TopicFactory() {
	}

	public EObject create(EClass eClass) {
		return eClass == TopicPackage.eINSTANCE.getTopicQuery() ? createTopicQuery() : super.create(eClass);
	}

	public TopicQuery createTopicQuery() {
		return new TopicQuery();
	}
}
