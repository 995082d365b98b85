package com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class SimpleCompositeGenerator {

	/**
	 * Generate a simple composite to be used as a page in a tabbed browser.
	 * The composite contains a FillLayout and a non editable <code>StyledText</code>
	 * 
	 * @param parent the parent
	 * @return the generated page
	 */
	public static Composite generate(Composite parent) {
		// The page is parented to the given composite, so for a tab page that should be the tab
		// folder.
		Composite page = new Composite(parent, SWT.NONE);
		// Use a fill layout which will ensure the page is dynamically
		// resized when the browser window is sized.
		FillLayout layout = new FillLayout();
		page.setLayout(layout);
		// The text widget fills the page through the fill layout and scrolls both ways when its
		// content is larger than the page.
		StyledText text = new StyledText(page, SWT.H_SCROLL | SWT.V_SCROLL);
		text.setEditable(false);
		return page;
	}
}
