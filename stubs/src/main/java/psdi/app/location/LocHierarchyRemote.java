// Stand-in for the location hierarchy business object's interface (LOCHIERARCHY: a location's place in a location system).
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface LocHierarchyRemote extends MboRemote {
	void disconnectLocationAndChildrenFromSystem() throws MXException, RemoteException;
}
