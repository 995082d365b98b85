/*
 * Holds the state of one relationship browse: the child elements of a root, a
 * degrees-of-separation value, the callback for viewer buttons and a navigation history. The
 * navigation history is created empty for each root and shared through its getter.
 */
package com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gmf.runtime.common.ui.dialogs.SelectableElement;
import org.eclipse.gmf.runtime.common.ui.dialogs.SelectedType;

/**
 * The back, forward and current data elements.
 * 
 */
public class RelationshipsRoot {

	private List<SelectableElement> selectableElements = new ArrayList<SelectableElement>();
	private short degreesOfSeparation;
	private RelationshipsNavigation relationshipsNavigation;
	private IRelationshipsViewerNotification relationshipsViewerNotification;
	
	public RelationshipsRoot(SelectableElement root, short degreesOfSeparation, IRelationshipsViewerNotification notification) {
		relationshipsViewerNotification = notification;
		this.degreesOfSeparation = degreesOfSeparation;
		this.relationshipsNavigation = new RelationshipsNavigation();
		// Children are read from the element returned by root.makeCopy(), not from root itself.
		SelectableElement[] childSelectableElements = ((SelectableElement)root.makeCopy()).getChildren();
		for (int i = 0; i < childSelectableElements.length; i++) {
			// Children whose selected type is LEAVE are dropped; the others keep their original
			// order.
			if (childSelectableElements[i].getSelectedType() != SelectedType.LEAVE) selectableElements.add(childSelectableElements[i]);
		}
	}
	
	public IRelationshipsViewerNotification getRelationshipsViewerNotification() {
		return this.relationshipsViewerNotification;
	}
	
	/**
	 * Return the modifiable list of selectable elements
	 */
	public  List<SelectableElement> getSelectableElements() {
		// The list itself is returned, so changes made by callers alter this root's elements.
		return selectableElements;
	}

	public short getDegreesOfSeparation() {
		return degreesOfSeparation;
	}

	/**
	 * Only this setter changes the value after construction; nothing here checks its range.
	 */
	public void setDegreesOfSeparation(short theDegreesOfSeparation) {
		this.degreesOfSeparation = theDegreesOfSeparation;
	}

	public RelationshipsNavigation getRelationshipsNavigation() {
		return relationshipsNavigation;
	}

}
