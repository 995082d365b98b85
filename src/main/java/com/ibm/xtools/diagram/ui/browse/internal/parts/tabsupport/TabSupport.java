package com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

/**
 * Provide support for adding tabbed pages to an editor. Specifically this class manages different
 * tab types (i.e. multi-page editor, non-multi page editor) and manages changes to selected tabs.
 * 
 */
public class TabSupport {
	/**
	 * The <code>CTabFolder</code> that controls are added to
	 */
	private CTabFolder fTabFolder = null;

	/**
	 * A set of strongly typed controls
	 */
	private INonEditorControls fNonEditorControls = null;

	/**
	 * Editor controls, whose tabs are always placed before the non-editor tabs.
	 */
	private IEditorControls fEditorControls = null;

	/**
	 * Creates a new <code>TabSupport</code>
	 * 
	 * @param tabSupportConfig
	 *            a config object containing needed dependencies.
	 */
	public TabSupport(TabSupportConfig tabSupportConfig) {
		// With assertions disabled, a null config instead fails on the next line.
		assert tabSupportConfig != null;
		fTabFolder = tabSupportConfig.getTabFolder();
		fEditorControls = tabSupportConfig.getEditorControls();
		fNonEditorControls = tabSupportConfig.getNonEditorControls();
	}

	/**
	 * Initialise the control with tabs. Add a selection listener for changing tabs. Add the editor
	 * and other pages from the configured controls.
	 * 
	 * @return the <code>CTabFolder</code> holding the tabs
	 */
	public CTabFolder initialise() {

		// Monitor tab changes.
		fTabFolder.addSelectionListener(new SelectionAdapter() {
			// Converts the selected item to its index, since the page change handling works by
			// position.
			@Override
			public void widgetSelected(SelectionEvent e) {
				int newPageIndex = fTabFolder.indexOf((CTabItem) e.item);
				pageChange(newPageIndex);
			}
		});

		// Create the editor and other pages
		createEditorPage();
		// Must run after the editor pages so the other tabs land at the end of the tab order.
		otherPages();

		// Selects the first tab only when at least one exists and nothing is selected yet; setting
		// a selection on an empty folder would be pointless.
		if (hasPagesBeenCreated() && (!hasSelection())) {
			// Use a page number of zero.
			setSelection(0);
		}
		return fTabFolder;
	}

	/**
	 * Add the editor tabs and corresponding page
	 */
	private void createEditorPage() {
		// Map iteration order is not defined, so the order of editor tabs among themselves is not
		// fixed.
		HashMap<IEditorPart, TabItemControl> editors = fEditorControls.getControls();
		for (IEditorPart editorPart : editors.keySet()) {	
			TabItemControl tabItemControl = editors.get(editorPart);	
			// The listener currently ignores every property change.
			editorPart.addPropertyListener(new IPropertyListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.ui.IPropertyListener#propertyChanged(java.lang.Object, int)
				 */
				public void propertyChanged(Object source, int propertyId) {
				}
			});
			// The editor part becomes the tab's data, so the tab can be mapped back to its editor.
			addTab(fTabFolder, tabItemControl, editorPart);
		}
	}

	/**
	 * Add other tabs and corresponding pages to the end of the tab order
	 */
	private void otherPages() {
		// A null map from this call, as NonEditorControls returns, means there are no other tabs.
		HashMap<String, TabItemControl> otherControls = fNonEditorControls
				.getControls();
		if (otherControls == null) {
			return;
		}
		// Map iteration order is not defined, so the order of these tabs among themselves is not
		// fixed.
		for (String controlName : otherControls.keySet()) {
			TabItemControl tabItemControl = otherControls.get(controlName);
			// Unlike editor tabs, these tabs carry the control's own data.
			addTab(fTabFolder, tabItemControl, tabItemControl.getData());
		}
	}

	/**
	 * Add a tab and set the page as the desired composite
	 * 
	 * @param tabFolder
	 *            the <code>CTabFolder</code> to which the tab is added
	 * @param control
	 *            <code>TabItemControl</code> holding the contents and label of the tab page
	 * @param data
	 *            the data that is associated with the tab
	 * @return the an integer representing the tab page index.
	 */
	private int addTab(CTabFolder tabFolder, TabItemControl control, Object data) {
		assert tabFolder != null;
		// The current item count is the next free index, so each tab is appended; for example,
		// with 2 tabs the new one gets index 2.
		int pageNumber = tabFolder.getItemCount();
		CTabItem item = new CTabItem(tabFolder, SWT.NONE, pageNumber);
		// The control should already be a child of the tab folder, which TabSupportConfig checks.
		item.setControl(control.getControl());	
		item.setText(control.getTabName());
		item.setData(data);
		return pageNumber;
	}

	/**
	 * Check if any pages have been created. It is possible that an error occurred and no pages have
	 * been created.
	 * 
	 * @return <code>boolean</code>
	 */
	private boolean hasPagesBeenCreated() {
		if (fTabFolder.getItemCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if the currently selected tab is set.
	 * 
	 * @return <code>boolean</code>
	 */
	private boolean hasSelection() {
		if (fTabFolder.getSelection() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set the selected tab
	 * 
	 * @param selection
	 *            the index of the selected tab
	 */
	private void setSelection(int selection) {
		fTabFolder.setSelection(selection);
	}

	/**
	 * Receives notification when the selected page changes. Currently does nothing.
	 * 
	 * @param newPageIndex
	 *            the new page index. Ignored
	 */
	private void pageChange(int newPageIndex) {		
	}


	/**
	 * Dispose of the control
	 */
	public void dispose() {
	}
}
