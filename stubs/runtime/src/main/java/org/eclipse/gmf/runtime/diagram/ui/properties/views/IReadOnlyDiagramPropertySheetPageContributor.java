/* Stand-in for the GMF runtime's IReadOnlyDiagramPropertySheetPageContributor: marks a part whose diagram properties are read only. */
package org.eclipse.gmf.runtime.diagram.ui.properties.views;

public interface IReadOnlyDiagramPropertySheetPageContributor {
}
