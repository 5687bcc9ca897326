// Stand-in for the system-variable service's remote interface.
package psdi.server;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MaxVarServiceRemote extends java.rmi.Remote {
	String getString(String varName, String orgSite) throws MXException, RemoteException;

	// a YORN variable: true when its value is 1/Y/true
	boolean getBoolean(String varName, String orgSite) throws MXException, RemoteException;
}
