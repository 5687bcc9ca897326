package com.ibm.tivoli.maximo.antivirus.exceptions;

/**
 * A failure of the antivirus scanner client.
 */
public class ConfigException extends Exception
{
	/**
	 * AVScannerICAP.scan throws this when connecting to the ICAP server fails.
	 */
	public ConfigException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
