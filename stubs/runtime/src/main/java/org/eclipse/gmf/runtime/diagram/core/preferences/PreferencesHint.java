/* Stand-in for the GMF runtime's PreferencesHint: names the preference store new views take defaults from. */
package org.eclipse.gmf.runtime.diagram.core.preferences;

public class PreferencesHint {

	public static final PreferencesHint USE_DEFAULTS = new PreferencesHint(""); //$NON-NLS-1$

	private final String id;

	public PreferencesHint(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
