/*
 * Static helpers over a Gantt library model: reading user properties with a default, finding
 * activities and resources by id through preorder walks, computing the project's date span,
 * finding the neighbouring reservation on a resource, and visiting an activity subtree. The
 * hidden, PM and assignment-dummy checks all read through getProperty, so a node that is not a
 * property holder counts as none of these. The time roll-up flag is a single static field shared
 * by every caller.
 */
package com.ibm.tivoli.maximo.skd.util;

import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.util.DateRange;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import java.util.Date;
import java.util.Iterator;

/**
 * Look-ups and walks over a scheduler Gantt model.
 */
public class GanttModelUtil {

	/** Where a related node stands on the same resource. */
	public enum NodeLocation {
		PREVIOUS, NEXT
	}

	/** Called for an activity and each of its descendants. */
	public interface IlvActivityVisitor<T> {
		void visit(IlvActivity item, IlvGanttModel model, T state);
	}

	/**
	 * Shared static state: a change made through setTimeRollupEnabled affects every caller of
	 * isTimeRollupEnabled. The flag starts false.
	 */
	private static boolean timeRollupEnabled = false;

	public static boolean isTimeRollupEnabled() {
		return timeRollupEnabled;
	}

	public static void setTimeRollupEnabled(boolean enabled) {
		timeRollupEnabled = enabled;
	}

	public static Object getProperty(Object node, String name) {
		return getProperty(node, name, null);
	}

	/**
	 * A property stored as null and a missing property look the same: both return dflt.
	 */
	public static Object getProperty(Object node, String name, Object dflt) {
		if (node instanceof IlvUserPropertyHolder) {
			Object v = ((IlvUserPropertyHolder) node).getProperty(name);
			if (v != null) {
				return v;
			}
		}
		return dflt;
	}

	public static boolean isHidden(Object node) {
		// Only a Boolean TRUE counts as hidden; a null property or any other value reads as not
		// hidden.
		return Boolean.TRUE.equals(getProperty(node, "_HIDDEN"));
	}

	public static boolean isPM(Object node) {
		return "PM".equals(getProperty(node, "_OBJECTNAME"));
	}

	public static boolean isAssignmentDummy(Object node) {
		// Any non-null value marks a node as a dummy, whatever its type, even Boolean FALSE.
		return getProperty(node, "_ASSIGNMENTDUMMY") != null;
	}

	public static IMXActivity findActivityById(String id, IlvGanttModel model) {
		return findActivityById(id, model.getRootActivity(), model);
	}

	public static IMXActivity findActivityById(String id, IlvActivity root, IlvGanttModel model) {
		// A null id or a null root returns null without touching the model.
		if (id == null || root == null) {
			return null;
		}
		Iterator<IlvActivity> it = model.activityPreorderIterator(root);
		while (it.hasNext()) {
			IlvActivity a = it.next();
			// Returns the first match in preorder, so a parent wins over a descendant with the
			// same id. A matching node that is not an IMXActivity is skipped, and the walk goes
			// on.
			if (id.equals(a.getID()) && a instanceof IMXActivity) {
				return (IMXActivity) a;
			}
		}
		return null;
	}

	public static IlvResource findResourceById(String id, IlvResource root, IlvGanttModel model) {
		if (id == null || root == null) {
			return null;
		}
		Iterator<IlvResource> it = model.resourcePreorderIterator(root);
		while (it.hasNext()) {
			IlvResource r = it.next();
			if (id.equals(r.getID())) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The earliest start and latest end of the model's activities below the root; an empty range
	 * when there are none.
	 */
	public static DateRange calculateProjectMinMax(IMXGanttModel model) {
		Date min = null;
		Date max = null;
		IlvActivity root = model.getRootActivity();
		// The library iterator starts at the model's root, which is skipped below so the root's
		// own dates do not count.
		Iterator<IlvActivity> it = IlvGanttModelUtil.activityPreorderIterator(model);
		while (it.hasNext()) {
			IlvActivity a = it.next();
			if (a == root) {
				continue;
			}
			// Start and end are tracked separately, so the minimum and maximum may come from
			// different activities; for example, A on days 1–5 and B on days 3–9 give days 1–9.
			if (a.getStartTime() != null && (min == null || a.getStartTime().before(min))) {
				min = a.getStartTime();
			}
			if (a.getEndTime() != null && (max == null || a.getEndTime().after(max))) {
				max = a.getEndTime();
			}
		}
		// If no activity has a start time, any end times found are dropped and an empty range is
		// returned.
		return min == null ? new DateRange() : new DateRange(min, max);
	}

	/**
	 * The activity reserving the same resource that ends last before the activity starts
	 * (PREVIOUS) or starts first after it ends (NEXT).
	 */
	public static MXActivity getRelatedActivity(IlvGanttModel model, IlvActivity activity, IlvResource resource, NodeLocation location) {
		MXActivity found = null;
		Iterator<IlvReservation> it = model.reservationIterator(resource);
		while (it.hasNext()) {
			IlvActivity other = it.next().getActivity();
			// Skips the activity itself and any reservation whose activity is not an MXActivity,
			// since only those can be returned.
			if (other == activity || !(other instanceof MXActivity)) {
				continue;
			}
			// For PREVIOUS, an end at or before this activity's start counts (touching is
			// allowed), and the latest such end wins; for example, with a start at 10 and others
			// ending at 8 and 10, the one ending at 10 wins. NEXT mirrors this with a start at or
			// after this activity's end, and the earliest start wins.
			if (location == NodeLocation.PREVIOUS) {
				if (!other.getEndTime().after(activity.getStartTime())
						&& (found == null || other.getEndTime().after(found.getEndTime()))) {
					found = (MXActivity) other;
				}
			} else if (!other.getStartTime().before(activity.getEndTime())
					&& (found == null || other.getStartTime().before(found.getStartTime()))) {
				found = (MXActivity) other;
			}
		}
		return found;
	}

	/** Visits the activity and its descendants in preorder. */
	public static <T> void visitActivity(IlvActivity activity, IlvGanttModel model, IlvActivityVisitor<T> visitor, T state) {
		// A null activity visits nothing, and the visitor is never called.
		if (activity == null) {
			return;
		}
		Iterator<IlvActivity> it = model.activityPreorderIterator(activity);
		while (it.hasNext()) {
			// The starting activity itself is visited first, before its descendants.
			visitor.visit(it.next(), model, state);
		}
	}

}
