// Stand-in for the inventory usage business object's remote interface.
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface InvUseRemote extends MboRemote {
	MboRemote addInvUseLine(MboRemote reserve) throws MXException, RemoteException;
}
