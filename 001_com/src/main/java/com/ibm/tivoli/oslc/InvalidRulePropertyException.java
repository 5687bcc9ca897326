package com.ibm.tivoli.oslc;

/**
 * A query parameter of a REST request that cannot be used.
 */
public class InvalidRulePropertyException extends Exception
{
	private final String value;

	public InvalidRulePropertyException(String value)
	{
		// String.valueOf turns a null property into the message "null".
		super(String.valueOf(value));
		this.value = value;
	}

	public String getRuleProperty()
	{
		return value;
	}
}
