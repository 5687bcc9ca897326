// Stand-in for the workflow instance business object's interface (a running process on a record).
package psdi.workflow;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import java.rmi.RemoteException;

public interface WFInstanceRemote extends MboRemote {
	// the record the instance runs on (OWNERTABLE, OWNERID)
	MboRemote getControlledMbo() throws MXException, RemoteException;
}
