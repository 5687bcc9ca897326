package com.ibm.tivoli.oslc;

/**
 * A query parameter of a REST request that cannot be used.
 */
public class InvalidPageReferenceException extends Exception
{
	private final int value;

	/**
	 * The page number asked for; it is 0 when the number could not be read.
	 */
	public InvalidPageReferenceException(int value)
	{
		super(String.valueOf(value));
		this.value = value;
	}

	public int getReferencedPage()
	{
		return value;
	}
}
