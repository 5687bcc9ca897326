// Stand-in for the framework's record with a status: the statuses it may change to.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public abstract class StatefulMbo extends Mbo {
	public StatefulMbo(MboSet ms) throws RemoteException {
		super(ms);
	}

	public MboSetRemote getValidStatusList() throws MXException, RemoteException {
		return null;
	}

	public void canChangeMaxStatus(String status) throws MXException, RemoteException {
	}

	public void canChangeStatus(String status) throws MXException, RemoteException {
	}
}
