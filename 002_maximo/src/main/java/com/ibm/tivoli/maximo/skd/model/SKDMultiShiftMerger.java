package com.ibm.tivoli.maximo.skd.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Merges the working periods of several shift calendars into one list of periods (start and end
 * dates alternating): a time is working when any shift works then.
 */
public class SKDMultiShiftMerger
{
	private final Locale locale;

	private final TimeZone timeZone;

	public SKDMultiShiftMerger(Locale locale, TimeZone timeZone)
	{
		this.locale = locale;
		this.timeZone = timeZone;
	}

	/**
	 * The merged working periods of the calendars, or, when nonWorking is true, the gaps between
	 * them.
	 */
	public ArrayList<Date> mergeShifts(HashMap<String, SKDCalendarInfo> calendars, boolean nonWorking)
	{
		ArrayList<Date> merged = new ArrayList<Date>();
		// No calendars give an empty list, for gaps as well.
		if (calendars == null || calendars.isEmpty())
		{
			return merged;
		}
		SKDWorkTime workTime = new SKDWorkTime(locale, timeZone);
		workTime.setSKDCalendarInfo(calendars);
		// start -> latest end of the periods starting there
		TreeMap<Date, Date> periods = new TreeMap<Date, Date>();
		for (SKDShiftWorkTime shift : workTime.getCalendarInfo().values())
		{
			Iterator<Date> it = shift.getWorkingPeriodMap().iterator();
			while (it.hasNext())
			{
				Date start = it.next();
				// A trailing start with no end is dropped.
				if (!it.hasNext())
				{
					break;
				}
				Date end = it.next();
				Date known = periods.get(start);
				// When shifts start at the same time, the latest end is kept.
				if (known == null || known.before(end))
				{
					periods.put(start, end);
				}
			}
		}
		Date curStart = null;
		Date curEnd = null;
		for (java.util.Map.Entry<Date, Date> p : periods.entrySet())
		{
			// A period starting at or before the current end, touching included, extends it. For
			// example, 8–12, 11–14, 14–16 and 17–18 merge to 8–16 and 17–18.
			if (curEnd != null && !p.getKey().after(curEnd))
			{
				if (p.getValue().after(curEnd))
				{
					curEnd = p.getValue();
				}
				continue;
			}
			if (curStart != null)
			{
				merged.add(curStart);
				merged.add(curEnd);
			}
			curStart = p.getKey();
			curEnd = p.getValue();
		}
		if (curStart != null)
		{
			merged.add(curStart);
			merged.add(curEnd);
		}
		if (!nonWorking)
		{
			return merged;
		}
		ArrayList<Date> gaps = new ArrayList<Date>();
		// Gaps lie only between merged periods, not before the first or after the last. For
		// example, 8–16 and 17–18 give 16–17.
		for (int i = 1; i + 1 < merged.size(); i += 2)
		{
			gaps.add(merged.get(i));
			gaps.add(merged.get(i + 1));
		}
		return gaps;
	}
}
