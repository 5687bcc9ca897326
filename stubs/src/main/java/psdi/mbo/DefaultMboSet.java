// Stand-in for the set class the server uses for an object that names no set class of its own.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

class DefaultMboSet extends MboSet {
	DefaultMboSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}
}
