// Stand-in for the inventory usage service's remote interface (shipment receipts and returns); no such service runs here.
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public interface InvUseServiceRemote extends java.rmi.Remote {
	MboRemote createShipmentReceipt(UserInfo ui, MboSetRemote receipts, String shipmentNum, long shipmentLineNum, String ownerSysId,
			String fromSiteId) throws MXException, RemoteException;

	MboRemote createShipmentReturn(UserInfo ui, MboSetRemote receipts, String shipmentNum, long shipmentLineNum, String ownerSysId,
			String fromSiteId) throws MXException, RemoteException;
}
