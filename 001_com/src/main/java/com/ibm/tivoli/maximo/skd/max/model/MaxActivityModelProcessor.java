package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.skd.max.service.Page;
import com.ibm.tivoli.maximo.skd.max.service.PagingManager;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXActivityModelProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Walks a large schedule's activity tree through its paging manager: under a root stand the
 * top-level activities of every page, under each activity the children read for its work order.
 */
public class MaxActivityModelProcessor implements IMXActivityModelProcessor {
	private final Schedule schedule;
	private final Activity root = new Activity("ROOT");

	public MaxActivityModelProcessor(Schedule schedule) {
		this.schedule = schedule;
	}

	public IMXActivity getRootActivity() {
		return root;
	}

	public int getChildActivityCount(IMXActivity parent) {
		return children(parent).size();
	}

	public Iterator<IMXActivity> childActivityIterator(IMXActivity parent) {
		return children(parent).iterator();
	}

	/** Every activity of the schedule, parents before their children. */
	public Iterator<IMXActivity> activityPreorderIterator() {
		return activityPreorderIterator(root);
	}

	/** The activity's descendants, parents before their children. */
	public Iterator<IMXActivity> activityPreorderIterator(IMXActivity activity) {
		List<IMXActivity> result = new ArrayList<IMXActivity>();
		addDescendants(activity, result);
		return result.iterator();
	}

	/**
	 * Depth first: each child is followed by all of its descendants before the next sibling.
	 */
	private void addDescendants(IMXActivity parent, List<IMXActivity> result) {
		for (IMXActivity child : children(parent)) {
			result.add(child);
			addDescendants(child, result);
		}
	}

	/**
	 * The children are read anew on every call and never kept here, so each count or iteration
	 * reads the tables again.
	 */
	private List<IMXActivity> children(IMXActivity parent) {
		List<IMXActivity> result = new ArrayList<IMXActivity>();
		PagingManager pm = schedule.getPagingManager();
		if (parent == root) {
			// Reading every page moves the paging manager's current page. The page shown before is
			// read again afterwards to put it back.
			int current = pm.getCurrentPage();
			for (int p = 1; p <= pm.getPageCount(); p++) {
				Page page = pm.getPage(p);
				// A page that failed to load comes back null and is skipped.
				if (page != null) {
					add(page.getItems(), result);
				}
			}
			pm.getPage(current);
		} else if (parent instanceof Activity && ((Activity) parent).getLong("Count") > 0) {
			add(pm.getChildren((Activity) parent, true), result);
		}
		return result;
	}

	private static void add(JSONArray items, List<IMXActivity> result) {
		if (items != null) {
			for (Object o : items) {
				// Every item must be an IMXActivity, or the cast throws ClassCastException.
				result.add((IMXActivity) o);
			}
		}
	}
}
