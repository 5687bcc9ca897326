package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages a large schedule's activities out of the staging tables (pages numbered from 1), with the
 * constraints of each page, and keeps the activities it has read by id.
 */
public class PagingManager {
	private final Schedule schedule;
	private final ActivityMaxDataManager activities;
	private final ConstraintMaxDataManager constraints;
	private final DataSpec dataSpec;
	private final DataSpec constraintSpec;
	private final Map<String, Activity> cache = new HashMap<String, Activity>();
	private Page page;
	/**
	 * -1 means not counted yet. A count of zero is kept like any other.
	 */
	private int pageCount = -1;

	public PagingManager(Schedule schedule, ActivityMaxDataManager activities, ConstraintMaxDataManager constraints, DataSpec dataSpec) {
		this.schedule = schedule;
		this.activities = activities;
		this.constraints = constraints;
		this.dataSpec = dataSpec;
		// the constraints are read joined to the task relations they were staged from
		this.constraintSpec = new DataSpec("WOTASKRELATION", null, null, null, dataSpec.getPageSize());
	}

	public DataSpec getDataSpec() { return dataSpec; }

	/** The page last read (the first page when none was read yet). */
	public Page getPage() {
		// Before any read this goes to the tables for page 1.
		return page != null ? page : getPage(1);
	}

	/**
	 * Reports page 1 even before any page was read.
	 */
	public int getCurrentPage() { return page == null ? 1 : page.getNumber(); }

	/** Reads page p (from 1) of the top-level activities, then the constraints that touch them. */
	public Page getPage(int p) {
		try {
			// The offset is computed in long: page 3 with 50 rows starts at 100, and large page
			// numbers cannot overflow int.
			JSONArray items = activities.loadDataObjects(schedule, dataSpec, Long.valueOf((long) (p - 1) * dataSpec.getPageSize()), true);
			for (Object o : items) {
				// Each activity is cached before the page is set, so lookups by id find it.
				addToCache((Activity) o);
			}
			page = new Page(p, items);
			page.setConstraints(constraints.loadDataObjects(schedule, constraintSpec, null, true));
			return page;
		} catch (Exception e) {
			// The failure is logged and null is returned, so callers must check for null, as
			// MaxActivityModelProcessor does.
			Log.error("Failed to load page " + p + " of project " + schedule.getProjectId(), e);
			return null;
		}
	}

	public int getPageCount() {
		if (pageCount < 0) {
			try {
				// Counted once, then kept until clearCachedData.
				pageCount = activities.getPageCount(schedule, dataSpec, true);
			} catch (Exception e) {
				Log.error("Failed to count the pages of project " + schedule.getProjectId(), e);
				// A failed count returns 0 without storing it, so the next call counts again.
				return 0;
			}
		}
		return pageCount;
	}

	public void addToCache(Activity activity) {
		// Null activities and activities without an id are not cached.
		if (activity != null && activity.getID() != null) {
			cache.put(activity.getID(), activity);
		}
	}

	/** The activity of that id: the one read already, else read from the staging table. */
	public Activity getItemById(String id) {
		// The cache may hold a changed activity merged by Schedule, and that one is returned
		// instead of the staged row.
		Activity a = cache.get(id);
		if (a == null) {
			try {
				a = activities.findById(schedule, id, dataSpec);
				addToCache(a);
			} catch (Exception e) {
				// The failure is logged and null is returned.
				Log.error("Failed to find activity " + id, e);
			}
		}
		return a;
	}

	public JSONArray getChildren(Activity parent, boolean cacheThem) {
		return getChildren(parent, cacheThem, 1);
	}

	/** The activities under the parent's work order, read down the given number of levels, with the constraints that touch them. */
	public JSONArray getChildren(Activity parent, boolean cacheThem, int levels) {
		try {
			// Children are found by the parent's _WONUM, starting at offset 0, down the given
			// levels.
			JSONArray children = activities.fetchChildren(schedule, dataSpec, parent.getString("_WONUM"), Long.valueOf(0L), Integer.valueOf(levels));
			if (cacheThem) {
				for (Object o : children) {
					addToCache((Activity) o);
				}
			}
			getConstraints(children); // links them: the critical path of the large view saw no dependency between tasks
			return children;
		} catch (Exception e) {
			Log.error("Failed to read the children of " + parent.getID(), e);
			// Null on failure. MaxActivityModelProcessor treats that as no children.
			return null;
		}
	}

	/** Writes changed activities to the staging table (their start, end, duration and scheduling values). */
	public void saveActivities(java.util.List<Activity> changed) throws java.rmi.RemoteException, psdi.util.MXException {
		activities.processChanges(schedule.getProjectMbo(), changed);
	}

	/** Writes added, changed and removed constraints (OPERATION) to the staging table. */
	public void saveConstraints(java.util.List<com.ibm.tivoli.maximo.skd.max.model.Constraint> changed) throws java.rmi.RemoteException, psdi.util.MXException {
		constraints.processChanges(schedule.getProjectMbo(), changed);
	}

	/** The constraints from or to any of the activities (e.g. the children of a page's work order). */
	public JSONArray getConstraints(JSONArray activities) {
		try {
			return constraints.loadDataObjects(activities, schedule.getProjectMbo(), constraintSpec, null);
		} catch (Exception e) {
			Log.error("Failed to read the constraints of project " + schedule.getProjectId(), e);
			return null;
		}
	}

	/** Forgets the pages and activities read, so the next read goes to the tables. */
	public void clearCachedData() {
		// The changes Schedule keeps for the save are not touched. Only their cached copies go.
		cache.clear();
		page = null;
		pageCount = -1;
	}

	public void invalidate() {
		clearCachedData();
	}
}
