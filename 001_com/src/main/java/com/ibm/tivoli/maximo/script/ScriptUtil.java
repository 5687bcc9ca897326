package com.ibm.tivoli.maximo.script;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Helpers of the automation scripts: their logger.
 */
public class ScriptUtil
{
	public static MXLogger getLogger()
	{
		// This is the logger name ScriptCache uses, so both write to one log category.
		return MXLoggerFactory.getLogger("maximo.script");
	}
}
