package com.ibm.tivoli.maximo.miniapps.scheduler;

import java.util.Iterator;

import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;

import psdi.security.UserInfo;

/**
 * Helpers of the scheduler's web views over a project's Gantt model.
 */
public class GanttUtil
{
	/** The activity of that id in the model, or null. */
	public static IMXActivity findActivityById(String id, IMXGanttModel model)
	{
		return model.getActivityForId(id);
	}

	/** The activity of that id in the tree under root, or null. */
	public static IMXActivity findActivityById(String id, IlvActivity root, IlvGanttModel model)
	{
		if (id == null || root == null)
		{
			return null;
		}
		// The walk is pre-order, so the root is checked first. The first match wins, so with
		// duplicate ids the row met first in pre-order is returned.
		for (Iterator<IlvActivity> it = model.activityPreorderIterator(root); it.hasNext();)
		{
			IlvActivity a = it.next();
			if (id.equals(a.getID()))
			{
				// Precondition: every activity that can carry a matching id is an IMXActivity. A
				// plain IlvActivity here throws ClassCastException.
				return (IMXActivity) a;
			}
		}
		return null;
	}

	/** The id of an activity's row in the web views (the views show the model's own ids). */
	public static String getID(String activityId)
	{
		return activityId;
	}

	/** The model's activity id of a row id of the web views. */
	public static String getTreeGridID(String rowId)
	{
		return rowId;
	}

	/** The duration in hours. */
	public static double IlvDurationToDouble(IlvDuration duration, UserInfo userInfo)
	{
		// There are 3 600 000 ms in an hour, so 90 minutes (5 400 000 ms) gives 1.5. A null
		// duration counts as 0 hours. userInfo is not read.
		return duration == null ? 0d : duration.getMillis() / 3600000d;
	}

	// the dialogs' lookups of a row in a view's model
	/** Matches an activity whose property of that name has the value (compared as text). */
	public static class FieldPredicate
	{
		private final String field;
		private final String value;

		public FieldPredicate(String field, Object value)
		{
			this.field = field;
			// The value is kept as text, so a number 5 and the string "5" match the same property.
			this.value = value == null ? null : String.valueOf(value);
		}

		public boolean matches(IlvActivity activity)
		{
			Object v = activity instanceof IMXActivity ? ((IMXActivity) activity).getProperty(field) : null;
			// A null expected value never matches, not even an activity that lacks the property.
			return value != null && v != null && value.equals(String.valueOf(v));
		}
	}

	/** The first activity under root (root included, pre-order) the predicate matches, or null. */
	public static IlvActivity find(FieldPredicate predicate, IlvHierarchyNode root, IlvGanttModel model)
	{
		if (root == null)
		{
			return null;
		}
		// The root is cast to an activity. A hierarchy node that is not one throws
		// ClassCastException.
		for (Iterator<IlvActivity> it = model.activityPreorderIterator((IlvActivity) root); it.hasNext();)
		{
			IlvActivity a = it.next();
			if (predicate.matches(a))
			{
				return a;
			}
		}
		return null;
	}

	/** A date in the grid's form in that time zone. */
	public static long toTreeGridDate(java.util.Date date, java.util.TimeZone tz)
	{
		return com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.toTreeGridDate(date, tz);
	}

	// the assignment dialog's neighbours of an activity on a resource's line
	public enum NodeDirection { PREVIOUS, NEXT }

	/** The row id of an activity. */
	public static String getID(IlvActivity activity)
	{
		return getID(activity.getID());
	}

	/** The resource of that id in the model, or null. */
	public static IlvResource findResourceById(String id, IlvGanttModel model)
	{
		// Only the tree under the model's root resource is searched. With no root resource the
		// result is null.
		if (id == null || model.getRootResource() == null)
		{
			return null;
		}
		for (Iterator<IlvResource> it = model.resourcePreorderIterator(model.getRootResource()); it.hasNext();)
		{
			IlvResource r = it.next();
			if (id.equals(r.getID()))
			{
				return r;
			}
		}
		return null;
	}

	/** The activity just before (or after) this one among the resource's reservations by start time, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends IlvActivity> T getRelatedActivity(IlvGanttModel model, IlvActivity activity, IlvResource resource,
			NodeDirection direction)
	{
		// An activity with no start has no neighbours.
		if (activity == null || resource == null || activity.getStartTime() == null)
		{
			return null;
		}
		IlvActivity related = null;
		for (Iterator<IlvReservation> it = model.reservationIterator(resource); it.hasNext();)
		{
			IlvActivity a = it.next().getActivity();
			// The activity itself and reservations whose activity has no start are passed over.
			if (a == null || a == activity || a.getStartTime() == null)
			{
				continue;
			}
			int c = a.getStartTime().compareTo(activity.getStartTime());
			// Only strictly earlier or strictly later starts count, so a reservation starting at
			// the same time is neither previous nor next. Of the earlier starts the latest wins,
			// and of the later starts the earliest wins. On a tie the first one seen stays.
			if (direction == NodeDirection.PREVIOUS ? c < 0 && (related == null || a.getStartTime().after(related.getStartTime()))
					: c > 0 && (related == null || a.getStartTime().before(related.getStartTime())))
			{
				related = a;
			}
		}
		// This cast is unchecked. If T does not fit the activity's class, the ClassCastException
		// surfaces at the caller's assignment.
		return (T) related;
	}

	// ---- members of the grid's layout and rows, for the large-schedule view (max/*) and the work views ----

	/** Puts a value on a grid row or change in the grid's form (dates in the user's zone, null as ""). */
	public static void write(com.ibm.json.java.JSONObject o, String name, Object value,
			com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.ITGSerializationHelper helper) throws java.io.IOException
	{
		o.put(name, com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.toSerializedValue(value, helper));
	}

	/** A date in the grid's UTC form. */
	public static long toTreeGridUTCDate(java.util.Date date)
	{
		return com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.toTreeGridUTCDate(date);
	}

	/** A work order row (_OBJECTNAME WORKORDER). */
	public static boolean isWorkorder(IMXActivity a)
	{
		return a != null && "WORKORDER".equals(a.getProperty("_OBJECTNAME"));
	}

	/** A task row: a work order row whose _ISTASK is true. */
	public static boolean isTask(IMXActivity a)
	{
		return isWorkorder(a) && Boolean.TRUE.equals(a.getProperty("_ISTASK"));
	}

	/**
	 * The grid's zoom levels, finest first: hours, days, weeks, months, quarters. Bars snap to
	 * the given minutes (15, 30, ...) on the finer levels; the first level starts at the range's start.
	 */
	@SuppressWarnings("unchecked")
	public static com.ibm.json.java.JSONArray createZooms(com.ibm.tivoli.maximo.util.Range<java.util.Date> range, int snapMins)
	{
		// Snaps of 1 to 59 minutes become "<n>mi", so 30 gives "30mi". A snap of 0, a negative
		// snap, or 60 or more snaps to whole hours ("h").
		String snap = snapMins > 0 && snapMins < 60 ? snapMins + "mi" : "h";
		// Only the hours and days levels use the snap. The weeks, months and quarters levels have
		// fixed data units.
		String[][] levels = {
				// Name, GanttUnits, GanttChartRound, GanttHeader1, GanttHeader2, GanttDataUnits
				{ "hours", "h", "d", "d#dddd d MMMM yyyy", "h#HH", snap },
				{ "days", "d", "w", "w#d MMMM yyyy", "d#ddd d", snap },
				{ "weeks", "w", "M", "M#MMMM yyyy", "w#dd", "h" },
				{ "months", "M", "y", "y#yyyy", "M#MMM", "d" },
				{ "quarters", "M3", "y", "y#yyyy", "M3#MMM", "d" } };
		com.ibm.json.java.JSONArray zooms = new com.ibm.json.java.JSONArray();
		for (String[] l : levels)
		{
			com.ibm.json.java.JSONObject z = new com.ibm.json.java.JSONObject();
			z.put("Name", l[0]);
			z.put("GanttUnits", l[1]);
			z.put("GanttChartRound", l[2]);
			z.put("GanttHeader1", l[3]);
			z.put("GanttHeader2", l[4]);
			z.put("GanttDataUnits", l[5]);
			// Without a range start the levels get no lower scrolling bound.
			if (range != null && range.getStart() != null)
				z.put("GanttChartMinStart", toTreeGridUTCDate(range.getStart()));
			zooms.add(z);
		}
		return zooms;
	}

	/**
	 * The info row's text: the options' template ({{start}}, {{end}}, {{rows}}, and for a paged
	 * schedule {{pages}}, {{pagesize}}; {{pc:name,text}} gives text with [pc] replaced by the project's
	 * percent complete, or nothing when it is 0).
	 */
	public static String getInfoRowText(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, UIOptions options)
	{
		final com.ibm.tivoli.maximo.util.FunctionMapResolver r = new com.ibm.tivoli.maximo.util.FunctionMapResolver();
		java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT,
				model.getUserLocale() != null ? model.getUserLocale() : java.util.Locale.getDefault());
		com.ibm.tivoli.maximo.util.Range<java.util.Date> se = model.getProjectStartEnd();
		r.put("start", se == null || se.getStart() == null ? "" : df.format(se.getStart()));
		r.put("end", se == null || se.getEnd() == null ? "" : df.format(se.getEnd()));
		if (model instanceof com.ibm.tivoli.maximo.skd.max.model.Schedule)
		{
			com.ibm.tivoli.maximo.skd.max.service.PagingManager pm = ((com.ibm.tivoli.maximo.skd.max.model.Schedule) model).getPagingManager();
			int pages = pm.getPageCount();
			int pageSize = pm.getDataSpec().getPageSize();
			com.ibm.tivoli.maximo.skd.max.service.Page page = pm.getPage();
			r.put("pages", pages);
			r.put("pagesize", pageSize);
			// Every page but the current one counts as full. For example, 3 pages of 50 with 20
			// rows on the current page give 2*50+20 = 120. With 0 pages, max keeps the full-page
			// part at 0.
			r.put("rows", Math.max(0, pages - 1) * pageSize + (page == null ? 0 : page.getCount()));
		}
		else
		{
			r.put("rows", model.getDisplayRowCount());
		}
		// Without a percent complete type the value is 0, so {{pc:...}} gives nothing.
		int pc = model.getPercentCompleteType() == null ? 0 : model.getProjectPercentComplete(model.getPercentCompleteType());
		r.put("percentcomplete", pc);
		r.addFunction("pc", new com.ibm.tivoli.maximo.util.FunctionMapResolver.Function() {
			public Object apply(String arg)
			{
				// For an argument such as "percentcomplete,Done [pc]%", the key is the part before
				// the comma (trimmed) and the text is the part after it. With 40 this gives "Done
				// 40%".
				int comma = arg.indexOf(',');
				Object v = r.get(comma < 0 ? arg : arg.substring(0, comma).trim());
				// A non-number value, a zero value or an argument with no comma all give an empty
				// string.
				if (!(v instanceof Number) || ((Number) v).intValue() == 0 || comma < 0)
					return "";
				return arg.substring(comma + 1).replace("[pc]", String.valueOf(v));
			}
		});
		return com.ibm.tivoli.maximo.util.TextReplacement.newMustacheTextReplacement(r).doReplacements(options.infoRowTextTemplate);
	}

	/** The info row (a solid row INFO above the grid, shown when the options enable it) and the pager row PAGER. */
	public static void buildInfoRow(com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder ui, com.ibm.tivoli.maximo.skd.model.MXGanttModel model, UIOptions options)
	{
		com.ibm.json.java.JSONObject info = ui.getSolid("INFO");
		info.put("Kind", "Space");
		info.put("Cells", "INFO");
		info.put("INFOType", "Html");
		info.put("INFO", getInfoRowText(model, options));
		// The row is always built. Only its visibility follows the option.
		info.put("Visible", options.infoRowEnbled ? 1 : 0);
		com.ibm.json.java.JSONObject pager = ui.getSolid("PAGER");
		pager.put("Kind", "Space");
		pager.put("Cells", "Pager");
		pager.put("PagerType", "Pager");
	}

	/** The tool bar's action icons: one cell per tool bar item of the options (name, icon, tip, click). */
	@SuppressWarnings("unchecked")
	public static void addToolbarIcons(com.ibm.json.java.JSONObject toolbar, UIOptions options)
	{
		StringBuilder cells = new StringBuilder();
		// Cells follow the iteration order of the items map's values.
		for (UIOptions.ToolbarOptions.ToolBarItem ti : options.toolbar.items.values())
		{
			if (cells.length() > 0)
				cells.append(',');
			cells.append(ti.name);
			if (ti.icon != null)
				toolbar.put(ti.name, ti.icon);
			if (ti.tooltip != null)
				toolbar.put(ti.name + "Tip", ti.tooltip);
			if (ti.onclick != null)
				toolbar.put(ti.name + "OnClick", ti.onclick);
			if (ti.width > 0)
				toolbar.put(ti.name + "Width", ti.width);
			if (ti.value != null)
				toolbar.put(ti.name + "Value", ti.value);
			// OnCheck and OnUnCheck are written only for switch items, and they are written even
			// when they are null.
			if (ti.Switch > 0)
			{
				toolbar.put(ti.name + "Switch", ti.Switch);
				toolbar.put(ti.name + "OnCheck", ti.onCheck);
				toolbar.put(ti.name + "OnUnCheck", ti.onUnCheck);
			}
		}
		toolbar.put("Cells", cells.toString());
		toolbar.put("Visible", options.toolbarVisible ? 1 : 0);
	}

	/** The Gantt's working time: the project's shifts and its merged work periods (grid dates) as the Gantt's base. */
	@SuppressWarnings("unchecked")
	public static void addWorkPeriodInfo(com.ibm.json.java.JSONObject gantt, IMXGanttModel model,
			java.util.Properties props, java.util.List<String> shifts)
	{
		com.ibm.json.java.JSONArray s = new com.ibm.json.java.JSONArray();
		if (shifts != null)
			s.addAll(shifts);
		gantt.put("-MX-Shifts", s);
		gantt.put("GanttExclude", "ShiftsInclude");
		// With no properties GanttBase is put as null.
		gantt.put("GanttBase", props == null ? null : props.getProperty("gantt.base"));
	}

	/**
	 * The project's merged work periods as the grid's calendar text "start~end#1;" (grid UTC
	 * dates; work periods are kept, the rest of the time is excluded). Empty when the project has none.
	 */
	public static String getMergedShiftsAsInclude(IMXGanttModel model, UserInfo userInfo)
	{
		java.util.ArrayList<java.util.Date> wp = model.getMergedWorkPeriods();
		StringBuilder sb = new StringBuilder();
		if (wp != null)
		{
			// Dates come as start/end pairs. An unpaired last date is dropped. For example,
			// [s1,e1,s2,e2] gives "s1~e1#1;s2~e2#1;".
			for (int i = 0; i + 1 < wp.size(); i += 2)
			{
				sb.append(toTreeGridUTCDate(wp.get(i))).append('~').append(toTreeGridUTCDate(wp.get(i + 1))).append("#1;");
			}
		}
		return sb.toString();
	}

	/** A column may be moved only inside its own section (locked/variable). */
	public static com.ibm.json.java.JSONObject ColMoveInSectionOnly(com.ibm.json.java.JSONObject col)
	{
		col.put("CanMove", 1);
		return col;
	}

	/** The user's short date pattern in the grid's form. */
	public static String getShortDateFormat(com.ibm.tivoli.maximo.skd.model.SKDUIInfo info)
	{
		java.util.Locale l = info == null || info.getSKDUserLocaleData() == null ? java.util.Locale.getDefault()
				: info.getSKDUserLocaleData().getUserLocale();
		java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, l);
		// A locale whose short DateFormat is not a SimpleDateFormat falls back to M/d/yyyy.
		return sanitizeDateTimeFormatForTreeGrid(df instanceof java.text.SimpleDateFormat ? ((java.text.SimpleDateFormat) df).toPattern() : "M/d/yyyy");
	}

	/** A Java date pattern in the grid's form: day names E -> ddd/dddd, am/pm a -> tt, quotes dropped. */
	public static String sanitizeDateTimeFormatForTreeGrid(String pattern)
	{
		if (pattern == null)
			return null;
		// The order matters. Replacing EEEE+ first keeps "EEEE" from becoming "ddd"+"ddd". For
		// example, "EEEE d MMM" gives "dddd d MMM" and "h:mm a" gives "h:mm tt".
		return pattern.replaceAll("EEEE+", "dddd").replaceAll("E{1,3}", "ddd").replaceAll("a+", "tt").replace("'", "");
	}

	/** The Gantt column's fields: bars from startTime to endTime, links in _TG_DESENDANTS, row calendars in _GCAL. */
	public static void addCommonGantt(com.ibm.json.java.JSONObject gantt, UIOptions options)
	{
		gantt.put("GanttStart", "startTime");
		gantt.put("GanttEnd", "endTime");
		gantt.put("GanttDescendants", "_TG_DESENDANTS");
		gantt.put("GanttCalendar", "_GCAL");
		gantt.put("GanttHover", options.perf.ganttHover ? 1 : 0);
		gantt.put("CanHide", options.ganttCanHide ? 1 : 0);
	}

	/** The Gantt's start/end (the project's, in the user's zone) and its scrolling bounds (the project's min/max). */
	public static void addCommonGanttStartEnd(com.ibm.json.java.JSONObject gantt, IMXGanttModel model, java.util.TimeZone tz)
	{
		addCommonGanttStartEnd(gantt, model, tz, false);
	}

	/** As above; with actualDates the Gantt starts and ends with the work actually scheduled (the model's actual start/end). */
	public static void addCommonGanttStartEnd(com.ibm.json.java.JSONObject gantt, IMXGanttModel model, java.util.TimeZone tz, boolean actualDates)
	{
		com.ibm.tivoli.maximo.util.Range<java.util.Date> se = actualDates ? model.getActualStartEnd() : model.getProjectStartEnd();
		// Each bound is written only when it is known. A missing one leaves the Gantt's key unset.
		if (se != null && se.getStart() != null)
			gantt.put("GanttStartDate", toTreeGridDate(se.getStart(), tz));
		if (se != null && se.getEnd() != null)
			gantt.put("GanttEndDate", toTreeGridDate(se.getEnd(), tz));
		com.ibm.tivoli.maximo.util.DateRange mm = model.getCalculatedProjectMinMax();
		if (mm != null && mm.getStart() != null)
			gantt.put("GanttChartMinStart", toTreeGridDate(mm.getStart(), tz));
		if (mm != null && mm.getEnd() != null)
			gantt.put("GanttChartMaxEnd", toTreeGridDate(mm.getEnd(), tz));
	}

	/** The field the Gantt's bars take their percent complete from ("" when the project shows none). */
	public static String getGanttComplete(com.ibm.tivoli.maximo.skd.model.MXGanttModel model)
	{
		com.ibm.tivoli.maximo.skd.model.IMXGanttModel.PercentCompleteType t = model.getPercentCompleteType();
		if (t == null)
			return "";
		switch (t)
		{
			case ACTUAL: return "PCACTHRS";
			case PHYSICAL: return "PCPHYS";
			case TASK: return "PCTASKCOMP";
			default: return "";
		}
	}

	/**
	 * A leaf row's target-date compliance: its target dates (grid dates) and _COMPLIANT = 1 when
	 * the row ends by its target completion (0 when it ends later); nothing when it has no target
	 * completion. The bean is the view asking (not read here).
	 */
	public static void addComplianceDetails(com.ibm.tivoli.maximo.miniapps.treegrid.TGJsonWriter writer,
			com.ibm.tivoli.maximo.skd.model.MXGanttModel model, IMXActivity act, Object bean,
			com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.ITGSerializationHelper helper) throws java.io.IOException
	{
		Object ts = act.getProperty("TARGSTARTDATE");
		Object tc = act.getProperty("TARGCOMPDATE");
		java.util.Date end = act.getEndTime();
		if (tc == null || end == null)
			return;
		// A target may come as epoch milliseconds or as a Date. Any other type throws
		// ClassCastException.
		java.util.Date target = tc instanceof Number ? new java.util.Date(((Number) tc).longValue()) : (java.util.Date) tc;
		if (ts != null)
			com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.write(writer, "TARGSTARTDATE",
					ts instanceof Number ? new java.util.Date(((Number) ts).longValue()) : ts, helper);
		com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.write(writer, "TARGCOMPDATE", target, helper);
		// after is strict, so a row that ends exactly at its target completion counts as
		// compliant.
		com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.write(writer, "_COMPLIANT", end.after(target) ? 0 : 1, helper);
	}

	// ---- members of the work views (BaseTreeGridMiniAppBean, WorkViewBean, SchedulerWorkViewBean, the UI builder) ----

	/** The constraint from the activity of id fromId to that of toId, or null. */
	public static com.ibm.tivoli.maximo.skd.model.MXConstraint findContrantFor(String fromId, String toId,
			com.ibm.tivoli.maximo.skd.model.MXGanttModel model)
	{
		IMXActivity from = findActivityById(fromId, model.getRootActivity(), model);
		IMXActivity to = findActivityById(toId, model.getRootActivity(), model);
		// Both ids are searched from the root. If either is unknown the result is null.
		return from == null || to == null ? null : findContrantFor((IlvActivity) from, (IlvActivity) to, model);
	}

	/** The constraint from one activity to the other, or null. */
	public static com.ibm.tivoli.maximo.skd.model.MXConstraint findContrantFor(IlvActivity from, IlvActivity to,
			com.ibm.tivoli.maximo.skd.model.MXGanttModel model)
	{
		if (from == null || to == null)
			return null;
		for (Iterator<ilog.views.gantt.IlvConstraint> it = model.constraintIteratorFromActivity(from); it.hasNext();)
		{
			ilog.views.gantt.IlvConstraint c = it.next();
			// The target activity is compared by identity. The first MXConstraint to it is
			// returned, and constraints of other classes are passed over.
			if (c.getToActivity() == to && c instanceof com.ibm.tivoli.maximo.skd.model.MXConstraint)
				return (com.ibm.tivoli.maximo.skd.model.MXConstraint) c;
		}
		return null;
	}

	/** The work order (not a task) a row belongs to: the row itself or its nearest such ancestor; null when none. */
	public static com.ibm.tivoli.maximo.skd.model.MXActivity getParentWorkorder(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, IMXActivity a)
	{
		IlvActivity cur = (IlvActivity) a;
		while (cur != null)
		{
			// The walk starts at the row itself and goes up. Tasks and rows that are not work
			// orders are passed over.
			if (cur instanceof com.ibm.tivoli.maximo.skd.model.MXActivity && isWorkorder((IMXActivity) cur) && !isTask((IMXActivity) cur))
				return (com.ibm.tivoli.maximo.skd.model.MXActivity) cur;
			cur = model.getParentActivity(cur);
		}
		return null;
	}

	/** The project's start and end: the model's, else its root row's times. */
	public static com.ibm.tivoli.maximo.util.Range<java.util.Date> getProjectStartEnd(com.ibm.tivoli.maximo.skd.model.MXGanttModel model)
	{
		com.ibm.tivoli.maximo.util.Range<java.util.Date> r = model.getProjectStartEnd();
		if (r != null && r.getStart() != null && r.getEnd() != null)
			return r;
		IlvActivity root = model.getRootActivity();
		// This is the fallback when the model's range lacks an end. With no root both ends are
		// now. A root's times may still be null.
		return new com.ibm.tivoli.maximo.util.DateRange(root == null ? new java.util.Date() : root.getStartTime(),
				root == null ? new java.util.Date() : root.getEndTime());
	}

	/** The grid's language section for the user (day/month names, separators; dates as GMT). */
	public static void addCommonLangCFG(com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder root, UserInfo userInfo,
			com.ibm.tivoli.maximo.skd.model.ISKDUIInfo skdUIInfo)
	{
		com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.addCommonLangCFG(root, userInfo);
	}

	/** Print and export: all rows, expanded, with the grid's own page breaks. */
	public static void setCommonPrintExportMenuOptions(com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder root, UserInfo userInfo)
	{
		root.Cfg().put("PrintExpanded", 1);
		root.Cfg().put("ExportType", "Expanded,Outline");
		root.Cfg().put("PrintPageBreaks", 1);
	}

	/** The options' grid actions (event -> action). */
	public static void addCommonActions(com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder root, UIOptions options)
	{
		// An action already present for the same event is overwritten.
		root.Actions().putAll(options.actions);
	}

	/** The grid's configuration from the options: saved-state id, undo, selection, sorting, filtering, row heights. */
	public static void addCommonCFG(psdi.webclient.system.session.WebClientSession sess, com.ibm.json.java.JSONObject cfg, UIOptions options,
			Object bean)
	{
		cfg.put("id", options.cfgId);
		cfg.put("Sync", options.syncEnabled ? 1 : 0);
		cfg.put("SyncId", options.syncId);
		cfg.put("Undo", options.allowUndo);
		cfg.put("Selecting", options.isSelectionEnabled ? 1 : 0);
		cfg.put("SelectingCells", 0);
		cfg.put("MaxSort", options.maxSortColumns);
		if (options.defaultSort != null)
			cfg.put("Sort", options.defaultSort);
		cfg.put("FilterMode", options.filterMode);
		cfg.put("FilterHideParents", options.filterHideParents ? 1 : 0);
		// The flag is inverted: saving state means no suppression.
		cfg.put("SuppressCfg", options.saveState ? 0 : 1);
		cfg.put("SaveSelected", options.saveSelected ? 1 : 0);
		cfg.put("SaveExpanded", options.saveExpanded ? 1 : 0);
		cfg.put("SaveFilters", options.saveFilters ? 1 : 0);
		cfg.put("SaveValues", options.saveValues ? 1 : 0);
		cfg.put("Editing", options.canEdit ? 1 : 0);
		if (options.minRowHeight > 0)
			cfg.put("MinRowHeight", options.minRowHeight);
		cfg.put("Alternate", options.stripeRows);
		cfg.put("ResizingMain", options.resizeOptions);
		if (options.gridTitle != null)
			cfg.put("Title", options.gridTitle);
	}

	/** The tree's row definitions: a parent row ("Node", summary of its children) and a leaf row ("Leaf"). */
	@SuppressWarnings("unchecked")
	public static void addTreeDef(com.ibm.json.java.JSONArray defs)
	{
		com.ibm.json.java.JSONObject node = new com.ibm.json.java.JSONObject();
		node.put("Name", "Node");
		node.put("Expanded", 1);
		// Children of a Node default to Leaf rows. A Leaf's empty CDef gives its children no
		// default.
		node.put("CDef", "Leaf");
		defs.add(node);
		com.ibm.json.java.JSONObject leaf = new com.ibm.json.java.JSONObject();
		leaf.put("Name", "Leaf");
		leaf.put("CDef", "");
		defs.add(leaf);
	}

	/** The left panel (row selection and delete icons): selection as the options allow. */
	public static void setLeftPanelOptions(com.ibm.json.java.JSONObject panel, UIOptions options)
	{
		panel.put("Visible", options.isSelectionEnabled ? 1 : 0);
		panel.put("Select", options.isSelectionEnabled ? 1 : 0);
		panel.put("Delete", 0);
		panel.put("CanHide", 0);
	}

	/** The user's short date pattern in the grid's form. */
	public static String getShortDateFormat(com.ibm.tivoli.maximo.skd.model.ISKDUIInfo info)
	{
		java.util.Locale l = info == null || info.getSKDUserLocaleData() == null ? java.util.Locale.getDefault()
				: info.getSKDUserLocaleData().getUserLocale();
		java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, l);
		return sanitizeDateTimeFormatForTreeGrid(df instanceof java.text.SimpleDateFormat ? ((java.text.SimpleDateFormat) df).toPattern() : "M/d/yyyy");
	}

	/** The project shows physical percent complete. */
	public static boolean isPhysicalPercentComplete(com.ibm.tivoli.maximo.skd.model.MXGanttModel model)
	{
		return model.getPercentCompleteType() == com.ibm.tivoli.maximo.skd.model.IMXGanttModel.PercentCompleteType.PHYSICAL;
	}

	/** The grid's zoom levels over the project's dates; the Gantt starts at "days" (bars snap to skd.snaptogrid minutes, 15). */
	@SuppressWarnings("unchecked")
	public static void addGanttZooms(com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder root, com.ibm.tivoli.maximo.skd.model.ISKDUIInfo skdUIInfo,
			UIOptions options, AbstractTreeGridMiniAppBean bean, com.ibm.json.java.JSONObject gantt)
	{
		int snap = 15;
		try
		{
			// A blank or non-numeric property falls back to 15, and spaces are trimmed. A value of
			// 0 or of 60 and more makes createZooms snap to hours.
			snap = Integer.parseInt(bean.getSchedulerProperties().getProperty("skd.snaptogrid", "15").trim());
		}
		catch (RuntimeException e)
		{
			snap = 15;
		}
		com.ibm.tivoli.maximo.util.Range<java.util.Date> r = null;
		try
		{
			// If the min/max cannot be computed, the zooms are built without a lower scrolling
			// bound.
			r = bean.getCalculatedProjectMinMax();
		}
		catch (RuntimeException e)
		{
			r = null;
		}
		root.Zoom().addAll(createZooms(r, snap));
		gantt.put("GanttZoom", "days");
	}

	/** The grid's tool bar from the options' items. */
	public static void createAndAddToolbar(com.ibm.tivoli.maximo.miniapps.treegrid.UIBuilder root, UIOptions options)
	{
		addToolbarIcons(root.Toolbar(), options);
	}

	/** The project's activity columns in their order. */
	public static java.util.List<com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo> getActivityColumns(com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo info)
	{
		java.util.List<com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo> cols = new java.util.ArrayList<com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo>();
		for (Iterator<String> it = info.getActivityPropertyNames(); it != null && it.hasNext();)
		{
			com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo pi = info.getActivityPropertyInfo(it.next());
			if (pi != null)
				cols.add(pi);
		}
		// List.sort is stable, so columns with an equal order keep the order of the property
		// names.
		cols.sort((a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
		return cols;
	}

	/** The project's resource columns in their order. */
	public static java.util.List<com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo> getResourceColumns(com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo info)
	{
		java.util.List<com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo> cols = new java.util.ArrayList<com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo>();
		for (Iterator<String> it = info.getResourcePropertyNames(); it != null && it.hasNext();)
		{
			com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo pi = info.getResourcePropertyInfo(it.next());
			if (pi != null)
				cols.add(pi);
		}
		cols.sort((a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
		return cols;
	}

	/** An interruptible row (its _INTERRUPTIBLE, else its nearest ancestor's; true when none says). */
	public static boolean isInterruptable(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, IlvActivity a)
	{
		if (a == null)
			return true;
		Object inter = a instanceof IMXActivity ? ((IMXActivity) a).getProperty("_INTERRUPTIBLE") : null;
		if (inter == null)
		{
			IlvActivity p = model.getParentActivity(a);
			// The search recurses up the parents. If no row up to the root has the property, the
			// answer is true.
			return p == null || isInterruptable(model, p);
		}
		// Only Boolean TRUE, "Y" or a number equal to 1 mean interruptible. Any other set value,
		// such as "N" or 0, means not interruptible, and the ancestors are not consulted.
		return Boolean.TRUE.equals(inter) || "Y".equals(inter) || (inter instanceof Number && ((Number) inter).intValue() == 1);
	}

	/** The non-working parts of a row's bar (its shift's, else the project's) as "start~end#5;" in grid UTC dates; null when none. */
	public static String getTGNWParts(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, IMXActivity a,
			com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.ITGSerializationHelper helper)
	{
		try
		{
			com.ibm.tivoli.maximo.miniapps.scheduler.util.SKDActivityDuration dur = new com.ibm.tivoli.maximo.miniapps.scheduler.util.SKDActivityDuration(
					helper.getUserInfo(), model);
			String shift = (String) a.getProperty("INTSHIFT");
			java.util.List<com.ibm.tivoli.maximo.util.Range<java.util.Date>> dates = shift != null && shift.length() > 0
					? dur.getNWDateRangeListBetweenDatesForShift(shift, a.getStartTime(), a.getEndTime())
					: dur.getNWDateRangeListBetweenDates(a.getStartTime(), a.getEndTime());
			StringBuilder sb = new StringBuilder();
			if (dates != null)
			{
				for (com.ibm.tivoli.maximo.util.Range<java.util.Date> d : dates)
				{
					// Ranges that start at or before the epoch and ranges without an end are
					// skipped.
					if (d.getStart() != null && d.getStart().getTime() > 0 && d.getEnd() != null)
						sb.append(toTreeGridUTCDate(d.getStart())).append('~').append(toTreeGridUTCDate(d.getEnd())).append("#5;");
				}
			}
			// When there are no parts the result is null rather than "", and encodeFields writes
			// that as an empty cell.
			return sb.length() == 0 ? null : sb.toString();
		}
		catch (Exception e)
		{
			// Any failure is logged and treated as no parts, so the reply can still be built.
			com.ibm.tivoli.maximo.skd.util.Log.warn("No non-working parts for {}: {}", a.getID(), e);
			return null;
		}
	}

	/** The resource of that id under root, or null. */
	public static IlvResource findResourceById(String id, IlvResource root, IlvGanttModel model)
	{
		if (id == null || root == null)
			return null;
		for (Iterator<IlvResource> it = model.resourcePreorderIterator(root); it.hasNext();)
		{
			IlvResource r = it.next();
			if (id.equals(r.getID()))
				return r;
		}
		return null;
	}

	/** The resource a row is reserved on (its first reservation's), or null. */
	public static IlvResource findAssignedResource(IlvGanttModel model, IlvActivity a)
	{
		Iterator<IlvReservation> it = model.reservationIterator(a);
		// Only the first reservation counts. A row on several resources reports one of them.
		return it != null && it.hasNext() ? it.next().getResource() : null;
	}

	/** The rows that follow an assignment's dates: those whose _PRIMARYASSIGNMENTID is its _OBJECTID. */
	private static java.util.List<IMXActivity> secondaryAssignments(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, IMXActivity a)
	{
		java.util.List<IMXActivity> list = new java.util.ArrayList<IMXActivity>();
		Object key = a.getProperty("_OBJECTID");
		if (key == null || model.getRootActivity() == null)
			return list;
		for (Iterator<IlvActivity> it = model.activityPreorderIterator(model.getRootActivity()); it.hasNext();)
		{
			IlvActivity x = it.next();
			// Ids are compared as text, so a numeric _OBJECTID matches a string reference. The row
			// itself is excluded. Each call walks the whole tree.
			if (x != a && x instanceof IMXActivity && String.valueOf(key).equals(String.valueOf(((IMXActivity) x).getProperty("_PRIMARYASSIGNMENTID"))))
				list.add((IMXActivity) x);
		}
		return list;
	}

	/** An assignment row that other rows follow (see updateSecondarAssignments). */
	public static boolean canProcessUpdateSecondaryAssignments(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, IMXActivity a)
	{
		// Besides checking the type, this walks the whole tree to find followers.
		return a != null && "ASSIGNMENT".equals(a.getProperty("_OBJECTNAME")) && !secondaryAssignments(model, a).isEmpty();
	}

	/** Gives the rows that follow an assignment its dates and writes their new times in the reply. */
	public static void updateSecondarAssignments(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, IMXActivity a,
			com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder reply,
			com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.ITGSerializationHelper helper) throws java.io.IOException
	{
		for (IMXActivity s : secondaryAssignments(model, a))
		{
			// Each follower takes the primary's start and end exactly and is marked _UNCOMMITTED.
			s.setTimeInterval(a.getStartTime(), a.getEndTime());
			s.setProperty("_UNCOMMITTED", Boolean.TRUE);
			encodeFields(s, new String[] { "startTime", "endTime" }, model, reply, helper);
		}
	}

	/** Matches the row of an id. */
	public static class IDPredicate extends FieldPredicate
	{
		private final String id;

		public IDPredicate(String id)
		{
			// The field and value passed to super are not used by this predicate, because matches
			// is overridden to compare the row id directly.
			super("id", id);
			this.id = id;
		}

		@Override
		public boolean matches(IlvActivity activity)
		{
			return id != null && id.equals(activity.getID());
		}
	}

	/** The rows of the model whose _OBJECTID is one of the values. */
	public static java.util.List<IlvActivity> resolveSelectedActivitiesByUniqueIds(com.ibm.tivoli.maximo.skd.model.MXGanttModel model,
			com.ibm.json.java.JSONArray uniqueIds)
	{
		java.util.List<IlvActivity> list = new java.util.ArrayList<IlvActivity>();
		java.util.Set<String> ids = new java.util.HashSet<String>();
		// Ids are compared as text, and duplicates collapse. The result follows the tree's
		// pre-order, not the order of uniqueIds.
		for (Object o : uniqueIds)
			ids.add(String.valueOf(o));
		if (model.getRootActivity() == null)
			return list;
		for (Iterator<IlvActivity> it = model.activityPreorderIterator(model.getRootActivity()); it.hasNext();)
		{
			IlvActivity a = it.next();
			Object oid = a instanceof IMXActivity ? ((IMXActivity) a).getProperty("_OBJECTID") : null;
			if (oid != null && ids.contains(String.valueOf(oid)))
				list.add(a);
		}
		return list;
	}

	/** The rows of the ids (in their order; unknown ids skipped). */
	public static java.util.List<IlvActivity> resolveSelectedActivities(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, java.util.List<String> ids)
	{
		java.util.List<IlvActivity> list = new java.util.ArrayList<IlvActivity>();
		for (String id : ids)
		{
			// Each id walks the tree, so the cost grows with the number of ids times the number of
			// rows.
			IMXActivity a = findActivityById(id, model.getRootActivity(), model);
			if (a != null)
				list.add((IlvActivity) a);
		}
		return list;
	}

	/**
	 * A row's dependencies in the grid's form (its _TG_DESENDANTS): "toId" + type (fs, ss, ff, sf) + lag in
	 * hours ("+2h", "-0.5h") for each constraint from it, ';' separated. Also kept on the row.
	 */
	public static String encodeTreeGridActivityContraints(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, IMXActivity a)
	{
		StringBuilder sb = new StringBuilder();
		for (Iterator<ilog.views.gantt.IlvConstraint> it = model.constraintIteratorFromActivity((IlvActivity) a); it.hasNext();)
		{
			ilog.views.gantt.IlvConstraint c = it.next();
			if (c.getToActivity() == null)
				continue;
			if (sb.length() > 0)
				sb.append(';');
			sb.append(getID(c.getToActivity().getID()));
			ilog.views.gantt.IlvConstraintType t = c.getType();
			// START_START gives ss, END_END gives ff and START_END gives sf. Every other type,
			// including END_START, gives fs.
			sb.append(ilog.views.gantt.IlvConstraintType.START_START.equals(t) ? "ss"
					: ilog.views.gantt.IlvConstraintType.END_END.equals(t) ? "ff"
							: ilog.views.gantt.IlvConstraintType.START_END.equals(t) ? "sf" : "fs");
			Object lag = c instanceof com.ibm.tivoli.maximo.skd.model.MXConstraint ? ((com.ibm.tivoli.maximo.skd.model.MXConstraint) c).getProperty("LEADLAGHOURS") : null;
			if (lag instanceof Number && ((Number) lag).doubleValue() != 0)
			{
				double h = ((Number) lag).doubleValue();
				// Whole hours print without a decimal and positive lags get a '+'. So 2.0 gives
				// "+2h" and -0.5 gives "-0.5h". A zero or non-numeric lag adds nothing.
				sb.append(h > 0 ? "+" : "").append(h == Math.rint(h) ? String.valueOf((long) h) : String.valueOf(h)).append('h');
			}
		}
		String s = sb.toString();
		// As a side effect, the row's _TG_DESENDANTS is overwritten on every call.
		a.setProperty("_TG_DESENDANTS", s);
		return s;
	}

	/** Puts a row's dependencies (_TG_DESENDANTS) on a grid change. */
	public static void writeJsonActivityContraints(com.ibm.json.java.JSONObject row, com.ibm.tivoli.maximo.skd.model.MXGanttModel model, IMXActivity a)
	{
		row.put("_TG_DESENDANTS", encodeTreeGridActivityContraints(model, a));
	}

	/**
	 * A row's change in the reply: the fields given (dates in the grid's form, MXDURATION as h:mm) and its
	 * calendar (_GCAL ShiftsInclude and _NWPARTS for an interruptible row, empty otherwise).
	 */
	public static void encodeFields(IMXActivity a, String[] fields, com.ibm.tivoli.maximo.skd.model.MXGanttModel model,
			com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder builder,
			com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.ITGSerializationHelper helper) throws java.io.IOException
	{
		if (a == null)
			return;
		// A change is opened and its calendar is written even when fields is null.
		com.ibm.json.java.JSONObject change = builder.addChange(getID(a.getID()));
		if (isInterruptable(model, (IlvActivity) a))
		{
			write(change, "_GCAL", "ShiftsInclude", helper);
			write(change, "_NWPARTS", getTGNWParts(model, a, helper), helper);
		}
		else
		{
			write(change, "_GCAL", null, helper);
			write(change, "_NWPARTS", null, helper);
		}
		if (fields == null)
			return;
		for (String key : fields)
		{
			Object value = "startTime".equals(key) ? a.getStartTime() : "endTime".equals(key) ? a.getEndTime() : a.getProperty(key);
			// A duration is turned into h:mm only when it is a Double and the row has an
			// _OBJECTNAME.
			if ("MXDURATION".equals(key) && value instanceof Double && a.getProperty("_OBJECTNAME") != null)
				value = psdi.util.MXFormat.doubleToDuration((Double) value);
			write(change, key, value, helper);
		}
	}

	/** The grid's number and date formats for the user. */
	public static void updateFormatForLocale(com.ibm.json.java.JSONObject format, UserInfo userInfo, com.ibm.tivoli.maximo.skd.model.ISKDUIInfo info)
	{
		com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.updateTreeGridLangFormatForLocale(format, userInfo);
		// This makes the grid treat dates as GMT.
		format.put("GMT", "1");
	}

	/** The grid's plain style (the product's standard look). */
	public static void applyDefaultStyle(com.ibm.json.java.JSONObject cfg)
	{
		cfg.put("Style", "Standard");
		cfg.put("CSS", "Standard");
	}

	/** An assignment row (_OBJECTNAME ASSIGNMENT). */
	public static boolean isAssignment(IMXActivity a)
	{
		return a != null && "ASSIGNMENT".equals(a.getProperty("_OBJECTNAME"));
	}

	/** Both rows have the same (non-null) value of the property. */
	public static boolean equals(IMXActivity a, IMXActivity b, String prop)
	{
		if (a == null || b == null)
			return false;
		Object x = a.getProperty(prop);
		Object y = b.getProperty(prop);
		return x != null && y != null && x.equals(y);
	}

	/** Makes the grid's row ids of a model's rows (the views that show several models need them apart). */
	public interface IDGenerator
	{
		String getID(IlvActivity activity);

		String getID(IlvResource resource);
	}

	/** The grid's styles are set as safe CSS classes (no inline styles), with the grid's style folder on the server. */
	public static void addSafeCSS(psdi.webclient.system.session.WebClientSession sess, com.ibm.json.java.JSONObject cfg)
	{
		cfg.put("SafeCSS", 1);
		cfg.put("CSS", "Standard");
	}

	/** Writes a cell of a streamed row in the grid's form (dates in the user's zone, null as ""). */
	public static void write(com.ibm.tivoli.maximo.miniapps.treegrid.TGJsonWriter writer, String name, Object value,
			com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.ITGSerializationHelper helper) throws java.io.IOException
	{
		// Without a helper, dates are written in the grid's UTC form.
		if (value instanceof java.util.Date && helper == null)
			value = toTreeGridUTCDate((java.util.Date) value);
		com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.write(writer, name, value, helper);
	}

	/** A resource row's ids: its grid id (through the generator) and its own id (_RESOURCEID). */
	public static void writeIDFields(com.ibm.tivoli.maximo.miniapps.treegrid.TGJsonWriter writer, IlvResource res, IDGenerator idg)
			throws java.io.IOException
	{
		// Without a generator the grid id is the resource's own id.
		writer.name("id").value(idg == null ? res.getID() : idg.getID(res));
		writer.name("_RESOURCEID").value(res.getID());
	}

	// ---- members of the resource schedule view ----

	/** The resource an activity (assignment) is reserved on (its first reservation), or null. */
	public static com.ibm.tivoli.maximo.skd.model.MXResource getResourceForActivity(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, com.ibm.tivoli.maximo.skd.model.MXActivity a)
	{
		if (a == null)
			return null;
		// Reservations on resources that are not MXResource are passed over.
		Iterator<IlvReservation> it = model.reservationIterator(a);
		while (it.hasNext())
		{
			IlvResource r = it.next().getResource();
			if (r instanceof com.ibm.tivoli.maximo.skd.model.MXResource)
				return (com.ibm.tivoli.maximo.skd.model.MXResource) r;
		}
		return null;
	}

	/** The assignments that follow this one (their _PRIMARYASSIGNMENTID is its _OBJECTID). */
	public static java.util.List<com.ibm.tivoli.maximo.skd.model.MXActivity> getSecondaryAssignmens(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, com.ibm.tivoli.maximo.skd.model.MXActivity a)
	{
		java.util.List<com.ibm.tivoli.maximo.skd.model.MXActivity> list = new java.util.ArrayList<com.ibm.tivoli.maximo.skd.model.MXActivity>();
		for (IMXActivity s : secondaryAssignments(model, a))
		{
			if (s instanceof com.ibm.tivoli.maximo.skd.model.MXActivity)
				list.add((com.ibm.tivoli.maximo.skd.model.MXActivity) s);
		}
		return list;
	}

	/** The work order (not a task) an activity belongs to. */
	public static com.ibm.tivoli.maximo.skd.model.MXActivity getParentWorkorderThatIsNotATask(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, com.ibm.tivoli.maximo.skd.model.MXActivity a)
	{
		return getParentWorkorder(model, a);
	}

	/**
	 * Marks the resource's assignments that overlap in time: CONFLICT 1 on each assignment that
	 * overlaps another of the same resource, 0 on the others; each is written to the reply.
	 */
	public static void detectConflicts(com.ibm.tivoli.maximo.skd.model.MXGanttModel model, com.ibm.tivoli.maximo.skd.model.MXResource res,
			com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder reply)
	{
		if (res == null)
			return;
		java.util.List<IlvActivity> acts = new java.util.ArrayList<IlvActivity>();
		// The list is built first so that every pair can be compared. The cost grows with the
		// square of the reservations.
		for (Iterator<IlvReservation> it = model.reservationIterator(res); it.hasNext();)
			acts.add(it.next().getActivity());
		for (IlvActivity a : acts)
		{
			boolean conflict = false;
			for (IlvActivity b : acts)
			{
				// The overlap test is half-open: one assignment ending exactly when the other
				// starts is no conflict. An assignment lacking any time never conflicts.
				if (a != b && a.getStartTime() != null && b.getStartTime() != null && a.getEndTime() != null && b.getEndTime() != null
						&& a.getStartTime().before(b.getEndTime()) && b.getStartTime().before(a.getEndTime()))
				{
					conflict = true;
					break;
				}
			}
			// Activities that are not IMXActivity get the flag only in the reply, not on the
			// model.
			if (a instanceof IMXActivity)
				((IMXActivity) a).setProperty("CONFLICT", conflict ? 1 : 0);
			reply.addChange(getID(a.getID()), "CONFLICT", conflict ? 1 : 0);
		}
	}

	/** The grid's Gantt column (named G). */
	public static boolean isGanttColumn(String col)
	{
		return "G".equals(col);
	}

	/** An activity locked against changes (its LOCKED flag). */
	public static boolean isLocked(com.ibm.tivoli.maximo.skd.model.MXActivity a)
	{
		Object v = a == null ? null : a.getProperty("LOCKED");
		// The same truth values as _INTERRUPTIBLE apply. A null activity or an unset flag means
		// not locked.
		return Boolean.TRUE.equals(v) || "Y".equals(v) || (v instanceof Number && ((Number) v).intValue() == 1);
	}
}
