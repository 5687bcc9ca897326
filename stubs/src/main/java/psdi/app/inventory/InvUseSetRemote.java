// Stand-in for the inventory usage set's remote interface.
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface InvUseSetRemote extends MboSetRemote {
	MboRemote addInvUse(MboRemote reserve, String useType) throws MXException, RemoteException;
}
