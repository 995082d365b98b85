/*
 * Stand-in for the GMF runtime's MEditingDomain: the shared transactional editing domain. Its resource set
 * makes, for every extension, XMI resources that run the registered resource handlers on load and save.
 */
package org.eclipse.gmf.runtime.emf.core.edit;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.impl.InternalTransaction;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;
import org.eclipse.emf.workspace.impl.WorkspaceCommandStackImpl;
import org.eclipse.gmf.runtime.emf.core.exceptions.MSLActionAbandonedException;

import com.ibm.xtools.emf.core.resource.HandlerResourceImpl;

public class MEditingDomain extends TransactionalEditingDomainImpl {

	public static final MEditingDomain INSTANCE = new MEditingDomain();

	protected MEditingDomain() {
		super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE),
			new WorkspaceCommandStackImpl(OperationHistoryFactory.getOperationHistory()), new ResourceSetImpl());
		getResourceSet().getResourceFactoryRegistry().getExtensionToFactoryMap().put(
			Resource.Factory.Registry.DEFAULT_EXTENSION, new HandlerResourceImpl.Factory());
		// so that TransactionUtil.getEditingDomain finds this domain from its objects
		((FactoryImpl) Factory.INSTANCE).mapResourceSet(this);
	}

	public static MEditingDomain getInstance() {
		return INSTANCE;
	}

	/** Runs the runnable with exclusive read access. */
	public Object runAsRead(MRunnable runnable) {
		try {
			return runExclusive(wrap(runnable));
		} catch (InterruptedException e) {
			throw new WrappedException(e);
		}
	}

	/** Runs the runnable in a write transaction; a transaction that rolls back abandons the action. */
	public Object runAsWrite(MRunnable runnable) throws MSLActionAbandonedException {
		try {
			return run(runnable, null);
		} catch (InterruptedException | RollbackException e) {
			throw new MSLActionAbandonedException(e);
		}
	}

	/** Runs the runnable in an unprotected write transaction, without validation. */
	public Object runAsUnchecked(MRunnable runnable) {
		try {
			return run(runnable, Collections.singletonMap(Transaction.OPTION_UNPROTECTED, Boolean.TRUE));
		} catch (InterruptedException | RollbackException e) {
			throw new WrappedException(e);
		}
	}

	private Object run(MRunnable runnable, Map options) throws InterruptedException, RollbackException {
		InternalTransaction tx = startTransaction(false, options);
		Object result;
		try {
			result = runnable.run();
		} catch (RuntimeException e) {
			tx.rollback();
			throw e;
		}
		tx.commit();
		return result;
	}

	/**
	 * Runs the runnable as one undoable unit: inside the active transaction when there is one (its
	 * changes then belong to that transaction), else as a command on the domain's command stack.
	 */
	public void runInUndoInterval(final Runnable runnable) {
		if (getActiveTransaction() != null) {
			runnable.run();
		} else {
			getCommandStack().execute(new RecordingCommand(this) {
				protected void doExecute() {
					runnable.run();
				}
			});
		}
	}

	public void unloadResource(final Resource resource) {
		runAsUnchecked(() -> {
			resource.unload();
			return null;
		});
	}

	/** The file system path of a file or workspace resource, else null. */
	public String getResourceFileName(Resource resource) {
		URI uri = resource == null ? null : resource.getURI();
		if (uri == null) {
			return null;
		}
		if (uri.isFile()) {
			return uri.toFileString();
		}
		if (uri.isPlatformResource()) {
			return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)))
				.getLocation().toOSString();
		}
		return null;
	}

	private static RunnableWithResult wrap(MRunnable runnable) {
		return new RunnableWithResult.Impl() {
			public void run() {
				setResult(runnable.run());
			}
		};
	}
}
