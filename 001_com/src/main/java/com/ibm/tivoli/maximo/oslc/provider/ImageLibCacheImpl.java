/*
 * Caches image library references in memory. Each referencing object name maps to a map from
 * referencing record id to image library id. init and reload rebuild the whole map from the imglib
 * table using the system user's connection, and getImageId reads from it. These methods are
 * synchronized on the instance, so a lookup cannot interleave with a rebuild.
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

public class ImageLibCacheImpl implements MaximoCache {
	
	/**
	 * Keyed by refobject, then by refobjectid; the values are imglibid.
	 */
	private Map<String, Map<Long, Long>> imgLibMap = new HashMap<String, Map<Long, Long>>();

	@Override
	public synchronized void init() throws MXException {
		imgLibMap.clear();
		loadImageRefs();

	}

    /**
     * Returns null when the object name has no entries or the id has no image.
     */
    public synchronized Long getImageId(String objectName, long id)
    {
        Map<Long, Long> map = imgLibMap.get(objectName);
        if (map == null){
        	return null;
        }
        return map.get(Long.valueOf(id));
    }
	
    /**
     * Reads every imglib row. When two rows share refobject and refobjectid, the row read later
     * replaces the earlier one.
     */
    private void loadImageRefs()
        throws MXException 
        {
        Statement statement = null;
        UserInfo systemUserInfo = null;
        try
        {
            SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
            systemUserInfo = secServ.getSystemUserInfo();
            Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
            statement = connection.createStatement();
            statement.execute("select imglibid, refobject, refobjectid from imglib");
            ResultSet rs = statement.getResultSet();
            while (rs.next())
            {
            	long imglibid = rs.getLong(1);
            	String refobject = rs.getString(2);
            	long refobjectid = rs.getLong(3);
            	Map<Long, Long> map = imgLibMap.get(refobject);
            	if (map == null){
            		map = new HashMap<Long, Long>();
            		imgLibMap.put(refobject, map);
            	}
            	map.put(Long.valueOf(refobjectid), Long.valueOf(imglibid));
            }
        }
        catch(Exception e)
        {
        	// MX exceptions pass through unchanged; anything else, such as a SQL error, is wrapped
        	// as an iface load error.
        	if (e instanceof MXException){
        		throw (MXException)e;
        	}else{
        		throw new MXApplicationException("iface", "oslcloaderr", e);
        	}
        }
        finally
        {
            // Errors from freeing the connection or closing the statement are logged, not thrown,
            // so they do not replace the load's own outcome.
            if(systemUserInfo != null)
                try
                {
                    MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
                }
                catch(RemoteException re)
                {
                    MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
                }
            try
            {
                if(statement != null){
                  statement.close();
                }
            }
            catch(Exception e)
            {
                MicUtil.INTEGRATIONLOGGER.error(e);
            }
        }
    }

	@Override
	public synchronized void reload() throws MXException {
		imgLibMap.clear();
		init();
	}

	@Override
	public void reload(String key) throws MXException {
		reload();
	}

	@Override
	public String getName() {
		return "IMGLIB";
	}
}
