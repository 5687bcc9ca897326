/*
 * Holds a start and an end that can be changed after construction, one at a time or together, and
 * compares and hashes two ranges by both ends.
 */
package com.ibm.tivoli.maximo.util;

import java.io.Serializable;

/**
 * A start and an end of one type; either may be null.
 */
public class Range<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private T start;
	private T end;

	public Range(T start, T end)
	{
		this.start = start;
		this.end = end;
	}

	public T getStart()
	{
		return start;
	}

	public T getEnd()
	{
		return end;
	}

	public void setStart(T start)
	{
		this.start = start;
	}

	public void setEnd(T end)
	{
		this.end = end;
	}

	public void set(T start, T end)
	{
		this.start = start;
		this.end = end;
	}

	public void set(Range<T> other)
	{
		set(other.getStart(), other.getEnd());
	}

	/**
	 * A null end counts as 0. Changing either end changes this hash, so a range must not be
	 * changed while it is a key in a hash-based collection.
	 */
	@Override
	public int hashCode()
	{
		return (start == null ? 0 : start.hashCode()) * 31 + (end == null ? 0 : end.hashCode());
	}

	@Override
	public boolean equals(Object o)
	{
		// The type parameter is not checked, so ranges of different declared types with equal ends
		// are equal.
		if (!(o instanceof Range))
			return false;
		Range<?> r = (Range<?>) o;
		return (start == null ? r.start == null : start.equals(r.start)) && (end == null ? r.end == null : end.equals(r.end));
	}

	@Override
	public String toString()
	{
		return "Range [start=" + start + ", end=" + end + "]";
	}
}
