package com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Control;

/**
 * Bundles the tab folder and control sets, and checks that every control is parented to the folder
 * before TabSupport uses them.
 */
public class TabSupportConfig {

	/**
	 * A set of strongly typed controls
	 */
	private INonEditorControls fNonEditorControls = null;

	private IEditorControls fEditorControls = null;

	/**
	 * The <code>CTabFolder</code> that controls are added to
	 */
	private CTabFolder fTabFolder;

	private Plugin fPlugin;

	/**
	 * Built lazily, only once a control fails validation, and shared across both validation
	 * passes.
	 */
	private StringBuffer fErrorMessage = null;

	private static final String WRONG_PARENT_ERROR_MESSAGE = "Editor Control is not child of tab folder. Wrong parent"; //$NON-NLS-1$

	private static final String ERROR_MESSAGE_SEPARATOR = ", "; //$NON-NLS-1$

	private static final String ERROR_MESSAGE_END_SEPARATOR = "."; //$NON-NLS-1$

	/**
	 * Creates a new <code>TabSupportConfig</code>
	 * 
	 * @param tabFolder
	 *            the <code>CTabFolder</code> that controls are added to
	 * @param nonEditorControls
	 *            <code>INonEditorControls</code>
	 * @param editorControls
	 *            <code>IEditorControls</code>
	 */
	public TabSupportConfig(CTabFolder tabFolder,
			INonEditorControls nonEditorControls, IEditorControls editorControls) {
		// The folder is set first: the check compares each control's parent with it.
		fTabFolder = tabFolder;
		checkValidArguments(tabFolder, nonEditorControls, editorControls);
		fNonEditorControls = nonEditorControls;
		fEditorControls = editorControls;
	}

	/**
	 * Check that all of the arguments are non-null and that the controls have the folder provided
	 * as parent.
	 * 
	 * @param tabFolder
	 *            <code>CTabFolder</code>
	 * @param nonEditorControls
	 *            <code>INonEditorControls</code>
	 * @param editorControls
	 *            <code>IEditorControls</code>
	 */
	private void checkValidArguments(CTabFolder tabFolder,
			INonEditorControls nonEditorControls, IEditorControls editorControls) {
		// With assertions disabled, null arguments fail on the dereferences below instead.
		assert tabFolder != null && nonEditorControls != null && editorControls != null;

		Collection<TabItemControl> editControls = editorControls.getControls().values();
		// A null map of non-editor controls, which the interface allows, has no control to check.
		HashMap<String, TabItemControl> nonEditorMap = nonEditorControls.getControls();
		Collection<TabItemControl> nonEditControls = nonEditorMap == null
				? Collections.<TabItemControl> emptyList() : nonEditorMap.values();

		// The second collection is only checked if the first passed, so the message lists failures
		// from the first failing collection.
		if (areValidControls(editControls) && areValidControls(nonEditControls)) {
			return;
		}

		// The message is non-null here because a failed check always creates it.
		throw new IllegalArgumentException(fErrorMessage.toString());
	}

	/**
	 * Validate the controls. Checks that each control has the correct parent. If any fail the
	 * controls are collated into an error message
	 * 
	 * @param controls
	 *            <code>Collection</code>
	 * @return <code>boolean</code> true if all are valid
	 */
	private boolean areValidControls(Collection<TabItemControl> controls) {
		boolean valid = true;
		int size = controls.size();
		int count = 0;
		for (TabItemControl tabItemControl : controls) {
			Control control = tabItemControl.getControl();
			count++;
			// Identity of the parent decides validity; a control whose parent is a nested
			// composite inside the folder fails.
			if (!control.getParent().equals(fTabFolder)) {
				if (fErrorMessage == null) {
					fErrorMessage = new StringBuffer(WRONG_PARENT_ERROR_MESSAGE);
				}
				valid = false;
				fErrorMessage.append(tabItemControl.getTabName());
				// Chooses a comma or a full stop after each name by position. For example, with
				// size 3 the first and second names get a comma and the third gets a full stop.
				fErrorMessage.append(count < size ? ERROR_MESSAGE_SEPARATOR
						: ERROR_MESSAGE_END_SEPARATOR);
			}
		}

		if (!valid) {
			String message = null;
			if (fErrorMessage != null) {
				message = fErrorMessage.toString();
			}
			// fPlugin is never assigned here, so the error is logged with a null plug-in.
			Log.error(fPlugin, 1, message);
		}

		return valid;
	}

	/**
	 * Get the tabFolder
	 * 
	 * @return <code>CTabFolder</code>
	 */
	public CTabFolder getTabFolder() {
		return fTabFolder;
	}

	/**
	 * Get the non editor controls
	 * 
	 * @return <code>INonEditorControls</code>
	 */
	public INonEditorControls getNonEditorControls() {
		return fNonEditorControls;
	}

	/**
	 * Get the editor controls
	 * 
	 * @return <code>IEditorControls</code>
	 */
	public IEditorControls getEditorControls() {
		return fEditorControls;
	}

}
