// Stand-in for the PM service (maxservice PM): generates the work of PMs named by their key data, in a set of its own.
package psdi.app.pm;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PMService extends AppService implements PMServiceRemote {
	public PMService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	/** Each element is a map of key attribute to value (PMNUM, SITEID). The repair facility values are not used here. */
	public void generateWorkNoPMSetReturn(UserInfo ui, Enumeration pmKeys, boolean useFrequency, int leadTime, String repairFacility,
			String repairFacilitySite, boolean useAssetDefaultRepairFacility) throws MXException, RemoteException {
		while (pmKeys.hasMoreElements()) {
			Map<?, ?> key = (Map<?, ?>) pmKeys.nextElement();
			MboSetRemote set = mxServer.getMboSet("PM", ui);
			SqlFormat sqf = new SqlFormat("pmnum = :1 and siteid = :2");
			sqf.setString(1, String.valueOf(key.get("PMNUM")));
			sqf.setString(2, String.valueOf(key.get("SITEID")));
			set.setWhere(sqf.format());
			MboRemote pm = set.getMbo(0);
			if (pm != null) {
				((PMRemote) pm).generateWork(useFrequency, leadTime);
			}
		}
	}
}
