package com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer;

import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowseMessages;
import com.ibm.xtools.diagram.ui.browse.l10n.DiagramUIBrowsePluginImages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gmf.runtime.common.ui.dialogs.SelectableElement;
import org.eclipse.gmf.runtime.common.ui.dialogs.SelectedType;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Builds the browse tool bar as one cool bar holding four tool bars at fixed positions: info 0,
 * navigation 1, relationships 2 and actions 3. The positions matter, since sizing and rebuilding
 * both look items up by index.
 */
public class RelationshipsViewer {

	// An enclosing composite for the rest of this viewer
	protected Composite parent;

	// The cool bar which keeps all of the action bars, organized on these action bars
	protected CoolBar coolBar;

	// The info action bar
	protected ToolBar info;

	// The navigation action bar
	protected ToolBar navigation;

	// The relationships action bar
	protected ToolBar relationships;

	// The relationships actions bar
	protected ToolBar relationshipsActions;

	// The back tool item
	protected ToolItem back;

	// The forward tool item
	protected ToolItem forward;

	// The home tool item
	protected ToolItem home;

	// The size of the degrees of separation spinner
	protected Point degreesOfSeparationSize = null;

	// The degrees of separation spinner
	protected Spinner degreesOfSeparation;

	// The apply button
	protected Button apply;

	// The subject text box
	protected Text subject;

	// The subject text box's tool item
	protected ToolItem subjectContainer;

	// The references to the cool items created to hold each bar
	protected CoolItem navigationCoolItem, relationshipsCoolItem, relationshipsActionsCoolItem,
		infoCoolItem;

	// The root of the tree that shows the viewer contents
	protected RelationshipsRoot relationshipsRoot;

	// Aliases which define a constant usage for a boolean field
	protected static final boolean FORWARD_QUERIES = true, BACKWARD_QUERIES = false;

	// Keeps track of if the viewer is fully initialized or not
	protected boolean fullyInitialized = false;

	// The size given to a large border around a control
	protected final static int BORDER_SIZE = 4;

	/**
	 * Create the enclosing composite and the cool bar which holds the action bars
	 * 
	 * @param top
	 *            The top composite which contains us
	 */
	public RelationshipsViewer(Composite top) {
		// Instantiate the parent
		parent = new Composite(top, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		parent.setLayout(gridLayout);
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Instantiate a cool bar to contain the action bars
		coolBar = new CoolBar(parent, SWT.FLAT | SWT.WRAP);
	}

	/**
	 * The history menu made last, disposed when the next one is made
	 */
	private Menu historyMenu;

	/**
	 * Creates a menu listing the forward or the back queries of the navigation
	 * 
	 * @param direction
	 *            FORWARD_QUERIES for the forward queries, BACKWARD_QUERIES for the back queries
	 * @return The menu
	 */
	private Menu makeMenu(final boolean direction) {
		// The menu made last has been closed by now, so it is disposed
		if (historyMenu != null) {
			historyMenu.dispose();
		}
		// Create the menu itself
		Menu menu = historyMenu = new Menu(parent);
		List<?> queriesList = null;

		// Create the queries list
		if (direction == FORWARD_QUERIES)
			queriesList = relationshipsRoot.getRelationshipsNavigation()
				.getForwardQueries();
		else
			queriesList = relationshipsRoot.getRelationshipsNavigation()
				.getBackQueries();

		// If the query list is valid, add new MenuItems for each query
		if (queriesList != null) {
			for (Iterator<?> it = queriesList.iterator(); it.hasNext();) {
				// Get the next query
				Object obj = it.next();
				Assert.isTrue(obj instanceof RelationshipsNavigation.QueryItem);
				final RelationshipsNavigation.QueryItem queryItem = (RelationshipsNavigation.QueryItem) obj;
				MenuItem menuItem = new MenuItem(menu, SWT.NONE);

				// Set its query label
				String label = queryItem.getQueryLabel().getLabel();

				// Take care of null
				if (label == null) {
					menuItem.setText("..."); //$NON-NLS-1$
					menuItem.setEnabled(false);
				} else {
					menuItem.setText(queryItem.getQueryLabel().getLabel());

					// The selection listener for this entry
					if (direction == FORWARD_QUERIES) {
						menuItem.addSelectionListener(new SelectionAdapter() {

							public void widgetSelected(SelectionEvent e) {
								relationshipsRoot.getRelationshipsViewerNotification()
									.nextButtonPressed(queryItem.getIndex());
							}

						});
					} else {
						menuItem.addSelectionListener(new SelectionAdapter() {

							public void widgetSelected(SelectionEvent e) {
								relationshipsRoot.getRelationshipsViewerNotification()
									.prevButtonPressed(queryItem.getIndex());
							}

						});
					}
				}
			}
		}
		menu.setVisible(true);
		return menu;
	}

	/**
	 * Displays a menu under the given ToolItem toolItem
	 * 
	 * @param menu
	 *            The menu to display
	 * @param toolItem
	 *            The toolItem which we popup the menu underneath
	 */
	protected void displayMenu(Menu menu, ToolItem toolItem) {
		// Compute where we are in relation to the display
		ToolBar bar = toolItem.getParent();
		Rectangle toolItemBounds = toolItem.getBounds();
		Point point = bar.toDisplay(new Point(toolItemBounds.x, toolItemBounds.y));
		menu.setLocation(point.x, point.y + toolItemBounds.height);

		// Finally, show the menu
		menu.setVisible(true);
	}

	/**
	 * Initialize the cool bar's positions in the cool bar and set their preferred sizes.
	 * 
	 * @param bar
	 *            The cool bar itself
	 * @param toolBar
	 *            The tool bar item's contents
	 * @param index
	 *            The index which equates to the cool bar's position
	 * @return Returns the cool item itself
	 */
	private CoolItem initializeCoolItemFromToolBar(CoolBar bar, ToolBar toolBar, int index) {
		// Create a new coolItem and associate it with a given control and index
		CoolItem coolItem = new CoolItem(bar, SWT.NONE, index);
		coolItem.setControl(toolBar);

		// Make the info and actions bars at least as tall as the subject text box
		Point toolBarSize = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Only positions 0 and 3 hold a single embedded control, so only those are raised to the
		// subject text box height. This relies on makeInfo having already set subjectSize, which
		// holds for position 0 because initializeToolbar calls makeInfo first.
		if ((index == 0 || index == 3) && toolBarSize.y < subjectSize.y) {
			toolBarSize.y = subjectSize.y + BORDER_SIZE;
		}
		// The cool item adds its own trim on top of the tool bar size. BORDER_SIZE is then added
		// to the width so the contents are not clipped at the right edge.
		toolBarSize = coolItem.computeSize(toolBarSize.x, toolBarSize.y);
		toolBarSize.x = toolBarSize.x + BORDER_SIZE;
		coolItem.setPreferredSize(toolBarSize);

		// Return the newly created CoolItem
		return coolItem;
	}

	private static final int INFO_STYLE = SWT.FLAT | SWT.RIGHT;

	/**
	 * Defaults to SWT.DEFAULT in both dimensions until makeInfo measures the text box. Any size
	 * check done before that compares against -1.
	 */
	private Point subjectSize = new Point(SWT.DEFAULT, SWT.DEFAULT);

	/**
	 * Make the info tool bar and its contents
	 */
	private void makeInfo() {
		// Instantiate the bar
		info = new ToolBar(coolBar, INFO_STYLE);

		// Label contents
		Composite subjectComposite = new Composite(info, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 0;
		subjectComposite.setLayout(layout);

		Label label = new Label(subjectComposite, SWT.NONE);
		label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		label.setAlignment(SWT.LEFT);
		label.setText(DiagramUIBrowseMessages.RelationshipsViewer_Browsing_Label);

		// Instantiate and fill any text fields...
		subject = new Text(subjectComposite, SWT.BORDER);
		subject.setBackground(info.getBackground());
		subject.setEditable(false);
		subject.setToolTipText(relationshipsRoot
			.getRelationshipsNavigation().getThisQuery().getQueryLabel().getQualifiedLabel());
		// Thirty spaces make the text box measure wide enough for a label before any real label is
		// shown. The width computed from this string is kept in subjectSize and restored after
		// every relayout.
		String initialString = ""; //$NON-NLS-1$
		for (int i = 0; i < 30; ++i) {
			initialString += " "; //$NON-NLS-1$
		}
		subject.setText(initialString);

		// We need this so that we can keep resetting the subject's size
		// when we reorder the group's contents
		subjectSize = subject.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		// Now, create a tool item to hold these
		subjectContainer = new ToolItem(info, SWT.SEPARATOR);
		// A SEPARATOR tool item is the kind that can host an arbitrary control. Its width must be
		// set by hand, because the tool bar will not size the control on its own.
		subjectContainer.setControl(subjectComposite);

		// Set the width so that we can see the contents
		subjectContainer.setWidth(subjectComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}

	private static final int NAVIGATION_STYLE = SWT.FLAT | SWT.RIGHT;

	/**
	 * Make the navigation tool bar and its contents
	 */
	private void makeNavigation() {
		// Instantiate the bar
		navigation = new ToolBar(coolBar, NAVIGATION_STYLE);

		// Back button
		back = new ToolItem(navigation, SWT.DROP_DOWN);
		back.setImage(DiagramUIBrowsePluginImages
			.get(DiagramUIBrowsePluginImages.IMG_BACK_ENABLED));
		back.setDisabledImage(DiagramUIBrowsePluginImages
			.get(DiagramUIBrowsePluginImages.IMG_BACK_DISABLED));
		back.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// SWT.ARROW in the detail field means the drop-down arrow was pressed, so the
				// history menu is shown. A plain click steps back one entry, with -1 standing for
				// the adjacent entry rather than an index.
				if (event.detail == SWT.ARROW) {
					Assert.isTrue(event.widget instanceof ToolItem);
					displayMenu(makeMenu(BACKWARD_QUERIES), (ToolItem) event.widget);
				} else
					relationshipsRoot.getRelationshipsViewerNotification().prevButtonPressed(-1);
			}

		});
		back.setToolTipText(DiagramUIBrowseMessages.RelationshipsViewer_Navigation_Back);

		// Forward button
		forward = new ToolItem(navigation, SWT.DROP_DOWN);
		forward.setImage(DiagramUIBrowsePluginImages
			.get(DiagramUIBrowsePluginImages.IMG_FORWARD_ENABLED));
		forward.setDisabledImage(DiagramUIBrowsePluginImages
			.get(DiagramUIBrowsePluginImages.IMG_FORWARD_DISABLED));
		forward.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// Same arrow-versus-body split as the back button, applied to the forward history.
				if (event.detail == SWT.ARROW) {
					Assert.isTrue(event.widget instanceof ToolItem);
					displayMenu(makeMenu(FORWARD_QUERIES), (ToolItem) event.widget);
				} else
					relationshipsRoot.getRelationshipsViewerNotification().nextButtonPressed(-1);
			}

		});

		forward.setToolTipText(DiagramUIBrowseMessages.RelationshipsViewer_Navigation_Forward);

		// Home button
		home = new ToolItem(navigation, SWT.NONE);
		home.setImage(DiagramUIBrowsePluginImages
			.get(DiagramUIBrowsePluginImages.IMG_HOME_ENABLED));
		home.setDisabledImage(DiagramUIBrowsePluginImages
			.get(DiagramUIBrowsePluginImages.IMG_HOME_DISABLED));
		home.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				relationshipsRoot.getRelationshipsViewerNotification().homeButtonPressed();
			}
		});
		home.setToolTipText(DiagramUIBrowseMessages.RelationshipsViewer_Navigation_Home);
	}

	private static final int RELATIONSHIPS_STYLE = SWT.FLAT | SWT.RIGHT;

	/**
	 * Makes the actions tool bar and its contents
	 */
	private void makeRelationshipsActions() {
		// Instantiate the bar
		relationshipsActions = new ToolBar(coolBar, RELATIONSHIPS_STYLE);

		// Big banner
		Composite composite = new Composite(relationshipsActions, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);
		apply = new Button(composite, SWT.NONE);
		apply.setText(DiagramUIBrowseMessages.RelationshipsViewer_Main_ApplyButton);
		apply.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				relationshipsRoot.getRelationshipsViewerNotification().applyButtonPressed();
				// Apply disables itself once the root has been notified, and it stays off until a
				// check item or the spinner changes again.
				apply.setEnabled(false);
			}
		});
		apply.setToolTipText(DiagramUIBrowseMessages.RelationshipsViewer_Main_Apply);
		apply.setEnabled(false);

		// Set up the tool item
		ToolItem item = new ToolItem(relationshipsActions, SWT.SEPARATOR);
		item.setControl(composite);
		item.setWidth(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x + BORDER_SIZE);
	}

	/**
	 * Create the widgets contained in the relationships bar and set accelerators/keys
	 */
	private void makeRelationships() {
		// Create the action bar
		relationships = new ToolBar(coolBar, RELATIONSHIPS_STYLE);

		// Create the item corresponding to each entry in the root
		List<?> selectableElements = relationshipsRoot.getSelectableElements();
		Assert.isNotNull(selectableElements);
		for (Iterator<?> it = selectableElements.iterator(); it.hasNext();) {
			// Get the next element
			Object obj = it.next();
			Assert.isTrue(obj instanceof SelectableElement);
			SelectableElement selectableElement = (SelectableElement) obj;

			// Create the properly styled entry
			ToolItem item = new ToolItem(relationships, SWT.CHECK);
			item.setToolTipText(selectableElement.getName());
			item.setImage(RelationshipsViewerHelper.getImage(selectableElement));
			item.setSelection(selectableElement.getSelectedType().equals(SelectedType.SELECTED));
			item.setData(selectableElement);
			item.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					// Get the root element identified by this entry
					Assert.isTrue(event.widget instanceof ToolItem);
					ToolItem toolItem = (ToolItem) event.widget;
					Assert.isTrue(toolItem.getData() instanceof SelectableElement);
					SelectableElement toolItemSelectableElement = (SelectableElement) toolItem
						.getData();
					// The element stored in the item's data can be stale after the root is
					// replaced. The lookup is therefore done by id in the current root, and the
					// state is written there instead.
					SelectableElement fromRoot = SelectableElement.findById(relationshipsRoot
						.getSelectableElements(), toolItemSelectableElement.getId());
					Assert.isNotNull(fromRoot);

					// Deselect/select the corresponding element in the root
					if (toolItem.getSelection()) {
						fromRoot.setSelectedType(SelectedType.SELECTED);
					} else {
						fromRoot.setSelectedType(SelectedType.UNSELECTED);
					}

					// Enable apply
					apply.setEnabled(true);
				}
			});
		}

		// Degrees of separation spinner
		degreesOfSeparation = new Spinner(relationships, SWT.BORDER);
		ToolItem item = new ToolItem(relationships, SWT.SEPARATOR);
		item.setControl(degreesOfSeparation);
		item.setWidth(degreesOfSeparation.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		// The selection is set before the 1 to 99 range is applied. A root value outside that
		// range is clamped by the Spinner once the bounds are set. Setting the selection also
		// fires the modify listener only if that listener is already attached, which here it is
		// not.
		degreesOfSeparation.setSelection(relationshipsRoot.getDegreesOfSeparation());
		degreesOfSeparation
			.setToolTipText(DiagramUIBrowseMessages.RelationshipsViewer_DegreesOfSeparation_Degrees);
		degreesOfSeparation.setMinimum(1);
		degreesOfSeparation.setMaximum(99);
		degreesOfSeparation.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Get the selected value
				int newValue = degreesOfSeparation.getSelection();

				// Update the root
				relationshipsRoot.setDegreesOfSeparation((short) newValue);

				// Enable apply
				apply.setEnabled(true);
			}
		});
		degreesOfSeparation.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// Pressing Enter in the spinner applies at once. Unlike the Apply button, it
				// leaves apply enabled.
				if (e.character == SWT.CR) {
					relationshipsRoot.getRelationshipsViewerNotification().applyButtonPressed();
				}
			}

			public void keyReleased(KeyEvent e) {
				// Do nothing special
			}
		});
	}

	/**
	 * Rebuilds every bar from scratch and requires relationshipsRoot to be set already. The makeX
	 * and cool item steps must keep this order, because the height check for index 3 reads
	 * subjectSize, which makeInfo writes.
	 */
	protected void initializeToolbar() {
		// Recreate the cool bar from scratch
		coolBar.dispose();
		coolBar = new CoolBar(parent, SWT.FLAT | SWT.WRAP);
		coolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create the information bar and add it to the cool bar
		makeInfo();
		infoCoolItem = initializeCoolItemFromToolBar(coolBar, info, 0);

		// Create the navigation bar and add it to the cool bar
		makeNavigation();
		navigationCoolItem = initializeCoolItemFromToolBar(coolBar, navigation, 1);

		// Create the relationships bar and add it to the cool bar
		makeRelationships();
		relationshipsCoolItem = initializeCoolItemFromToolBar(coolBar, relationships, 2);

		// Create the actions bar and add it to the cool bar
		makeRelationshipsActions();
		relationshipsActionsCoolItem = initializeCoolItemFromToolBar(coolBar, relationshipsActions,
			3);

		// Don't let anything change here
		coolBar.setLocked(true);

		// This runs after makeRelationships, whose initial spinner setup may have enabled apply,
		// so a fresh tool bar always starts with nothing to apply.
		apply.setEnabled(false);

		coolBar.addControlListener(new ControlListener() {

			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.ControlEvent)
			 */
			public void controlMoved(ControlEvent e) {
				// Don't care about move events
			}

			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
			 */
			public void controlResized(ControlEvent e) {
				ensureCoolItemVisibility();
			}

		});

		// Initialization is done
		ensureCoolItemVisibility();
		// This is set only after the first visibility pass, so that pass always applies a layout
		// even when the wrap indices look unchanged.
		fullyInitialized = true;
	}

	/**
	 * Ensures that the cool items are acting right. Call whenever the cool items enter a new
	 * wrapping scenario. This means: every time the parent window resizes, the cool items need to
	 * rearrange themselves properly.
	 */
	private void ensureCoolItemVisibility() {
		// Make sure that this isn't being called incorrectly
		if (coolBar != null) {
			// Declare values which hold the contents of the items' order to wrap indices
			ArrayList<Integer> indices = new ArrayList<Integer>();

			// Store the cool bar's current bounds
			Rectangle barBounds = coolBar.getBounds();

			// Figure out what the cool bar's current total width is
			int rowWidth = 0;

			// This is the order that the cool items are in
			int[] itemOrder = new int[coolBar.getItemCount()];
			Point[] sizes = new Point[itemOrder.length];

			// Process each cool item
			for (int i = 0; i < coolBar.getItemCount(); ++i) {
				// Grab the next item
				CoolItem item = coolBar.getItem(i);
				Point itemPreferredSize = item.getPreferredSize();

				// See if this particular item pushes us over our width
				itemOrder[i] = i;
				sizes[i] = itemPreferredSize;
				// Greedy row packing. For example, with a bar 300 wide and preferred widths plus
				// border of 120, 100 and 130, the running total reaches 350 at item 2. Item 2
				// therefore becomes a wrap index, and the next row starts at 130.
				rowWidth += itemPreferredSize.x + BORDER_SIZE;
				if (rowWidth > barBounds.width) {
					// Add this item as a wrap point
					if (i != 0) {
						indices.add(new Integer(i));
					}

					// Reset the row width
					rowWidth = itemPreferredSize.x + BORDER_SIZE;
				}
			}

			// Now, convert our list to an int[]
			int[] wrapIndices = new int[indices.size()];
			// A change in the number of wrap indices, or in any one of them, triggers a relayout.
			boolean wrapIndicesChanged = indices.size() != coolBar.getWrapIndices().length;
			int i = 0;

			for (Iterator<?> it = indices.iterator(); it.hasNext(); ++i) {
				// The next wrap index
				Object obj = it.next();
				wrapIndices[i] = ((Integer) obj).intValue();

				// See if we're have changed the wrap indices
				int[] oldWrapIndices = coolBar.getWrapIndices();
				if ((i >= oldWrapIndices.length) || (oldWrapIndices[i] != wrapIndices[i])) {
					wrapIndicesChanged = true;
				}
			}

			// Assign the new item layout
			if (wrapIndicesChanged || !fullyInitialized) {
				coolBar.setItemLayout(itemOrder, wrapIndices, sizes);
				// The layout is done two levels up, so that the view containing this viewer picks
				// up the cool bar's new height.
				coolBar.getParent().getParent().layout(true, true);
				// The relayout resizes the embedded text box, so it is put back to the width
				// measured in makeInfo.
				subject.setSize(subjectSize);
			}
		}
	}

	/**
	 * Sets the root of this view, replacing our root's SelectableElements with the passed in
	 * root's
	 * 
	 * @param rRoot
	 *            The new root to use with the viewer
	 */
	public void setViewerRoot(RelationshipsRoot rRoot) {
		// Set the root
		relationshipsRoot = rRoot;

		// Determine if it is necessary to reintiailize any selectable
		// elements or not
		List<SelectableElement> toolbarSelectableElements = new ArrayList<SelectableElement>();
		// The relationships bar is rebuilt only when the set of element ids differs in either
		// direction between the tool bar and the new root. If the ids match, only the selection
		// states are copied over.
		boolean needToRefresh = false;
		if (relationships == null)
			needToRefresh = true;

		if (!needToRefresh) {
			ToolItem[] items = relationships.getItems();
			for (int i = 0; i < items.length; ++i) {
				// Collect the elements shown on the toolbar
				ToolItem item = items[i];
				if (item.getData() instanceof SelectableElement)
					toolbarSelectableElements.add((SelectableElement) item.getData());
			}

			// Look for an ID that has disappeared
			for (Iterator<?> it = toolbarSelectableElements.iterator(); it.hasNext()
				&& !needToRefresh;) {
				Object obj = it.next();
				Assert.isTrue(obj instanceof SelectableElement);
				if (SelectableElement.findById(rRoot.getSelectableElements(),
					((SelectableElement) obj).getId()) == null)
					needToRefresh = true;
			}
		}

		// Look for a new element coming
		if (!needToRefresh)
			for (Iterator<SelectableElement> it = rRoot.getSelectableElements().iterator(); it
				.hasNext()
				&& !needToRefresh;) {
				Object obj = it.next();
				Assert.isTrue(obj instanceof SelectableElement);
				if (SelectableElement.findById(toolbarSelectableElements,
					((SelectableElement) obj).getId()) == null)
					needToRefresh = true;
			}

		// If anything should change, just bring us around from scratch...
		if (needToRefresh) {
			// If we're already set up, only the relationships bar needs to be rebuilt
			if (relationshipsCoolItem != null) {
				relationships.dispose();
				relationshipsCoolItem.dispose();
				makeRelationships();
				relationshipsCoolItem = initializeCoolItemFromToolBar(coolBar, relationships, 2);
				ensureCoolItemVisibility();
			} else {
				initializeToolbar();
			}

		} else
			// Just update the relationships
			updateRelationships();
	}

	/**
	 * Sets the state of our navigation controls to enabled or disabled, as the root's
	 * RelationshipsNavigation tells. Also updates the text box's subject
	 */
	public void updateNavigation() {
		// Get the navigation from the relationships root
		RelationshipsNavigation rNavigation = relationshipsRoot
			.getRelationshipsNavigation();

		// Create the bars if they aren't set up yet
		if (!fullyInitialized)
			initializeToolbar();

		Assert.isNotNull(home);

		// Set the back button's state
		back.setEnabled(rNavigation.canGoBack());

		// Set the forward button's state
		forward.setEnabled(rNavigation.canGoForward());

		// Set the home button's state
		home.setEnabled(rNavigation.canGoHome());

		// Finally, set the subject text box's info correctly
		subject.setText(rNavigation.getThisQuery().getQueryLabel().getLabel());
		subject.setToolTipText(rNavigation.getThisQuery().getQueryLabel().getQualifiedLabel());
	}

	/**
	 * Gets the root which represents the data that we are viewing
	 * 
	 * @return The root whose data we display
	 */
	public RelationshipsRoot getViewerRoot() {
		return relationshipsRoot;
	}

	/**
	 * Updates the tool items' selection and the degrees-of-separation value from the root
	 */
	public void updateRelationships() {
		// If we're not ready to start updating stuff, let's just initialize everything and return
		if (!fullyInitialized) {
			initializeToolbar();
			return;
		}

		// Make the action bar match the root
		ToolItem[] items = relationships.getItems();
		for (int i = 0; i < items.length; ++i) {
			ToolItem item = items[i];

			if (item.getData() instanceof SelectableElement) {
				// Figure out what the desired selectable element is
				SelectableElement withDesiredSelectedType = SelectableElement.findById(
					relationshipsRoot.getSelectableElements(),
					((SelectableElement) item.getData()).getId());
				// This assumes every id on the tool bar is present in the root, which
				// setViewerRoot ensures by rebuilding when an id has disappeared.
				item.setSelection(withDesiredSelectedType.getSelectedType().equals(
					SelectedType.SELECTED));
			}
		}

		// Set the degrees of separation accordingly and reset the apply button
		degreesOfSeparation.setSelection(relationshipsRoot.getDegreesOfSeparation());
		apply.setEnabled(false);
	}

}
