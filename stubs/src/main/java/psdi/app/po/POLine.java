// Stand-in for the purchase order line business object (maxobject POLINE through POLineSet). Its own rules (receipts, contract
// lines, work orders, inventory use) are not rebuilt: plain bodies.
package psdi.app.po;

import java.rmi.RemoteException;
import java.util.HashSet;

import psdi.app.common.purchasing.PurchasingLineMbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class POLine extends PurchasingLineMbo implements POLineRemote {
	private static final HashSet<String> skipFieldCopy = new HashSet<String>();

	public POLine(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** A service line (line type SERVICE or STDSERVICE). */
	public boolean isServiceType() throws MXException, RemoteException {
		String type = getString("linetype");
		return type != null && (type.equalsIgnoreCase("SERVICE") || type.equalsIgnoreCase("STDSERVICE"));
	}

	public void setFieldsInitDuplicate() throws MXException, RemoteException {
	}

	public void receiptComplete() throws MXException, RemoteException {
		setValue("receiptscomplete", true, NOACCESSCHECK);
	}

	public void checkInvUseStatus() throws MXException, RemoteException {
	}

	public void checkPOLineReceipts(int type) throws MXException, RemoteException {
	}

	public void createContractLine(MboRemote contract) throws MXException, RemoteException {
	}

	public void generateWO() throws MXException, RemoteException {
	}

	public void setVendorItem(boolean flag) {
	}

	/** The attributes a copied line does not take. */
	public static void loadSkipFieldCopyHashSet() {
	}

	public static HashSet<String> getHashSet() {
		return skipFieldCopy;
	}
}
