// Stand-in for the server's thread logging context (com.ibm.tivoli.maximo.log): plain.
package com.ibm.tivoli.maximo.log;

import psdi.security.UserInfo;

public class MaxLoggerContext
{
	public static void createCurrentContext(LogInfo info, String id, UserInfo userInfo)
	{
	}

	public static void destroyCurrentContext()
	{
	}
}
