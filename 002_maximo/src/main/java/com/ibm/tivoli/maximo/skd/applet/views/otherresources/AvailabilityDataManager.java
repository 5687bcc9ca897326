package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.ibm.tivoli.maximo.skd.applet.CachedDataManager;
import com.ibm.tivoli.maximo.skd.model.ISKDAvailability;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXSession;

/**
 * Fetches the other resources' availability for a request, keeping answers for five minutes: from the scheduler
 * service, the periods of the assets and locations of the classifications of the work order's (or PM's) asset and
 * location (operational time taken, work periods and maintenance available), and the status of the tools the work
 * order plans (available while some of their assets operate); periods are cut to the requested window.
 */
public class AvailabilityDataManager extends CachedDataManager<RequestData, Availability>
{
	/**
	 * Indexed by the service's tool status code, so only codes 0 to 3 can be shown.
	 */
	private static final String[] TOOL_STATUS = { "OK", "ERROR", "WARN", "UNKNOWN" };

	public AvailabilityDataManager()
	{
		// 5 * 60 * 1000 = 300000 ms, so answers stay cached for five minutes.
		super(5 * 60 * 1000L);
	}

	@Override
	protected String createUrl(RequestData args)
	{
		// The query part is RequestData.toString.
		return "otherresourcesavailability?" + args;
	}

	@Override
	protected Availability getRemoteObjectInstance(MXSession session, RequestData args) throws Exception
	{
		SKDAppServiceRemote service = session.lookup("SCHEDULER");
		Availability answer = new Availability(args);
		// %s becomes the object's unique id column. With no source record, the id is bound with
		// setLong, so objectId must be a Long. An unknown id gives an answer with no resources.
		MboRemote record = first(session, args.objectRef, "%s = :1", null, args.objectId);
		if (record == null)
		{
			return answer;
		}
		List<String> classes = new ArrayList<String>();
		// Either record is null when the work order lacks that attribute, and then it adds no
		// classification.
		for (MboRemote r : new MboRemote[] { first(session, "ASSET", "assetnum = :1 and siteid = :2", record, "ASSETNUM", "SITEID"),
				first(session, "LOCATIONS", "location = :1 and siteid = :2", record, "LOCATION", "SITEID") })
		{
			if (r != null && !r.isNull("CLASSSTRUCTUREID"))
			{
				classes.add(r.getString("CLASSSTRUCTUREID"));
			}
		}
		Date start = new Date(args.startTime);
		Date end = new Date(args.endTime);
		Availability.Resource resource = null;
		// Periods are grouped by consecutive equal objectName/key. A key that reappears after
		// another key starts a second Resource with the same id.
		for (ISKDAvailability.Period p : service.getAvailabilities(session.getUserInfo(), classes.toArray(new String[0])).getPeriods())
		{
			// Keeps only periods overlapping the window. A period that merely touches the start or
			// end is skipped.
			if (!p.start.before(end) || !p.end.after(start))
			{
				continue;
			}
			if (resource == null || !resource.id.equals(p.objectName + "/" + p.key))
			{
				resource = new Availability.Resource(p.objectName + "/" + p.key, p.description);
				answer.getResources().add(resource);
			}
			// The period is cut to the window. For example, a window 08:00–12:00 and a period
			// 06:00–09:00 give 08:00–09:00.
			resource.periods.add(new Availability.Period(p.start.before(start) ? start : p.start, p.end.after(end) ? end : p.end,
					!AvailabilityActivity.ActivityType.Operational.name().equals(p.type), p.type));
		}
		if ("WORKORDER".equalsIgnoreCase(args.objectRef))
		{
			MboSetRemote tools = session.getMboSet("WPTOOL");
			SqlFormat sqf = new SqlFormat("wonum = :1 and siteid = :2");
			sqf.setObject(1, "WPTOOL", "WONUM", record.getString("WONUM"));
			sqf.setObject(2, "WPTOOL", "SITEID", record.getString("SITEID"));
			tools.setWhere(sqf.format());
			List<String> items = new ArrayList<String>();
			// Reads until getMbo returns null, one past the last tool.
			for (int i = 0; tools.getMbo(i) != null; i++)
			{
				items.add(tools.getMbo(i).getString("ITEMNUM"));
			}
			for (Map.Entry<String, Integer> e : service.getItemAvailabilities(session.getUserInfo(), items.toArray(new String[0])).getStatuses().entrySet())
			{
				Availability.Resource tool = new Availability.Resource("TOOLITEM/" + e.getKey(), e.getKey());
				int status = e.getValue().intValue();
				// Status 0 or 2 counts as available for the whole window; the text names the item
				// and its status.
				tool.periods.add(new Availability.Period(start, end, status == 0 || status == 2, e.getKey() + ": " + TOOL_STATUS[status]));
				answer.getResources().add(tool);
			}
		}
		return answer;
	}

	/** The first record of the object where the clause holds (":1", ":2" bound to the values, or to the source record's attributes). */
	private static MboRemote first(MXSession session, String objectName, String where, MboRemote source, Object... values) throws Exception
	{
		MboSetRemote set = session.getMboSet(objectName);
		SqlFormat sqf = new SqlFormat(String.format(where, set.getMboSetInfo().getUniqueIDName()));
		for (int i = 0; i < values.length; i++)
		{
			if (source == null)
			{
				// Only reached for the direct-id lookup, where every value is a Long.
				sqf.setLong(i + 1, ((Long) values[i]).longValue());
			}
			else if (source.isNull((String) values[i]))
			{
				// A null source attribute means no record to find, rather than a query on null.
				return null;
			}
			else
			{
				sqf.setObject(i + 1, objectName, (String) values[i], source.getString((String) values[i]));
			}
		}
		set.setWhere(sqf.format());
		return set.getMbo(0);
	}
}
