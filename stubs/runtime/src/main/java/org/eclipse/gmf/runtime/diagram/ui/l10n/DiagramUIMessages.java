/* Stand-in for the GMF runtime's DiagramUIMessages: the diagram UI texts this project reads. */
package org.eclipse.gmf.runtime.diagram.ui.l10n;

public final class DiagramUIMessages {

	public static String FileMenuManager_File_ActionLabelText = "&File"; //$NON-NLS-1$

	public static String FileMenuManager_File_ActionToolTipText = "File"; //$NON-NLS-1$

	private DiagramUIMessages() {
	}
}
