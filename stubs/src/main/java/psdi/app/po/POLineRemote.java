// Stand-in for the purchase order line business object's remote interface.
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.app.common.purchasing.PurchasingLineMboRemote;
import psdi.util.MXException;

public interface POLineRemote extends PurchasingLineMboRemote {
	boolean isServiceType() throws MXException, RemoteException;

	void setFieldsInitDuplicate() throws MXException, RemoteException;

	void receiptComplete() throws MXException, RemoteException;

	// whether received goods of the line are inspected first (its INSPECTIONREQUIRED)
	default boolean isInspectionRequired() throws MXException, RemoteException {
		return getBoolean("inspectionrequired");
	}
}
