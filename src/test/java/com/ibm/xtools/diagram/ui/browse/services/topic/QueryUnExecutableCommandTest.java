/*
 * Checks that the command TopicService gives for a topic query that cannot run adds one note view
 * to a topic diagram, and that the note's shape style carries the bound message and fixed colours.
 * The diagram comes from a query on the test topic. It is shown in a GEF viewer so that the
 * command can be handed the viewer's DiagramEditPart. TestPlatform is started once before the
 * test.
 */
package com.ibm.xtools.diagram.ui.browse.services.topic;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ViewEditPartFactory;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.ShapeStyle;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.xtools.diagram.ui.browse.TestPlatform;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.testsupport.TestTopicProvider;

/** The note that tells why a topic query cannot run. */
class QueryUnExecutableCommandTest {

	@BeforeAll
	static void start() {
		// Started once for the whole class, before any diagram or viewer is made.
		TestPlatform.start();
	}

	@Test
	void addsARedNoteHoldingTheMessage() {
		Diagram diagram = TopicService.getInstance().createDiagram(
			TopicService.createTopicQuery(TestTopicProvider.TOPIC), PreferencesHint.USE_DEFAULTS);
		DiagramGraphicalViewer viewer = new DiagramGraphicalViewer();
		// setContents asks the viewer's factory for the diagram's edit part, so the factory must
		// be set first.
		viewer.setEditPartFactory(new ViewEditPartFactory());
		viewer.setContents(diagram);

		TopicService.getQueryUnExecutableCommand((DiagramEditPart) viewer.getContents(), "no context") //$NON-NLS-1$
			.execute();
		// After execute the diagram is expected to hold exactly one child, the note.
		assertEquals(1, diagram.getChildren().size());
		View note = (View) diagram.getChildren().get(0);
		assertEquals(ViewType.NOTE, note.getType());
		ShapeStyle style = (ShapeStyle) note.getStyle(NotationPackage.Literals.SHAPE_STYLE);
		// The description is the localized message with the reason bound into its placeholder by
		// NLS.bind.
		assertEquals(NLS.bind(DiagramUIBrowseMessages.TopicService_TopicQueryNotExecutableMessage, "no context"), //$NON-NLS-1$
			style.getDescription());
		assertTrue(style.getDescription().contains("no context")); //$NON-NLS-1$
		// The fill colour packs three 8-bit components, 175, 175 and 250, from the high byte down.
		// << binds tighter than |, so this is 175*65536 + 175*256 + 250 = 11513850.
		assertEquals(175 << 16 | 175 << 8 | 250, style.getFillColor());
		assertEquals(0, style.getLineColor());
		assertEquals(0, style.getFontColor());
	}
}
