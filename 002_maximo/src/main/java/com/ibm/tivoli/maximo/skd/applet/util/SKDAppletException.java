package com.ibm.tivoli.maximo.skd.applet.util;

/**
 * A failure of the scheduler window (e.g. a value the user typed that cannot be read).
 */
public class SKDAppletException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SKDAppletException(String message)
	{
		super(message);
	}

	/**
	 * Carries the parse failure as cause, so the log shows why the value could not be read.
	 */
	public SKDAppletException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
