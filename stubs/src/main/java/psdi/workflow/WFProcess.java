// Stand-in for the workflow process business object (a process designed for one object, OBJECTNAME).
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class WFProcess extends Mbo {
	public WFProcess(MboSet ms) throws RemoteException {
		super(ms);
	}
}
