// Stand-in for the request for quotation business object.
package psdi.app.rfq;

import java.rmi.RemoteException;

import psdi.app.common.purchasing.PurchasingMbo;
import psdi.mbo.MboSet;

public class RFQ extends PurchasingMbo implements RFQRemote {
	public RFQ(MboSet ms) throws RemoteException {
		super(ms);
	}

	public String getStatusListName() {
		return "RFQSTATUS";
	}
}
