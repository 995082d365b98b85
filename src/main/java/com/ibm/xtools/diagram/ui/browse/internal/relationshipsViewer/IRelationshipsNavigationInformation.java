package com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer;

import java.util.List;

/**
 * Read-only view of the navigation history, used to enable actions and list back or forward
 * queries.
 */
public interface IRelationshipsNavigationInformation {
	/**
	 * @return true if the path taken by the traversal, has backward elements to go.
	 */
	public boolean canGoBack();

	/**
	 * @return true if the path taken by the traversal, has forward elements to go.
	 */
	public boolean canGoForward();

	/**
	 * @return true if the path taken by the traversal, has an actual home element. This will only
	 *         be true if a subselection has been made.
	 */
	public boolean canGoHome();

	/**
	 * @return true if the current query can be refreshed.
	 */
	public boolean canRefresh();

	/**
	 * Returns a list of older queries we can go back to. These are in inverse order i.e. if we
	 * currently are at query 3, and get this list, the list will be element 2, item 1 element 1,
	 * item 2. If no items can be reached, this size will be 0.
	 */
	public List<RelationshipsNavigation.QueryItem> getBackQueries();

	/**
	 * Returns a list of newer queries we can go forward to. These are in order i.e. if we
	 * currently are at query 3, and get this list, the list will be element 4, item 1 element 5,
	 * item 2. If no items can be reached, this size will be 0.
	 */
	public List<RelationshipsNavigation.QueryItem> getForwardQueries();

	/**
	 * Returns the current query we are at.
	 */
	public RelationshipsNavigation.QueryItem getThisQuery();

}
