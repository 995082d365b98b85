/*
 * Checks which selections DiagramElementFilter accepts while EditorService opens Mockito editor
 * parts through EditorProvider. It also checks how TopicDiagramEditorInput derives its name, file,
 * tool tip and equality from its query. open puts a part in the provider's static map and opens it
 * through the service. close imitates the workbench by calling partClosed on the listener the
 * service registered on the shared page mock. The tests expect a diagram inside a resource to be
 * selected unless an open topic diagram editor shows that very diagram, and expect nodes and
 * diagrams outside a resource never to be selected.
 */
package com.ibm.xtools.diagram.ui.browse.properties.ui.filters;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.gmf.runtime.common.ui.services.editor.AbstractEditorProvider;
import org.eclipse.gmf.runtime.common.ui.services.editor.EditorService;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.parts.TopicDiagramEditorInput;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.topic.TopicQuery;

/** The diagram property filter, over the editors EditorService opened. */
class DiagramElementFilterTest {

	/** Registered in test-plugin.xml: opens the editors this test prepares for their inputs. */
	public static class EditorProvider extends AbstractEditorProvider {

		/**
		 * Static, so entries persist across tests; keyed by the input objects that open was given.
		 */
		static final Map<IEditorInput, IEditorPart> editors = new HashMap<>();

		/**
		 * Only inputs that open prepared can be opened by this provider.
		 */
		protected boolean canOpen(IEditorInput input) {
			return editors.containsKey(input);
		}

		/**
		 * The same id for every input.
		 */
		protected String getEditorId(IEditorInput input) {
			return "test.editor"; //$NON-NLS-1$
		}

		/**
		 * Hands back the prepared part instead of creating one.
		 */
		public IEditorPart openEditor(IEditorInput input) {
			return editors.get(input);
		}
	}

	/**
	 * Every opened editor's site returns this page, so the service's part listener ends up on it.
	 */
	private final IWorkbenchPage page = mock(IWorkbenchPage.class);

	private final DiagramElementFilter filter = new DiagramElementFilter();

	@BeforeAll
	static void start() {
		TestPlatform.start();
	}

	/**
	 * A plain ResourceImpl outside any resource set is enough to put the diagram in a resource,
	 * which the filter requires.
	 */
	static Diagram diagramInAResource() {
		Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
		new ResourceImpl(URI.createURI("test:/diagram.xmi")).getContents().add(diagram); //$NON-NLS-1$
		return diagram;
	}

	static IAdaptable adaptable(EObject object) {
		// Only the EObject adapter is stubbed; any other type gives null.
		IAdaptable adaptable = mock(IAdaptable.class);
		when(adaptable.getAdapter(EObject.class)).thenReturn(object);
		return adaptable;
	}

	/** An editor showing the diagram, opened through EditorService. */
	private IEditorPart open(Diagram diagram, IEditorInput input) {
		// The extra interface lets the part be cast to IDiagramWorkbenchPart and asked for its
		// diagram.
		IEditorPart editor = mock(IEditorPart.class, withSettings().extraInterfaces(IDiagramWorkbenchPart.class));
		when(((IDiagramWorkbenchPart) editor).getDiagram()).thenReturn(diagram);
		when(editor.getEditorInput()).thenReturn(input);
		IEditorSite site = mock(IEditorSite.class);
		when(editor.getSite()).thenReturn(site);
		when(site.getPage()).thenReturn(page);
		// Registered before opening, so the provider's canOpen accepts the input.
		EditorProvider.editors.put(input, editor);
		assertSame(editor, EditorService.getInstance().openEditor(input));
		return editor;
	}

	private void close(IEditorPart editor) {
		ArgumentCaptor<IPartListener2> listener = ArgumentCaptor.forClass(IPartListener2.class);
		// Captures the listeners added to the page; getValue takes the last one.
		verify(page, atLeastOnce()).addPartListener(listener.capture());
		IWorkbenchPartReference ref = mock(IWorkbenchPartReference.class);
		// The reference yields the editor from getPart(false).
		when(ref.getPart(false)).thenReturn(editor);
		listener.getValue().partClosed(ref);
	}

	@Test
	void aDiagramIsSelectedUnlessATopicDiagramEditorShowsIt() {
		Diagram diagram = diagramInAResource();
		IGraphicalEditPart editPart = mock(IGraphicalEditPart.class);
		// The edit part resolves to the diagram through its View adapter.
		when(editPart.getAdapter(View.class)).thenReturn(diagram);
		assertTrue(filter.select(editPart));

		TopicQuery query = TopicService.createTopicQuery(TopicService.createTopic("test.topic")); //$NON-NLS-1$
		IEditorPart editor = open(diagram, new TopicDiagramEditorInput(diagram, query));
		// A topic editor showing this diagram hides it.
		assertFalse(filter.select(editPart));
		// the very diagram decides
		assertTrue(filter.select(adaptable(diagramInAResource())));

		close(editor);
		// Closing unregisters the part, and the diagram is selected again.
		assertFalse(EditorService.getInstance().getRegisteredEditorParts().contains(editor));
		assertTrue(filter.select(editPart));
	}

	@Test
	void onlyDiagramsOfModelsAreSelected() {
		Diagram shown = diagramInAResource();
		// A mock input is no TopicDiagramEditorInput.
		IEditorPart editor = open(shown, mock(IEditorInput.class));
		// an editor of another input does not hide the diagram
		assertTrue(filter.select(adaptable(shown)));
		close(editor);

		// not in a resource, so not a modeling object
		assertFalse(filter.select(adaptable(NotationFactory.eINSTANCE.createDiagram())));
		// Once inserted, the node lies in the diagram's resource, yet it is still not selected,
		// because it is not a diagram.
		View node = NotationFactory.eINSTANCE.createNode();
		shown.insertChild(node);
		assertFalse(filter.select(adaptable(node)));
		// a diagram that is not adaptable
		assertFalse(filter.select(shown));
	}

	@Test
	void topicDiagramEditorInputReadsItsQuery() {
		EClass holderClass = EcoreFactory.eINSTANCE.createEClass();
		EAttribute name = EcoreFactory.eINSTANCE.createEAttribute();
		name.setName("name"); //$NON-NLS-1$
		name.setEType(EcorePackage.Literals.ESTRING);
		// The holder class gets a string name and a many-valued containment reference to any
		// EObject, which will hold the query.
		EReference queries = EcoreFactory.eINSTANCE.createEReference();
		queries.setEType(EcorePackage.Literals.EOBJECT);
		queries.setContainment(true);
		queries.setUpperBound(-1);
		holderClass.getEStructuralFeatures().add(name);
		holderClass.getEStructuralFeatures().add(queries);
		EcoreFactory.eINSTANCE.createEPackage().getEClassifiers().add(holderClass);
		EObject holder = new DynamicEObjectImpl(holderClass);
		holder.eSet(name, "Orders"); //$NON-NLS-1$
		TopicQuery query = TopicService.createTopicQuery(TopicService.createTopic("test.topic")); //$NON-NLS-1$
		((List<EObject>) holder.eGet(queries)).add(query);
		// A file URI, which the input maps back to a workspace file.
		new ResourceImpl(URI.createFileURI("/work/model.xmi")).getContents().add(holder); //$NON-NLS-1$

		TopicDiagramEditorInput input = new TopicDiagramEditorInput(null, query);
		// The input's name is the name value of the object containing the query.
		assertEquals("Orders", input.getName()); //$NON-NLS-1$
		IFile file = mock(IFile.class);
		when(file.getFullPath()).thenReturn(new Path("/project/model.xmi")); //$NON-NLS-1$
		IWorkspace workspace = mock(IWorkspace.class);
		IWorkspaceRoot root = mock(IWorkspaceRoot.class);
		when(workspace.getRoot()).thenReturn(root);
		// The workspace resolves the resource's location /work/model.xmi to a file whose full path
		// is /project/model.xmi.
		when(root.getFileForLocation(new Path("/work/model.xmi"))).thenReturn(file); //$NON-NLS-1$
		try (MockedStatic<ResourcesPlugin> resources = mockStatic(ResourcesPlugin.class)) {
			resources.when(ResourcesPlugin::getWorkspace).thenReturn(workspace);
			assertSame(file, input.getAdapter(IFile.class));
			// The tool tip is that full path without its leading slash.
			assertEquals("project/model.xmi", input.getToolTipText()); //$NON-NLS-1$
		}
		// Equality follows the query, not the diagram: a null diagram and a new diagram with the
		// same query are equal, while a new query of the same topic is not.
		assertEquals(input, new TopicDiagramEditorInput(NotationFactory.eINSTANCE.createDiagram(), query));
		assertNotEquals(input, new TopicDiagramEditorInput(null, TopicService.createTopicQuery(
			TopicService.createTopic("test.topic")))); //$NON-NLS-1$
	}
}
