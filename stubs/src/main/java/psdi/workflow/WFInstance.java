// Stand-in for the workflow instance business object (a process revision running on a record).
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class WFInstance extends Mbo implements WFInstanceRemote {
	public WFInstance(MboSet ms) throws RemoteException {
		super(ms);
	}
}
