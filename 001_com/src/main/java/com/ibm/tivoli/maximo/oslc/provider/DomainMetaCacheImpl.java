/*
 * Caches the domainmeta table as one JSONObject per domain value id, mapping each property name to
 * its value. It reads the table through a plain JDBC statement on the system user's connection.
 * init and reload rebuild the whole map, reload with a key does the same, and getDomainMeta reads
 * the map under the instance lock.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.json.java.JSONObject;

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

public class DomainMetaCacheImpl implements MaximoCache
{
	/**
	 * For example, the rows (V1, color, red) and (V1, icon, x) give V1 the object
	 * {"color":"red","icon":"x"}.
	 */
	private Map<String, JSONObject> metaData = new HashMap<String, JSONObject>();
	
	public DomainMetaCacheImpl() 
	{
	}

	@Override
	public synchronized void init() throws MXException 
	{
		metaData.clear();
		loadCache();
	}

	public synchronized JSONObject getDomainMeta(String valueid)
	{
		return metaData.get(valueid);
	}	
	
	private void loadCache() throws MXException 
	{
        Statement s = null;
        UserInfo systemUserInfo = null;
		try 
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
            Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
            s = connection.createStatement();
            s.execute("select domainvalueid, propertyname, propertyvalue from domainmeta");
            ResultSet rs = s.getResultSet();

            while (rs.next()) 
            {
            	String id = rs.getString(1);
            	String name = rs.getString(2);
            	String value = rs.getString(3);
            	// Groups rows by value id, creating the object on the first row for that id; a
            	// second row with the same property name overwrites the value.
            	JSONObject map = metaData.get(id);
            	if (map == null) 
            	{
            		map = new JSONObject();
            		metaData.put(id, map);
            	}
            	map.put(name, value);
            }
		} 
		catch (Exception e)
		{
			// MXExceptions pass through unchanged, and any other failure is wrapped in the iface
			// dommetaloaderr message.
			if (e instanceof MXException)
				throw (MXException) e;

			throw new MXApplicationException("iface", "dommetaloaderr", e);
        } 
		finally 
		{
        	// The system user's connection is given back by its key, and then the statement is
        	// closed separately.
        	if (systemUserInfo != null) 
        	{
	            try 
	            {
	            	MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
	            } 
	            catch (RemoteException re) 
	            {
	            	MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
	            }
        	}
            try 
            {
                if (s != null)
                    s.close();
            } 
            catch (Exception e) 
            {
            	MicUtil.INTEGRATIONLOGGER.error(e);
            }			
		}
	}

	@Override
	public synchronized void reload() throws MXException 
	{
		metaData.clear();
		init();

	}

	@Override
	public void reload(String key) throws MXException 
	{
		// The key is ignored and the whole cache is rebuilt; the lock is taken inside the
		// synchronized reload().
		reload();
	}

	@Override
	public String getName() 
	{
		return "DOMMETA";
	}
}
