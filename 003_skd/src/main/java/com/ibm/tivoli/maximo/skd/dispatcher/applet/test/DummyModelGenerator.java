/*
 * Builds stand-alone gantt models on a date fixed when the generator is created. Each call makes a
 * fresh model with a project id, one-day dates, two table columns, a resource tree, and work-order
 * activities reserved by labor or crew. The two public builders differ only in where one labor
 * assignment falls.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet.test;

import java.util.Calendar;
import java.util.Date;

import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.MXResourcePropertyInfo;

import ilog.views.gantt.model.IlvDefaultGanttModel;

/**
 * Models for the dispatcher window run stand-alone, in place of the server's: a dispatch project of
 * today with labor and a crew under their craft and crew type, each with the work orders assigned
 * to it, and the resource table's columns (the map check box and the resource tree). The second model is the same project after a reload, with one assignment moved.
 */
public class DummyModelGenerator
{
	private final Date day;

	public DummyModelGenerator()
	{
		// Midnight today in the default time zone. Every time in the models is an offset from
		// this.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		day = c.getTime();
	}

	private Date at(double hours)
	{
		// Hours become milliseconds and are rounded. For example, 12.5 gives midnight plus
		// 45,000,000 ms, which is 12:30.
		return new Date(day.getTime() + Math.round(hours * 3600000L));
	}

	public IlvDefaultGanttModel getSimpleModel1()
	{
		return build(false);
	}

	public IlvDefaultGanttModel getSimpleModel2()
	{
		return build(true);
	}

	private IlvDefaultGanttModel build(boolean moved)
	{
		MXGanttModel model = new MXGanttModel();
		model.setProjectId("DISPATCH");
		model.setProjectName("Dispatch");
		model.setProjectStartDate(at(0));
		model.setProjectEndDate(at(24));
		GanttConfigInfo config = new GanttConfigInfo();
		// The map column comes first (order 0, 15 px, no title), then the resource column (order
		// 1, 180 px).
		config.addResourcePropertyInfo(column("MAPSELECTFLAG", "", 15, 0));
		config.addResourcePropertyInfo(column("RESID", "Resource", 180, 1));
		model.setGanttConfigInfo(config);

		MXActivity root = new MXActivity("ROOT", "Dispatch", at(0), at(24));
		model.setRootActivity(root);
		// The root resource has no type, so it gets neither FWMTYPE nor RESID and is neither labor
		// nor crew.
		MXResource rootRes = resource("ROOTRES", "Dispatch", null);
		model.setRootResource(rootRes);

		MXResource electrician = resource("ELECT", "ELECT", "CRAFT");
		model.addResource(electrician, rootRes);
		MXResource wilson = resource("WILSON", "Wilson", "LABOR");
		model.addResource(wilson, electrician);
		MXResource smith = resource("SMITH", "Smith", "LABOR");
		model.addResource(smith, electrician);
		MXResource crewType = resource("LINECREW", "LINECREW", "AMCREWTYPE");
		model.addResource(crewType, rootRes);
		MXResource crew = resource("CREW1", "Line crew 1", "AMCREW");
		model.addResource(crew, crewType);

		assign(model, root, wilson, "1001", "Replace pump seal", 8, 10);
		assign(model, root, wilson, "1002", "Inspect valve", 11, 12.5);
		// Only this assignment depends on the flag: 9:00 to 11:30 in the first model and 13:00 to
		// 15:30 in the second.
		assign(model, root, smith, "1003", "Repair lighting", moved ? 13 : 9, moved ? 15.5 : 11.5);
		// The crew's single assignment covers 8:00 to 16:00, which overlaps every labor
		// assignment.
		assign(model, root, crew, "1004", "Pole replacement", 8, 16);
		return model;
	}

	private static MXResourcePropertyInfo column(String property, String title, int width, int order)
	{
		MXResourcePropertyInfo info = new MXResourcePropertyInfo(property);
		info.setTitle(title);
		info.setWidth(width);
		info.setOrder(order);
		info.setShowTable(true);
		return info;
	}

	private static MXResource resource(String id, String name, String type)
	{
		MXResource r = new MXResource(id, name);
		if (type != null)
		{
			r.setProperty("FWMTYPE", type);
			r.setProperty("RESID", id);
		}
		return r;
	}

	private void assign(MXGanttModel model, MXActivity root, MXResource res, String wonum, String description, double from, double to)
	{
		// The name joins the work order number and the description, for example "1001 Replace pump
		// seal". Every activity is typed WORKORDER, placed under the root activity and reserved by
		// one resource.
		MXActivity a = new MXActivity(wonum, wonum + " " + description, at(from), at(to));
		a.setProperty("FWMTYPE", "WORKORDER");
		model.addActivity(a, root);
		model.addReservation(new MXReservation(res, a));
	}
}
