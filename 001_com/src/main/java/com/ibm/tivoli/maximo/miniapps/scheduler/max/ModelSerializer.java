/*
 * Turns the schedule model into TreeGrid JSON replies. There are four entry points: the list of
 * root pages, one page of rows, the children of one activity (to any depth or down to a target
 * level), and the ancestor chain of one activity. Each entry point fetches rows through the
 * schedule's paging manager and passes them through createTGChildren and createTGItem. Those two
 * copy each row into a new Activity, recurse into Items, convert dates to the user's time zone,
 * format durations and set the Def, summary, calendar and compliance fields. The options supplier
 * is read on demand for the info row text, and the helper supplies the user time zone and the
 * bean. The timed entry points finish their LogTimeable in finally, so it is closed on every
 * return path.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.max;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.treegrid.DataBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.DataRow;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TGIBMJsonWriter;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Column;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.max.model.Sort;
import com.ibm.tivoli.maximo.skd.max.model.SortOrder;
import com.ibm.tivoli.maximo.skd.max.service.DataSpec;
import com.ibm.tivoli.maximo.skd.max.service.Page;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.service.LogTimeable;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.JSON;
import com.ibm.tivoli.maximo.util.Supplier;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.util.MXFormat;

public class ModelSerializer {

	private MaxSerializationHelper helper;
	private Supplier<UIOptions> options;

	public ModelSerializer(Supplier<UIOptions> options,
			MaxSerializationHelper helper) {
		super();
		this.helper = helper;
		this.options = options;
	}

	/**
	 * Replies with one row whose id is activityID and whose Items are all of the activity's
	 * children, converted. An unknown id gives an empty DataBuilder; a null children list gives an
	 * error reply.
	 */
	public JSONObject serializeChildren(Schedule schedule, String activityID) {

		LogTimeable timer = new LogTimeable("Handling Activity ID "
				+ activityID);
		try {

			final Activity parentActivity = schedule
					.getPagingManager().getItemById(activityID);
			if (parentActivity == null) {
				Log.warn("Cound not handle Activity '{}'", activityID);
				return new DataBuilder();
			}

			JSONArray children = schedule.getPagingManager().getChildren(
					parentActivity, true);
			if (children == null) {
				return ReplyBuilder
						.newErrorReply("Failed to load children for activity "
								+ activityID);
			}

			DataBuilder data = new DataBuilder();
			DataRow row = data.addRow();
			row.setValue("id", activityID);
			row.setValue("Items", createTGChildren(schedule, children));
			return data;
		} finally {
			timer.finish();
		}
	}

	/**
	 * Loads descendants down to an absolute tree level. The depth passed on is relative: for a
	 * parent at Level 2 and a requested level of 4, getChildren receives 2. Rows whose parent is
	 * activityID go straight into the reply. Deeper rows are grouped by parent id and attached as
	 * Items of cloned parents.
	 */
	public JSONObject serializeChildren(Schedule schedule, String activityID,
			int level) {

		LogTimeable timer = new LogTimeable("Handling Activity " + activityID);
		try {

			DataBuilder data = new DataBuilder();
			final Activity parentActivity = schedule
					.getPagingManager().getItemById(activityID);
			if (parentActivity == null) {
				Log.warn("Cound not handle Activity '{}'", activityID);
				// An unknown id gives an empty ReplyBuilder rather than an error.
				return new ReplyBuilder();
			}
			int selectedLevel = level - (int) parentActivity.getLong("Level");
			JSONArray children = schedule.getPagingManager().getChildren(
					parentActivity, true, selectedLevel);
			if (children == null) {
				return ReplyBuilder
						.newErrorReply("Failed to load children for activity "
								+ activityID);
			}

			JSONArray immediateChildren = new JSONArray();
			DataRow row = data.addRow();
			row.setValue("id", activityID);
			Map<String, JSONArray> hierarchy = new HashMap<String, JSONArray>();
			Map<String, Activity> activitiesByID = new HashMap<String, Activity>();

			for (int i = 0; i < children.size(); i++) {
				// Rows are cloned so that the Items and Expanded values set below stay off the
				// paging manager's own row objects.
				final Activity child = (Activity) ((Activity) children.get(i)).clone();
				activitiesByID.put(child.getID(), child);
				String parentID = GanttUtil.getID(child
						.getString("_PARENTID"));
				if (parentID != null && parentID.equals(activityID)) {
					immediateChildren.add(child);
				} else {
					JSONArray thisChildren = hierarchy.get(parentID);
					if (thisChildren == null) {
						thisChildren = new JSONArray();
						hierarchy.put(parentID, thisChildren);
					}
					thisChildren.add(child);
				}
				// Rows above the requested level are marked Expanded. With level 4, rows at Level
				// 3 open and rows at Level 4 stay closed.
				if (child.getLong("Level") < level) {
					child.put("Expanded", 1);
				}
			}

			// This must run after the loop, since every child is registered in activitiesByID
			// before any parent is looked up. The rows are copies, so their Items are set here
			// and converted together with them by createTGItem below.
			for (String key : hierarchy.keySet()) {
				Activity parentAct = activitiesByID.get(key);
				JSONArray actChildren = hierarchy.get(key);
				parentAct.put("Items", actChildren);
			}

			row.setValue("Items", createTGChildren(schedule, immediateChildren));

			return data;
		} finally {
			timer.finish();
		}
	}

	/**
	 * Marks a row as a summary. Def is picked from the first matching test, work order before
	 * task, with SUM for all other rows, including rows that are not IMXActivity.
	 */
	void configureSummaryRow(JSONObject row) {
		row.put("IsSummary", true);
		if ("ROOT".equals(row.get("id"))) {
			// can't select the root row
			row.put("CanSelect", 0);
		}
		if (row instanceof IMXActivity) {

			final IMXActivity mxa = (IMXActivity) row;
			// A dummy data-group row is one with _DUMMY set to TRUE whose id equals its
			// _DATAGROUPNAME.
			if (Boolean.TRUE.equals(mxa.getProperty("_DUMMY"))
					&& mxa.getID().equals(mxa.getProperty("_DATAGROUPNAME"))) {
				// dummy data group rows can't be selected
				row.put("CanSelect", 0);
			}

			if (GanttUtil.isWorkorder(mxa)) {
				row.put("Def", "WO_SUM");
			} else if (GanttUtil.isTask(mxa)) {
				row.put("Def", "TASK_SUM");
			} else {
				row.put("Def", "SUM");
			}
		} else {
			row.put("Def", "SUM");
		}
		addDebugDates(row);
	}

	/**
	 * Adds the raw start and end times as strings, only when debug logging is on, so they can be
	 * compared with the converted TreeGrid dates.
	 */
	private void addDebugDates(JSONObject row) {
		if (row instanceof IMXActivity
				&& Log.isDebug()) {
			row.put("-MX-StartTime",
					String.valueOf(((IMXActivity) row).getStartTime()));
		}
		if (row instanceof IMXActivity
				&& Log.isDebug()) {
			row.put("-MX-EndTime",
					String.valueOf(((IMXActivity) row).getEndTime()));
		}
	}

	/**
	 * Replies with one row whose id is the page number and whose Items are the page's rows, plus
	 * an INFO change holding the current info row text. A missing page gives an error reply.
	 */
	public JSONObject serializePage(Schedule schedule, int p) {

		LogTimeable timer = new LogTimeable("Handling Page " + p);
		try {

			final Page page = schedule.getPagingManager().getPage(p);
			if (page == null) {
				return ReplyBuilder.newErrorReply("Failed to load page " + p);
			}

			DataBuilder data = new DataBuilder();
			DataRow row = data.addRow();
			row.setValue("id", p);
			row.setValue("Items",
					createTGChildren(schedule, page.getItems()));

			JSONObject change = data.addChange("INFO");
			change.put("INFO",
					GanttUtil.getInfoRowText(schedule, options.get()));

			return data;
		} finally {
			timer.finish();
		}
	}

	/**
	 * Builds the single branch from the top ancestor down to the activity. Each level is a clone
	 * with its own Items removed, holding only the next level down. For C under B under A the
	 * reply is A{Items:[B{Items:[C]}]}, with no siblings included.
	 */
	public JSONObject serializeHierarchy(Schedule schedule, String activityID) {

		LogTimeable timer = new LogTimeable(
				"Handling Activity Hierarchy " + activityID);
		try {
			activityID = GanttUtil.getID(activityID); // remove any extra stuff

			final Activity activity = schedule.getPagingManager()
					.getItemById(activityID);
			if (activity == null) {
				return ReplyBuilder
						.newErrorReply("Failed to load activity " + activityID);
			}

			Activity clonedActivity = (Activity) activity.clone();
			clonedActivity.remove("Items");

			// The climb stops at the first row whose _PARENTID is null; that row becomes the only
			// top item.
			while (clonedActivity.get("_PARENTID") != null) {
				String parentID = (String) clonedActivity
						.get("_PARENTID");
				parentID = GanttUtil.getID(parentID);
				final Activity parentActivity = schedule
						.getPagingManager().getItemById(parentID);

				Activity clonedParentActivity = (Activity) parentActivity
						.clone();
				clonedParentActivity.remove("Items");

				clonedParentActivity.Items().add(clonedActivity);
				clonedActivity = clonedParentActivity;

			}

			JSONArray items = new JSONArray();
			items.add(clonedActivity);

			DataBuilder data = new DataBuilder();
			DataRow row = data.addRow();
			// The reply row id is fixed at 1 here, whatever the activity.
			row.setValue("id", 1);
			row.setValue("Items", createTGChildren(schedule, items));

			return data;
		} finally {
			timer.finish();
		}
	}

	/**
	 * A null items list gives an empty array.
	 */
	private Object createTGChildren(Schedule schedule, JSONArray items) {

		JSONArray arr = new JSONArray();

		if (items != null) {
			int s = items.size();
			for (int i = 0; i < s; i++) {
				arr.add(createTGItem(schedule, (JSONObject) items.get(i)));
			}
		}

		return arr;
	}

	/**
	 * The item is copied into a new Activity, so the puts and removes below change the copy and
	 * not the item itself. A row is a summary when it has Items, which are converted recursively,
	 * or when its Count is above 0.
	 */
	private JSONObject createTGItem(Schedule schedule, JSONObject item) {

		final Activity newItem = new Activity();
		newItem.putAll(item);

		boolean hasChildren = false;
		if (newItem.get("Items") != null) {
			newItem.put("Items",
					createTGChildren(schedule, (JSONArray) newItem
							.get("Items")));
			configureSummaryRow(newItem);
			hasChildren = true;
		} else if (newItem.getInt("Count") > 0) {
			configureSummaryRow(newItem);
			hasChildren = true;
		}

		// Numeric values in the columns the table config returns for types 3 and 4 become dates in
		// the user's zone. Values that are not numbers are left as they are.
		final List<Column> dateCols = schedule.getTableConfig()
				.getColumnsForMaxType(new int[] { 3, 4 });

		for (Column c : dateCols) {
			if ("endTime".equals(c.getId())) {
				continue; // handled below
			}
			Object o = newItem.get(c.getId());
			if (o != null && o instanceof Number) {
				newItem.put(c.getId(),
						TreeGridUtil.toTreeGridDate(new Date(((Number) o)
								.longValue()), helper.getUserTimeZone()));
			}
		}

		// The times are read from the original item because newItem's startTime may already have
		// been converted above. If both times are missing they compare equal, and endTime is
		// removed.
		if (item.containsKey("endTime")) {
			// activities with equal start and end time get no end time
			if (!java.util.Objects.equals(JSON.getLong(item, "startTime"),
					JSON.getLong(item, "endTime"))) {
				newItem.put(
						"endTime",
						TreeGridUtil.toTreeGridDate(
								new Date(JSON
										.getLong(
												item,
												"endTime").longValue()),
								helper.getUserTimeZone()));
			} else {
				newItem.remove("endTime");
			}
		}

		// The duration is formatted only when the row has both _OBJECTNAME and MXDURATION.
		if (item.containsKey("_OBJECTNAME")
				&& item.containsKey("MXDURATION")) {
			Double duration = (Double) item.get("MXDURATION");
			String val = MXFormat.doubleToDuration(duration);
			newItem.put("MXDURATION", val);
		}

		addDebugDates(newItem);

		// For leaf rows the task test comes before the work order test, the opposite order to
		// configureSummaryRow. Other leaves keep the Def they were copied with.
		if (!hasChildren) {
			if (GanttUtil.isTask(newItem)) {
				newItem.put("Def", "TASK");
			} else if (GanttUtil.isWorkorder(newItem)) {
				newItem.put("Def", "WO");
			}
		}

		// _GCAL is only ever set here, never cleared, so a non-interruptible row keeps any value
		// copied from the item.
		if (LargeGanttUtil.isInterruptable(schedule, newItem)) {
			newItem.put("_GCAL", "ShiftsInclude");
		}

		// Compliance details are added only to leaf rows and only when compliance is enabled. An
		// IOException is printed and the row is still returned.
		if (!hasChildren) {
			if (schedule.isComplianceEnabled()) {
				TGIBMJsonWriter writer = new TGIBMJsonWriter(newItem);
				try {
					GanttUtil.addComplianceDetails(writer, schedule, newItem,
							helper.getBean(),
							helper);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// When any filter is active, the summary Def set earlier is replaced with WO_FILTERED.
		if (schedule.getPagingManager().getDataSpec().getFilters().size() > 0
				&& hasChildren) {
			// with active filters, summary rows are shown without a child count
			newItem.setProperty("Count", 0);
			newItem.put("Def", "WO_FILTERED");
		}

		return (JSONObject) newItem;
	}

	/**
	 * Replies with one placeholder row per page, with ids starting at 1: three pages give rows 1,
	 * 2 and 3, named "Page 1" to "Page 3". A page count of -1 is treated as one page. The sort
	 * setting is written first and the INFO change last.
	 */
	public JSONObject serializeRootPages(Schedule schedule) {

		int pages = schedule.getPagingManager().getPageCount();
		if (pages == -1) {
			pages = 1;
		}
		DataBuilder data = new DataBuilder();
		updateSort(schedule, (UIBuilder) (Object) data);

		for (int i = 0; i < pages; i++) {
			DataRow row = data.addRow();
			row.setValue("id", (i + 1));
			row.setValue("Name", "Page " + (i + 1));
		}

		JSONObject change = data.addChange("INFO");
		change.put("INFO", GanttUtil.getInfoRowText(schedule, options.get()));

		return data;
	}

	/**
	 * Puts the data spec's sort into the builder's Cfg.
	 * 
	 * @param schedule
	 * @param builder
	 */
	void updateSort(Schedule schedule, UIBuilder builder) {
		if (schedule.getPagingManager().getDataSpec().hasSort()) {
			buildSort(schedule.getPagingManager().getDataSpec(), builder.Cfg());
		}
	}

	/**
	 * Joins the sorts with commas in data-spec order and puts "-" before descending columns. Sorts
	 * on startTime ascending and wonum descending give Sort="startTime,-wonum". Only Sort is
	 * stored in Cfg.
	 */
	void buildSort(DataSpec dataSpec, JSONObject Cfg) {
		StringBuilder sort = new StringBuilder();
		StringBuilder sortCols = new StringBuilder();
		StringBuilder sortTypes = new StringBuilder();
		for (Sort s : dataSpec.getSorts()) {
			if (sort.length() > 0) {
				sort.append(",");
				sortCols.append(",");
				sortTypes.append(",");
			}
			if (s.getOrder() == SortOrder.DESCENDING) {
				sort.append("-");
				sortTypes.append("1");
			} else {
				sortTypes.append("0");
			}
			sort.append(s.getColumn());
			sortCols.append(s.getColumn());
		}
		Cfg.put("Sort", sort.toString());
	}

}
