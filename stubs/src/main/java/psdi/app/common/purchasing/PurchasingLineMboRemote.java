// Stand-in for the purchasing line business object's remote interface.
package psdi.app.common.purchasing;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PurchasingLineMboRemote extends MboRemote {
	boolean getMRPassedIn() throws MXException, RemoteException;

	void setMRPassedIn(boolean passedIn) throws MXException, RemoteException;

	void isValidMRIfAny() throws MXException, RemoteException;

	void isValidRefWOIfAny() throws MXException, RemoteException;

	void isValidAssetIfAny() throws MXException, RemoteException;

	void isValidLocationIfAny() throws MXException, RemoteException;

	void isValidStoreLocIfAny() throws MXException, RemoteException;
}
