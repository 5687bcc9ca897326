package com.ibm.tivoli.maximo.oslc.provider;

/**
 * The response formats the object structure API answers in.
 */
public class OslcMIMECache
{
	/**
	 * A fixed list, separated by a comma and a space.
	 */
	public static String getSupportedResponseMimeTypes()
	{
		return "application/json, text/csv, application/xml, application/rdf+xml";
	}
}
