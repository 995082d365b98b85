/* Stand-in for the GMF runtime's SelectedType: the selection state of a SelectableElement. */
package org.eclipse.gmf.runtime.common.ui.dialogs;

public enum SelectedType {
	SELECTED, UNSELECTED, LEAVE
}
