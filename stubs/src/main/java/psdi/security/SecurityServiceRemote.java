// Stand-in for the framework's remote security service interface.
package psdi.security;

import java.rmi.RemoteException;

import psdi.server.AppServiceRemote;

public interface SecurityServiceRemote extends AppServiceRemote {
	String getDBUrl() throws RemoteException;
}
