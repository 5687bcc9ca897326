/*
 * Wraps the server logger of the given name in the ReportLogger interface, each method passing its
 * call straight through.
 */
package com.ibm.tivoli.maximo.report.birt.logging;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Hands out report loggers that write to the server's logger of the same name.
 */
public class ReportLoggerFactory
{
	public static ReportLogger getLogger(String name)
	{
		// The logger is looked up once per getLogger call and captured by the anonymous class, so
		// each call returns a new wrapper.
		final MXLogger logger = MXLoggerFactory.getLogger(name);
		return new ReportLogger()
		{
			public boolean isDebugEnabled()
			{
				return logger.isDebugEnabled();
			}

			public boolean isWarnEnabled()
			{
				return logger.isWarnEnabled();
			}

			public void debug(Object message)
			{
				logger.debug(message);
			}

			public void warn(Object message)
			{
				logger.warn(message);
			}

			public void error(Object message)
			{
				logger.error(message);
			}

			public void error(Object message, Throwable t)
			{
				logger.error(message, t);
			}
		};
	}
}
