/*
 * Caches the OSLC bus resource definitions read from the oslcbusres table, keyed by resource
 * context. init clears the map and reads every row into a BusResourceInfo. nestResources then
 * attaches each child row to its parent, so that only top-level entries remain as keys.
 * getResourceMap hands out copies under the same lock as init, and both reload methods rebuild the
 * whole cache.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class BusCacheImpl implements MaximoCache {

	/**
	 * After a load this holds only top-level resources, and child entries are reachable through
	 * their parent's linked resources. The field is replaced, not mutated, when nesting ends.
	 */
	private Map<String, BusResourceInfo> resourceMap;

	public BusCacheImpl () {
		resourceMap = new HashMap<String, BusResourceInfo>();
	}

	public synchronized void init() throws MXException {
		resourceMap.clear();
		loadOslcResourceInfo();
	}

	private void loadOslcResourceInfo() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;
		try {
			SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = (Connection)MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			s = connection.createStatement();
			// A row whose iscollection is 1 marks a collection, and any other value marks a single
			// resource; a null iscollection reads as 0 through getInt. Rows sharing a rescontext
			// overwrite each other, so the last one read wins.
			s.execute("select rescontext, parentcontext, propertyname, classname, iscollection, optionname from oslcbusres");
			ResultSet rs = s.getResultSet();

			BusResourceInfo info = null;
			while (rs.next()) {
				String context = rs.getString(1);
				String parentContext = rs.getString(2);
				String propertyname = rs.getString(3);
				String className = rs.getString(4);
				int restype = rs.getInt(5);
				String optionName = rs.getString(6);

				info = new BusResourceInfo();
				info.setClassName(className);
				info.setContext(context);
				info.setParentContext(parentContext);
				info.setCollection(restype == 1);
				info.setPropertyName(propertyname);
				info.setOptionName(optionName);
				resourceMap.put(context, info);
			}

			// Nesting needs parents and children alike in the map, so it runs only after every row
			// is loaded.
			nestResources();
		}
		catch (Exception e) {
			if (e instanceof MXException) {
				throw (MXException)e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		}
		finally {
			// The connection is freed only when the system user was obtained, because its
			// connection key identifies the connection.
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} catch (RemoteException re) {
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}
			}
			try {
				if (s != null) {
					s.close();
				}
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}

	/**
	 * Rows with no parent context become the new top-level map, and every other row is added to
	 * its parent's linked resources. A child whose parent context has no row ends up in neither,
	 * so it disappears from the cache. Example: rows A (no parent) and B (parent A) leave a map
	 * holding only A, with B linked under A.
	 */
	private void nestResources() {
		if (resourceMap.size() == 0) {
			return;
		}

		Set<Map.Entry<String, BusResourceInfo>> set = resourceMap.entrySet();
		Map<String, BusResourceInfo> clonedMap = new HashMap<String, BusResourceInfo>();

		for (Map.Entry<String, BusResourceInfo> entry : set) {


			BusResourceInfo busRes = entry.getValue();
			if (busRes.getParentContext() == null &&
					!clonedMap.containsKey(busRes.getContext())) {
				clonedMap.put(busRes.getContext(), busRes);
			}
			else {
				String parentContext = busRes.getParentContext();
				BusResourceInfo pbusRes = resourceMap.get(parentContext);
				if (pbusRes != null) {
					pbusRes.addLinkedResource(busRes);
				}
			}
		}

		resourceMap = clonedMap;
	}

	/**
	 * Returns a shallow copy, so callers cannot change the cache's keys, though the
	 * BusResourceInfo values are shared. Because it is synchronized with init, it waits for a
	 * running load and never sees the cleared map.
	 */
	public synchronized Map<String, BusResourceInfo> getResourceMap() {
		return new HashMap<String, BusResourceInfo>(resourceMap);
	}

	public void reload() throws MXException {
		init();
	}

	/**
	 * The key is ignored and the whole cache is rebuilt.
	 */
	public void reload(String key) throws MXException {
		init();
	}

	public String getName() {
		return "OSLCBUS";
	}

}
