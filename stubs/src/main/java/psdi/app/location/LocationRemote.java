// Stand-in for the location business object's remote interface.
package psdi.app.location;

import psdi.mbo.MboRemote;

public interface LocationRemote extends MboRemote {
	// a new status for the location (BuildingCommissioner); Location implements it
	default void changeStatus(String status, java.util.Date asOfDate, String memo, boolean fixSlots, boolean removeFromActiveRoutes,
			boolean rollToAllChildren, boolean removeFromActiveJobPlans, boolean removeFromActiveServicePlans,
			boolean rollAssetsToChildren) throws psdi.util.MXException, java.rmi.RemoteException {
		throw new UnsupportedOperationException("changeStatus");
	}

	// the location's parents in the site's primary location system (ModelExporter: a space's floor)
	default psdi.mbo.MboSetRemote getParents() throws psdi.util.MXException, java.rmi.RemoteException {
		psdi.mbo.MboSetRemote set = psdi.server.MXServer.getMXServer().getMboSet("LOCATIONS", getUserInfo());
		psdi.mbo.SqlFormat sqlf = new psdi.mbo.SqlFormat(getUserInfo(), "siteid = :2 and location in (select parent from lochierarchy where location = :1"
				+ " and siteid = :2 and systemid in (select systemid from locsystem where siteid = :2 and primarysystem = 1))");
		sqlf.setObject(1, "LOCATIONS", "LOCATION", getString("LOCATION"));
		sqlf.setObject(2, "LOCATIONS", "SITEID", getString("SITEID"));
		set.setWhere(sqlf.format());
		set.reset();
		return set;
	}
}
