package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.tivoli.maximo.miniapps.treegrid.TGJsonWriter;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Writes a project's activities as TreeGrid rows: id, name, start and end (the grid's dates in the user's zone),
 * the activity's plain properties (MXDURATION as h:mm), its dependencies (_TG_DESENDANTS), calendar
 * (_GCAL/_NWPARTS), resources (_Resources), row definition (Def: WO, WO_SUM, TASK, TASK_SUM, ASSIGN, PM, SUM) and,
 * unless flat, its children as Items.
 */
public class ILogModelToTreeGridBuilder {
	private final AbstractTreeGridMiniAppBean bean;
	private final TreeGridUtil.ITGSerializationHelper helper;
	private boolean flatRows;

	public ILogModelToTreeGridBuilder(AbstractTreeGridMiniAppBean bean, TreeGridUtil.ITGSerializationHelper helper) {
		this.bean = bean;
		this.helper = helper;
	}

	public void setFlatRows(boolean flatRows) {
		this.flatRows = flatRows;
	}

	/** The rows of the model's top activities (the root's children) as the grid's Body: [[row, ...]]. */
	public void writeJsonBody(TGJsonWriter writer, MXGanttModel model) throws IOException {
		// Body is one array of rows inside an outer array; both are closed together, so a model
		// without a root still gives {"Body":[[]]}.
		writer.name("Body").beginArray().beginArray();
		IlvActivity root = model.getRootActivity();
		if (root != null) {
			for (Iterator<IlvActivity> it = model.childActivityIterator(root); it.hasNext();) {
				IlvActivity a = it.next();
				// A child that is not an MXActivity is skipped together with its whole subtree.
				if (a instanceof MXActivity) {
					writeJsonActivity(writer, model, (MXActivity) a);
				}
			}
		}
		writer.endArray().endArray();
	}

	/** One activity's row (with its children unless flat). */
	public void writeJsonActivity(TGJsonWriter writer, MXGanttModel model, MXActivity a) throws IOException {
		writer.beginObject();
		// The row's own writer is also the calendar writer, so _GCAL and _NWPARTS go into the row;
		// with no generator, ids come from GanttUtil.getID.
		encodeActivityColumnValues(writer, model, a, true, writer, null, helper);
		writeJsonActivityResources(writer, model, a);
		// Def reflects the children even when flat rows leave them out of Items.
		boolean hasChildren = model.getChildActivityCount(a) > 0;
		TreeGridUtil.write(writer, "Def", getDef(a, hasChildren), helper);
		if (hasChildren && !flatRows) {
			writer.name("Items").beginArray();
			for (Iterator<IlvActivity> it = model.childActivityIterator(a); it.hasNext();) {
				IlvActivity c = it.next();
				if (c instanceof MXActivity) {
					writeJsonActivity(writer, model, (MXActivity) c);
				}
			}
			writer.endArray();
		}
		writer.endObject();
	}

	/** The row definition of an activity. */
	public static String getDef(IMXActivity a, boolean hasChildren) {
		// PM is checked first, so a PM row stays PM whatever its kind or children.
		if ("PM".equals(a.getProperty("_OBJECTNAME"))) {
			return "PM";
		}
		if (GanttUtil.isTask(a)) {
			return hasChildren ? "TASK_SUM" : "TASK";
		}
		if (GanttUtil.isWorkorder(a)) {
			return hasChildren ? "WO_SUM" : "WO";
		}
		if (GanttUtil.isAssignment(a)) {
			return "ASSIGN";
		}
		// A childless activity of no known kind is drawn as an assignment.
		return hasChildren ? "SUM" : "ASSIGN";
	}

	/** The row's cells: see the class; ids through the generator when one is given. */
	public static void encodeActivityColumnValues(TGJsonWriter writer, MXGanttModel model, MXActivity a, boolean dependencies,
			TGJsonWriter calendarWriter, GanttUtil.IDGenerator idg) throws IOException {
		encodeActivityColumnValues(writer, model, a, dependencies, calendarWriter, idg, new PlainHelper());
	}

	static void encodeActivityColumnValues(TGJsonWriter writer, MXGanttModel model, MXActivity a, boolean dependencies,
			TGJsonWriter calendarWriter, GanttUtil.IDGenerator idg, TreeGridUtil.ITGSerializationHelper helper) throws IOException {
		TreeGridUtil.write(writer, "id", idg == null ? GanttUtil.getID(a.getID()) : idg.getID(a), helper);
		TreeGridUtil.write(writer, "name", a.getName(), helper);
		TreeGridUtil.write(writer, "startTime", a.getStartTime(), helper);
		TreeGridUtil.write(writer, "endTime", a.getEndTime(), helper);
		for (Object n : a.getPropertyNames()) {
			String name = (String) n;
			// These keys are written outside the loop; skipping them keeps them from appearing
			// twice, and _TG_DESENDANTS is then written only when dependencies is true.
			if ("id".equals(name) || "name".equals(name) || "startTime".equals(name) || "endTime".equals(name) || "_TG_DESENDANTS".equals(name)) {
				continue;
			}
			Object v = a.getProperty(name);
			// Only a Double duration becomes h:mm text; a duration of any other type goes on to
			// the type check below.
			if ("MXDURATION".equals(name) && v instanceof Double) {
				v = psdi.util.MXFormat.doubleToDuration((Double) v);
			}
			// Any other property type is left out of the row.
			if (v instanceof Date || v instanceof Number || v instanceof Boolean || v instanceof String) {
				TreeGridUtil.write(writer, name, v, helper);
			}
		}
		if (dependencies) {
			TreeGridUtil.write(writer, "_TG_DESENDANTS", GanttUtil.encodeTreeGridActivityContraints(model, a), helper);
		}
		if (calendarWriter != null) {
			// Both calendar keys are always written, with null when the activity is not
			// interruptible.
			boolean inter = GanttUtil.isInterruptable(model, a);
			TreeGridUtil.write(calendarWriter, "_GCAL", inter ? "ShiftsInclude" : null, helper);
			TreeGridUtil.write(calendarWriter, "_NWPARTS", inter ? GanttUtil.getTGNWParts(model, a, helper) : null, helper);
		}
	}

	/** The row's resources (_Resources): the ids of the resources it is reserved on, ';' separated. */
	public static void writeJsonActivityResources(TGJsonWriter writer, MXGanttModel model, MXActivity a) throws IOException {
		StringBuilder sb = new StringBuilder();
		// A null iterator or no reservations still writes _Resources, as an empty string.
		for (Iterator<IlvReservation> it = model.reservationIterator(a); it != null && it.hasNext();) {
			IlvReservation r = it.next();
			// A reservation without a resource adds neither an id nor a separator, so resources A,
			// none and B give "A;B".
			if (r.getResource() != null) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(r.getResource().getID());
			}
		}
		writer.name("_Resources").value(sb.toString());
	}

	/** Dates in the server's zone (the static writers have no user). */
	private static class PlainHelper implements TreeGridUtil.ITGSerializationHelper {
		public TimeZone getUserTimeZone() {
			// Uses the server's default zone, so dates from the public overload do not follow the
			// user's zone.
			return TimeZone.getDefault();
		}

		public psdi.security.UserInfo getUserInfo() {
			return null;
		}
	}

	/**
	 * The dependencies of an assignment's work order as a change of the assignment's row
	 * (_TG_DESENDANTS), so the resource view draws the links of the work the assignment belongs to.
	 */
	public static void addJsonActivityContraintsForAssignmentAsChanges(MXGanttModel model, com.ibm.tivoli.maximo.skd.model.MXResource res,
			MXActivity act, com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder reply) throws IOException {
		// Without a parent work order, the assignment's own dependencies are used.
		MXActivity wo = GanttUtil.getParentWorkorder(model, act);
		reply.addChange(GanttUtil.getID(act.getID()), "_TG_DESENDANTS", GanttUtil.encodeTreeGridActivityContraints(model, wo != null ? wo : act));
	}
}
