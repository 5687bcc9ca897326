package com.ibm.tivoli.maximo.oslc.provider;

/**
 * The query templates of the object structures (none are defined on this server).
 */
public class OslcQueryTemplateCache
{
	private static final OslcQueryTemplateCache INSTANCE = new OslcQueryTemplateCache();

	public static OslcQueryTemplateCache getInstance()
	{
		return INSTANCE;
	}

	public OslcQueryTemplateInfo getTemplateByOsAndTemplateName(String personId, String osName, String templateName)
	{
		return null;
	}
}
