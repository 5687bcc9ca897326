// Stand-in for the framework's enumeration over the records of a set.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class MboSetEnumeration {
	private final MboSetRemote set;
	private int index;

	public MboSetEnumeration(MboSetRemote set) {
		this.set = set;
	}

	public boolean hasMoreElements() throws MXException, RemoteException {
		return set.getMbo(index) != null;
	}

	public MboRemote nextMbo() throws MXException, RemoteException {
		return set.getMbo(index++);
	}
}
