/*
 * Sets up, once per JVM, what the code under test looks up from Eclipse. That means an extension
 * registry filled from up to three XML files and made the default, an XMI factory for every file
 * extension, and three started plug-ins. start is synchronized and sets started before doing any
 * work, so later calls return at once even if the first call threw.
 */
package com.ibm.xtools.diagram.ui.browse;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.transaction.internal.EMFTransactionPlugin;
import org.eclipse.emf.validation.internal.EMFModelValidationPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;

/**
 * Builds, once per test run, what the workbench would: an extension registry holding this
 * plug-in's plugin.xml, the stand-ins' plugin.xml and the tests' test-plugin.xml, served by
 * Platform.getExtensionRegistry(), and the started plug-ins whose ids the code reads.
 */
public final class TestPlatform {

	public static final String TEST_BUNDLE = "com.ibm.xtools.diagram.ui.browse.tests"; //$NON-NLS-1$

	private static boolean started;

	private TestPlatform() {
	}

	/** The project's top folder, found from the working directory. */
	public static File projectRoot() {
		File dir = new File("").getAbsoluteFile(); //$NON-NLS-1$
		// Climbs from the working directory to the first folder holding stubs/runtime/plugin.xml,
		// so tests can run from any folder inside the project.
		while (!new File(dir, "stubs/runtime/plugin.xml").isFile()) { //$NON-NLS-1$
			dir = dir.getParentFile();
		}
		return dir;
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			Object token = new Object();
			// The registry has no storage directories, so nothing is cached. The token becomes its
			// master token, which every addContribution call below must pass.
			IExtensionRegistry registry = RegistryFactory.createRegistry(
				new RegistryStrategy(null, null), token, null);
			File root = projectRoot();
			contribute(registry, token, new File(root, "plugin.xml"), //$NON-NLS-1$
				new File(root, "plugin.properties"), "com.ibm.xtools.diagram.ui.browse"); //$NON-NLS-1$ //$NON-NLS-2$
			contribute(registry, token, new File(root, "stubs/runtime/plugin.xml"), null, //$NON-NLS-1$
				"org.eclipse.gmf.runtime.standin"); //$NON-NLS-1$
			contribute(registry, token, new File(root, "src/test/resources/test-plugin.xml"), //$NON-NLS-1$
				null, TEST_BUNDLE);
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
			// Any resource whose extension has no factory of its own loads and saves as XMI.
			Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(
				Resource.Factory.Registry.DEFAULT_EXTENSION, new XMIResourceFactoryImpl());
			startPlugin(new EMFTransactionPlugin.Implementation(), "org.eclipse.emf.transaction"); //$NON-NLS-1$
			startPlugin(new EMFModelValidationPlugin.Implementation(), "org.eclipse.emf.validation"); //$NON-NLS-1$
			startPlugin(new DiagramBrowsePlugin(), "com.ibm.xtools.diagram.ui.browse"); //$NON-NLS-1$
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void contribute(IExtensionRegistry registry, Object token, File xml,
			File properties, String contributor) throws Exception {
		// A missing XML file is skipped without error, so setup still runs when one of the three
		// is absent.
		if (!xml.isFile()) {
			return;
		}
		PropertyResourceBundle bundle = null;
		// The optional properties file becomes the translation bundle for %-prefixed strings in
		// that plugin.xml.
		if (properties != null && properties.isFile()) {
			try (InputStream in = new FileInputStream(properties)) {
				bundle = new PropertyResourceBundle(in);
			}
		}
		try (InputStream in = new FileInputStream(xml)) {
			// Contributions are not persisted, and the contributor name is the bundle id the
			// extensions are registered under.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor),
				false, xml.getPath(), bundle, token);
		}
	}

	private static void startPlugin(Plugin plugin, String symbolicName) throws Exception {
		// The Mockito bundle reports the given symbolic name and the ACTIVE state, and its context
		// and bundle point at each other; that context is what plugin.start receives.
		Bundle bundle = mock(Bundle.class);
		when(bundle.getSymbolicName()).thenReturn(symbolicName);
		when(bundle.getState()).thenReturn(Bundle.ACTIVE);
		BundleContext context = mock(BundleContext.class);
		when(context.getBundle()).thenReturn(bundle);
		when(bundle.getBundleContext()).thenReturn(context);
		plugin.start(context);
	}
}
