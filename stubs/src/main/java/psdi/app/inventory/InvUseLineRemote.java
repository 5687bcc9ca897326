// Stand-in for the inventory usage line business object's remote interface (transfer shipments).
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface InvUseLineRemote extends psdi.mbo.MboRemote {
	boolean isInspectionRequired() throws MXException, RemoteException;
}
