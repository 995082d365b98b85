package com.ibm.xtools.diagram.ui.browse.properties.ui.filters;

import com.ibm.xtools.diagram.ui.browse.parts.TopicDiagramEditorInput;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.ui.services.editor.EditorService;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.emf.core.edit.MObjectType;
import org.eclipse.gmf.runtime.emf.core.util.EObjectUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * Selects diagrams of MObjectType.MODELING that are not shown
 * in an editor with a topic diagram input.
 */
public class DiagramElementFilter implements IFilter {

    /**
     * Determines if the input EObject is a <code>MObjectType.MODELING</code>
     * object.
     * 
     * @param obj
     *            An object to test.
     * @return <code>true</code> if the MObjectType is a MODELING type;
     *         <code>false</code> otherwise.
     */
    protected boolean isSupportedMObjectType(EObject obj) {
    	
    	// Only MODELING objects pass, so other object types never reach the diagram check.
    	if (EObjectUtil.getType(obj) == MObjectType.MODELING) {
    		
    		return true;
    	}

    	return false;
    }

    /**
     * Returns the supported EObject the input adapts to, or null.
     */
    protected EObject getEObject(Object input) {
    	
      if (input instanceof IAdaptable) {
        
    	 EObject eObj;
        
        // Edit parts are adapted to their notation view, so a diagram edit part yields its Diagram
        // rather than the semantic element.
        if (input instanceof IGraphicalEditPart) {
          eObj = ((IAdaptable) input).getAdapter(View.class);
        } else {
          eObj = ((IAdaptable) input).getAdapter(EObject.class);
        }
        
        if ((eObj != null) && isSupportedMObjectType(eObj)) {
        	
          return eObj;
        }
      }
      
      return null;
    }
    
    
    /**
     * Returns true if we should apply the filter.
     */
    protected boolean isApplicableToEObject(EObject object) {
    	
    	if (object instanceof Diagram) {
    		
    		Diagram couldBeTopicDiagram = (Diagram)object;
    		
            List<?> editorParts = EditorService.getInstance().getRegisteredEditorParts();

            //find the diagram editor part that shows this diagram
            for (Iterator<?> it = editorParts.iterator(); it.hasNext();) {
            	
           		Object obj = it.next();
           		if (!(obj instanceof IDiagramWorkbenchPart)) continue;
           		Diagram diagram = ((IDiagramWorkbenchPart)obj).getDiagram();
           		
           		// Compared by identity, so only the editor showing this very diagram instance is
           		// considered.
           		if (diagram == couldBeTopicDiagram) {
           			
           			IEditorPart diagramEditor = (IEditorPart) obj;
           			
           			IEditorInput diagramEditorInput = diagramEditor.getEditorInput();
           			
        			// The first matching editor decides; a diagram shown in a topic diagram editor
        			// is excluded.
        			return !(diagramEditorInput instanceof TopicDiagramEditorInput);
           		}
            }

            // A diagram not open in any registered editor is still selected.
            return true;
    	}
    	
    	// Non-diagram views and elements are never selected by this filter.
    	return false;

    }
    
    
    

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IFilter#select(java.lang.Object)
     */
    public boolean select(Object input) {
        EObject object = getEObject(input);
		if (object == null) {
			return false;
		}
        return isApplicableToEObject(object);
     }
}
