/*
 * One shared instance maps a file name to a content type, using the JDK's guess from the name.
 */
package com.ibm.tivoli.maximo.oslc;

import java.net.URLConnection;

/**
 * The content type of a file from its name's extension.
 */
public class FileExtensionCache
{
	private static final FileExtensionCache INSTANCE = new FileExtensionCache();

	public static FileExtensionCache getInstance()
	{
		return INSTANCE;
	}

	public String getDefaultContentType()
	{
		return "application/octet-stream";
	}

	public String forFileName(String fileName)
	{
		// A null name and an unrecognized extension both fall back to the octet-stream default.
		String t = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
		return t == null ? getDefaultContentType() : t;
	}
}
