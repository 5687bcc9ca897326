// Stand-in for the server framework's log4j-backed logger that can carry its own appenders.
package psdi.util.logging;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Passes each call to the log4j Logger of its name; MXLoggerFactory builds its own nested class,
 * not this one.
 */
public class Log4jLogger implements MXLogger {
	private final Logger log;

	public Log4jLogger(String name) {
		log = Logger.getLogger(name);
	}

	public void addAppender(Appender a) { log.addAppender(a); }
	public Appender getAppender(String name) { return log.getAppender(name); }
	public void removeAppender(String name) { log.removeAppender(name); }
	public void setLevel(Level level) { log.setLevel(level); }

	public String getName() { return log.getName(); }
	public boolean isDebugEnabled() { return log.isDebugEnabled(); }
	public boolean isInfoEnabled() { return log.isInfoEnabled(); }
	public boolean isWarnEnabled() { return log.isEnabledFor(Level.WARN); }
	public boolean isErrorEnabled() { return log.isEnabledFor(Level.ERROR); }
	public void debug(Object m) { log.debug(m); }
	public void debug(Object m, Throwable t) { log.debug(m, t); }
	public void info(Object m) { log.info(m); }
	public void info(Object m, Throwable t) { log.info(m, t); }
	public void warn(Object m) { log.warn(m); }
	public void warn(Object m, Throwable t) { log.warn(m, t); }
	public void error(Object m) { log.error(m); }
	public void error(Object m, Throwable t) { log.error(m, t); }
	public void fatal(Object m) { log.fatal(m); }
	public void fatal(Object m, Throwable t) { log.fatal(m, t); }
}
