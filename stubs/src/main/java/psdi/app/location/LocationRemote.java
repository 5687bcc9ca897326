// Stand-in for the location business object's remote interface.
package psdi.app.location;

import psdi.mbo.MboRemote;

public interface LocationRemote extends MboRemote {
	// (bim2) a new status for the location (BuildingCommissioner); Location implements it
	default void changeStatus(String status, java.util.Date asOfDate, String memo, boolean fixSlots, boolean removeFromActiveRoutes,
			boolean rollToAllChildren, boolean removeFromActiveJobPlans, boolean removeFromActiveServicePlans,
			boolean rollAssetsToChildren) throws psdi.util.MXException, java.rmi.RemoteException {
		throw new UnsupportedOperationException("changeStatus");
	}
}
