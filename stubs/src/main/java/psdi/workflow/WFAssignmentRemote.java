// Stand-in for the workflow assignment business object's interface.
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface WFAssignmentRemote extends MboRemote {
	WFInstanceRemote getWFInstance() throws MXException, RemoteException;
}
