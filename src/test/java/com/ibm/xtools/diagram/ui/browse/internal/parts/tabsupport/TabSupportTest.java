/*
 * Builds real SWT tab folders through TabSupportConfig and TabSupport from maps of editor and
 * non-editor controls. The config takes suppliers for both maps and checks that each control's
 * parent is the folder; initialise then adds one tab per control, editor tabs first, and selects
 * the first tab.
 */
package com.ibm.xtools.diagram.ui.browse.internal.parts.tabsupport;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.internal.runtime.RuntimeLog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A tab folder of caller-supplied editor and non-editor controls. */
class TabSupportTest {

	/**
	 * JUnit creates a new instance for each test, so every test gets its own shell and folder.
	 */
	private final Shell shell = new Shell();

	private final CTabFolder folder = new CTabFolder(shell, SWT.NONE);

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	private TabItemControl tab(String name, boolean inFolder, Object data) {
		// The label's parent decides whether the config accepts the control: the folder for a
		// valid tab, the shell for a refused one.
		return new TabItemControl(new Label(inFolder ? folder : shell, SWT.NONE), -1, name, data);
	}

	@Test
	void editorTabsComeFirstAndTheFirstTabIsSelected() {
		IEditorPart editor = mock(IEditorPart.class);
		HashMap<IEditorPart, TabItemControl> editors = new HashMap<>();
		editors.put(editor, tab("Diagram", true, null)); //$NON-NLS-1$
		HashMap<String, TabItemControl> others = new HashMap<>();
		TabItemControl notes = tab("Notes", true, "notes data"); //$NON-NLS-1$ //$NON-NLS-2$
		others.put("notes", notes); //$NON-NLS-1$

		// the controls are parented to the folder, so the config accepts them
		TabSupportConfig config = new TabSupportConfig(folder, () -> others, () -> editors);
		// initialise returns the same folder it filled.
		assertSame(folder, new TabSupport(config).initialise());

		assertEquals(2, folder.getItemCount());
		assertEquals("Diagram", folder.getItem(0).getText()); //$NON-NLS-1$
		// An editor tab holds its editor part as data, while another tab holds the data given in
		// its TabItemControl.
		assertSame(editor, folder.getItem(0).getData());
		assertSame(editors.get(editor).getControl(), folder.getItem(0).getControl());
		assertEquals("Notes", folder.getItem(1).getText()); //$NON-NLS-1$
		assertEquals("notes data", folder.getItem(1).getData()); //$NON-NLS-1$
		assertSame(notes.getControl(), folder.getItem(1).getControl());
		assertSame(folder.getItem(0), folder.getSelection());
		// Each editor tab registers a property listener on its editor.
		verify(editor).addPropertyListener(any(IPropertyListener.class));
	}

	/** The shown suppliers: an editor map that starts empty, and no other controls (null). */
	@Test
	void theShownControlsGiveTheEditorTabsOnly() {
		// EditorControls starts empty and is filled here through its map before initialise reads
		// it.
		EditorControls editors = new EditorControls();
		IEditorPart editor = mock(IEditorPart.class);
		editors.getControls().put(editor, tab("Diagram", true, null)); //$NON-NLS-1$

		new TabSupport(new TabSupportConfig(folder, new NonEditorControls(), editors)).initialise();

		// NonEditorControls supplies no controls, so only the editor's tab is made.
		assertEquals(1, folder.getItemCount());
		assertSame(editor, folder.getItem(0).getData());
	}

	@Test
	void controlsOutsideTheFolderAreRefusedByNameAndLogged() {
		HashMap<String, TabItemControl> others = new HashMap<>();
		others.put("a", tab("A", false, null)); //$NON-NLS-1$ //$NON-NLS-2$
		others.put("b", tab("B", false, null)); //$NON-NLS-1$ //$NON-NLS-2$
		// The expected names follow the map's own iteration order, which the config is expected to
		// use when building its message.
		Iterator<TabItemControl> order = others.values().iterator();
		String names = order.next().getTabName() + ", " + order.next().getTabName() + "."; //$NON-NLS-1$ //$NON-NLS-2$

		List<IStatus> log = new ArrayList<>();
		ILogListener listener = (status, plugin) -> log.add(status);
		RuntimeLog.addLogListener(listener);
		String message;
		try {
			message = assertThrows(IllegalArgumentException.class,
				() -> new TabSupportConfig(folder, () -> others, HashMap::new)).getMessage();
		} finally {
			// The listener is removed in finally so a failed assertion does not leave it attached
			// to the shared runtime log.
			RuntimeLog.removeLogListener(listener);
		}
		// a comma between the names, a full stop after the last only
		assertEquals("Editor Control is not child of tab folder. Wrong parent" + names, message); //$NON-NLS-1$
		// The refused config logs exactly one ERROR status whose message equals the exception's.
		assertEquals(1, log.size());
		assertEquals(IStatus.ERROR, log.get(0).getSeverity());
		assertEquals(message, log.get(0).getMessage());
	}
}
