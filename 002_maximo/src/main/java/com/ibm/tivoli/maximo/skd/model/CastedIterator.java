package com.ibm.tivoli.maximo.skd.model;

import java.util.Iterator;

/**
 * Hands on the items of an iterator as another type (unchecked; the caller knows the items).
 */
public class CastedIterator<T> implements Iterator<T>
{
	private final Iterator<?> iterator;

	public CastedIterator(Iterator<?> iterator)
	{
		this.iterator = iterator;
	}

	public boolean hasNext()
	{
		return iterator.hasNext();
	}

	@SuppressWarnings("unchecked")
	public T next()
	{
		// The cast is unchecked. An item of the wrong type fails with ClassCastException where the
		// caller uses it, not here.
		return (T) iterator.next();
	}

	public void remove()
	{
		iterator.remove();
	}
}
