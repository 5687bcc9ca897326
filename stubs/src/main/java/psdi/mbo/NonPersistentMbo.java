// Stand-in for the server framework's record that lives in memory only (never written).
package psdi.mbo;

import java.rmi.RemoteException;

public class NonPersistentMbo extends Mbo implements NonPersistentMboRemote {
	public NonPersistentMbo(MboSet ms) throws RemoteException {
		super(ms);
	}

	// checks the record's values (none to check here)
	public void validate() throws psdi.util.MXException, java.rmi.RemoteException {
	}
}
