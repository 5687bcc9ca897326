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

	// the primary e-mail address of a person record (EMAIL), else any of its addresses, else null
	public static String getEmailOfPerson(MboRemote person) throws MXException, java.rmi.RemoteException {
		if (person == null) {
			return null;
		}
		psdi.mbo.MboSetRemote emails = person.getMboSet("$mbo5email", "EMAIL", "personid = :personid");
		emails.setOrderBy("isprimary desc");
		MboRemote e = emails.getMbo(0);
		return e == null ? null : e.getString("EMAILADDRESS");
	}
}
