package com.ibm.tivoli.maximo.miniapps.scheduler;

import java.io.IOException;

import com.ibm.tivoli.maximo.miniapps.treegrid.TGJsonWriter;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;

/**
 * Writes a resource view's rows of a project's Gantt model for the grid: a run activity is the row of an activity
 * on a resource's line.
 */
public class ILogResourcesGanttModelToTreeGridSerializer
{
	private final MXSerializationHelper helper;
	private final UIOptions options;
	private final IActivityFilter filter; // the work shown (null: all)

	public ILogResourcesGanttModelToTreeGridSerializer(MXSerializationHelper helper, UIOptions options)
	{
		this(helper, options, null);
	}

	// with the filter of the work the view shows (null: all)
	public ILogResourcesGanttModelToTreeGridSerializer(MXSerializationHelper helper, UIOptions options, IActivityFilter filter)
	{
		this.helper = helper;
		this.options = options;
		this.filter = filter;
	}

	/**
	 * Writes the project's resource tree as the grid's body: {"Body":[[resource rows]]}, each
	 * resource row with its child resources and its assignments (the activities reserving it) as Items.
	 */
	public void serialize(java.util.concurrent.Future<MXGanttModel> modelFuture, javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) throws IOException, InterruptedException, java.util.concurrent.ExecutionException
	{
		// get() blocks until the model is loaded. A failed load throws ExecutionException before
		// anything is written to the response.
		MXGanttModel model = modelFuture.get();
		response.setContentType("text/json");
		com.ibm.tivoli.maximo.miniapps.treegrid.TGGsonStreamWriter writer = com.ibm.tivoli.maximo.miniapps.treegrid.TGGsonStreamWriter.create(response.getWriter());
		writer.beginObject();
		writer.name("Body");
		// Body holds one array of rows, so two arrays are opened here and closed again below.
		writer.beginArray();
		writer.beginArray();
		ilog.views.gantt.IlvResource root = model.getRootResource();
		// A model without a root resource gives an empty body, {"Body":[[]]}.
		if (root != null)
		{
			// Only the root's children get rows; the root itself is never written.
			for (java.util.Iterator<ilog.views.gantt.IlvResource> it = model.childResourceIterator(root); it.hasNext();)
				encondeResource(writer, model, (MXResource) it.next(), filter);
		}
		writer.endArray();
		writer.endArray();
		writer.endObject();
		writer.flush();
	}

	/** One resource row: its id, name and properties, then Items: its child resources and its assignments passing the filter. */
	public void encondeResource(TGJsonWriter writer, MXGanttModel model, MXResource res, IActivityFilter filter) throws IOException
	{
		// The argument filter wins over the one given at construction. With both null, every
		// assignment is written.
		IActivityFilter f = filter != null ? filter : this.filter;
		writer.beginObject();
		TreeGridUtil.write(writer, "id", res.getID(), helper);
		TreeGridUtil.write(writer, "NAME", res.getName(), helper);
		TreeGridUtil.write(writer, "Def", "RESOURCE", helper);
		for (Object name : res.getPropertyNames())
		{
			Object value = res.getProperty((String) name);
			// Only dates, numbers, booleans and strings are written. Property values of other
			// types are dropped.
			if (value instanceof java.util.Date || value instanceof Number || value instanceof Boolean || value instanceof String)
				TreeGridUtil.write(writer, (String) name, value, helper);
		}
		writer.name("Items");
		writer.beginArray();
		// Child resources come before the resource's own assignments in Items.
		for (java.util.Iterator<ilog.views.gantt.IlvResource> it = model.childResourceIterator(res); it.hasNext();)
			encondeResource(writer, model, (MXResource) it.next(), filter);
		for (java.util.Iterator<com.ibm.tivoli.maximo.skd.model.IMXReservation> it = model.reservationIteratorForResource(res); it.hasNext();)
		{
			com.ibm.tivoli.maximo.skd.model.IMXReservation r = it.next();
			MXActivity a = (MXActivity) r.getActivity();
			// A reservation that is not an MXReservation is passed as null, so its row has no
			// _RESERVATION.
			if (f == null || f.accept(model, a))
				encodeRunActivity(writer, model, res, a, r instanceof MXReservation ? (MXReservation) r : null);
		}
		writer.endArray();
		writer.endObject();
	}

	/** One row: the activity's id, name, start and end, its resource (and reservation), then its properties. */
	public void encodeRunActivity(TGJsonWriter writer, MXGanttModel model, MXResource res, MXActivity activity,
			MXReservation reservation) throws IOException
	{
		writer.beginObject();
		// The id comes from the activity alone. An activity reserving two resources gets a row
		// under each with the same id, and RESOURCEID tells them apart.
		TreeGridUtil.write(writer, "id", GanttUtil.getID(activity.getID()), helper);
		TreeGridUtil.write(writer, "NAME", activity.getName(), helper);
		TreeGridUtil.write(writer, "STARTTIME", activity.getStartTime(), helper);
		TreeGridUtil.write(writer, "ENDTIME", activity.getEndTime(), helper);
		if (res != null)
			TreeGridUtil.write(writer, "RESOURCEID", res.getID(), helper);
		if (reservation != null)
			TreeGridUtil.write(writer, "_RESERVATION", String.valueOf(reservation.getProperty("_OBJECTID")), helper);
		for (Object name : activity.getPropertyNames())
		{
			Object value = activity.getProperty((String) name);
			if (value instanceof java.util.Date || value instanceof Number || value instanceof Boolean || value instanceof String)
				TreeGridUtil.write(writer, (String) name, value, helper);
		}
		writer.endObject();
	}
}
