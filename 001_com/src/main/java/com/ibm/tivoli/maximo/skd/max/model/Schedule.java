package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.max.service.IResourceManager;
import com.ibm.tivoli.maximo.skd.max.service.PagingManager;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceCache;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.Range;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * A project loaded as a large schedule: the project's settings and dates, its table columns and
 * Gantt properties, and the paging manager that reads its activities and constraints page by page
 * from the staging tables (the activities are not all held in the model).
 */
public class Schedule extends MXGanttModel implements Cloneable { // Cloneable: the Excel export works on a copy
	private final MboRemote projectMbo;
	private final TableConfig tableConfig = new TableConfig();
	private final GanttConfig ganttConfig = new GanttConfig();
	private final DateRange calendarStartEnd = new DateRange();
	private final DateRange projectStartEnd = new DateRange();
	private final DateRange actualProjectStartEnd = new DateRange();
	private PagingManager pagingManager;
	private IResourceManager resourceManager;
	private SKDAppServiceCache appServiceCache;
	private UserInfo currentUserInfo;
	private UserInfo createdUserInfo;
	private String calendarNum;
	private String orgId;
	private Date assignStartDate;
	private boolean viewType;
	private boolean rollingProject;
	/**
	 * put on a key already present replaces the activity but keeps its place. The save therefore
	 * sees each id once, in the order of its first change.
	 */
	private final Map<String, Activity> changedActivities = new LinkedHashMap<String, Activity>();
	/**
	 * A list, not keyed: every constraint change is kept in order, repeats included, since each
	 * one carries its own OPERATION.
	 */
	private final List<Constraint> changedConstraints = new ArrayList<Constraint>();

	public Schedule(MboRemote projectMbo) {
		this.projectMbo = projectMbo;
		// The Gantt configuration is handed to the base model once, here. Changes made later to
		// ganttConfig show through the model.
		setGanttConfigInfo(ganttConfig);
	}

	public MboRemote getProjectMbo() { return projectMbo; }

	/** A shallow copy (same pages and rows), as the Excel export takes it. */
	@Override
	public Schedule clone() throws CloneNotSupportedException {
		// The copy shares the paging manager, the table and Gantt configurations, the date ranges
		// and the kept changes with the original. A change made through one shows in the other.
		return (Schedule) super.clone();
	}

	/**
	 * The grid's configuration sent with a pages request: its sort ("Cfg":{"Sort":"-a,b"}: a
	 * descending, then b ascending; columns of the table only) replaces the pages' sort; when the sort
	 * changes the pages read so far are dropped.
	 */
	public void applyConfigurationChange(com.ibm.json.java.JSONObject config) {
		Object cfg = config == null ? null : config.get("Cfg");
		// A missing config, a "Cfg" that is not an object, or no paging manager yet leaves the
		// sort as it is.
		if (!(cfg instanceof com.ibm.json.java.JSONObject) || pagingManager == null)
			return;
		Object sort = ((com.ibm.json.java.JSONObject) cfg).get("Sort");
		// A missing "Sort" keeps the sort, but an empty one clears it, because every part of "" is
		// empty and dropped.
		if (sort == null)
			return;
		List<Sort> sorts = new ArrayList<Sort>();
		List<String> known = tableConfig.getAllColumnsNames();
		for (String part : sort.toString().split(",")) {
			part = part.trim();
			boolean desc = part.startsWith("-");
			String col = desc ? part.substring(1) : part;
			// Empty parts and names that are not table columns are dropped. For example, "-a,x"
			// with no column x gives a descending only.
			if (!col.isEmpty() && known.contains(col))
				sorts.add(new Sort(col, desc ? SortOrder.DESCENDING : SortOrder.ASCENDING));
		}
		// The data spec's own list is changed in place, so the paging manager reads with the new
		// sort.
		List<Sort> current = pagingManager.getDataSpec().getSorts();
		boolean same = current.size() == sorts.size();
		for (int i = 0; same && i < sorts.size(); i++)
			same = current.get(i).getColumn().equals(sorts.get(i).getColumn()) && current.get(i).getOrder() == sorts.get(i).getOrder();
		if (!same) {
			current.clear();
			current.addAll(sorts);
			// Pages and activities read under the old order no longer match it. An unchanged sort
			// keeps them.
			pagingManager.clearCachedData();
		}
	}

	public TableConfig getTableConfig() { return tableConfig; }

	public GanttConfig getGanttConfig() { return ganttConfig; }

	public PagingManager getPagingManager() { return pagingManager; }

	public void setPagingManager(PagingManager pagingManager) { this.pagingManager = pagingManager; }

	public IResourceManager getResourceManager() { return resourceManager; }

	public void setResourceManager(IResourceManager resourceManager) { this.resourceManager = resourceManager; }

	public SKDAppServiceCache getAppServiceCache() { return appServiceCache; }

	public void setAppServiceCache(SKDAppServiceCache appServiceCache) { this.appServiceCache = appServiceCache; }

	public UserInfo getCurrentUserInfo() { return currentUserInfo; }

	public void setCurrentUserInfo(UserInfo userInfo) { this.currentUserInfo = userInfo; }

	/** The user who made the project (the current user when the project names none). */
	public UserInfo getCreatedUserInfo() { return createdUserInfo != null ? createdUserInfo : currentUserInfo; }

	public void setCreatedUserInfo(UserInfo userInfo) { this.createdUserInfo = userInfo; }

	public void setLocalizedScenarioTitle(String title) { setLocalizedScenarioFieldTitle(title); }

	public String getCalendarNum() { return calendarNum; }

	public void setCalendarNum(String calendarNum) { this.calendarNum = calendarNum; }

	public String getOrgId() { return orgId; }

	public void setOrgId(String orgId) { this.orgId = orgId; }

	public Date getAssignStartDate() { return assignStartDate; }

	public void setAssignStartDate(Date assignStartDate) { this.assignStartDate = assignStartDate; }

	public boolean getViewType() { return viewType; }

	public void setViewType(boolean viewType) { this.viewType = viewType; }

	public boolean isRollingProject() { return rollingProject; }

	public void setRollingProject(boolean rollingProject) { this.rollingProject = rollingProject; }

	@Override
	public DateRange getCalendarStartEnd() { return calendarStartEnd; }

	@Override
	public DateRange getProjectStartEnd() { return projectStartEnd; }

	// the project's new start and end (the project bean's date change)
	public void setProjectStartEnd(DateRange range) { projectStartEnd.setStart(range.getStart()); projectStartEnd.setEnd(range.getEnd()); }

	/** The earliest start and latest end of the project's staged activities. */
	public DateRange getActualProjectStartEnd() { return actualProjectStartEnd; }

	@Override
	public Range<Date> getActualStartEnd() {
		// The staged activities' range is used only when it has a start; otherwise the project's
		// own dates are used.
		return actualProjectStartEnd.getStart() != null ? actualProjectStartEnd : projectStartEnd;
	}

	/** The range the Gantt shows: the project's dates. */
	public Range<Date> getCurrentVisibleRange() {
		// Null while the project has no start, so the Gantt gets no range rather than an open one.
		return projectStartEnd.getStart() == null ? null : projectStartEnd;
	}

	/**
	 * Fills the open ends of the project's dates from its activities and of the calendar from the
	 * project, and sets the model's project start and end.
	 */
	public void normalizeDates() {
		// Order matters: the project dates are filled first so that the calendar can borrow them.
		// An end that the activities don't give either stays null.
		if (projectStartEnd.getStart() == null) {
			projectStartEnd.setStart(actualProjectStartEnd.getStart());
		}
		if (projectStartEnd.getEnd() == null) {
			projectStartEnd.setEnd(actualProjectStartEnd.getEnd());
		}
		if (calendarStartEnd.getStart() == null) {
			calendarStartEnd.setStart(projectStartEnd.getStart());
		}
		if (calendarStartEnd.getEnd() == null) {
			calendarStartEnd.setEnd(projectStartEnd.getEnd());
		}
		setProjectStartDate(projectStartEnd.getStart());
		setProjectEndDate(projectStartEnd.getEnd());
	}

	/** Keeps a changed activity (the last change of each id) for the next save. */
	public void mergeChangedActivity(Activity activity) {
		// The activity also goes into the paging cache, so later reads by id return the changed
		// one. An activity with a null id is kept here but not cached.
		changedActivities.put(activity.getID(), activity);
		if (pagingManager != null) {
			pagingManager.addToCache(activity);
		}
	}

	/** Keeps a changed constraint (its OPERATION says what changed) for the next save. */
	public void mergeChangedConstraint(Constraint constraint) {
		changedConstraints.add(constraint);
	}

	/** Writes the kept activity changes to the staging table. */
	public void saveChangedActivities() throws RemoteException, MXException {
		if (!changedActivities.isEmpty()) {
			// A copy is handed over, and the kept changes are cleared only after the write
			// returns. If it throws, they stay for the next save. This needs a paging manager once
			// changes are kept.
			pagingManager.saveActivities(new ArrayList<Activity>(changedActivities.values()));
			changedActivities.clear();
		}
	}

	/** Writes the kept constraint changes to the staging table. */
	public void saveChangedConstraints() throws RemoteException, MXException {
		if (!changedConstraints.isEmpty()) {
			// As with activities, a failed write keeps the constraint changes for the next save.
			pagingManager.saveConstraints(new ArrayList<Constraint>(changedConstraints));
			changedConstraints.clear();
		}
	}

	/** The project's actions that show as toolbar icons (those with an icon), in menu order. */
	public List<SKDActionInfo> getToolbarActions() {
		List<SKDActionInfo> result = new ArrayList<SKDActionInfo>();
		if (getSkdActionInfo() != null) {
			// The actions are grouped in a map of maps, and every action of every group is looked
			// at.
			for (java.util.HashMap<String, SKDActionInfo> byName : getSkdActionInfo().values()) {
				for (SKDActionInfo a : byName.values()) {
					if (a.getIcon() != null && a.getIcon().length() > 0) {
						result.add(a);
					}
				}
			}
		}
		// Menu orders are compared as text through String.valueOf, so a null order compares as
		// "null".
		result.sort((a, b) -> String.valueOf(a.getMenuOrder()).compareTo(String.valueOf(b.getMenuOrder())));
		return result;
	}

	/** The project's name, else its scenario name, else its id. */
	public String getNonEmptyTitleForProject() {
		// An empty name counts as missing. The project id is returned even when it is null or
		// empty.
		if (getProjectName() != null && getProjectName().length() > 0) {
			return getProjectName();
		}
		if (getScenarioName() != null && getScenarioName().length() > 0) {
			return getScenarioName();
		}
		return getProjectId();
	}
}
