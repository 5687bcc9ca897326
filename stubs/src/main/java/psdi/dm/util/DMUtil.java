// Stand-in for the data-migration utilities: no migration (MEA) transaction runs on this server.
package psdi.dm.util;

public class DMUtil {
	public static boolean inMEATransaction() {
		return false;
	}
}
