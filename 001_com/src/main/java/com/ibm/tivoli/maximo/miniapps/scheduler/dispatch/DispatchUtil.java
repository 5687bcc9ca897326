package com.ibm.tivoli.maximo.miniapps.scheduler.dispatch;

import com.ibm.tivoli.maximo.skd.model.MXResource;

/**
 * Helpers of the dispatch views.
 */
public class DispatchUtil
{
	/** Labor and crews are the dispatch resources that have routes (FWMTYPE LABOR or AMCREW). */
	public static boolean isLaborOrCrew(MXResource resource)
	{
		// Compared with equals: the match is case-sensitive, and a missing or non-string FWMTYPE
		// is neither.
		Object type = resource.getProperty("FWMTYPE");
		return "LABOR".equals(type) || "AMCREW".equals(type);
	}
}
