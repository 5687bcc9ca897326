/*
 * Builds the whole chart model in the constructor. A ROOT activity spans the request window and
 * holds every period as a direct child. A ROOT resource holds one row per resource, in the
 * answer's order, and a reservation ties each period to its row.
 */
package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

import java.util.Date;

import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralReservation;
import ilog.views.gantt.model.general.IlvGeneralResource;

/**
 * The schedule chart model of an Availability: a resource row per other resource, each of its periods an activity
 * (property AVAILABLE true or false) reserved on it.
 */
public class AvailabilityGanttModel extends IlvDefaultGanttModel
{
	public static final String AVAILABLE = "AVAILABLE";

	public AvailabilityGanttModel(Availability data)
	{
		RequestData req = data.getRequest();
		IlvGeneralActivity window = new IlvGeneralActivity("ROOT", req.objectRef + " " + req.objectId, new Date(req.startTime), new Date(req.endTime));
		setRootActivity(window);
		IlvGeneralResource root = new IlvGeneralResource("ROOT", req.objectRef + " " + req.objectId);
		setRootResource(root);
		int n = 0;
		for (Availability.Resource r : data.getResources())
		{
			IlvGeneralResource row = new IlvGeneralResource(r.id, r.name);
			addResource(row, root, getChildResourceCount(root));
			for (Availability.Period p : r.periods)
			{
				// n counts across every period of every resource, so ids are unique: resource A's
				// two periods get A-0 and A-1, and resource B's first period gets B-2. A null
				// description falls back to the resource name.
				IlvGeneralActivity a = new IlvGeneralActivity(r.id + "-" + (n++), p.description == null ? r.name : p.description, p.start, p.end);
				a.setProperty(AVAILABLE, Boolean.valueOf(p.available));
				addActivity(a, window, getChildActivityCount(window));
				addReservation(new IlvGeneralReservation(row, a));
			}
		}
	}
}
