// Stand-in for the framework's common checks: repair facilities are not enabled on this server.
package psdi.util;

import psdi.mbo.MboRemote;
import psdi.server.MXServer;

public class CommonUtil {
	public static boolean isRepairFacilityEnabled(String orgId, MXServer server) {
		return false;
	}

	public static boolean isRepairFacilityEnabled(MboRemote mbo, MXServer server) {
		return false;
	}
}
