// Stand-in for the server framework's transaction: the sets enlisted in it are saved together.
package psdi.txn;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class MXTransaction {
	private final List<MboSetRemote> sets = new ArrayList<MboSetRemote>();

	public void add(MboSetRemote set) {
		if (!sets.contains(set)) {
			sets.add(set);
		}
	}

	public void remove(MboSetRemote set) {
		sets.remove(set);
	}

	/** Saves every enlisted set. */
	public void save() throws MXException, RemoteException {
		for (MboSetRemote set : new ArrayList<MboSetRemote>(sets)) {
			set.save();
		}
	}

	/** Saves are written at once; there is nothing left to commit. */
	public void commit() throws MXException, RemoteException {
		sets.clear();
	}

	public void rollback() throws MXException, RemoteException {
		sets.clear();
	}
}
