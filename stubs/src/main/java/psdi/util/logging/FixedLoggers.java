// Stand-in for the server framework's fixed loggers.
package psdi.util.logging;

/**
 * Each constant is the factory's cached logger so named.
 */
public interface FixedLoggers {
	MXLogger MAXIMOLOGGER = MXLoggerFactory.getLogger("maximo");
	MXLogger APPLOGGER = MXLoggerFactory.getLogger("maximo.application");
	MXLogger CRONTASKMGRLOGGER = MXLoggerFactory.getLogger("maximo.crontaskmanager");
	MXLogger SQLLOGGER = MXLoggerFactory.getLogger("maximo.sql");
	MXLogger DMLOGGER = MXLoggerFactory.getLogger("maximo.dm");
	MXLogger EXPRESSIONLOGGER = MXLoggerFactory.getLogger("maximo.expression");
	MXLogger OSLCLOGGER = MXLoggerFactory.getLogger("maximo.oslc");
}
