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

	public ILogResourcesGanttModelToTreeGridSerializer(MXSerializationHelper helper, UIOptions options)
	{
		this.helper = helper;
		this.options = options;
	}

	/** One row: the activity's id, name, start and end, its resource (and reservation), then its properties. */
	public void encodeRunActivity(TGJsonWriter writer, MXGanttModel model, MXResource res, MXActivity activity,
			MXReservation reservation) throws IOException
	{
		writer.beginObject();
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
