package com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer;

import org.eclipse.gmf.runtime.common.ui.dialogs.SelectableElement;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Static cache of element icons shared by all viewers. Images created here live as long as the
 * registry.
 */
public class RelationshipsViewerHelper {

	private static final ImageRegistry imageRegistry = new ImageRegistry();

	/**
	 * Should not be instantiated
	 */
	private RelationshipsViewerHelper() {
		// Don't instantiate
	}

	/**
	 * Gets the image which corresponds to an element
	 * 
	 * @param selectableElement
	 *            The element whose image we want to get
	 * @return The correct image
	 */
	public static Image getImage(SelectableElement selectableElement) {
		Image image = null;

		// If the object has a non-null image descriptor, we'll get its image
		if (selectableElement.getIconImageDescriptor() != null) {

			// The cache key is the element's string form. Two elements with the same toString
			// share one image, even if their descriptors differ.
			String key = selectableElement.toString();
			image = imageRegistry.get(key);

			if (image == null) {
				image = selectableElement.getIconImageDescriptor().createImage();
				imageRegistry.put(key, image);
			}

		}

		// Returns null when the element has no icon descriptor, so the tool item is shown without
		// an image.
		return image;
	}
}
