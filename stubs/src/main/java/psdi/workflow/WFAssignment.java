// Stand-in for the workflow assignment business object: a task of a workflow instance (WFID) for a person.
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class WFAssignment extends Mbo implements WFAssignmentRemote {
	public WFAssignment(MboSet ms) throws RemoteException {
		super(ms);
	}

	public WFInstanceRemote getWFInstance() throws MXException, RemoteException {
		return (WFInstanceRemote) getMboSet("$wfinstance", "WFINSTANCE", "wfid = :wfid").getMbo(0);
	}

	// the workflow instance of the assignment
	public WFInstance getInstance() throws MXException, RemoteException {
		return (WFInstance) getWFInstance();
	}
}
