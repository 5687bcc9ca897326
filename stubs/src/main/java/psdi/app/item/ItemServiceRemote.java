// Stand-in for the item service's remote interface.
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface ItemServiceRemote extends java.rmi.Remote {
	String getInvVendorSql(String vendor, MboRemote line) throws MXException, RemoteException;
}
