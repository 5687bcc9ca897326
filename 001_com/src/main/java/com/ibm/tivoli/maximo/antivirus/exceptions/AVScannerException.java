package com.ibm.tivoli.maximo.antivirus.exceptions;

/**
 * A failure of the antivirus scanner client.
 */
public class AVScannerException extends Exception
{
	/**
	 * AVScannerICAP.scan throws this when the exchange fails with an IOException.
	 */
	public AVScannerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
