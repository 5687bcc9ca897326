// Stand-in for the purchase order set's remote interface.
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface POSetRemote extends MboSetRemote {
	boolean getPreTaxTotalInit() throws MXException, RemoteException;
}
