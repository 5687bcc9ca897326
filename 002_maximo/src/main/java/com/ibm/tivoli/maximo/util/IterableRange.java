package com.ibm.tivoli.maximo.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Generic form of the date pairing: elements [0,1], [2,3] become ranges, and a trailing odd
 * element is dropped.
 */
public class IterableRange<T> implements Iterable<Range<T>>, Iterator<Range<T>>
{
    private List<T> dates = new ArrayList<T>();

    private int pos = 0;
    private int len = 0;

    private Range<T> item = new Range<T>(null, null);

    public IterableRange(Iterator<T> iterator, boolean shift)
    {
	boolean shifted = false;
	// iterating over work period, add dates in to date time list
	while (iterator.hasNext())
	{
	    T workPeriodDate = iterator.next();
	    // skip the first entry when shifting
	    if (shift)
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

    public IterableRange(List<T> data, boolean shiftByOne)
    {
	if (data == null)
	    data = Collections.emptyList();
	boolean shifted = false;
	// iterating over work period, add dates in to date time list
	for (T d : data)
	{
	    // skip the first entry when shifting
	    if (shiftByOne)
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
    public Iterator<Range<T>> iterator()
    {
	reset();
	return (this);
    }

    private void reset()
    {
	pos = 0;
    }

    @Override
    public boolean hasNext()
    {
	return (pos + 1 < len);
    }

    @Override
    public Range<T> next()
    {
	// Returns the same Range instance each time; copy it to keep it.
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

}
