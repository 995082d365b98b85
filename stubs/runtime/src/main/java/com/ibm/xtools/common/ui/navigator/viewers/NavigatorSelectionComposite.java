/*
 * Stand-in for the navigator selection composite of the maker's navigator plug-in: a titled tree of
 * getInput() from which the user picks elements. Of the navigator's content providers only the
 * workspace resources (root, projects, folders, files) are served.
 */
package com.ibm.xtools.common.ui.navigator.viewers;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class NavigatorSelectionComposite {

	/** The id of the navigator's workspace resource content. */
	public static final String RESOURCE_CONTENT = "org.eclipse.ui.navigator.resourceContent"; //$NON-NLS-1$

	private final String title;

	private final boolean multiSelect;

	private final ViewerFilter filter;

	private TreeViewer viewer;

	/**
	 * @param title the text above the tree
	 * @param multiSelect whether several elements may be picked
	 * @param filter an extra filter of the tree, or null
	 */
	public NavigatorSelectionComposite(String title, boolean multiSelect, ViewerFilter filter) {
		this.title = title;
		this.multiSelect = multiSelect;
		this.filter = filter;
	}

	/** Builds the tree and selects the resource that the initial element's URI names, if any. */
	public Composite createComposite(Composite parent, IAdaptable initial) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		new Label(composite, SWT.NONE).setText(title);
		viewer = new TreeViewer(composite, (multiSelect ? SWT.MULTI : SWT.SINGLE) | SWT.BORDER);
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.setContentProvider(new ResourceContentProvider());
		viewer.setLabelProvider(new LabelProvider() {

			public String getText(Object element) {
				return ((IResource) element).getName();
			}
		});
		viewer.addFilter(new ViewerFilter() {

			public boolean select(Viewer v, Object parentElement, Object element) {
				return isDisplayableRuleRecursive(element);
			}
		});
		if (filter != null) {
			viewer.addFilter(filter);
		}
		viewer.addSelectionChangedListener(event -> handleSelection(isValidSelection(getSelectedElements())));
		viewer.setInput(getInput());
		URI uri = initial == null ? null : initial.getAdapter(URI.class);
		if (uri != null && uri.isPlatformResource()) {
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(uri.toPlatformString(true));
			if (resource != null) {
				viewer.setSelection(new StructuredSelection(resource), true);
			}
		}
		return composite;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public List<?> getSelectedElements() {
		return ((IStructuredSelection) viewer.getSelection()).toList();
	}

	/** Called on each pick with whether isValidSelection accepts the picked elements. */
	public abstract void handleSelection(boolean isValid);

	protected boolean isValidSelection(List<?> currentSelectedElements) {
		return !currentSelectedElements.isEmpty();
	}

	/** Whether the element is shown in the tree. */
	protected boolean isDisplayableRuleRecursive(Object element) {
		return true;
	}

	protected abstract Object getInput();

	/** The ids of the navigator contents to show; none means the workspace resources. */
	protected List<String> getContentProviders() {
		return Collections.emptyList();
	}

	private class ResourceContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object input) {
			return getChildren(input);
		}

		public Object[] getChildren(Object parent) {
			List<String> contents = getContentProviders();
			if (!(parent instanceof IContainer) || !(contents.isEmpty() || contents.contains(RESOURCE_CONTENT))) {
				return new Object[0];
			}
			try {
				return ((IContainer) parent).members();
			} catch (CoreException e) {
				return new Object[0];
			}
		}

		public Object getParent(Object element) {
			return ((IResource) element).getParent();
		}

		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}
	}
}
