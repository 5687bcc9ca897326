// Stand-in for the database configuration service (maxservice CONFIGURE): answers what the configuration objects ask
// (native tables and views of the database, name length); applying configuration changes is not provided (refuses).
package psdi.app.configure;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class ConfigureService extends AppService implements ConfigureServiceRemote {
	// the longest database object name (the column width of maxobject.objectname in the shipped schema)
	public static final int MAX_NAME_LENGTH = 30;

	public ConfigureService() throws RemoteException {
	}

	public ConfigureService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public void runConfigDB(MboRemote processMonitor) throws MXException, RemoteException {
		throw new MXApplicationException("configure", "notsupported");
	}

	public void runConfigDB(MboRemote processMonitor, HashMap<String, String> params) throws MXException, RemoteException {
		throw new MXApplicationException("configure", "notsupported");
	}

	public void applyTenantChanges(UserInfo ui, int tenant) throws MXException, RemoteException {
		throw new MXApplicationException("configure", "notsupported");
	}

	// extension tables belong to multitenancy, which this server does not run (refuses)
	public boolean createExtensionTable(UserInfo ui, String objectName) throws MXException, RemoteException {
		throw new MXApplicationException("configure", "notsupported");
	}

	// no tenants on this server
	public boolean areTenantsOnboarded() throws MXException, RemoteException {
		return false;
	}

	/** A table of that name exists in the database. */
	public boolean nativeTableExists(String name) throws MXException, RemoteException {
		return nativeObjectExists(name, "TABLE");
	}

	/** A view of that name exists in the database. */
	public boolean nativeViewExists(String name) throws MXException, RemoteException {
		return nativeObjectExists(name, "VIEW");
	}

	private boolean nativeObjectExists(String name, String type) throws MXException, RemoteException {
		if (name == null || name.trim().isEmpty()) {
			return false;
		}
		try {
			Connection con = getMXServer().getDBManager().getConnection(getMXServer().getDBManager().getSystemConnectionKey());
			DatabaseMetaData md = con.getMetaData();
			try (ResultSet rs = md.getTables(null, null, name.trim().toUpperCase(Locale.ROOT), new String[] { type })) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new psdi.util.MXSystemException("system", "sql", e);
		}
	}

	// logs an unexpected failure of a configuration object
	public void logException(Exception e) {
		getServiceLogger().error("configure", e);
	}

	// no extension tables, no storage partitions, no index length limit (999999) on this server
	public boolean isActiveExtTable(String objectName) throws MXException, RemoteException {
		return false;
	}

	public String getDefaultStoragePartition() throws MXException, RemoteException {
		return null;
	}

	public int getMaxLengthIndex() throws MXException, RemoteException {
		return 999999;
	}

	// view joins are not worked out here: no join or common attributes
	public HashMap getJoinAttributes(MboRemote obj1, MboSetRemote attrs1, MboRemote obj2, MboSetRemote attrs2) throws MXException, RemoteException {
		return new HashMap();
	}

	public HashSet getAllCommonAttributes(MboSetRemote attrs1, MboSetRemote attrs2) throws MXException, RemoteException {
		return new HashSet();
	}
}
