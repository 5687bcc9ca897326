/*
 * Adapts the paged Schedule model to the critical path calculation, where activities arrive page
 * by page and children are fetched from the paging manager. Three caches hold shared state: a
 * preorder list, a map from getID() to activity, and a map from the "_idx" property to child
 * arrays. The preorder iterators fill these caches first. Lookups by id, endpoints of the extra
 * dependency constraints and the parent rollup read only what the caches already hold. Modified
 * activities are merged back into the schedule.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.constraint;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Constraint;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.max.service.Page;
import com.ibm.tivoli.maximo.skd.model.AdjustSummaryTimesRollupVisitor;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;

import ilog.views.gantt.IlvConstraintType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import psdi.security.UserInfo;

// this class is the bridge between the critical path code and the paged Schedule model

public class SchedulerMaxCriticalPathMethod extends AbstractCriticalPathMethod {

	/**
	 * Child arrays keyed by "_idx", filled by fetchChildren and by childActivityIterator; only
	 * childActivityIterator stores an empty array for a null result.
	 */
	private Map<String, JSONArray> childrenByID = new HashMap<String, JSONArray>();
	/**
	 * Every activity reached so far, in the order it was visited; once this list is non-empty,
	 * iteratePages returns at once.
	 */
	private List<IMXActivity> activitiesInPreOrder = new ArrayList<IMXActivity>();
	/**
	 * Activities keyed by getID(), used to resolve dependency endpoints and lookups by id.
	 */
	private Map<String, IMXActivity> activitiesByID = new HashMap<String, IMXActivity>();

	public SchedulerMaxCriticalPathMethod(Object model, UserInfo userInfo) {
		super(model,userInfo);
	}

	@Override
	protected IMXActivity getRootActivity() {
		// The root is taken to be the first item on the paging manager's current page.
		return (IMXActivity) ((Schedule) model).getPagingManager().getPage().getItems().get(0);
	}

	@Override
	protected Iterator<IMXActivity> activityPreorderIterator() {
		iteratePages(true); // loads and caches all pages and their children
		// If a subtree iteration has already filled the list, the whole-schedule walk is skipped
		// and that earlier list is returned.
		return activitiesInPreOrder.iterator();
	}

	@Override
	protected Iterator<IMXActivity> activityAncestorsIterator(IMXActivity activity) {
		// walk up the hierarchy through the parent ids
		Schedule schedule = (Schedule) model;
		List<IMXActivity> activities = new ArrayList<IMXActivity>();
		String parentID;
		IMXActivity parent;
		// Ancestors come back nearest first, and the walk stops at an activity with no
		// "_PARENTID". A parent id the paging manager cannot resolve also ends it, because
		// activity then becomes null.
		while (activity != null && activity.getProperty("_PARENTID") != null) {
			parentID = activity.getString("_PARENTID");
			parent = (IMXActivity) schedule.getPagingManager().getItemById(GanttUtil.getID(parentID));
			if (parent != null) {
				activities.add(parent);
			}
			activity = parent;
		}
		return activities.iterator();
	}

	@Override
	protected Iterator<IMXActivity> activityPreorderIterator(IMXActivity activity) {
		iterateSelectedActivity(activity); // loads and caches the activity and its descendants
		List<IMXActivity> activities = new ArrayList<IMXActivity>();
		// The returned list is rebuilt from childrenByID starting at the activity, so it holds the
		// activity followed by its cached descendants in preorder.
		fetchChildren(activity, activities);
		return activities.iterator();
	}

	@Override
	protected Iterator<IMXActivity> childActivityIterator(IMXActivity activity) {
		// Children are fetched only once for each "_idx". A null result is cached as an empty
		// array so the paging manager is not asked again.
		String id = activity.getString("_idx");
		if (childrenByID.containsKey(id)) {
			return childrenByID.get(id).iterator();
		} else {
			Schedule schedule = (Schedule) model;
			JSONArray result = schedule.getPagingManager().getChildren((Activity) activity, false);
			if (result == null)
				result = new JSONArray();
			childrenByID.put(id, result);
			return result.iterator();
		}
	}

	@Override
	protected Iterator constraintIteratorFromActivity(IMXActivity activity) {
		List<Constraint> fromConstraints = new ArrayList<Constraint>();
		fromConstraints.addAll(((Activity) activity).getFromConstraints());
		// Dependencies held as JSON in this property become new Constraint objects. Their target
		// is resolved through activitiesByID, so it is null unless a preorder iteration has cached
		// it.
		JSONArray deps = (JSONArray) activity.getProperty("_MISSING_TO_DEPENDENCIES");
		if (deps == null) {
			return fromConstraints.iterator();
		}
		for (int i = 0; i < deps.size(); i++) {
			JSONObject dep = (JSONObject) deps.get(i);
			Constraint constraint = new Constraint();
			constraint.setType(getTypeForPersistence((String) dep.get("constraintType")));
			constraint.setLeadLagHours(this.getLeadLagHours(dep.get("LEADLAGHOURS")));

			String id = GanttUtil.getTreeGridID((String) dep.get("toActivity"));
			Activity toActivity = (Activity) activitiesByID.get(id);
			constraint.setToActivity(toActivity);
			fromConstraints.add(constraint);
		}
		return fromConstraints.iterator();
	}

	@Override
	protected Iterator constraintIteratorToActivity(IMXActivity activity) {
		List<Constraint> toConstraints = new ArrayList<Constraint>();
		toConstraints.addAll(((Activity) activity).getToConstraints());
		// Mirrors the from-side method: each JSON dependency gets its source activity from the
		// cache, and that source is null if the activity was never iterated.
		JSONArray deps = (JSONArray) activity.getProperty("_MISSING_FROM_DEPENDENCIES");
		if (deps == null) {
			return toConstraints.iterator();
		}
		for (int i = 0; i < deps.size(); i++) {
			JSONObject dep = (JSONObject) deps.get(i);
			Constraint constraint = new Constraint();
			constraint.setType(getTypeForPersistence((String) dep.get("constraintType")));
			constraint.setLeadLagHours(this.getLeadLagHours(dep.get("LEADLAGHOURS")));
			String id = GanttUtil.getTreeGridID((String) dep.get("fromActivity"));
			Activity fromActivity = (Activity) activitiesByID.get(id);
			constraint.setFromActivity(fromActivity);
			toConstraints.add(constraint);
		}
		return toConstraints.iterator();
	}

	@Override
	protected int getChildActivityCount(IMXActivity activity) {
		// A missing "Count" means no children, which also stops fetchChildren from querying the
		// paging manager.
		Long childrenCount = activity.getLong("Count");
		return (childrenCount != null) ? childrenCount.intValue(): 0;
	}

	@Override
	protected void handleModifiedActivity(IMXActivity activity) {
		((Schedule) model).mergeChangedActivity((Activity) activity);
	}

	@Override
	protected IMXActivity getActivityByID(String activityID) {
		String tgID = GanttUtil.getID(activityID);
		// Only activities already cached by a preorder iteration can be found; any other id
		// returns null.
		return activitiesByID.get(tgID);
	}

	@Override
	protected boolean recalculateParentActivity(IMXActivity parent) {
		// The rollup uses every cached descendant, not just direct children. For example, a parent
		// P with child C and grandchild G passes [C, G] to updateSummary.
		AdjustSummaryTimesRollupVisitor summaryVisitor = new AdjustSummaryTimesRollupVisitor();
		List<IMXActivity> convertedChildren = new ArrayList<IMXActivity>();
		this.fetchAllChildren(parent, convertedChildren); // collect all cached descendants
		if (convertedChildren.isEmpty()) {
			return false; // no signal of changed parent if no children
		} else {
			return summaryVisitor.updateSummary(parent, convertedChildren);
		}
	}

	private void fetchAllChildren(IMXActivity parent, List<IMXActivity> convertedChildren) {
		// Reads only childrenByID, so a parent whose children were never fetched yields an empty
		// list and is reported unchanged.
		JSONArray children = childrenByID.get(parent.getString("_idx"));
		if (children != null) {
			for (Object child : children) {
				IMXActivity childAct = (IMXActivity) child;
				convertedChildren.add(childAct);
				fetchAllChildren(childAct, convertedChildren);
			}
		}
	}

	/**
	 * When clearCachedData is true, each page's cached data is freed after that page is walked,
	 * while the activities stay in this class's caches.
	 */
	private void iteratePages(boolean clearCachedData) {

		if (this.activitiesInPreOrder.size() > 0)
			return; // never calculate a page PreOrder iterator twice

		Schedule schedule = (Schedule) model;
		int currentPage = schedule.getPagingManager().getCurrentPage();
		int pageCount = schedule.getPagingManager().getPageCount();
		Page page = null;
		// getPage numbers pages from 1, so index i asks for page i + 1; with pageCount 3, pages 1,
		// 2 and 3 are loaded.
		for (int i=0; i < pageCount; i++) {
			page = schedule.getPagingManager().getPage(i + 1);
				if (page != null && page.getItems() != null) {
					iterateActivities(page);
				}
			if (clearCachedData) // we are iterating to get iterator so clear data after
				schedule.getPagingManager().clearCachedData();
		}
		schedule.getPagingManager().getPage(currentPage); // return as we found the paging manager
	}

	private void iterateSelectedActivity(IMXActivity selectedActivity) {
		// prewarm all the descendants of this item in the tree
		this.activitiesInPreOrder.add(selectedActivity);
		// Unlike iteratePages, this has no early return, so calling it twice for the same activity
		// adds it to the preorder list again.
		this.activitiesByID.put(selectedActivity.getID(), selectedActivity);
		fetchChildren(selectedActivity); // recursive iteration of children
	}

	private void iterateActivities(Page page) {
		// The loop is bounded by page.getCount() rather than the size of the items array, and null
		// rows are skipped.
		int count = page.getCount();
		JSONArray items = page.getItems();
		IMXActivity row = null;
		for (int i = 0; i < count; i++) {
			row = (IMXActivity) items.get(i);
			if (row != null) {
				this.activitiesInPreOrder.add(row);
				this.activitiesByID.put(row.getID(), row);
				fetchChildren(row); // recursive iteration of children
			}
		}
	}

	private void fetchChildren(IMXActivity parent) {
		// The count check avoids a paging-manager call for leaves. Each child is added before its
		// own children are walked, which keeps the list in preorder.
		if (this.getChildActivityCount(parent) > 0) {
			String id = parent.getString("_idx");
			Schedule schedule = (Schedule) model;
			JSONArray result = schedule.getPagingManager().getChildren((Activity) parent, false);
			// A null result stores no cache entry, so later cache reads treat this parent as a
			// leaf.
			if (result != null) {
				IMXActivity child = null;
				for (int i = 0; i < result.size(); i++) {
					child = (IMXActivity) result.get(i);
					this.activitiesInPreOrder.add(child);
					this.activitiesByID.put(child.getID(), child);
					fetchChildren(child);
				}
				childrenByID.put(id, result);
			}
		}
	}

	private void fetchChildren(IMXActivity parent, List<IMXActivity> activities) {
		// only called on post iteration pass, this expects all data to be in memory.
		activities.add(parent);
		// The parent is added before recursing, which gives preorder: P with children A and B,
		// where A has child C, yields P, A, C, B.
		String id = parent.getString("_idx");
		JSONArray children = childrenByID.get(id);
		if (children != null) {
			IMXActivity child;
			for (int i = 0; i < children.size(); i++) {
				child = (IMXActivity) children.get(i);
				fetchChildren(child, activities);
			}
		}
	}

	private IlvConstraintType getTypeForPersistence(String typeAsString) {
        IlvConstraintType ct = null;
        // Any string other than the four names leaves the type null, and a null string throws
        // NullPointerException.
        if (typeAsString.equals("END_END")) ct = IlvConstraintType.END_END;
        else if (typeAsString.equals("START_START")) ct = IlvConstraintType.START_START;
        else if (typeAsString.equals("START_END")) ct = IlvConstraintType.START_END;
        else if (typeAsString.equals("END_START")) ct = IlvConstraintType.END_START;
        return ct;
	}

	private Double getLeadLagHours(Object value) {
		// LEADLAGHOURS may arrive as a Double or as a string. Any other type fails the String
		// cast, and a missing or non-numeric string throws.
		if (value instanceof Double) {
			 return (Double) value;
		} else {
			String strValue = (String) value;
			return new Double(strValue);
		}
	}

}
