package com.ibm.xtools.diagram.ui.browse.internal.services.topic;

import com.ibm.xtools.common.ui.navigator.viewers.NavigatorSelectionComposite;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.services.topic.AbstractTopicCreationWizard;
import com.ibm.xtools.emf.core.UriAdapter;

import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page that allows the user to select the context for which topics are
 * computed.
 */
public class TopicContextSelectionPage extends WizardPage {

    private static String INVALID_CONTEXT = DiagramUIBrowseMessages.TopicContextSelectionPage_InvalidContext;

    private static String CONTEXT_PAGE_NAME = DiagramUIBrowseMessages.TopicContextSelectionPage_PageName;
    private static String CONTEXT_PAGE_TITLE = DiagramUIBrowseMessages.TopicContextSelectionPage_PageTitle;
    private static String CONTEXT_PAGE_DESC = DiagramUIBrowseMessages.TopicContextSelectionPage_PageDescription;

	private final IStructuredSelection selection;
	private Composite composite;
	private NavigatorSelectionComposite selectionComposite;
    private List<String> contentProviders;
	
	/**
	 * Creates a new topic context selection page using the specified selection
	 * as the initial context.
	 */
	public TopicContextSelectionPage(IStructuredSelection selection, List<String> contentProviders) {
		super(CONTEXT_PAGE_NAME);
		setTitle(CONTEXT_PAGE_TITLE);
		setDescription(CONTEXT_PAGE_DESC);
        this.contentProviders = contentProviders; 
		// Marked complete at first; createControl recomputes this once the controls exist.
		setPageComplete(true);
		this.selection = selection;
	}

	public void createControl(Composite parent) {
		selectionComposite =
			new NavigatorSelectionComposite(getTitle(), true, null) {
		
				public void handleSelection(boolean isValid) {
					if (getViewer() == null){
						return;
					}
					// An empty selection blocks the page without showing an error message.
					if (getViewer().getSelection().isEmpty()) {
						TopicContextSelectionPage.this.setErrorMessage(null);
						TopicContextSelectionPage.this.setPageComplete(false);
					} 
					else {
						// The context must reach the wizard before validatePage, which asks the
						// wizard whether topics exist for the current context.
						TopicContextSelectionPage.this.handleNewContext();
		
						boolean valid = TopicContextSelectionPage.this.validatePage();
						if (!valid) {
							TopicContextSelectionPage.this.setErrorMessage(INVALID_CONTEXT);
						} 
						else {
							TopicContextSelectionPage.this.setErrorMessage(null);
						}
						TopicContextSelectionPage.this.setPageComplete(valid);
					}
				}
				
				protected boolean isDisplayableRuleRecursive(Object element) {
					// Every element in the workspace tree is shown.
					return true;
				}
				
		        protected boolean isValidSelection(final List<?> currentSelectedElements) {
		        	return TopicContextSelectionPage.this.validate(currentSelectedElements);
		        }

				protected Object getInput() {
					return ResourcesPlugin.getWorkspace().getRoot();
				}
				
                protected List<String> getContentProviders() {
                    return TopicContextSelectionPage.this.contentProviders;
                };
			};

		// the initial element is preselected through its URI
		Object element = selection.getFirstElement();
		EObject eObject = null;
		URI uri = null;
		// A URI adapter is preferred over an EObject adapter. If neither is found, nothing is
		// preselected.
		if (element instanceof IAdaptable){
			IAdaptable adaptable = (IAdaptable)element;
			uri = adaptable.getAdapter(URI.class);
			if (uri == null){
				eObject = adaptable.getAdapter(EObject.class);
			}
		}
		else if (element instanceof EObject){
			eObject = (EObject) element;
		}
		else if (element instanceof URI){
			uri = (URI)element;
		}
		if (uri == null){
			uri = eObject != null ? EcoreUtil.getURI(eObject) : null;
		}
		// With no URI, the composite opens with no preselected element.
		composite = selectionComposite.createComposite(parent, uri != null ? new UriAdapter(uri) : null);
		setControl(composite);
		// Completion depends on whether the wizard has topics for the initial context.
		setPageComplete(validatePage ());
	}
	
	// passes the current selection to the wizard as the new context
	protected void handleNewContext() {
		((AbstractTopicCreationWizard)getWizard()).setContext(new StructuredSelection(selectionComposite.getSelectedElements()));
	}
	
	/**
	 * Returns true if the wizard has topics available for the current context.
	 */
	protected boolean validatePage(){
		return ((AbstractTopicCreationWizard)getWizard()).isTopicsAvailable();
	}
	
	/**
	 * Returns true if the given selected elements are valid; no selection is valid by default.
	 */
	protected boolean validate(List<?> selectedElements) {
		// The default rejects every selection, so getSelectedElements returns the original
		// selection unless a subclass overrides this.
		return false;
	}

	/**
	 * Gets the current context that the user has selected as the proposed
	 * context for new model elements
	 */
	public List<?> getSelectedElements(){
		
		List<?> compositeSelection = selectionComposite.getSelectedElements();
		
		if (validate(compositeSelection)){
			// Only if it is valid should we return the viewer's selection 
			// Otherwise the original selection is returned.
			return compositeSelection;	
		}
		else {
			// Falls back to the selection passed to the constructor.
			return selection.toList();
		}
		
	}
	
	
	/* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible){
    	super.setVisible(visible);
    	if (visible) {
    		// Moves focus into the selection tree each time the page becomes visible.
    		composite.setFocus();
    	}
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
     */
    public void dispose(){
    	super.dispose();
    	if (getControl() != null)
    		getControl().dispose();
    }
}
