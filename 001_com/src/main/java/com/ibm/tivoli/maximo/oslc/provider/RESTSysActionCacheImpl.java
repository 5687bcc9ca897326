/*
 * Loads every row of the restsysaction table into an in-memory map from action name to
 * OslcActionInfo, and answers lookups by name. init, reload and every accessor are synchronized on
 * the instance, so a lookup waits while the map is being rebuilt and never sees it half-filled.
 * reload clears the map and calls init, which clears it again and reloads it; reload(key) ignores
 * the key and rebuilds everything. The database connection is borrowed with the system user's
 * connection key and is freed in the finally block.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class RESTSysActionCacheImpl implements MaximoCache {

	/**
	 * Shared by all callers and guarded by the instance lock; keyed by the name column.
	 */
	private Map<String, OslcActionInfo> _map = new HashMap<String, OslcActionInfo>();

	@Override
	public synchronized void init() throws MXException {
		_map.clear();
		loadData();
	}

	/**
	 * Get data for all the system actions. 
	 * @throws MXException 
	 */
	private void loadData() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;
		try {
			SecurityService  secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			s = connection.createStatement();
			s.execute("select name, implclass, optionname from restsysaction");
			ResultSet rs = s.getResultSet();
			
			while (rs.next()) {
				String name = rs.getString(1);
				String implClass = rs.getString(2);
				String optionName = rs.getString(3);
				// Each row becomes one entry keyed by its name; if two rows have the same name,
				// the later row replaces the earlier entry.
				OslcActionInfo actionInfo = new OslcActionInfo(name, name, "system", optionName, null, implClass, false );
				_map.put(name, actionInfo);				
			}
		} catch ( Exception e ) {
			// An MXException passes through unchanged; any other failure, such as a SQL or lookup
			// error, is wrapped as the iface/oslcloaderr message.
			if (e instanceof MXException) {
				throw (MXException) e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		} finally {
			// The connection key comes from the system user info, so there is nothing to free if
			// the lookup failed before it was set.
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} catch (RemoteException re ){
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);		
				}
			}
			try {
				if (s!=null) {
					s.close();
				}
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}

	@Override
	public synchronized void reload() throws MXException {
		_map.clear();
		init();
	}

	@Override
	public void reload(String key) throws MXException {
		reload();
	}

	@Override
	public String getName() {
		return "RESTSYSACT";
	}

	/**
	 * Gets implementation class for the given action
	 * 
	 * @param name - name of the action in restsysaction cache
	 */
	public synchronized String getImplClass(String name) {
		// The name must be a loaded action, since the value of get is used directly; getActionInfo
		// returns null for an unknown name instead.
		return _map.get(name).getClassName();
	}
	
	public synchronized String getOptionName(String name) {
		return _map.get(name).getOption();
	}
	
	public synchronized OslcActionInfo getActionInfo(String name) {
		return _map.get(name);
	}
	
	public synchronized Map<String, OslcActionInfo> getAllActions() {
		// Returns a copy, not the live map, so a later reload does not change what callers hold.
		return new HashMap<String, OslcActionInfo>(_map);
	}

}
