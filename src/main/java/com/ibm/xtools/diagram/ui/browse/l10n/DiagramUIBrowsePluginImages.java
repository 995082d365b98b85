/*
 * Builds image descriptors for icons stored under icons/ in this plug-in. The six navigation
 * descriptors are created in static initializers and registered in the plug-in's image registry
 * under their path. As a result, get(String) resolves only those IMG_ keys. Loading the class
 * calls DiagramBrowsePlugin.getInstance(), so the plug-in instance must already exist by then.
 */
package com.ibm.xtools.diagram.ui.browse.l10n;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DiagramUIBrowsePluginImages {

	private static final String PREFIX_ROOT = "icons/"; //$NON-NLS-1$

	/**
	 * Enabled icons live in elcl16. For example, IMG_BACK_ENABLED becomes
	 * "icons/elcl16/browse_previous_misc.gif".
	 */
	public static final String PREFIX_ENABLED = PREFIX_ROOT + "elcl16/"; //$NON-NLS-1$

	/**
	 * Disabled variants reuse the same file names under dlcl16.
	 */
	public static final String PREFIX_DISABLED = PREFIX_ROOT + "dlcl16/"; //$NON-NLS-1$

	public static final String IMG_BACK_ENABLED = PREFIX_ENABLED
		+ "browse_previous_misc.gif"; //$NON-NLS-1$

	public static final String IMG_BACK_DISABLED = PREFIX_DISABLED
		+ "browse_previous_misc.gif"; //$NON-NLS-1$

	public static final String IMG_FORWARD_ENABLED = PREFIX_ENABLED
		+ "browse_next_misc.gif"; //$NON-NLS-1$

	public static final String IMG_FORWARD_DISABLED = PREFIX_DISABLED
		+ "browse_next_misc.gif"; //$NON-NLS-1$

	public static final String IMG_HOME_ENABLED = PREFIX_ENABLED
		+ "browse_home_misc.gif"; //$NON-NLS-1$

	public static final String IMG_HOME_DISABLED = PREFIX_DISABLED
		+ "browse_home_misc.gif"; //$NON-NLS-1$			

	/**
	 * Created without caching, so get() cannot return this one; callers use the descriptor
	 * directly.
	 */
	public static final ImageDescriptor DESC_TOPIC_CREATION_WIZARD = create(PREFIX_ROOT
		+ "topic_creation_wiz.gif"); //$NON-NLS-1$

	/**
	 * Navigation images, also cached in the plugin's image registry.
	 */
	public static final ImageDescriptor DESC_BACK_ENABLED = createAndCache(IMG_BACK_ENABLED);

	public static final ImageDescriptor DESC_BACK_DISABLED = createAndCache(IMG_BACK_DISABLED);

	public static final ImageDescriptor DESC_FORWARD_ENABLED = createAndCache(IMG_FORWARD_ENABLED);

	public static final ImageDescriptor DESC_FORWARD_DISABLED = createAndCache(IMG_FORWARD_DISABLED);

	public static final ImageDescriptor DESC_HOME_ENABLED = createAndCache(IMG_HOME_ENABLED);

	public static final ImageDescriptor DESC_HOME_DISABLED = createAndCache(IMG_HOME_DISABLED);

	/**
	 * The path is resolved relative to the plug-in's bundle; AbstractUIPlugin returns null when no
	 * such file exists.
	 */
	private static ImageDescriptor create(String imageName) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(DiagramBrowsePlugin.getPluginId(),
			imageName);
	}

	/**
	 * The registry key is the relative path, the same string callers later pass to get().
	 */
	private static ImageDescriptor createAndCache(String imageName) {
		ImageDescriptor result = create(imageName);
		DiagramBrowsePlugin.getInstance().getImageRegistry().put(imageName, result);
		return result;
	}

	/**
	 * The registry creates the Image from its descriptor on first request and keeps ownership of
	 * it. Callers must not dispose it, and unknown keys yield null.
	 */
	public static Image get(String imageName) {
		return DiagramBrowsePlugin.getInstance().getImageRegistry().get(imageName);
	}

}
