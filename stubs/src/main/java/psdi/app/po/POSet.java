// Stand-in for the purchase order set (maxobject PO): its records are the part's PO.
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class POSet extends MboSet implements POSetRemote {
	private boolean preTaxTotalInit;

	public POSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PO(ms);
	}

	/** Whether its records compute pretaxtotal when they are set up. */
	public boolean getPreTaxTotalInit() {
		return preTaxTotalInit;
	}

	public void setPreTaxTotalInit(boolean flag) {
		preTaxTotalInit = flag;
	}
}
