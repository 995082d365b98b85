/*
 * Tracks where the user stands in an ordered history of relationship queries. Four flags, set only
 * through their setters, answer the IRelationshipsNavigationInformation checks. setQueryList
 * splits the full query list around the current index into back items, the current item and
 * forward items. Until setQueryList is first called, both lists are empty and getThisQuery returns
 * null.
 */
package com.ibm.xtools.diagram.ui.browse.internal.relationshipsViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.Assert;

public class RelationshipsNavigation implements IRelationshipsNavigationInformation {

	public class QueryLabel {
		String label;
		String qLabel;
		
		public QueryLabel (String aLabel, String qualified) {
			label = aLabel;
			qLabel = qualified;
			
		}
		public String getLabel() {
			return label;
		}
		public String getQualifiedLabel() {
			return qLabel;
		}
	}
	public class QueryItem {
		int index;
		QueryLabel queryLabel;
		
		public QueryItem(QueryLabel aQueryLabel, int anIndex) {
			queryLabel = aQueryLabel;
			index = anIndex;
			
		}
		public QueryLabel getQueryLabel() {
			return queryLabel;
		}
		public int getIndex() {
			return index;
		}
		
	}
	/**
	 * No flag is derived from the query lists, so callers must set each one to match them; refresh
	 * alone starts enabled.
	 */
	private boolean canGoBack = false;
	private boolean canGoForward = false;
	private boolean canGoHome = false;
	private boolean canRefresh = true;
	
	private List<QueryItem> backQueries = new ArrayList<QueryItem>();
	private List<QueryItem> forwardQueries = new ArrayList<QueryItem>();
	private QueryItem thisQuery;



	

	public boolean canGoBack() {
		return canGoBack;
	}

	public void setCanGoBack(boolean canGoBack) {
		this.canGoBack = canGoBack;
	}

	public boolean canGoForward() {
		return canGoForward;
	}

	public void setCanGoForward(boolean canGoForward) {
		this.canGoForward = canGoForward;
	}

	public boolean canGoHome() {
		return canGoHome;
	}

	public void setCanGoHome(boolean canGoHome) {
		this.canGoHome = canGoHome;
	}

	public boolean canRefresh() {
		return canRefresh;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/**
	 * Returns the query found at the given index. Assumes this is a relationship query
	 */
	private QueryItem getQuery (List<QueryLabel> allQueries, int index) {
		// List.get throws when the index is outside 0..size-1, so setQueryList needs a current
		// index inside the list, and an empty list always fails.
		Object obj = allQueries.get(index);
		Assert.isTrue(obj instanceof QueryLabel);
		return new QueryItem((QueryLabel) obj, index);
	}
	/**
	 * This is where most of the work is done. Based on the list of all queries, and the current one,
	 * we basically break the list up into back and forward queries.
	 */
	public void setQueryList(List<QueryLabel> allQueries, int currentIndex) {
		Assert.isNotNull(allQueries);
		// Each call builds new lists, so lists returned by earlier calls to getBackQueries or
		// getForwardQueries keep their old contents.
		backQueries = new ArrayList<QueryItem>();
		// Back items are added nearest first. For example, with four queries and current index 2,
		// back holds indexes 1 then 0, this query is 2, and forward holds 3; each item keeps its
		// index in the full list.
		for (int i = currentIndex-1; i >= 0; i--) {
			backQueries.add(getQuery(allQueries, i));
		}
		
		thisQuery = getQuery(allQueries, currentIndex);

		forwardQueries = new ArrayList<QueryItem>();
		for (int i = currentIndex+1; i < allQueries.size(); i++) {
			forwardQueries.add(getQuery(allQueries, i));
		}
	}
	public List<QueryItem> getBackQueries() {
		return backQueries;
	}

	public List<QueryItem> getForwardQueries() {
		return forwardQueries;
	}

	public QueryItem getThisQuery() {
		return thisQuery;
	}


}
