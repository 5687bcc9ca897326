package com.ibm.tivoli.maximo.skd.ilog.lic;

import ilog.jlm.JlmUtilities;

/**
 * Registers the scheduler's windows with the chart library's licence manager. Without a licence
 * the registration is refused: the windows still open, and the refusal is reported.
 */
public class ILOGRegisterApp
{
	private static Boolean registered;

	public static synchronized boolean register()
	{
		// The licence check runs once per JVM. Later calls return the cached answer, so the
		// refusal is printed only once.
		if (registered == null)
		{
			registered = JlmUtilities.getEvalDaysLeft() > 0;
			if (!registered)
			{
				System.err.println("Chart library registration refused: no licence key.");
			}
		}
		return registered;
	}
}
