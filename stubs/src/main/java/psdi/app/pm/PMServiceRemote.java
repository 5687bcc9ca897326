// Stand-in for the PM service's remote interface.
package psdi.app.pm;

import java.rmi.RemoteException;
import java.util.Enumeration;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface PMServiceRemote extends java.rmi.Remote {
	void generateWorkNoPMSetReturn(UserInfo ui, Enumeration pmKeys, boolean useFrequency, int leadTime, String repairFacility,
			String repairFacilitySite, boolean useAssetDefaultRepairFacility) throws MXException, RemoteException;
}
