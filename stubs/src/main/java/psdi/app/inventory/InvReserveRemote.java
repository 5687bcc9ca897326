// Stand-in for the reservation business object's remote interface.
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface InvReserveRemote extends MboRemote {
	void setInvResType(String resType) throws MXException, RemoteException;

	void setPropagateKeyFlag(boolean flag) throws MXException, RemoteException;
}
