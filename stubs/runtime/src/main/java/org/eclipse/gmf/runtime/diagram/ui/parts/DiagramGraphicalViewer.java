/* Stand-in for the GMF runtime's DiagramGraphicalViewer: GEF's scrolling viewer as a diagram viewer. */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

public class DiagramGraphicalViewer extends ScrollingGraphicalViewer implements IDiagramGraphicalViewer {
}
