/*
 * Stand-in for the maker's TopicPackage: the EMF package of topic queries, built with EcoreFactory and
 * registered by its namespace URI.
 */
package com.ibm.xtools.topic;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class TopicPackage extends EPackageImpl {

	public static final String eNS_URI = "http:///com/ibm/xtools/topic.ecore"; //$NON-NLS-1$

	public static final TopicPackage eINSTANCE = new TopicPackage();

	private final EClass topicQuery;

	private TopicPackage() {
		setName("topic"); //$NON-NLS-1$
		setNsPrefix("topic"); //$NON-NLS-1$
		setNsURI(eNS_URI);
		EcoreFactory f = EcoreFactory.eINSTANCE;
		topicQuery = f.createEClass();
		topicQuery.setName("TopicQuery"); //$NON-NLS-1$
		EAttribute topicId = f.createEAttribute();
		topicId.setName("topicId"); //$NON-NLS-1$
		topicId.setEType(EcorePackage.Literals.ESTRING);
		EReference context = f.createEReference();
		context.setName("context"); //$NON-NLS-1$
		context.setEType(EcorePackage.Literals.EOBJECT);
		context.setUpperBound(-1);
		topicQuery.getEStructuralFeatures().add(topicId);
		topicQuery.getEStructuralFeatures().add(context);
		getEClassifiers().add(topicQuery);
		setEFactoryInstance(TopicFactory.eINSTANCE);
		EPackage.Registry.INSTANCE.put(eNS_URI, this);
	}

	public EClass getTopicQuery() {
		return topicQuery;
	}

	public EAttribute getTopicQuery_TopicId() {
		return (EAttribute) topicQuery.getEStructuralFeatures().get(0);
	}

	public EReference getTopicQuery_Context() {
		return (EReference) topicQuery.getEStructuralFeatures().get(1);
	}
}
