/*
 * Wraps the "maximo.skd" logger with level checks and "{}" message formatting. debug and info
 * check the level before formatting, so disabled messages cost no string building; warn and error
 * format every time and leave filtering to the logger. The short methods d, v and vv forward to
 * debug, w forwards to warn, and e forwards to error.
 */
package com.ibm.tivoli.maximo.skd.util;

import java.util.logging.Level;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Scheduler logging on the "maximo.skd" logger. Messages use "{}" place holders that are filled
 * with the arguments in order.
 */
public class Log {
	private static final MXLogger LOG = MXLoggerFactory.getLogger("maximo.skd");

	/** The scheduler's logger (actions take it in their context). */
	public static final MXLogger log = LOG;

	public static String format(String msg, Object... args) {
		if (msg == null || args == null || args.length == 0) {
			return msg;
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (Object arg : args) {
			// Placeholders are filled left to right; arguments beyond the placeholders are
			// dropped, and placeholders left over stay as "{}". For example, format("{} of {}", 3)
			// gives "3 of {}".
			int at = msg.indexOf("{}", from);
			if (at < 0) {
				break;
			}
			sb.append(msg, from, at).append(arg);
			from = at + 2;
		}
		return sb.append(msg.substring(from)).toString();
	}

	public static boolean isDebug() {
		return LOG.isDebugEnabled();
	}

	public static boolean isInfo() {
		return LOG.isInfoEnabled();
	}

	public static boolean isWarn() {
		return LOG.isWarnEnabled();
	}

	public static boolean isError() {
		return LOG.isErrorEnabled();
	}

	public static void debug(String msg, Object... args) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(format(msg, args));
		}
	}

	public static void info(String msg, Object... args) {
		if (LOG.isInfoEnabled()) {
			LOG.info(format(msg, args));
		}
	}

	public static void info(Level level, String msg, Object... args) {
		// Levels at or above WARNING go to warn; a null level and any lower level go to info.
		if (level != null && level.intValue() >= Level.WARNING.intValue()) {
			warn(msg, args);
		} else {
			info(msg, args);
		}
	}

	public static void warn(String msg, Object... args) {
		LOG.warn(format(msg, args));
	}

	/**
	 * The message is passed as is, with no "{}" filling, together with the throwable.
	 */
	public static void warn(String msg, Throwable t) {
		LOG.warn(msg, t);
	}

	public static void error(String msg, Throwable t) {
		LOG.error(msg, t);
	}

	public static void error(String msg, Object... args) {
		LOG.error(format(msg, args));
	}

	public static void d(String msg) {
		debug(msg);
	}

	public static void v(String msg) {
		debug(msg);
	}

	public static void vv(String msg) {
		debug(msg);
	}

	public static void w(String msg) {
		warn(msg);
	}

	public static void e(String msg, Throwable t) {
		error(msg, t);
	}
}
