// Stand-in for the server framework's logger interface.
package psdi.util.logging;

public interface MXLogger {
	String getName();

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	boolean isErrorEnabled();

	void debug(Object message);

	void debug(Object message, Throwable t);

	void info(Object message);

	void info(Object message, Throwable t);

	void warn(Object message);

	void warn(Object message, Throwable t);

	void error(Object message);

	void error(Object message, Throwable t);

	void fatal(Object message);

	void fatal(Object message, Throwable t);

	// the level of the log4j logger of this name
	default org.apache.log4j.Level getLevel() {
		return org.apache.log4j.Logger.getLogger(getName()).getLevel();
	}

	default void setLevel(org.apache.log4j.Level level) {
		org.apache.log4j.Logger.getLogger(getName()).setLevel(level);
	}
	// logs a message of a group/key whatever the level
	default void logDisregardLevel(String group, String key, Object[] params) {
		// params is not used and the line goes through info, so a level above INFO drops it,
		// unlike the framework's method, which writes whatever the level.
		info(group + "#" + key);
	}
}
