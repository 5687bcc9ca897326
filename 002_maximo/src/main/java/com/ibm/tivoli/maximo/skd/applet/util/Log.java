package com.ibm.tivoli.maximo.skd.applet.util;

/**
 * The scheduler window's log: errors and warnings always, debug (d), verbose (v) and very verbose
 * (vv) messages only in the window's debug mode.
 */
public class Log
{
	/**
	 * Errors and warnings reach standard error whatever the debug mode.
	 */
	public static void e(String msg, Throwable t)
	{
		SKDUtility.getSKDUtility().logMessage(msg, t);
	}

	public static void w(String msg)
	{
		SKDUtility.getSKDUtility().logMessage(msg, null);
	}

	/**
	 * d, v and vv all behave the same: they print only in debug mode.
	 */
	public static void d(String msg)
	{
		SKDUtility.getSKDUtility().logDebugMessage(msg);
	}

	public static void v(String msg)
	{
		SKDUtility.getSKDUtility().logDebugMessage(msg);
	}

	public static void vv(String msg)
	{
		SKDUtility.getSKDUtility().logDebugMessage(msg);
	}
}
