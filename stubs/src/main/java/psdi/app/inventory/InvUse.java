// Stand-in for the inventory usage business object (plain: automatic usage records are not made here).
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class InvUse extends Mbo implements InvUseRemote {
	public InvUse(MboSet ms) throws RemoteException {
		super(ms);
	}

	public boolean isEntered() throws MXException, RemoteException {
		return true;
	}

	public MboRemote addInvUseLine(MboRemote reserve) throws MXException, RemoteException {
		// No line is added; null is returned.
		return null;
	}
}
