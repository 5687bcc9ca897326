/*
 * Keeps a map from each maxdomain domain id to the row stamp of that row, read as the system user,
 * and getDomainETag returns those stamps. init and reload rebuild the whole map, while reload(key)
 * refreshes a single domain. Every method that touches the map is synchronized on the instance,
 * and both private loaders are called only from those methods, so a lookup never sees a map that
 * is half built.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.mbo.Mbo;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class DomainETagCacheImpl implements MaximoCache
{
	/**
	 * A plain HashMap, guarded only by the instance lock held by init, reload and getDomainETag.
	 */
	private Map<String, String> etagMap = new HashMap<String, String>();
	
	public DomainETagCacheImpl() 
	{
	}

	@Override
	public synchronized void init() throws MXException 
	{
		etagMap.clear();
		loadCache();
	}

	public synchronized String getDomainETag(String domainid)
	{
		// Returns null for an unknown domain id, and for every id before init has run or while a
		// reload is clearing the map.
		return etagMap.get(domainid);
	}	
	
	/**
	 * Walks every maxdomain row and stores its row stamp under its domain id; when an id appears
	 * twice, the later row wins.
	 */
	private void loadCache() throws MXException 
	{
        Statement s = null;
        UserInfo systemUserInfo = null;
		try 
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
	        MboSetRemote mboSet = MXServer.getMXServer().getMboSet("maxdomain", systemUserInfo);
	        for (Mbo mbo = (Mbo) mboSet.moveFirst(); mbo != null ; mbo = (Mbo) mboSet.moveNext())
	        {
	        	String id = mbo.getString("domainid");
	        	String rs = mbo.getRowStamp();
	        	etagMap.put(id, rs);
	        }
		} 
		catch (Exception e)
		{
			// MXExceptions pass through unchanged, and any other failure is wrapped in the iface
			// dommetaloaderr message, so callers deal with MXException alone.
			if (e instanceof MXException)
				throw (MXException) e;

			throw new MXApplicationException("iface", "dommetaloaderr", e);
        } 
		finally 
		{
        	// Gives back the system user's connection by its key once the load has finished or
        	// failed.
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
	
	
	
	
	/**
	 * Refreshes one domain through an exact-match QBE on domainid. When no row matches, the entry
	 * already in the map is left as it was rather than removed.
	 */
	private void loadCache(String domainid) throws MXException 
	{
        Statement s = null;
        UserInfo systemUserInfo = null;
		try 
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
	        MboSetRemote mboSet = MXServer.getMXServer().getMboSet("maxdomain", systemUserInfo);
	        mboSet.setQbe("domainid", "=" + domainid);
	        Mbo mbo = (Mbo) mboSet.moveFirst(); 
	        if (mbo != null)
	        {
	        	String id = mbo.getString("domainid");
	        	String rs = mbo.getRowStamp();
	        	etagMap.put(id, rs);
	        }
		} 
		catch (Exception e)
		{
			if (e instanceof MXException)
				throw (MXException) e;

			throw new MXApplicationException("iface", "dommetaloaderr", e);
        } 
		finally 
		{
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
		// The map is cleared here and cleared again in init. Either way, lookups wait until the
		// reload is done.
		etagMap.clear();
		init();

	}

	@Override
	public synchronized void reload(String key) throws MXException 
	{
		// reload only the given domain
		loadCache(key);
	}

	@Override
	public String getName() 
	{
		return "DOMETAG";
	}
}
