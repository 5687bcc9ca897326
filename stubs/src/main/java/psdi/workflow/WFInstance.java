// Stand-in for the workflow instance business object (a process revision running on a record).
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class WFInstance extends Mbo implements WFInstanceRemote {
	public WFInstance(MboSet ms) throws RemoteException {
		super(ms);
	}

	// the record the instance runs on: OWNERTABLE's record whose unique id is OWNERID
	public MboRemote getControlledMbo() throws MXException, RemoteException {
		String table = getString("OWNERTABLE");
		return getMboSet("$controlled", table, table + "id = :ownerid").getMbo(0);
	}
}
