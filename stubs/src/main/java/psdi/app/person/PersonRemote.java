// Stand-in for the person business object's remote interface.
package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PersonRemote extends MboRemote {
	String getInternalStatus() throws MXException, RemoteException;
}
