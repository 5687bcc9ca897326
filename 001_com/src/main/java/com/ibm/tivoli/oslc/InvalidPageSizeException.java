package com.ibm.tivoli.oslc;

/**
 * A query parameter of a REST request that cannot be used.
 */
public class InvalidPageSizeException extends Exception
{
	private final int value;

	public InvalidPageSizeException(int value)
	{
		super(String.valueOf(value));
		this.value = value;
	}

	public int getRequestedPageSize()
	{
		return value;
	}

	/**
	 * The same value as getRequestedPageSize; it is 0 when the size could not be read.
	 */
	public int getPageSize()
	{
		return value;
	}
}
