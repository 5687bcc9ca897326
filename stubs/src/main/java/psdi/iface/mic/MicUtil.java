// Stand-in for the integration framework's utility class.
package psdi.iface.mic;

import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class MicUtil {
	public static final MXLogger INTEGRATIONLOGGER = MXLoggerFactory.getLogger("maximo.integration");
}
