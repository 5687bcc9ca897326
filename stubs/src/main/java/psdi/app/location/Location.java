// Stand-in for the location business object (LOCATIONS): a status change sets STATUS and STATUSDATE only (no routes,
// job plans, service plans or children are touched).
package psdi.app.location;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Location extends Mbo implements LocationRemote {
	public Location(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void changeStatus(String status, Date asOfDate, String memo, boolean fixSlots, boolean removeFromActiveRoutes,
			boolean rollToAllChildren, boolean removeFromActiveJobPlans, boolean removeFromActiveServicePlans,
			boolean rollAssetsToChildren) throws MXException, RemoteException {
		setValue("STATUS", status, NOACCESSCHECK);
		if (getMboSetInfo().getAttribute("STATUSDATE") != null)
			setValue("STATUSDATE", asOfDate, NOACCESSCHECK);
	}
}
