package com.ibm.tivoli.maximo.antivirus.exceptions;

/**
 * A failure of the antivirus scanner client.
 */
public class ParsingException extends Exception
{
	/**
	 * Keeps the cause so the original failure stays in the trace.
	 */
	public ParsingException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
