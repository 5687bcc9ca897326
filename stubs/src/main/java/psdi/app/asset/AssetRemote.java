// Stand-in for the asset business object's interface.
package psdi.app.asset;

import psdi.mbo.MboRemote;

public interface AssetRemote extends MboRemote {
	// a new status for the asset
	default void changeStatus(String status, boolean rollToAllChildren, boolean removeFromActiveRoutes, boolean removeFromActiveSP,
			boolean changePMStatus) throws psdi.util.MXException, java.rmi.RemoteException {
		throw new UnsupportedOperationException("changeStatus");
	}
}
