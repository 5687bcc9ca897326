// Stand-in for the database configuration service: this server applies no configuration changes (refuses).
package psdi.app.configure;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class ConfigureService implements ConfigureServiceRemote {
	public void runConfigDB(MboRemote processMonitor) throws MXException, RemoteException {
		throw new MXApplicationException("configure", "notsupported");
	}

	public void runConfigDB(MboRemote processMonitor, HashMap<String, String> params) throws MXException, RemoteException {
		throw new MXApplicationException("configure", "notsupported");
	}

	public void applyTenantChanges(UserInfo ui, int tenant) throws MXException, RemoteException {
		throw new MXApplicationException("configure", "notsupported");
	}
}
