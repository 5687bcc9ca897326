// Stand-in for the contract business object. Release numbering is not rebuilt: plain bodies.
package psdi.app.contract;

import java.rmi.RemoteException;

import psdi.app.common.purchasing.PurchasingMbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Contract extends PurchasingMbo implements ContractRemote {
	public Contract(MboSet ms) throws RemoteException {
		super(ms);
	}

	public int getContractReleaseSeqNumber() throws MXException, RemoteException {
		// Fixed at 0 here; no release sequence is looked up.
		return 0;
	}
}
