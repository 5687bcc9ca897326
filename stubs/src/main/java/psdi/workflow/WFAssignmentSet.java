// Stand-in for the WFAssignment business object's set (maxobject WFASSIGNMENT names it).
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class WFAssignmentSet extends MboSet {
	public WFAssignmentSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new WFAssignment(ms);
	}
}
