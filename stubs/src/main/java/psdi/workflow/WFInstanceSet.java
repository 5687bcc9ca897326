// Stand-in for the WFInstance business object's set (maxobject WFINSTANCE names it).
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class WFInstanceSet extends MboSet implements WFInstanceSetRemote { // implements
	public WFInstanceSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new WFInstance(ms);
	}
}
