// Stand-in for the workflow instance business object's interface (a running process on a record).
package psdi.workflow;

import psdi.mbo.MboRemote;
import psdi.util.MXException; // (mbo5)
import java.rmi.RemoteException; // (mbo5)

public interface WFInstanceRemote extends MboRemote {
	// (mbo5) the record the instance runs on (OWNERTABLE, OWNERID)
	MboRemote getControlledMbo() throws MXException, RemoteException;
}
