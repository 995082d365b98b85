/* Stand-in for the GMF runtime's draw2d FigureUtilities: colours as the integers notation styles store. */
package org.eclipse.gmf.runtime.draw2d.ui.figures;

import org.eclipse.swt.graphics.RGB;

public class FigureUtilities {

	/** Red in the low byte, then green, then blue. */
	public static Integer RGBToInteger(RGB rgb) {
		return Integer.valueOf((rgb.blue << 16) | (rgb.green << 8) | rgb.red);
	}
}
