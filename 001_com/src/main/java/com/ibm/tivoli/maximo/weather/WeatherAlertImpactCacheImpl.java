/*
 * Keeps an in-memory map from object name to the set of object ids that weather alerts affect,
 * registered as the cache named WALERT. init and reload() rebuild it from the alertimpacts table,
 * reload(key) applies a single add or remove parsed from a comma-separated key, and exists answers
 * lookups. init, reload(key) and exists are synchronized on the instance, so a lookup never sees a
 * change half applied.
 */
package com.ibm.tivoli.maximo.weather;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import psdi.iface.mic.MicUtil;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WeatherAlertImpactCacheImpl implements MaximoCache
{
	/**
	 * Rows loaded from the table are always filed under "WORKZONE". Incremental adds are filed
	 * under the primary object of the given object structure.
	 */
	private Map<String, Set<Long>> impactedAssetsMap;
	
    public WeatherAlertImpactCacheImpl()
    {
        super();
        impactedAssetsMap = new HashMap<String, Set<Long>>();
    }
    
	public synchronized void init() throws MXException
	{
		// Cleared before reloading; lookups wait until the reload is done.
		impactedAssetsMap.clear();
		loadImpactedAssets();
	}

	/**
	 * Uses the system user's connection and frees it in finally, then closes the statement. Any
	 * exception that is not an MXException is wrapped as iface/oslcloaderr.
	 */
	private void loadImpactedAssets() throws MXException
	{
		String sqlString;
		Statement s = null;
		UserInfo systemUserInfo = null;
		try
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			
			s = connection.createStatement();
		
			sqlString = "select intobjectname, objectid from alertimpacts";
			ResultSet rs = s.executeQuery(sqlString);
			while (rs.next())
			{
				long objectId = rs.getLong(2);
				// Every row is filed under this one name whatever its first column holds, so
				// exists finds loaded ids only when asked with "WORKZONE".
				String objectName = "WORKZONE";
				Set<Long> set;
				set = impactedAssetsMap.get(objectName);
				if (set == null)
				{
					set = new HashSet<Long>();
					impactedAssetsMap.put(objectName, set);
				}
				set.add(objectId);
			}
		}
		catch (Exception e)
		{
			if (e instanceof MXException)
			{
				throw (MXException) e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		}
		finally
		{
			if (systemUserInfo!=null)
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
				{
					s.close();
				}
			}
			catch (Exception e)
			{
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}
	
	/**
	 * Resolves the object structure to its primary object name, e.g. a structure whose primary
	 * object is ASSET puts the id under ASSET. Adding an id that is already present has no effect.
	 */
	private void addAssetAlert(String osName, long objectId) throws MXException
	{
		MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
    	String objectName = mosInfo.getPrimaryMosDetailInfo().getObjectName();
    	Set<Long> set;
		set = impactedAssetsMap.get(objectName);
		if (set == null)
		{
			set = new HashSet<Long>();
			impactedAssetsMap.put(objectName, set);
		}
		set.add(objectId);
	}
	
	/**
	 * Errors are printed and swallowed, so reload(key) does not fail on a removal. The id is
	 * removed only from the WORKZONE set, whatever osName names.
	 */
	private void removeAssetAlert(String osName, long objectId) throws MXException
	{
		UserInfo systemUserInfo = null;
		PreparedStatement s = null;
		try
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());

			// The count includes the alert being removed, so a count of 1 or 0 means no other
			// alert still impacts the object.
			s = connection.prepareStatement("select count(*) from alertimpacts where objectid=?");
			s.setLong(1, objectId);

			ResultSet rs = s.executeQuery();
			// A query that returns no row counts as 0, which lets the removal go ahead.
			int count = rs.next() ? rs.getInt(1) : 0;
			// keep the asset while other alerts still impact it
			if (count > 1)
			{
				return;
			}

			String objectName = "WORKZONE";
			Set<Long> set = impactedAssetsMap.get(objectName);
			if (set != null)
			{
				set.remove(objectId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (Exception e)
			{
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
			if (systemUserInfo!=null)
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
		}
	}

	@Override
	public void reload() throws MXException
	{
		// Not synchronized itself, but init is, so a full reload still excludes lookups.
		init();
	}

	@Override
	public synchronized void reload(String key) throws MXException
	{
		// Two parts such as "MXWZ,17" add id 17, and three parts such as "MXWZ,17,X" remove it
		// without reading the third part. Any other count is ignored, and a non-numeric id throws
		// NumberFormatException.
		String[] alertAsset = key.split(",");
		if (alertAsset.length==2)
		{
			addAssetAlert(alertAsset[0], Long.parseLong(alertAsset[1]));
		}
		else if (alertAsset.length==3)
		{
			removeAssetAlert(alertAsset[0], Long.parseLong(alertAsset[1]));
		}
	}

	@Override
	public String getName()
	{
		return "WALERT";
	}

	public synchronized boolean exists(String objectName, long objectId) throws MXException
	{
		// An object name that was never loaded or added answers false.
		Set<Long> astSet = impactedAssetsMap.get(objectName);
		if (astSet == null)
		{
			return false;
		}
		else
		{
			return astSet.contains(objectId);
		}
	}

}
