/*
 * Stand-in for the GMF runtime's Service: holds one provider descriptor per contributed element, ordered
 * by the element's Priority child (Highest first), and runs operations on the providers that provide them.
 */
package org.eclipse.gmf.runtime.common.core.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gmf.runtime.common.core.util.Log;

public abstract class Service implements IProvider {

	private static final List<String> PRIORITIES = Arrays.asList("Highest", "High", "Medium", "Low", "Lowest"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private final List<ProviderDescriptor> providers = new ArrayList<>();

	/** Adds a descriptor per element; an absent or unknown priority counts as Medium. */
	protected void configureProviders(IConfigurationElement[] elements) {
		for (IConfigurationElement element : elements) {
			providers.add(newProviderDescriptor(element));
		}
		providers.sort(Comparator.comparingInt(Service::priorityIndex));
	}

	private static int priorityIndex(ProviderDescriptor descriptor) {
		IConfigurationElement[] priority = descriptor.getElement().getChildren("Priority"); //$NON-NLS-1$
		int index = priority.length > 0 ? PRIORITIES.indexOf(priority[0].getAttribute("name")) : -1; //$NON-NLS-1$
		return index < 0 ? PRIORITIES.indexOf("Medium") : index; //$NON-NLS-1$
	}

	protected ProviderDescriptor newProviderDescriptor(IConfigurationElement element) {
		return new ProviderDescriptor(element);
	}

	public boolean provides(IOperation operation) {
		return providers.stream().anyMatch(p -> p.provides(operation));
	}

	/** The results of the providers that provide the operation, as the strategy selects them. */
	public List execute(ExecutionStrategy strategy, IOperation operation) {
		List<Object> results = new ArrayList<>();
		for (ProviderDescriptor descriptor : providers) {
			if (descriptor.provides(operation)) {
				results.add(operation.execute(descriptor.getProvider()));
				if (strategy == ExecutionStrategy.FIRST) {
					break;
				}
			}
		}
		return results;
	}

	/** The first result, or null when no provider provides the operation. */
	public Object executeUnique(ExecutionStrategy strategy, IOperation operation) {
		List results = execute(strategy, operation);
		return results.isEmpty() ? null : results.get(0);
	}

	/** A contributed provider, created from the element's class attribute when first asked. */
	public static class ProviderDescriptor implements IProvider {

		private final IConfigurationElement element;

		private IProvider provider;

		private boolean failed;

		protected ProviderDescriptor(IConfigurationElement element) {
			this.element = element;
		}

		public IConfigurationElement getElement() {
			return element;
		}

		/** The provider, or null when its class cannot be created (logged once). */
		public IProvider getProvider() {
			if (provider == null && !failed) {
				try {
					provider = (IProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
				} catch (CoreException | ClassCastException e) {
					failed = true;
					Log.error(null, 0, e.getMessage(), e);
				}
			}
			return provider;
		}

		public boolean provides(IOperation operation) {
			IProvider p = getProvider();
			return p != null && p.provides(operation);
		}
	}
}
