// Stand-in for the location business object's set (LOCATIONS).
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class LocationSet extends MboSet implements LocationSetRemote {
	public LocationSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Location(ms);
	}

	private String systemId;

	/** The records the set hands out carry the system as SYSTEMID. */
	public void setHierarchy(String objectName, String key, String systemId) throws MXException, RemoteException {
		this.systemId = systemId;
	}

	public psdi.mbo.MboRemote getMbo(int index) throws MXException, RemoteException {
		psdi.mbo.MboRemote mbo = super.getMbo(index);
		if (mbo != null && systemId != null && mbo.getString("SYSTEMID").length() == 0)
			mbo.setValue("SYSTEMID", systemId, NOACCESSCHECK);
		return mbo;
	}
}
