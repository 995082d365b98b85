package com.ibm.xtools.diagram.ui.browse.services.topic;

import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;

import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.gmf.runtime.emf.core.edit.MRunnable;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.RGB;

final class TopicService$5
		extends MRunnable {
	
	final private String errorMsg;

    final private CreateViewRequest.ViewDescriptor noteDescriptor;

	/* package */TopicService$5(TopicService$4 o, CreateViewRequest.ViewDescriptor descriptor, String s) {
		
		outerRunnable = o;
		noteDescriptor = descriptor;
		errorMsg = s;
	}
	
	final TopicService$4 outerRunnable;

	public Object run() {

		// The descriptor must already be adapted to a created View; this runs after the note view
		// exists.
		View noteView = (View) noteDescriptor.getAdapter(View.class);
		// The error message is placed into the localized template and stored as the note's
		// description text.
		ViewUtil.setStructuralFeatureValue(noteView,
				NotationPackage.eINSTANCE.getDescriptionStyle_Description(), 
				NLS.bind(DiagramUIBrowseMessages.TopicService_TopicQueryNotExecutableMessage, errorMsg));
		// The light red fill, together with the black line and font colors below, marks the note
		// as an error for a query that could not be run.
		ViewUtil
				.setStructuralFeatureValue(
						noteView,
						NotationPackage.eINSTANCE.getFillStyle_FillColor(),
						FigureUtilities.RGBToInteger(new RGB(250, 175,
								175)));
		ViewUtil
				.setStructuralFeatureValue(
						noteView,
						NotationPackage.eINSTANCE.getLineStyle_LineColor(),
						FigureUtilities.RGBToInteger(new RGB(0, 0, 0)));
		ViewUtil
				.setStructuralFeatureValue(
						noteView,
						NotationPackage.eINSTANCE.getFontStyle_FontColor(),
						FigureUtilities.RGBToInteger(new RGB(0, 0, 0)));
		
		return null;
	}
}
