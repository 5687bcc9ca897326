// Stand-in for the database configuration service's remote interface (runs configuration changes); not provided here.
package psdi.app.configure;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface ConfigureServiceRemote extends java.rmi.Remote {
	void runConfigDB(MboRemote processMonitor) throws MXException, RemoteException;

	void runConfigDB(MboRemote processMonitor, HashMap<String, String> params) throws MXException, RemoteException;

	// whether tenants are onboarded (multitenancy)
	boolean areTenantsOnboarded() throws MXException, RemoteException;

	// creates the extension table of an object (multitenancy; not provided here)
	boolean createExtensionTable(psdi.security.UserInfo ui, String objectName) throws MXException, RemoteException;
}
