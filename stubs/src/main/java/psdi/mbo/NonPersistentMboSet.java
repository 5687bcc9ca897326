// Stand-in for the server framework's set of records that live in memory only.
package psdi.mbo;

import java.rmi.RemoteException;

public abstract class NonPersistentMboSet extends MboSet implements NonPersistentMboSetRemote {
	public NonPersistentMboSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	// sets up the set's records (a plain set has none)
	public MboRemote setup() throws psdi.util.MXException, java.rmi.RemoteException {
		return null;
	}

	// runs the set's work (a plain set has none)
	public void execute() throws psdi.util.MXException, java.rmi.RemoteException {
	}
}
