/*
 * Static helpers for the large Gantt view. They decide whether two activities may be linked by a
 * constraint, classify rows as work orders or tasks, and write activity fields into TreeGrid
 * change replies. They also work out interruptibility and non-working periods, find an existing
 * constraint, set up zoom levels, and turn ids into activities. encodeFields calls isInterruptable
 * and getTGNWParts to fill the calendar fields of each change. No state is kept between calls.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.max;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.UIOptions;
import com.ibm.tivoli.maximo.miniapps.scheduler.constraint.ConstraintUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Constraint;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.util.Range;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class LargeGanttUtil {

	/**
	 * Null ends are rejected. Without the SCHEDULER_PLUS license, both ends must pass the work
	 * order / task test and must share non-null _OBJECTNAME and _REFOBJECTNAME values. isTask is
	 * true only for work orders, so that test reduces to requiring a work order. With the license,
	 * only ConstraintUtil's parent check on the two ids applies.
	 */
	public static boolean isValid(Activity from, Activity to, UserInfo userInfo)
			throws RemoteException, MXException {

		if (from == null || to == null) {
			return false;
		}

		if (!SKDAppService.isLicensePresent("SCHEDULER_PLUS")) {

			// without the license only work orders and tasks of the same kind can be linked
			if (!isWorkorder(from) && !isTask(from)) {
				Log.debug("From Not WO or TASK: {}", from);
				return false;
			}

			if (!isWorkorder(to) && !isTask(to)) {
				Log.debug("To Not WO or TASK: {}", to);
				return false;
			}

			// equals() is false when either value is null, so two activities that both lack
			// _OBJECTNAME are still rejected.
			if (!equals(from, to, "_OBJECTNAME")) {
				Log.debug("Not Same PROPERTY_OBJECTNAME: A:{}, B:{}",
						toStringProps(from, "id", "_OBJECTNAME"),
						toStringProps(to, "id", "_OBJECTNAME"));
				return false;
			}

			if (!equals(from, to, "_REFOBJECTNAME")) {
				Log.debug("Not Same PROPERTY_REFOBJECTNAME: A:{}, B:{}",
						toStringProps(from, "id",
								"_REFOBJECTNAME"), toStringProps(to,
								"id", "_REFOBJECTNAME"));
				return false;
			}

		} else {
			// the parent relationship must allow the constraint
			if (!ConstraintUtil.isValidParent((String) from.get("id"),
					(String) to.get("id"), userInfo)) {
				Log.debug("from is PARENT OF: A:{}, B:{}", toStringProps(from,
						"id", "_PARENTOBJID"), toStringProps(to,
						"id", "_PARENTOBJID"));
				return false;
			}
		}

		return true;
	}

	public static boolean isWorkorder(Activity mxa) {
		return mxa != null
				&& "WORKORDER".equals(mxa.get("_OBJECTNAME"));
	}

	/**
	 * A missing _ISTASK flag counts as not a task, and so does any row that is not a WORKORDER.
	 */
	public static boolean isTask(Activity act) {
		if (isWorkorder(act)) {
			Boolean istask = (Boolean) act.get("_ISTASK");
			return (istask != null && istask);
		}
		return false;
	}

	/**
	 * Gives log text such as "Activity:[id=A1;_OBJECTNAME=WORKORDER;]", built from the runtime
	 * class's simple name followed by each name=value pair.
	 */
	public static String toStringProps(Activity from, String... props) {
		StringBuilder sb = new StringBuilder();
		if (from == null) {
			sb.append("NULL");
		} else {
			sb.append(from.getClass().getSimpleName());
		}
		sb.append(":[");
		if (props != null) {
			for (String p : props) {
				sb.append(p).append("=").append(from.get(p)).append(";");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Adds one change keyed by the activity id and writes each listed field into it. When fields
	 * is null the change holds only the id.
	 */
	public static void encodeFields(IMXActivity act, String[] fields,
			Schedule model, ReplyBuilder builder,
			final TreeGridUtil.ITGSerializationHelper helper) throws IOException {

		if (act == null) {
			return;
		}

		JSONObject change = builder.addChange(act.getID());
		if (fields != null) {
			for (String key : fields) {
				// Write special scheduled info
				if (isInterruptable(model, (Activity) act)) {
					GanttUtil.write(change, "_GCAL", "ShiftsInclude", helper);
					String nwParts = getTGNWParts(model, (Activity) act, helper);
					if (nwParts != null) {
						GanttUtil.write(change, "_NWPARTS", nwParts, helper);
					}
				} else {
					GanttUtil.write(change, "_GCAL", null, helper);
					GanttUtil.write(change, "_NWPARTS", null, helper);
				}

				Object value = act.getProperty(key);
				// Start and end times are held as epoch milliseconds and are sent as TreeGrid UTC
				// dates.
				if (key.equals("startTime")
						|| key.equals("endTime")) {
					Long timestamp = (Long) value;
					value = TreeGridUtil.toTreeGridUTCDate(new Date(timestamp));
				}
				// MXDURATION is a Double and is formatted as a duration string, but only for rows
				// with an _OBJECTNAME.
				if (act.getProperty("_OBJECTNAME") != null
						&& key.equals("MXDURATION")) {
					Double duration = (Double) value;
					value = MXFormat.doubleToDuration(duration);
				}
				GanttUtil.write(change, key, value, helper);
			}
		}

	}

	/**
	 * Walks up the parent chain until some level has _INTERRUPTIBLE set. A null activity, or
	 * reaching the top with no value, counts as interruptible. Only Boolean TRUE, the string "Y"
	 * or the Integer 1 mean true: "N", false, 0 and even a Long 1 all give false.
	 */
	public static boolean isInterruptable(Schedule model, Activity mxa) {

		if (mxa == null) {
			return true;
		}

		Object inter = mxa.getProperty("_INTERRUPTIBLE");
		if (inter == null) {
			final Activity p = (Activity) model.getParentForActivity(mxa);
			if (p == null) {
				return true;
			} else {
				return isInterruptable(model, p);
			}
		} else {
			return Boolean.TRUE.equals(inter)
					|| (inter instanceof String && "Y".equals(inter))
					|| (inter instanceof Number && Integer.valueOf(1)
							.equals(inter));
		}
	}

	/**
	 * Lists the non-working ranges between the activity's start and end. The INTSHIFT shift
	 * calendar is used when it is set, otherwise the default calendar. Each range is encoded as
	 * "start~end#5;", so two ranges give "s1~e1#5;s2~e2#5;". The result is null when no range
	 * qualifies or when any exception is thrown, in which case the stack trace is printed.
	 */
	public static String getTGNWParts(Schedule model, Activity mxa,
			final TreeGridUtil.ITGSerializationHelper helper) throws IOException {
		String nwparts = null;
		SKDActivityDuration dur = new SKDActivityDuration(helper.getUserInfo(),
				model);
		try {
			final List<Range<Date>> dates;
			String shift = (String) mxa.getProperty("INTSHIFT");
			if (shift != null && !"".equals(shift)) {
				dates = dur.getNWDateRangeListBetweenDatesForShift(shift,
						mxa.getStartTime(), mxa.getEndTime());
			} else {
				dates = dur.getNWDateRangeListBetweenDates(mxa.getStartTime(),
						mxa.getEndTime());
			}

			if (dates != null && dates.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (Range<Date> d : dates) {
					// Ranges with a null start, or a start at or before epoch 0, are skipped.
					if (d.getStart() != null && d.getStart().getTime() > 0) {
						// The range ends are shifted from the server's default zone to the user's
						// zone before the TreeGrid conversion.
						final Date dStart = DateTimeUtility.getDate(d.getStart(), TimeZone.getDefault(), helper.getUserInfo().getTimeZone());
						final Date dEnd = DateTimeUtility.getDate(d.getEnd(), TimeZone.getDefault(), helper.getUserInfo().getTimeZone());
						
						long start = GanttUtil
								.toTreeGridUTCDate(dStart);
						long end = GanttUtil
								.toTreeGridUTCDate(dEnd);
						sb.append(start).append("~").append(end)
								.append("#5;");
					}
				}
				if (sb.toString().trim().length() > 0) {
					nwparts = sb.toString();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return nwparts;
	}

	/**
	 * Two missing values do not count as equal: both activities and both property values must be
	 * non-null.
	 */
	public static boolean equals(Activity mx1, Activity mx2, String propName) {
		if (mx1 == null || mx2 == null) {
			return false;
		}

		final Object on1 = (Object) mx1.get(propName);
		final Object on2 = (Object) mx2.get(propName);

		if (on1 == null || on2 == null) {
			return false;
		}
		if (on1.equals(on2)) {
			return true;
		}

		return false;
	}

	/**
	 * Looks in from's outgoing constraints first, then in to's incoming ones, and returns the
	 * first match. Only from→to is matched, so a constraint running to→from gives null.
	 */
	public static Constraint findConstraintFor(final Activity from,
			final Activity to) {
		Iterator<Constraint> iter = from.getFromConstraints().iterator();
		while (iter.hasNext()) {
			Constraint c = iter.next();
			if (c.getToActivity() != null && c.getToActivity().equals(to)) {
				return c;
			}
		}

		iter = to.getToConstraints().iterator();
		while (iter.hasNext()) {
			Constraint c = iter.next();
			if (c.getFromActivity() != null && c.getFromActivity().equals(from)) {
				return c;
			}
		}

		return null;
	}

	/**
	 * Builds zooms over the actual project start and end and stores them under root "Zoom". The
	 * middle entry becomes the initial GanttZoom: five zooms pick index 2, and four also pick
	 * index 2.
	 */
	public static void addGanttZooms(JSONObject root, ISKDUIInfo skdUIInfo,
			UIOptions options, Schedule schedule, JSONObject gantt) {

		Range<Date> dateRange = new Range<Date>(schedule
				.getActualProjectStartEnd().getStart(), schedule
				.getActualProjectStartEnd().getEnd());

		root.put("Zoom", (JSONArray) createZooms(dateRange, options));
		JSONArray zoomList = (JSONArray) root.get("Zoom");
		int pos = zoomList.size() / 2;
		gantt.put("GanttZoom", ((JSONObject) zoomList.get(pos)).get("Name"));

	}

	protected static JSONArray createZooms(Range<Date> range, UIOptions options) {
		// The snap interval defaults to 15 minutes when the option is not set.
		int snapToGridInterval = options.getIntProperty(
				"gantt.view.snap-to-interval-mins", 15);

		return GanttUtil.createZooms(range, snapToGridInterval);
	}

	/**
	 * Ids are looked up by their toString() value, in the input order. Unknown ids are logged and
	 * skipped, and duplicates are kept. A null or empty input gives an empty list.
	 */
	public static List<Activity> resolveSelectedActivitiesById(Schedule model,
			List<Object> arr) {

		List<Activity> list = new ArrayList<Activity>();
		if (arr == null || arr.size() == 0) {
			return list;
		}

		for (Object id : arr) {
			Log.debug("Searching for {}", id);
			Activity a = (Activity) model.getActivityForId(id.toString());
			if (a == null) {
				Log.warn("DID NOT FIND Activity for {}", id);
				continue;
			}
			list.add(a);
		}

		return list;
	}

}
