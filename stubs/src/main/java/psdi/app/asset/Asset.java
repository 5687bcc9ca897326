// Stand-in for the asset business object (ASSET): a plain record of its set.
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class Asset extends Mbo implements AssetRemote {
	public Asset(MboSet ms) throws RemoteException {
		super(ms);
	}

	// sets STATUS (and STATUSDATE where the table has it); children, routes, service plans and PMs are not touched
	public void changeStatus(String status, boolean rollToAllChildren, boolean removeFromActiveRoutes, boolean removeFromActiveSP,
			boolean changePMStatus) throws psdi.util.MXException, RemoteException {
		setValue("STATUS", status, NOACCESSCHECK);
		if (getMboSetInfo().getAttribute("STATUSDATE") != null)
			setValue("STATUSDATE", new java.util.Date(), NOACCESSCHECK);
	}
}
