package com.ibm.xtools.diagram.ui.browse.commands;

import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseDebugOptions;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowsePlugin;
import com.ibm.xtools.diagram.ui.browse.internal.DiagramBrowseStatusCodes;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.parts.AbstractTopicDiagramEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.diagram.ui.editparts.CompartmentEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ConnectionNodeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.LabelEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.SemanticListCompartmentEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TopGraphicEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.UnmovableConnectionEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.UnmovableShapeEditPolicy;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.edit.MEditingDomain;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.Assert;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Standard behaviour common to all initialize browsable diagram commands.
 * 
 */
public abstract class AbstractInitializeBrowsableDiagramCommand
		extends Command {
	private AbstractTopicDiagramEditor editor;
	private TransactionalEditingDomain editingDomain = null;

	/**
	 * Normal constructor.
	 * 
	 * @param label
	 *            The label for the command.
	 */
	public AbstractInitializeBrowsableDiagramCommand(String label) {
		super(label);
	}

	/**
	 * Convenience constructor.
	 * 
	 * @param topicDiagramEditorPart
	 *            The topic diagram editor to apply the command to.
	 * @param label
	 *            The label for the command.
	 */
	public AbstractInitializeBrowsableDiagramCommand(AbstractTopicDiagramEditor topicDiagramEditorPart, String label) {
		this(label);
		editor = topicDiagramEditorPart;
	}

	/**
	 * Indicates whether the active editor can be initialized
	 * 
	 * @return <code>true</code> if active editor is a topic diagram editor;
	 *         <code>false</code> otherwise
	 * @see org.eclipse.gef.commands.Command#canExecute()
	 */
	public boolean canExecute() {
		if (editor != null) {
			return true;
		}

		// Throws NullPointerException when there is no active window or page, such as during
		// startup or shutdown.
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor() instanceof AbstractTopicDiagramEditor) {
			return true;
		}

		return false;
	}

	/**
	 * Gets the 'central' elements of the editor.
	 * <p>
	 * Elements within the grouping get resolved to a Topic model.
	 * </p>
	 * 
	 * @param editor
	 *            The editor to resolve the central elements for.
	 * @return the central elements of the editor; neither <code>null</code>
	 *         nor empty.
	 */
	protected abstract List<?> getContextElements(AbstractTopicDiagramEditor editor);

	/**
	 * Resolves to the element that has been used to query for the central topic
	 * of the diagram.
	 * <p>
	 * It is the query element that is associated with the context element.
	 * </p>
	 * 
	 * @param shapeView
	 *            The shape to resolve the context query element for.
	 * @return the context topic query element for the given view.
	 */
	protected abstract Object resolveContextQueryElement(View shapeView);

	/**
	 * Additional initialization routines applied to all shape edit parts that
	 * are not central to the diagram.
	 * 
	 * @param shapeEditPart
	 *            The shape to initialize the edit part for.
	 */
	protected void extraInitializeOnShapeEditPart(ShapeEditPart shapeEditPart) {
		// do nothing
	}

	/**
	 * Additional initialization routines applied to the shape edit parts that
	 * are central to the diagram.
	 * 
	 * @param shapeEditPart
	 *            The shape to initialize the edit part for.
	 */
	protected void extraInitializeOnCentralShapeEditPart(ShapeEditPart shapeEditPart) {
		//do nothing
	}

	/**
	 * Executes the initialize command.
	 * 
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void execute() {
		// An editor given at construction wins over the active editor; it is cleared at the end,
		// so a second execute falls back to the active editor.
		IEditorPart ep = (null != editor) ? editor : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (!(ep instanceof AbstractTopicDiagramEditor))
			return;

		AbstractTopicDiagramEditor topicEditor = (AbstractTopicDiagramEditor) ep;
		List<?> centralElements = getContextElements(topicEditor);
		Assert.isNotNull(centralElements);

		DiagramEditPart diagramEP = topicEditor.getDiagramEditPart();
		List<?> epChildren = diagramEP.getPrimaryEditParts();
		Iterator<?> it = epChildren.iterator();

		boolean foundCentralEditPart = false;
		List<EditPart> centralEditParts = new ArrayList<EditPart>();
		while (it.hasNext()) {
			Object obj = it.next();


			if (obj instanceof IGraphicalEditPart) {
				IGraphicalEditPart shapeEditPart = (IGraphicalEditPart) obj;
				View shape = (View) shapeEditPart.getModel();

				// Only the first matching primary part becomes central, because the loop breaks on
				// the first match even when several central elements are given.
				if (centralElements.contains(resolveContextQueryElement(shape))) {
					if (shapeEditPart instanceof GraphicalEditPart) {
						forceCompartments(shapeEditPart, true /*isCentral*/);
					} else if (shapeEditPart instanceof ConnectionEditPart) {
						ConnectionEditPart connectionEditPart = (ConnectionEditPart) shapeEditPart;
						// For a central connection, both ends show their heading compartments
						// instead of the connection itself.
						forceCompartments(connectionEditPart.getTarget(), true /*isCentral*/);
						forceCompartments(connectionEditPart.getSource(), true /*isCentral*/);
					}

					foundCentralEditPart = true;
					centralEditParts.add(shapeEditPart);
					break;
				}
			}
		}
		// Fails when no primary part resolves to a context element, so the select call below
		// always has an element at index 0.
		Assert.isTrue(foundCentralEditPart);
		
		// second pass: install the edit policies and initialize the remaining parts
		it = epChildren.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			
			if (obj instanceof ShapeEditPart) {
				ShapeEditPart editPart = (ShapeEditPart) obj;

				// Every shape, central or not, is pinned against moving, deleting and nudging.
				initializeEditPoliciesForImportantShapes(editPart);
				if (!centralEditParts.contains(editPart)) {
					forceCompartments(editPart, false /*isCentral*/);
					extraInitializeOnShapeEditPart(editPart);
				} else {
					extraInitializeOnCentralShapeEditPart(editPart);
				}
			} else if (obj instanceof ConnectionNodeEditPart) {
				ConnectionNodeEditPart editPart = (ConnectionNodeEditPart) obj;
				initializeEditPoliciesForImportantConnectors(editPart);

				for (Iterator<?> children = editPart.getChildren().iterator(); children.hasNext();) {
					Object child = children.next();
					if (child instanceof LabelEditPart) {
						// Connection labels are pinned too, so they cannot be dragged off their
						// connector.
						initializeEditPoliciesForImportantShapes((LabelEditPart) child);
					}
				}
			}
		}

		// Selecting the central part focuses the diagram on the element the query was built for.
		diagramEP.getViewer().select(centralEditParts.get(0));
		// Dropping the reference prevents the command on the undo stack from keeping a closed
		// editor alive.
		editor = null; // release the editor reference
	}

	/**
	 * Installs edit polices on shapes that disable moving, deleting and
	 * nudging.
	 * 
	 * @param editPart
	 *            The editpart containing the shape.
	 */
	private void initializeEditPoliciesForImportantShapes(TopGraphicEditPart editPart) {
		UnmovableShapeEditPolicy editPolicy = new UnmovableShapeEditPolicy();
		// Installing under an existing role key replaces that policy; parts already active need
		// activate() called explicitly.
		editPart.installEditPolicy("Shape Selection", editPolicy); //$NON-NLS-1$

		editPolicy.activate();
	}

	/**
	 * Installs edit polices on connectors that disable moving, deleting and
	 * nudging.
	 * 
	 * @param editPart
	 *            The editpart containing the shape.
	 */
	private void initializeEditPoliciesForImportantConnectors(ConnectionNodeEditPart editPart) {
		UnmovableConnectionEditPolicy editPolicy = new UnmovableConnectionEditPolicy();
		editPart.installEditPolicy("Connector Selection", editPolicy); //$NON-NLS-1$

		editPolicy.activate();
	}

	/**
	 * Ensures the visibility of compartments to display the labels.
	 * 
	 * @param editPart
	 *            The editpart containing the compartments.
	 * @param isCentralEditPart
	 *            Whether the edit part is central to the diagram.
	 */
	protected void forceCompartments(EditPart editPart, final boolean isCentralEditPart) {
		//Turn off undo recording
        Map<Object, Object> options = new HashMap<Object, Object>();
        // The change is a view setup, not a user edit, so it is kept off the undo stack and runs
        // without semantic procedures or triggers.
        options.put(Transaction.OPTION_NO_UNDO, Boolean.TRUE);
        options.put(Transaction.OPTION_UNPROTECTED, Boolean.TRUE);
        options.put("no_sem_procs", Boolean.TRUE); //$NON-NLS-1$
        options.put(Transaction.OPTION_NO_TRIGGERS, Boolean.TRUE);

        // The domain is looked up once from the first graphical part and cached for later calls.
        if (editingDomain == null ) {
	        if (editPart instanceof GraphicalEditPart) {
	        	Object modelObj = ((GraphicalEditPart)editPart).getModel();
	        	editingDomain = TransactionUtil.getEditingDomain(modelObj);
	        }

	        // With assertions off, a missing domain falls back to the shared MEditingDomain
	        // instance.
	        assert ( editingDomain != null ) : "The editing domain for the browse diagram could not be found."; //$NON-NLS-1$
	        
			if (editingDomain == null) {
				editingDomain = MEditingDomain.getInstance();
			}
        }
        //Command to show or hide the compartments
        AbstractTransactionalCommand command = new AbstractTransactionalCommand(editingDomain, "", options, new ArrayList()) { //$NON-NLS-1$
            
            protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
                IAdaptable info) throws ExecutionException {

                // The cast fails for edit parts that are not TopGraphicEditPart, such as a
                // connection end of another kind.
                TopGraphicEditPart part = (TopGraphicEditPart) editPart;
                for (Iterator<?> compartments = part.getResizableCompartments().iterator(); compartments.hasNext();) {
                	CompartmentEditPart compartment = (CompartmentEditPart) compartments.next();

                	// expand the compartment that should hold the heading label
					if (isCentralEditPart && compartment instanceof SemanticListCompartmentEditPart) {
						compartment.setStructuralFeatureValue(NotationPackage.eINSTANCE.getView_Visible(), Boolean.TRUE);
					} else {
						compartment.setStructuralFeatureValue(NotationPackage.eINSTANCE.getView_Visible(), Boolean.FALSE);
					}
                }
                return new CommandResult(Status.OK_STATUS);
            }
        };
        
        try {
            //Execute the command
            command.execute(new NullProgressMonitor(), null);
        } catch (ExecutionException e) {
            // A failure is traced and logged but not rethrown, so initialization continues with
            // the remaining parts.
            Trace.catching(DiagramBrowsePlugin.getInstance(), DiagramBrowseDebugOptions.EXCEPTIONS_CATCHING, getClass(), "refreshEditor", e); //$NON-NLS-1$
            Log.error(DiagramBrowsePlugin.getInstance(), DiagramBrowseStatusCodes.COMMAND_FAILURE, DiagramUIBrowseMessages.BrowseDiagramEditor_REFRESH_EXC_, e);
        }        
	}

	/**
	 * Whether the command can be undone.
	 * <p>
	 * Undo is not supported.
	 * </p>
	 * 
	 * @see org.eclipse.gef.commands.Command#canUndo()
	 */
	public boolean canUndo() {
		// Undo is not offered because the visibility changes are made without undo recording.
		return false;
	}
}
