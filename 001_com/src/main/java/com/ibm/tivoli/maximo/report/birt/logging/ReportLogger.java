package com.ibm.tivoli.maximo.report.birt.logging;

/**
 * The logger of the report components.
 */
public interface ReportLogger
{
	/**
	 * Callers check the level first so they can skip building debug text.
	 */
	boolean isDebugEnabled();

	boolean isWarnEnabled();

	void debug(Object message);

	void warn(Object message);

	void error(Object message);

	void error(Object message, Throwable t);
}
