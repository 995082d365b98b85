/*
 * Runs the new topic wizard in a real WizardDialog over a mocked workspace with one project
 * holding model.xmi and other.txt, where TestTopicProvider offers topics for model.xmi and none
 * for other.txt. Each test builds the workspace mocks and the static ResourcesPlugin mock first,
 * then opens the dialog on an element of model.xmi. Pages are driven by setting widget state and
 * sending SWT events, as pick, pickTopic and press do. The wizard starts with a context page and a
 * topic page. Picking a topic adds provider pages after the topic page; picking again replaces
 * them and changing the context drops them, which decides whether Finish is allowed.
 */
package com.ibm.xtools.diagram.ui.browse.services.topic;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.TopicContextSelectionPage;
import com.ibm.xtools.diagram.ui.browse.internal.services.topic.TopicSelectionWizardPage;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestTopicProvider;

/** The new topic wizard with its context page, topic page and provider pages. */
class AbstractTopicCreationWizardTest {

	static class Wizard extends AbstractTopicCreationWizard {

		/**
		 * The only hook supplied; it returns the shared MEditingDomain.
		 */
		protected TransactionalEditingDomain getEditingDomain() {
			return MEditingDomain.INSTANCE;
		}
	}

	private final IWorkspaceRoot root = mock(IWorkspaceRoot.class);

	private final IProject project = mock(IProject.class);

	/** Of the class TestTopicProvider.FileTopics is contributed for. */
	private final IFile model = mock(File.class);

	private final IFile other = mock(IFile.class);

	private MockedStatic<ResourcesPlugin> resources;

	private Shell shell;

	private Wizard wizard;

	@BeforeAll
	static void start() {
		TestPlatform.start();
	}

	@BeforeEach
	void workspace() throws Exception {
		IWorkspace workspace = mock(IWorkspace.class);
		when(workspace.getRoot()).thenReturn(root);
		when(root.members()).thenReturn(new IResource[] {project});
		when(project.members()).thenReturn(new IResource[] {model, other});
		when(project.getName()).thenReturn("project"); //$NON-NLS-1$
		when(model.getName()).thenReturn("model.xmi"); //$NON-NLS-1$
		when(other.getName()).thenReturn("other.txt"); //$NON-NLS-1$
		// Parent links are stubbed too, so the tree can be walked up from a file as well as down
		// from the root.
		when(project.getParent()).thenReturn(root);
		when(model.getParent()).thenReturn(project);
		when(other.getParent()).thenReturn(project);
		// findMember resolves the workspace path of the URI that the initial selection adapts to.
		when(root.findMember("/project/model.xmi")).thenReturn(model); //$NON-NLS-1$
		// While open, ResourcesPlugin.getWorkspace returns the mock; dispose closes it.
		resources = mockStatic(ResourcesPlugin.class);
		resources.when(ResourcesPlugin::getWorkspace).thenReturn(workspace);
		shell = new Shell();
		wizard = new Wizard();
	}

	@AfterEach
	void dispose() {
		// Disposing the shell also disposes any dialog opened on it, before the static mock goes.
		shell.dispose();
		resources.close();
	}

	/** A dialog of the wizard opened on an element of project/model.xmi. */
	private WizardDialog open() {
		IAdaptable element = mock(IAdaptable.class);
		// The URI points into /project/model.xmi, with the fragment "/0" naming its first root
		// object; the first test checks that the wizard takes the file itself as the context.
		when(element.getAdapter(URI.class)).thenReturn(URI.createPlatformResourceURI("/project/model.xmi", true).appendFragment("/0")); //$NON-NLS-1$
		// init must come before create, which builds the dialog's pages from the wizard.
		wizard.init(mock(IWorkbench.class), new StructuredSelection(element));
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		return dialog;
	}

	/**
	 * Also tests the control itself, not only its children; depth-first, the first match wins,
	 * null if none.
	 */
	static <T extends Control> T find(Control control, Class<T> type) {
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TreeItem item(TreeItem[] items, Object element) {
		for (TreeItem item : items) {
			// Matches the element the viewer stored as the item's data, by identity, searching
			// each item's subtree in order.
			TreeItem found = item.getData() == element ? item : item(item.getItems(), element);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Picks the element in the context page's tree, as a click does. */
	static void pick(IWizardPage contextPage, Object element) {
		Tree tree = find(contextPage.getControl(), Tree.class);
		TreeItem item = item(tree.getItems(), element);
		// setSelection alone sends no event, so a Selection event carrying the item follows, as a
		// real click would.
		tree.setSelection(item);
		Event click = new Event();
		click.item = item;
		tree.notifyListeners(SWT.Selection, click);
	}

	/** Picks the first topic of the topic page's list. */
	static void pickTopic(IWizardPage topicPage) {
		// SWT's List, imported here, so java.util.List is written out in full where needed.
		List list = find(topicPage.getControl(), List.class);
		list.select(0);
		list.notifyListeners(SWT.Selection, new Event());
	}

	/** Presses the dialog's button of the label. */
	static void press(Control control, String label) {
		// Every button with exactly this text is pressed, not only the first, since the search
		// always goes on through all children.
		if (control instanceof Button && label.equals(((Button) control).getText())) {
			control.notifyListeners(SWT.Selection, new Event());
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				press(child, label);
			}
		}
	}

	@Test
	void aTopicIsPickedForTheContextAndItsPagesFillTheQuery() {
		WizardDialog dialog = open();
		IWizardPage[] pages = wizard.getPages();
		// Provider pages are not counted until a topic is picked.
		assertEquals(2, pages.length);
		TopicContextSelectionPage contextPage = (TopicContextSelectionPage) pages[0];
		assertSame(contextPage, dialog.getCurrentPage());
		// the file of the initial selection is preselected and becomes the context
		Tree tree = find(contextPage.getControl(), Tree.class);
		assertEquals(1, tree.getSelectionCount());
		assertEquals("model.xmi", tree.getSelection()[0].getText()); //$NON-NLS-1$
		// The model file, not the URI, is the context.
		assertEquals(java.util.List.of(model), wizard.getContext().toList());
		assertTrue(contextPage.isPageComplete());

		press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
		TopicSelectionWizardPage topicPage = (TopicSelectionWizardPage) pages[1];
		assertSame(topicPage, dialog.getCurrentPage());
		// sorted by name; the first is picked
		assertArrayEquals(new String[] {"Other Topic", "Test Topic"}, //$NON-NLS-1$ //$NON-NLS-2$
			find(topicPage.getControl(), List.class).getItems());
		// No topic yet, so Finish is not allowed.
		assertFalse(wizard.canFinish());
		pickTopic(topicPage);
		// createTopic hands back the same instance for the same id, so the picked topic is
		// identical.
		assertSame(TopicService.createTopic(TestTopicProvider.OTHER_TOPIC), wizard.getTopic());

		press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
		// The provider page follows the topic page and receives the wizard and its context.
		TestTopicProvider.Page providerPage = (TestTopicProvider.Page) dialog.getCurrentPage();
		assertSame(wizard, providerPage.getWizard());
		assertEquals(wizard.getContext(), providerPage.context);
		assertTrue(wizard.canFinish());
		// Going back and forward again must keep the provider page and the topic.
		press(dialog.getShell(), IDialogConstants.BACK_LABEL);
		assertSame(topicPage, dialog.getCurrentPage());
		press(dialog.getShell(), IDialogConstants.NEXT_LABEL);

		press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		// Finish builds a query of the picked topic, and the provider's finish receives that same
		// query.
		assertTrue(TopicService.isTopicOfQuery(wizard.getTopic(), wizard.getQuery()));
		assertSame(wizard.getQuery(), TestTopicProvider.finishedQuery);
	}

	@Test
	void aContextIsValidOnlyWithTopics() {
		open();
		IWizardPage contextPage = wizard.getPages()[0];
		TopicSelectionWizardPage topicPage = (TopicSelectionWizardPage) wizard.getPages()[1];
		pick(contextPage, other);
		assertEquals(java.util.List.of(other), wizard.getContext().toList());
		assertFalse(contextPage.isPageComplete());
		assertEquals(DiagramUIBrowseMessages.TopicContextSelectionPage_InvalidContext, contextPage.getErrorMessage());
		// The topic page already reflects the invalid context.
		assertEquals(DiagramUIBrowseMessages.TopicTypeWizardPage_NoTopicsMsg, topicPage.getMessage());
		assertEquals(IMessageProvider.ERROR, topicPage.getMessageType());

		pick(contextPage, model);
		assertTrue(contextPage.isPageComplete());
		assertNull(contextPage.getErrorMessage());
		assertEquals(DiagramUIBrowseMessages.TopicTypeWizardPage_PageDescription, topicPage.getMessage());
	}

	@Test
	void providerPagesFollowTheTopicAndDecideFinish() {
		open();
		IWizardPage contextPage = wizard.getPages()[0];
		IWizardPage topicPage = wizard.getPages()[1];
		// Before a topic is picked, the topic page has no next page.
		assertNull(wizard.getNextPage(topicPage));

		pickTopic(topicPage);
		IWizardPage first = wizard.getNextPage(topicPage);
		assertInstanceOf(TestTopicProvider.Page.class, first);
		assertSame(topicPage, wizard.getPreviousPage(first));
		assertNull(wizard.getNextPage(first));
		// picking a topic again replaces the provider pages
		pickTopic(topicPage);
		IWizardPage second = wizard.getNextPage(topicPage);
		assertNotSame(first, second);
		// The replaced page no longer links back to the topic page.
		assertNull(wizard.getPreviousPage(first));

		// an incomplete provider page blocks Finish
		assertTrue(wizard.canFinish());
		((TestTopicProvider.Page) second).setPageComplete(false);
		assertFalse(wizard.canFinish());

		// a new context drops the provider pages
		pick(contextPage, model);
		assertNull(wizard.getNextPage(topicPage));
		assertFalse(wizard.canFinish());
	}

	/** A double-click on a topic finishes the wizard; a finish that fails keeps the dialog open. */
	@Test
	void doubleClickingATopicClosesTheDialogOnlyOnASuccessfulFinish() {
		WizardDialog dialog = open();
		press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
		IWizardPage topicPage = dialog.getCurrentPage();
		pickTopic(topicPage);
		List list = find(topicPage.getControl(), List.class);
		// A static flag, reset in finally so a failing finish cannot leak into other tests.
		TestTopicProvider.finishFails = true;
		try {
			// DefaultSelection is the double-click event of a List.
			list.notifyListeners(SWT.DefaultSelection, new Event());
		} finally {
			TestTopicProvider.finishFails = false;
		}
		assertFalse(dialog.getShell().isDisposed());

		list.notifyListeners(SWT.DefaultSelection, new Event());
		// WizardDialog.getShell returns null once the dialog has closed.
		assertNull(dialog.getShell());
	}

	@Test
	void aContextSetBeforehandLeavesOutTheContextPage() {
		// Set before addPages, so the context page is never added.
		wizard.setContext(new StructuredSelection(model));
		wizard.addPages();
		assertEquals(1, wizard.getPages().length);
		// With only the topic page present, it is the starting page.
		assertInstanceOf(TopicSelectionWizardPage.class, wizard.getStartingPage());
		assertTrue(wizard.isTopicsAvailable());
	}
}
