package com.ibm.tivoli.maximo.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Pairs the dates as [0,1], [2,3] and so on, yielding one Range per pair; an odd trailing date is
 * never returned.
 */
public class IterableDateRange implements Iterable<Range<Date>>, Iterator<Range<Date>>
{
    private List<Date> dates = new ArrayList<Date>();

    private int pos = 0;
    private int len = 0;

    private Range<Date> item = new Range<Date>(null, null);

    public IterableDateRange(Iterator<Date> availCalInfoIterator, boolean shiftDates)
    {
	boolean shifted = false;
	// iterating over work period, add dates in to date time list
	while (availCalInfoIterator.hasNext())
	{
	    Date workPeriodDate = availCalInfoIterator.next();
	    // skip the first entry when shifting
	    if (shiftDates)
	    {
		if (!shifted)
		{
		    shifted = true;
		    continue;
		}
	    }
	    dates.add(workPeriodDate);
	}
	len = dates.size();
    }

    public IterableDateRange(Collection<Date> dates, boolean shiftDates)
    {
	if (dates == null)
	    dates = Collections.emptyList();
	boolean shifted = false;
	// iterating over work period, add dates in to date time list
	for (Date d : dates)
	{
	    // skip the first entry when shifting
	    if (shiftDates)
	    {
		if (!shifted)
		{
		    shifted = true;
		    continue;
		}
	    }
	    this.dates.add(d);
	}
	len = this.dates.size();
    }

    @Override
    public Iterator<Range<Date>> iterator()
    {
	reset();
	// This object is its own iterator, so only one iteration can run at a time and each call to
	// iterator restarts it.
	return (this);
    }

    private void reset()
    {
	pos = 0;
    }

    @Override
    public boolean hasNext()
    {
	// True only while a full pair remains from pos.
	return (pos + 1 < len);
    }

    @Override
    public Range<Date> next()
    {
	// The same Range instance is reused on every call; callers must copy it before calling next
	// again.
	item.setStart(dates.get(pos));
	item.setEnd(dates.get(pos + 1));
	pos += 2;

	return (item);
    }

    @Override
    public void remove()
    {
	throw new javax.help.UnsupportedOperationException("remove() not supported");
    }

    public static List<DateRange> toDateRangeList(final Collection<Date> dates, boolean shift)
    {
	// Fewer than two dates cannot form a pair.
	if (dates == null || dates.size() < 2)
	    return Collections.emptyList();
	List<DateRange> list = new ArrayList<DateRange>(dates.size() / 2);
	for (Range<Date> d : new IterableDateRange(dates, shift))
	    list.add(DateRange.asDateRange(d));
	return list;
    }

    /**
     * Steps the position index back by one.
     */
    public void returnPosition()
    {
	// Moves back one date, not one pair, so the next pair straddles the previous one.
	pos--;
    }

    /**
     * Flattens a collection of ranges into a list of dates.
     * 
     * This uses the pairing rule {start, end} such that [0] is added for start
     * and [1] is added for end.
     */
    public static List<Date> toDateList(Collection<? extends Range<Date>> dates)
    {
	if (dates == null)
	    return Collections.emptyList();
	List<Date> newDates = new ArrayList<Date>(dates.size() * 2);
	for (Range<Date> d : dates)
	{
	    newDates.add(d.getStart());
	    newDates.add(d.getEnd());
	}
	return newDates;
    }

    public static Set<DateRange> toDateRangeSet(Collection<Date> dates, boolean shift)
    {
	if (dates == null || dates.size() < 2)
	    return Collections.emptySet();
	// Sorted by start then end; pairs with equal start and end collapse to one entry.
	Set<DateRange> list = new TreeSet<DateRange>();
	for (Range<Date> d : new IterableDateRange(dates, shift))
	    list.add(DateRange.asDateRange(d));
	return list;
    }

}
