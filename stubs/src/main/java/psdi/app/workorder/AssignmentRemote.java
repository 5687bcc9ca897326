// Stand-in for the work order assignment business object's remote interface.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface AssignmentRemote extends MboRemote {
	void calcFinishDate() throws MXException, RemoteException;
	String getCrewWorkZoneWhere(String assetnum, String location, String siteid, String orgid) throws MXException, RemoteException;
}
