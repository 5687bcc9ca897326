package com.ibm.tivoli.maximo.oslc.provider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The API errors the documents describe, by name: the answers the dispatcher gives
 * (401 credentials, 404 no route, 400 application error, 500 otherwise).
 */
public class OslcErrorCache
{
	private static final OslcErrorCache instance = new OslcErrorCache();
	private final Map<String, OslcErrorInfo> errors = new LinkedHashMap<String, OslcErrorInfo>();

	/**
	 * Insertion order is the order the documents list the errors in. getErrors hands out this live
	 * map.
	 */
	private OslcErrorCache()
	{
		errors.put("notauthorized", new OslcErrorInfo("access", "notauthorized", 401));
		errors.put("noroute", new OslcErrorInfo("oslc", "noroute", 404));
		errors.put("badrequest", new OslcErrorInfo("oslc", "badrequest", 400));
		errors.put("servererror", new OslcErrorInfo("oslc", "servererror", 500));
	}

	public static OslcErrorCache getInstance()
	{
		return instance;
	}

	public Map<String, OslcErrorInfo> getErrors()
	{
		return errors;
	}
}
