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
		for (Iterator<IlvActivity> it = model.activityPreorderIterator(root); it.hasNext();)
		{
			IlvActivity a = it.next();
			if (id.equals(a.getID()))
			{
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
		return duration == null ? 0d : duration.getMillis() / 3600000d;
	}

	// (skd5) the dialogs' lookups of a row in a view's model
	/** Matches an activity whose property of that name has the value (compared as text). */
	public static class FieldPredicate
	{
		private final String field;
		private final String value;

		public FieldPredicate(String field, Object value)
		{
			this.field = field;
			this.value = value == null ? null : String.valueOf(value);
		}

		public boolean matches(IlvActivity activity)
		{
			Object v = activity instanceof IMXActivity ? ((IMXActivity) activity).getProperty(field) : null;
			return value != null && v != null && value.equals(String.valueOf(v));
		}
	}

	/** (skd5) The first activity under root (root included, pre-order) the predicate matches, or null. */
	public static IlvActivity find(FieldPredicate predicate, IlvHierarchyNode root, IlvGanttModel model)
	{
		if (root == null)
		{
			return null;
		}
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

	/** (skd5) A date in the grid's form in that time zone. */
	public static long toTreeGridDate(java.util.Date date, java.util.TimeZone tz)
	{
		return com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil.toTreeGridDate(date, tz);
	}

	// (skd5) the assignment dialog's neighbours of an activity on a resource's line
	public enum NodeDirection { PREVIOUS, NEXT }

	/** (skd5) The row id of an activity. */
	public static String getID(IlvActivity activity)
	{
		return getID(activity.getID());
	}

	/** (skd5) The resource of that id in the model, or null. */
	public static IlvResource findResourceById(String id, IlvGanttModel model)
	{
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

	/** (skd5) The activity just before (or after) this one among the resource's reservations by start time, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends IlvActivity> T getRelatedActivity(IlvGanttModel model, IlvActivity activity, IlvResource resource,
			NodeDirection direction)
	{
		if (activity == null || resource == null || activity.getStartTime() == null)
		{
			return null;
		}
		IlvActivity related = null;
		for (Iterator<IlvReservation> it = model.reservationIterator(resource); it.hasNext();)
		{
			IlvActivity a = it.next().getActivity();
			if (a == null || a == activity || a.getStartTime() == null)
			{
				continue;
			}
			int c = a.getStartTime().compareTo(activity.getStartTime());
			if (direction == NodeDirection.PREVIOUS ? c < 0 && (related == null || a.getStartTime().after(related.getStartTime()))
					: c > 0 && (related == null || a.getStartTime().before(related.getStartTime())))
			{
				related = a;
			}
		}
		return (T) related;
	}
}
