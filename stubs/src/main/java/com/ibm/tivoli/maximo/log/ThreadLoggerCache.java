// Stand-in for the server's cache of per-user thread log settings (com.ibm.tivoli.maximo.log): none are configured here.
package com.ibm.tivoli.maximo.log;

public class ThreadLoggerCache
{
	private static final ThreadLoggerCache INSTANCE = new ThreadLoggerCache();

	public static ThreadLoggerCache getInstance()
	{
		return INSTANCE;
	}

	public LogInfo getLogInfo(String key)
	{
		return null;
	}
}
