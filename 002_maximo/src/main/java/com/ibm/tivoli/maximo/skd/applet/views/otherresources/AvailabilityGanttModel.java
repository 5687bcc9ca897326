package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

import java.util.Date;

import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.IlvGeneralActivity;

/**
 * The chart model of an Availability: a row per resource spanning the requested window, with a
 * child row per period (property AVAILABLE true or false).
 */
public class AvailabilityGanttModel extends IlvDefaultGanttModel
{
	public static final String AVAILABLE = "AVAILABLE";

	public AvailabilityGanttModel(Availability data)
	{
		RequestData req = data.getRequest();
		Date start = new Date(req.startTime);
		Date end = new Date(req.endTime);
		IlvGeneralActivity root = new IlvGeneralActivity("ROOT", req.objectRef + " " + req.objectId, start, end);
		setRootActivity(root);
		int n = 0;
		for (Availability.Resource r : data.getResources())
		{
			IlvGeneralActivity row = new IlvGeneralActivity(r.id, r.name, start, end);
			addActivity(row, root, getChildActivityCount(root));
			for (Availability.Period p : r.periods)
			{
				IlvGeneralActivity a = new IlvGeneralActivity(r.id + "-" + (n++), p.description == null ? r.name : p.description,
						p.start, p.end);
				a.setProperty(AVAILABLE, Boolean.valueOf(p.available));
				addActivity(a, row, getChildActivityCount(row));
			}
		}
	}
}
