/*
 * Provides the test context filters. Each call to getContextFilter makes a new Filter, named by
 * the initialization data from its contribution. Each Filter records every element it is asked
 * about and accepts EClasses and projects with the test nature. setInitializationData must run
 * before getContextFilter, or the name is null.
 */
package com.ibm.xtools.diagram.ui.browse.testsupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.emf.ecore.EClass;

import com.ibm.xtools.diagram.ui.browse.internal.services.topic.AbstractContextFilter;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.IContextFilter;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.IContextFilterProvider;

/**
 * The context filters of test-plugin.xml: the class attribute's data after ':' names the filter.
 * A filter accepts EClasses and projects of nature {@link #NATURE}.
 */
public class TestContextFilterProvider implements IContextFilterProvider, IExecutableExtension {

	public static final String NATURE = "test.nature"; //$NON-NLS-1$

	private String name;

	public void setInitializationData(IConfigurationElement config, String property, Object data) {
		name = (String) data;
	}

	public IContextFilter getContextFilter() {
		return new Filter(name);
	}

	public static class Filter extends AbstractContextFilter {
		public final String name;
		/**
		 * isValid appends every element it is asked about, in order and with repeats, so tests can
		 * see what the filter was asked.
		 */
		public final List<Object> asked = new ArrayList<>();

		Filter(String name) {
			this.name = name;
		}

		protected boolean isValid(Object element) {
			asked.add(element);
			// The nature check goes through AbstractContextFilter's helper, using a one-element
			// list holding NATURE.
			return element instanceof EClass || isProjectWithNature(element, List.of(NATURE));
		}
	}
}
