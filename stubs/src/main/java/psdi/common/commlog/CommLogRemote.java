// Stand-in for the communication log business object's interface.
package psdi.common.commlog;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface CommLogRemote extends MboRemote {
	void sendMessage() throws MXException, RemoteException;
}
