// Stand-in for the purchase requisition line business object's remote interface.
package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PRLineRemote extends MboRemote {
	void setNullValuesToPOVariables() throws MXException, RemoteException;
}
