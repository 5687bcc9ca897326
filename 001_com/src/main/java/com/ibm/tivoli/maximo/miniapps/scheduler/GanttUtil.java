package com.ibm.tivoli.maximo.miniapps.scheduler;

import java.util.Iterator;

import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;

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
}
