// Stand-in for the server framework's remote server interface: the record sets a caller gets from the server.
package psdi.server;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MXServerRemote {
	MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException;

	// a service of the server by name
	Object lookup(String serviceName) throws MXException, RemoteException;
}
