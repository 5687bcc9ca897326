// Stand-in for the framework's purchasing line record: what the line objects share. The reference checks of a line (request,
// work order, asset, location, storeroom) are not rebuilt: every reference passes.
package psdi.app.common.purchasing;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PurchasingLineMbo extends Mbo implements PurchasingLineMboRemote {
	private boolean mrPassedIn;

	public PurchasingLineMbo(MboSet ms) throws RemoteException {
		super(ms);
	}

	public boolean getMRPassedIn() {
		return mrPassedIn;
	}

	public void setMRPassedIn(boolean passedIn) {
		mrPassedIn = passedIn;
	}

	public void isValidMRIfAny() throws MXException, RemoteException {
	}

	public void isValidRefWOIfAny() throws MXException, RemoteException {
	}

	public void isValidAssetIfAny() throws MXException, RemoteException {
	}

	public void isValidLocationIfAny() throws MXException, RemoteException {
	}

	public void isValidStoreLocIfAny() throws MXException, RemoteException {
	}

	public void setReceiptTolerance(MboRemote itemOrgInfo, MboRemote invVendor) throws MXException, RemoteException {
	}
}
