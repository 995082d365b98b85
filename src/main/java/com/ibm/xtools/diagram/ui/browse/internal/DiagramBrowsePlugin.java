/*
 * Keeps the last constructed plugin instance statically and derives the plugin id from its
 * bundle's symbolic name, or null before construction.
 */
package com.ibm.xtools.diagram.ui.browse.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DiagramBrowsePlugin extends AbstractUIPlugin {

	private static DiagramBrowsePlugin plugin;

	public DiagramBrowsePlugin() {
		plugin = this;
	}

	public static DiagramBrowsePlugin getInstance() {
		return plugin;
	}

	public static String getPluginId() {
		return getInstance() != null ? getInstance().getBundle().getSymbolicName()
			: null;
	}

}
