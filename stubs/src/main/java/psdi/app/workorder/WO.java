// Stand-in for the work order business object (values only; no record here comes from a mobile device, and the
// as-found/as-left fields of its data sheets may be edited).
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class WO extends Mbo implements WORemote {
	public WO(MboSet ms) throws RemoteException {
		super(ms);
	}

	public boolean isFromMobile() {
		return false;
	}

	public boolean canEditAsFoundAsLeftFields() {
		return true;
	}

	/** The work order of that number among this one and its tasks (this one, or the site's work order of that number). */
	public psdi.mbo.MboRemote getWoFromCombined(String wonum) throws psdi.util.MXException, RemoteException {
		if (wonum == null || wonum.equals(getString("wonum"))) {
			return this;
		}
		psdi.mbo.SqlFormat sqf = new psdi.mbo.SqlFormat("wonum=:1 and siteid=:2");
		sqf.setObject(1, "WORKORDER", "WONUM", wonum);
		sqf.setObject(2, "WORKORDER", "SITEID", getString("siteid"));
		return getMboSet("$COMBINEDWO" + wonum, "WORKORDER", sqf.format()).getMbo(0);
	}
}
