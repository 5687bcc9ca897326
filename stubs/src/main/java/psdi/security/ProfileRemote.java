// Stand-in for the server framework's security profile interface: what a user may do.
package psdi.security;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface ProfileRemote {
	boolean getAppOptionAuth(String app, String optionName, String siteId) throws MXException, RemoteException;
}
