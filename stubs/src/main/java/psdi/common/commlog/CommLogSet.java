// Stand-in for the communication log set (maxobject COMMLOG): its records are CommLog.
package psdi.common.commlog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class CommLogSet extends MboSet {
	public CommLogSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new CommLog(ms);
	}
}
