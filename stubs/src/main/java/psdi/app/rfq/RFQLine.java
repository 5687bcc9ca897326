// Stand-in for the request for quotation line business object.
package psdi.app.rfq;

import java.rmi.RemoteException;

import psdi.app.common.purchasing.PurchasingLineMbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class RFQLine extends PurchasingLineMbo {
	public RFQLine(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void setNullValuesToPOVariables() throws MXException, RemoteException {
	}
}
