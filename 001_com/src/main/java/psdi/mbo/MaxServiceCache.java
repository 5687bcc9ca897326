package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import psdi.security.ConnectionKey;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

/**
 * Cache of active service definitions read from the maxservice table, keyed by service name and
 * kept in initorder. The "do not run" list is fixed at construction; the run list is re-read on
 * every load.
 */
public class MaxServiceCache implements MaximoCache, FixedLoggers {
	private LinkedHashMap<String, ServiceInfo> services = null;
	private HashSet<String> doNotRunList = new HashSet<String>();

	/**
	 * A constructor for MaxServiceCache. Loads the "do not run" list of the
	 * services from the given properties.
	 * 
	 * @param propsFromFile
	 *            property collection loaded from file
	 */
	public MaxServiceCache(Properties propsFromFile) {
		String doNotRunString = propsFromFile.getProperty("mxe.service.donotrun");
		if (doNotRunString != null) {
			StringTokenizer strTok = new StringTokenizer(doNotRunString, ",");
			while (strTok.hasMoreTokens())
				doNotRunList.add(strTok.nextToken().trim());
		}
	}

	/**
	 * Creates and loads a list of known services into services.
	 * 
	 * @param con
	 *            a database connection
	 * @exception MXException
	 *                if an SQL exception is thrown
	 */
	private void loadServiceInfo(Connection con) throws MXException {
		// A fresh map replaces the old one on each load, so a reload never leaves stale entries.
		// Insertion order (access order false) keeps the rows' initorder for getServicesInfo.
		services = new LinkedHashMap<String, ServiceInfo>(100, .9f, false);

		// see if a "run list" was specified
		HashSet<String> runList = new HashSet<String>();
		boolean isSingle = true;

		// A RemoteException while reading the property is ignored, so the load goes on as if no
		// run list were set.
		String runString = null;
		try {
			runString = MXServer.getMXServer().getProperty("mxe.service.runlist");
		} catch (RemoteException e) {
		}
		if (runString != null) {
			StringTokenizer strTok = new StringTokenizer(runString, ",");
			while (strTok.hasMoreTokens()) {
				runList.add(strTok.nextToken().trim());
			}
		}
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con.createStatement();
			stmt.execute("select * from maxservice where active=1 order by initorder");
			rs = stmt.getResultSet();
			while (rs.next()) {
				String servicename = rs.getString("servicename");

				// The "do not run" list wins over the run list. A name found in both is skipped.
				if (doNotRunList.contains(servicename))
					continue; // don't run it
				// An empty run list means every active service that is not excluded gets loaded.
				if (!runList.isEmpty())
					if (!runList.contains(servicename))
						continue; // skip it

				// Without multi-tenancy every service is a singleton, whatever the singleton
				// column says.
				if (MXServer.isMTEnabled())
					isSingle = rs.getBoolean("singleton");
				else
					isSingle = true;

				ServiceInfo si = new ServiceInfo(servicename, rs.getString("classname"), isSingle);
				// A repeated servicename replaces the earlier entry, but the key keeps its first
				// insertion position.
				services.put(si.getName(), si);
			}
		} catch (SQLException e) {
			Object[] params = { Integer.valueOf(e.getErrorCode()).toString() };
			throw new MXSystemException("system", "sql", params, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Loads the list of services, specified in maxservice table.
	 * 
	 * @exception MXException
	 *                if anything goes wrong
	 */
	public void init() throws MXException {
		Connection con = null;
		ConnectionKey sKey = null;
		try {
			sKey = MXServer.getMXServer().getDBManager().getSystemConnectionKey();
			con = MXServer.getMXServer().getDBManager().getConnection(sKey);
			loadServiceInfo(con);
		} catch (Exception e) {
			throw new MXSystemException("system", "major", e);
		} finally {
			try {
				if (con != null) {
					MXServer.getMXServer().getDBManager().freeConnection(sKey);
				}
			} catch (Exception ex) {
				MAXIMOLOGGER.error(ex);
			}
		}
	}

	// Implement the MaximoCache interface

	public void reload() throws MXException {
		init();
	}

	/**
	 * The key is ignored; any partial reload rebuilds the whole cache.
	 */
	public void reload(String key) throws MXException {
		reload();
	}

	public String getName() {
		return "MAXSVC";
	}

	/**
	 * Prints the contents of this cache.
	 * 
	 * @return result of toString() method of the map.
	 */
	public String toString() {
		// Throws NullPointerException if init has not run yet.
		return services.toString();
	}

	// Implement MaxServiceCache API
	public ServiceInfo getServiceInfo(String service) {
		// The lookup upper-cases the name, so a stored name that is not upper case can never be
		// found here. A null service throws NullPointerException.
		return services.get(service.toUpperCase());
	}

	public Iterator getServicesInfo() {
		return services.values().iterator();
	}
}
