/*
 * Holds a start and end date with tests for containment, overlap and ordering, plus operations
 * that widen or normalize the bounds in place. Comparisons go through DateUtility helpers.
 * intersects(Range) is built from intersects(Date) applied in both directions. The expand
 * overloads that take another range first call ensureRange to cover it, then pad only what is
 * still short. Ranges sort by start, then by end.
 */
package com.ibm.tivoli.maximo.util;

import java.io.Serializable;
import java.util.Date;

import psdi.app.common.DateUtility;

public class DateRange extends Range<Date> implements Serializable, Comparable<DateRange>
{
	private static final long serialVersionUID = 1L;

	public DateRange(Range<Date> range)
	{
		super(range.getStart(), range.getEnd());
	}

	public DateRange(Date start, Date end)
	{
		super(start,end);
	}

	public DateRange()
	{
		super(null, null);
	}

	public boolean intersects(Date clickdate)
	{
		if (clickdate == null)
			return false;
		// Both endpoints count as inside: a date equal to start or end matches even where the
		// strict after/before test would not. A null date gives false.
		return ( DateUtility.after(clickdate, getStart()) && DateUtility.before(clickdate, getEnd()) ) || DateUtility.safeEquals(getStart(), clickdate) || DateUtility.safeEquals(getEnd(),clickdate);
	}

	public boolean intersects(Range<Date> date)
	{
		// Any other Range is wrapped so that intersects(Date) can be called on it.
		DateRange other = (date instanceof DateRange) ? (DateRange) date : new DateRange(date);
		// Ranges overlap when either one holds an endpoint of the other, but ranges that only
		// touch are excluded: [1,3] and [3,5] give false.
		return (intersects(other.getStart()) || 
				intersects(other.getEnd()) || 
				other.intersects(getStart()) || 
				other.intersects(getEnd())) && !DateUtility.safeEquals(getStart(), date.getEnd()) && !DateUtility.safeEquals(getEnd(), date.getStart());
	}

	public boolean before(Date date)
	{
		return DateUtility.before(getEnd(), date);
	}

	public boolean before(Range<Date> date)
	{
		return before(date.getStart());
	}

	public boolean after(Date d)
	{
		return DateUtility.after(getStart(), d);
	}

	public boolean after(Range<Date> date)
	{
		return DateUtility.after(getStart(), date.getEnd());
	}

	public void normalize()
	{
		// A missing bound is copied from the present one, so a half-set range becomes a single
		// instant.
		if (getStart() == null && getEnd() != null)
			setStart(getEnd());
		if (getEnd() == null && getStart() != null)
			setEnd(getStart());
		// Both bounds are null here, so there is nothing to order.
		if (getStart() == null)
			return;

		// Reversed bounds are swapped so that start never follows end.
		if (DateUtility.after(getStart(), getEnd()))
			set(getEnd(), getStart());
	}

	public void normalize(DateRange dates)
	{
		// Only null bounds are filled from dates before normalizing.
		if (getStart() == null)
			setStart( dates.getStart() );
		if (getEnd() == null)
			setEnd(dates.getEnd());
		normalize();
	}

	// an activity's time interval, as the large-schedule view passes it
	public void ensureRange(ilog.views.gantt.IlvTimeInterval interval)
	{
		if (interval != null)
			ensureRange(new DateRange(interval.getStart(), interval.getEnd()));
	}

	public void ensureRange(DateRange range)
	{
		if (range == null)
			return;
		// Widens this range to cover range: the start may only move earlier and the end only
		// later.
		if (	(getStart() == null && range.getStart() == null) || 
				DateUtility.after(getStart(), range.getStart()))
			setStart(range.getStart());
		if (	(getEnd() == null && range.getEnd() == null) || 
				DateUtility.before(getEnd(), range.getEnd()))
			setEnd(range.getEnd());
	}

	public void expandRange(int days)
	{
		// The sign of days is ignored; null bounds stay null.
		if (getStart() != null)
			setStart( DateUtility.addDays( getStart(),-Math.abs(days)) );
		if (getEnd() != null)
			setEnd( DateUtility.addDays( getEnd(), Math.abs(days)) );
	}

	public void expandStart(int days)
	{
		if (getStart() != null)
			setStart( DateUtility.addDays( getStart(),-Math.abs(days)) );
	}

	public void expandEnd(int days)
	{
		if (getEnd() != null)
			setEnd( DateUtility.addDays( getEnd(), Math.abs(days)) );
	}

	public void expandRange(int days, DateRange other)
	{
		Date st = getStart();
		Date et = getEnd();
		// The gap between each old bound and the widened one is measured, and only the shortfall
		// up to days is padded on. With days 5 and a gap of 2, the bound moves 3 more days.
		ensureRange(other);

		final int startDelta = DateUtility.timeDiffInDays(getStart(), st);
		final int endDelta   = DateUtility.timeDiffInDays(et, getEnd());

		if (startDelta < days)
			setStart( DateUtility.addDays( getStart(), -(days-startDelta)) );
		if (endDelta < days)
			setEnd(   DateUtility.addDays( getEnd(), (days-endDelta)) );
	}

	public void expandStart(int days, DateRange other)
	{
		Date st = getStart();
		ensureRange(other);

		final int startDelta = DateUtility.timeDiffInDays(getStart(), st);
		if (startDelta < days)
			setStart( DateUtility.addDays( getStart(), -(days-startDelta)) );
	}

	public void expandEnd(int days, DateRange other)
	{
		Date et = getEnd();
		ensureRange(other);

		final int endDelta = DateUtility.timeDiffInDays(et, getEnd());

		if (endDelta < days)
			setEnd(   DateUtility.addDays( getEnd(), (days-endDelta)) );
	}

	public long getDurationInMillis()
	{
		// Negative if end precedes start, so call normalize first.
		return getEnd().getTime() - getStart().getTime();
	}

	public Range<Date> asRange() 
	{
		// Returns this object itself, not a copy.
		return this;
	}

	public static DateRange asDateRange(Range<Date> range)
	{
		if (range == null)
			return null;
		if (range instanceof DateRange)
			return (DateRange)range;
		return new DateRange(range);
	}

	@Override
	public int compareTo(DateRange o)
	{
		if (getStart().compareTo(o.getStart()) == 0)
			return getEnd().compareTo(o.getEnd());
		return getStart().compareTo(o.getStart());
	}

	@Override
	public boolean equals(Object o) {
		// Matches any Range, not only a DateRange, with equal bounds.
		if (o instanceof Range) {
			return DateUtility.safeEquals(getStart(), (Date) ((Range) o).getStart()) && DateUtility.safeEquals(getEnd(), (Date) ((Range) o).getEnd());
		}
		return false;
	}

	@Override
	public String toString()
	{
	    // Prints each bound together with its epoch milliseconds.
	    return "Range [" +
		    "start=" + getStart() + "(" + getStart().getTime() + ")" +
		    ", end=" + getEnd() + "(" + getEnd().getTime() + ")" +
		    "]";
	}

}
