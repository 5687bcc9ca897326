// Stand-in for the material receipt business object: saving a new receipt adds its quantity to its PO line's received
// quantity (relationship POLINE), saved with the receipt.
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class MatRecTrans extends Mbo implements MatRecTransRemote {
	public MatRecTrans(MboSet ms) throws RemoteException {
		super(ms);
	}

	protected void save() throws MXException, RemoteException {
		boolean newReceipt = toBeAdded() && !toBeDeleted() && "RECEIPT".equals(getString("issuetype"));
		super.save();
		if (newReceipt) {
			MboRemote line = getMboSet("POLINE").moveFirst();
			if (line != null) {
				line.setValue("receivedqty", line.getDouble("receivedqty") + getDouble("receiptquantity"), 11L);
			}
		}
	}
}
