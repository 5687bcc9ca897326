// Stand-in for the location business object's set interface (LOCATIONS).
package psdi.app.location;

import psdi.mbo.MboSetRemote;

public interface LocationSetRemote extends MboSetRemote {
	// the set works on the locations as placed in the system (the system of the records it hands out)
	default void setHierarchy(String objectName, String key, String systemId) throws psdi.util.MXException, java.rmi.RemoteException {
		throw new UnsupportedOperationException("setHierarchy");
	}
}
