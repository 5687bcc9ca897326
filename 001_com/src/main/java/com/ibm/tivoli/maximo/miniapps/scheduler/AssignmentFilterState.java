package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.util.Supplier;

import psdi.webclient.system.controller.AppInstance;

/**
 * Whether a resource view follows the work view's filter, and that filter: both are kept on the
 * application (the work view puts the ids of the work it shows under {@link #WORKVIEW_FILTER}; the
 * link's state is kept under {@link #LINK_STATE}), so the views of one application share them.
 */
public class AssignmentFilterState {

	public static final String WORKVIEW_FILTER = "skd.workview.filter";
	public static final String LINK_STATE = "skd.assignments.linkfilter";

	private final Supplier<?> app;
	private boolean state;
	private JSONArray filter;

	/** The application is supplied when needed (it is not known yet while the view is made). */
	public AssignmentFilterState(Supplier<?> app) {
		this.app = app;
	}

	private AppInstance app() {
		Object a = app.get();
		// A supplier that yields null or anything but an AppInstance counts as no application, so
		// initialize and store then do nothing.
		return a instanceof AppInstance ? (AppInstance) a : null;
	}

	/** Reads the link's state and the work view's filter from the application. */
	public void initialize() {
		AppInstance a = app();
		if (a == null) {
			return;
		}
		// Only a stored Boolean.TRUE turns the link on. A missing value or a value of another type
		// leaves it off.
		state = Boolean.TRUE.equals(a.get(LINK_STATE));
		Object f = a.get(WORKVIEW_FILTER);
		// A stored value that is not a JSONArray clears the filter, so hasFilter returns false.
		filter = f instanceof JSONArray ? (JSONArray) f : null;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	/** Keeps the link's state on the application. */
	public void store() {
		AppInstance a = app();
		if (a != null) {
			a.put(LINK_STATE, Boolean.valueOf(state));
		}
	}

	public JSONArray getFilter() {
		return filter;
	}

	/** The work view has a filter to follow. */
	public boolean hasFilter() {
		// An empty array counts as no filter, so the view does not narrow to nothing.
		return filter != null && !filter.isEmpty();
	}

	/** The view follows the work view's filter and there is one. */
	public boolean isFilterEnabled() {
		return state && hasFilter();
	}
}
