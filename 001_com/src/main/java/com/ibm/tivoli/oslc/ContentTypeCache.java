package com.ibm.tivoli.oslc;

/**
 * The URI that names a document's content (MIME) type in a resource.
 */
public class ContentTypeCache
{
	public static String getURI(String contentType)
	{
		// Appended as is: "text/plain" gives a URI ending in text/plain, and null stays null.
		return contentType == null ? null : "http://purl.org/NET/mediatypes/" + contentType;
	}
}
