/* Stand-in for the GMF runtime's SelectableElement: a tree of named, selectable entries (id, name, icon). */
package org.eclipse.gmf.runtime.common.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

public class SelectableElement {

	private final String id;

	private final String name;

	private final ImageDescriptor iconImageDescriptor;

	private final List<SelectableElement> children = new ArrayList<SelectableElement>();

	private SelectedType selectedType = SelectedType.UNSELECTED;

	public SelectableElement(String id, String name, ImageDescriptor iconImageDescriptor) {
		this.id = id;
		this.name = name;
		this.iconImageDescriptor = iconImageDescriptor;
	}

	public void addChild(SelectableElement child) {
		children.add(child);
	}

	public SelectableElement[] getChildren() {
		return children.toArray(new SelectableElement[children.size()]);
	}

	public int getNumberOfChildren() {
		return children.size();
	}

	public SelectableElement getChild(int index) {
		return children.get(index);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ImageDescriptor getIconImageDescriptor() {
		return iconImageDescriptor;
	}

	public SelectedType getSelectedType() {
		return selectedType;
	}

	public void setSelectedType(SelectedType selectedType) {
		this.selectedType = selectedType;
	}

	/** A deep copy: the copy and its children can change their selected types independently. */
	public Object makeCopy() {
		SelectableElement copy = new SelectableElement(id, name, iconImageDescriptor);
		copy.setSelectedType(selectedType);
		for (SelectableElement child : children) {
			copy.addChild((SelectableElement) child.makeCopy());
		}
		return copy;
	}

	/** The first element with the id among the elements and, depth first, their children; or null. */
	public static SelectableElement findById(List<SelectableElement> elements, String id) {
		for (SelectableElement element : elements) {
			if (element.getId().equals(id)) {
				return element;
			}
			SelectableElement found = findById(element.children, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
