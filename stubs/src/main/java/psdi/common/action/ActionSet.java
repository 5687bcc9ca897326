// Stand-in for the action set (maxobject ACTION): its records are Action.
package psdi.common.action;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class ActionSet extends MboSet {
	public ActionSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Action(ms);
	}
}
