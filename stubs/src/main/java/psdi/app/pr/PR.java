// Stand-in for the purchase requisition business object. Making purchase orders from a requisition is not rebuilt: plain bodies.
package psdi.app.pr;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.app.common.purchasing.PurchasingMbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class PR extends PurchasingMbo implements PRRemote {
	public PR(MboSet ms) throws RemoteException {
		super(ms);
	}

	public String getStatusListName() {
		return "PRSTATUS";
	}

	public MboRemote createPOHeaderFromPR(String poNum, String description, MboRemote from) throws MXException, RemoteException {
		return null;
	}

	public MboRemote findMatchedPOVendor(MboRemote from, Hashtable pos) throws MXException, RemoteException {
		return null;
	}

	public boolean isLineContNumFilled(MboSetRemote prLines) throws MXException, RemoteException {
		return false;
	}
}
