/*
 * Memory-only topic diagram editor whose input carries a TopicQuery. The diagram is shown beside
 * an optional query composite that TopicService supplies for the query's topic. Edits to the
 * composite write back into the query and refresh the editor. configureQuery wraps a dialog-driven
 * query change in a transactional command on the operation history, so undo and redo re-sync the
 * composite and refresh. Nothing is saved or watched on disk, and the editing domain is the shared
 * MEditingDomain instance.
 */
package com.ibm.xtools.diagram.ui.browse.internal.parts;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseStatusCodes;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.parts.AbstractTopicDiagramEditor;
import com.ibm.xtools.diagram.ui.browse.services.topic.ITopicComposite;
import com.ibm.xtools.diagram.ui.browse.services.topic.TopicService;
import com.ibm.xtools.topic.TopicQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramEditorInput;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.ShowInContext;

/**
 * Implementation for a Topic Diagram Editor.
 * 
 * 
 */
public class TopicDiagramEditorImpl
	extends AbstractTopicDiagramEditor {

	/**
	 * Action bar contributor that ties the shared topic contributions to this editor's id and
	 * class.
	 */
	public static class TopicDiagramActionBarContributor
		extends
			AbstractTopicDiagramEditor.AbstractTopicActionBarContributor {

		protected String getEditorId() {
			return ID;
		}

		protected Class getEditorClass() {
			return TopicDiagramEditorImpl.class;
		}
	}
	
	/**
	 * Editor input that carries the query. It reports that it does not exist and is not
	 * persistable, and its tooltip is the name of the query's topic.
	 */
	public static class TopicDiagramEditorImplInput
		implements IEditorInput, IDiagramEditorInput {
		
		/**
		 * Held weakly, so a diagram set here can be collected once nothing else references it;
		 * after that getDiagram returns null.
		 */
		private WeakReference diagram = new WeakReference(null);
		private TopicQuery query;	

		public TopicDiagramEditorImplInput(TopicQuery query) {
			this.query = query;
		}
	
		public boolean exists() {
			return false;
		}
	
		public ImageDescriptor getImageDescriptor() {
			return null;
		}
	
		public String getName() {
			return ""; //$NON-NLS-1$
		}
	
		public IPersistableElement getPersistable() {
			return null;
		}
	
		public String getToolTipText() {
			return TopicService.getTopic(query).getName();
		}
	
		public Object getAdapter(Class adapter) {
			return null;
		}
		
		public TopicQuery getQuery() {
			return query;
		}
	
		public Diagram getDiagram() {
			return (Diagram)diagram.get();
		}
	
		public void setDiagram(Diagram diagram) {
			this.diagram = new WeakReference(diagram);
		}		
	}	

	/**
	 * Editor id returned by both the provider and the action bar contributor; it is
	 * package-private so TopicDiagramEditorImplProvider can read it.
	 */
	final static String ID = "TopicDiagramEditorImpl"; //$NON-NLS-1$

	/**
	 * Null when TopicService offers no composite for the topic, and every use checks for null.
	 */
	private ITopicComposite topicComposite;

	public void createPartControl(Composite parent) {
		// The input must be set first, because the composite below is built from getQuery().
		setBrowseInput((TopicDiagramEditorImplInput) getEditorInput());
		SashForm splitter = new SashForm(parent, SWT.HORIZONTAL);
		createGraphicalViewer(splitter);
		Composite cmp = new Composite(splitter, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.spacing = 40;
		cmp.setLayout(layout);

		topicComposite = TopicService.getInstance().getComposite(
			TopicService.getTopic(getQuery()), cmp);

		if (topicComposite != null) {
			topicComposite.populateFromQuery(getQuery());
			topicComposite.setListener(new Listener() {

				public void handleEvent(Event event) {
					// Copies the composite's values into the query before refreshing, so the
					// refresh uses the edited query.
					topicComposite.populateQuery(getQuery());
					refreshEditor();
				}
			});
			// The diagram gets 85% of the width and the composite 15%; without a composite the
			// diagram takes all of it.
			splitter.setWeights(new int[]{85, 15});
		} else
			splitter.setWeights(new int[]{100, 0});

		splitter.layout(true);
		splitter.getParent().redraw();
	}

	@Override
	public void configureQuery() {
		List<IFile> affectedFiles = new ArrayList<IFile>();
		// The query's file is listed as affected, so the command is tied to that resource.
		affectedFiles.add(WorkspaceSynchronizer.getFile(getQuery().eResource()));
		AbstractTransactionalCommand command = new AbstractTransactionalCommand(
			MEditingDomain.getInstance(),
			DiagramUIBrowseMessages.AbstractTopicDiagramEditor_ConfigureQuery_Title,
			affectedFiles) {
			protected CommandResult doExecuteWithResult(
					IProgressMonitor progressMonitor, IAdaptable info)
					throws ExecutionException {
				// Only a return value of Window.OK is treated as a changed query. Any other value leaves
				// the query alone, but the composite is still re-synced.
				if (TopicService.configureQuery(getQuery(), getSite()
					.getShell()) == Window.OK) {

					queryAltered();
				}

				if (topicComposite != null) {
					topicComposite.populateFromQuery(getQuery());
				}
				return CommandResult.newOKCommandResult();
			}

			protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				// Redo and undo first let the base class restore the model. Only on success do
				// they mark the query altered, re-sync the composite and refresh, so the view
				// matches the restored query.
				IStatus result = super.doRedo(monitor, info);
				if (result.isOK()) {

					queryAltered();
					if (topicComposite != null) {
						topicComposite.populateFromQuery(getQuery());
					}
					refreshEditor();
				}
				return result;
			}

			protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				IStatus result = super.doUndo(monitor, info);
				if (result.isOK()) {

					queryAltered();
					if (topicComposite != null) {
						topicComposite.populateFromQuery(getQuery());
					}
					refreshEditor();
				}
				return result;
			}
		};
		
		try {
			// Runs on the editor's operation history, which makes the change undoable; an
			// ExecutionException is logged rather than rethrown.
			getOperationHistory().execute(
				command, new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			Log.error(
				DiagramBrowsePlugin
						.getInstance(), DiagramBrowseStatusCodes.COMMAND_FAILURE,
				e.getLocalizedMessage(), e);
		}

	}

	/**
	 * Only the query is taken from the input; the input's diagram is not read here.
	 */
	public void setBrowseInput(TopicDiagramEditorImplInput input) { 
		setQuery(input.getQuery()); 
	}


	public void startListening() {
		// no listening required, we run without editor files
	}

	public void stopListening() {
		// no listening required, we run without editor files
	}

	@Override
	public boolean isDirty() {
		// this is a memory-only editor, never dirty
		return false;
	}

	public void doSave(IProgressMonitor monitor) {
		// this editor has no file, no save capabilities
	}

	public void doSaveAs() {
		// this editor has no file, no save capabilities
	}

	public boolean isSaveAsAllowed() {
		// this editor has no file, no save capabilities
		return false;
	}

	public ShowInContext getShowInContext() {
		return null;
	}

	/**
	 * This is the same shared domain that configureQuery's command runs in.
	 */
	public TransactionalEditingDomain getEditingDomain() {
		return MEditingDomain.getInstance();
	}
}
