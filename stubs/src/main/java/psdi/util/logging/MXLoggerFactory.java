// Stand-in for the server framework's logger factory: log4j 1.2 loggers under the "maximo." root.
package psdi.util.logging;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Caches one MXLogger per name, built on first request as a log4j-backed logger; addLogger
 * replaces a cached one and reload drops it so the next getLogger builds it afresh.
 */
public class MXLoggerFactory {
	private static final ConcurrentHashMap<String, MXLogger> loggers = new ConcurrentHashMap<String, MXLogger>();

	public static MXLogger getLogger(String name) {
		return loggers.computeIfAbsent(name, Log4jLogger::new);
	}

	private static class Log4jLogger implements MXLogger {
		private final Logger log;

		Log4jLogger(String name) {
			log = Logger.getLogger(name);
		}

		public String getName() {
			return log.getName();
		}

		public boolean isDebugEnabled() {
			return log.isDebugEnabled();
		}

		public boolean isInfoEnabled() {
			return log.isInfoEnabled();
		}

		public boolean isWarnEnabled() {
			return log.isEnabledFor(Level.WARN);
		}

		public boolean isErrorEnabled() {
			return log.isEnabledFor(Level.ERROR);
		}

		public void debug(Object m) {
			log.debug(m);
		}

		public void debug(Object m, Throwable t) {
			log.debug(m, t);
		}

		public void info(Object m) {
			log.info(m);
		}

		public void info(Object m, Throwable t) {
			log.info(m, t);
		}

		public void warn(Object m) {
			log.warn(m);
		}

		public void warn(Object m, Throwable t) {
			log.warn(m, t);
		}

		public void error(Object m) {
			log.error(m);
		}

		public void error(Object m, Throwable t) {
			log.error(m, t);
		}

		public void fatal(Object m) {
			log.fatal(m);
		}

		public void fatal(Object m, Throwable t) {
			log.fatal(m, t);
		}
	}
	// the factory instance: adds a named logger / drops it so it is made afresh
	private static final MXLoggerFactory FACTORY = new MXLoggerFactory();

	public static MXLoggerFactory getFactory() {
		return FACTORY;
	}

	public void addLogger(String name, MXLogger logger) {
		loggers.put(name, logger);
	}

	public void reload(String name) {
		loggers.remove(name);
	}
}
