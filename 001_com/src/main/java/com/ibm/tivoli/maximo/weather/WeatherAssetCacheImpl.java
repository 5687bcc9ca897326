/*
 * Caches weather subscriptions as product code, then asset reference "osName,objectId", then a set
 * of user ids, and is registered as the cache named WETHAST. init loads them from weatherassetsub
 * and also writes latitude and longitude attribute paths from geoobjectcfg into the data
 * dictionary's MboSetInfo. reload(key) adds or removes one subscription, and exists and
 * getAllSubscriptions read the map. loadRegistryInfo is separate: it builds a fresh org-to-assets
 * map on each call and, through loadWeatherOrg, fills the weatherOrgs and weatherGroups fields
 * from the org and group tables.
 */
package com.ibm.tivoli.maximo.weather;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.mbo.MboSetInfo;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WeatherAssetCacheImpl implements MaximoCache
{
	/**
	 * E.g. product P1 with asset MXASSET id 1001 watched by USER1 is stored as {P1:
	 * {"MXASSET,1001": {USER1}}}.
	 */
	private Map<String, Map<String, Set<String>>> astSubsMap;

	/**
	 * Only loadWeatherOrg writes these two maps, and init does not clear them; a put with the same
	 * key replaces the earlier entry.
	 */
	private Map<String, WeatherOrgInfo> weatherOrgs;
	private Map<String, WeatherGroupInfo> weatherGroups;

    public WeatherAssetCacheImpl()
    {
        super();
        astSubsMap = new HashMap<String, Map<String, Set<String>>>();
        weatherOrgs = new HashMap<String, WeatherOrgInfo>();
        weatherGroups = new HashMap<String, WeatherGroupInfo>();
    }
    
	public synchronized void init() throws MXException
	{
		// Only the subscription map is emptied. loadLatLong sets the paths on each configured
		// MboSetInfo again.
		astSubsMap.clear();
		loadAstSub();
		loadLatLong();
	}

	/**
	 * Runs under the system user's connection, which is freed in finally, and wraps any exception
	 * that is not an MXException as iface/oslcloaderr, as do the other loaders.
	 */
	private void loadAstSub() throws MXException
	{
		String sqlString = null;
		Statement s = null;
		UserInfo systemUserInfo = null;
		try
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			
			s = connection.createStatement();
			sqlString = "select intobjectname, objectid, productcode, ownerid from weatherassetsub";

			s.execute(sqlString);
			ResultSet rs = s.getResultSet();
			while (rs.next())
			{
				String osName = rs.getString(1);
				long objectId = rs.getLong(2);
				String productCode = rs.getString(3);
				String userId = rs.getString(4);
				Map<String, Set<String>> astMap;
				Set<String> userids;
				astMap = astSubsMap.get(productCode);
				if (astMap == null)
				{
					astMap = new HashMap<String, Set<String>>();
					astSubsMap.put(productCode, astMap);
				}
				// The reference joins name and id with a comma, e.g. "MXASSET,1001". exists and
				// the add and remove methods must build it the same way.
				String refId = osName + "," + objectId;
				userids = astMap.get(refId);
				if (userids == null)
				{
					userids = new HashSet<String>();
					astMap.put(refId, userids);
				}
				// A user id repeated in the table is kept once.
				userids.add(userId);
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
	 * Builds the same two levels as loadAstSub, creating the product map and the user set when
	 * they are missing.
	 */
	private void addAstSub(String productCode, String osName, long objectId, String userId) throws MXException
	{
		Map<String, Set<String>> astMap;
		Set<String> userids;
		astMap = astSubsMap.get(productCode);
		if (astMap == null)
		{
			astMap = new HashMap<String, Set<String>>();
			astSubsMap.put(productCode, astMap);
		}
		String refId = osName + "," + objectId;
		userids = astMap.get(refId);
		if (userids == null)
		{
			userids = new HashSet<String>();
			astMap.put(refId, userids);
		}
		userids.add(userId);
	}

	/**
	 * Returns quietly when the product or the asset reference is unknown. A set left empty stays
	 * in the map, and exists still answers false for it.
	 */
	private void removeAstSub(String productCode, String osName, long objectId, String userId) throws MXException
	{
		Map<String, Set<String>> astMap;
		Set<String> userids;
		astMap = astSubsMap.get(productCode);
		if (astMap == null)
		{
			return;
		}
		String refId = osName + "," + objectId;
		userids = astMap.get(refId);
		if (userids == null)
		{
			return;
		}
		userids.remove(userId);
	}
	
	/**
	 * Builds a new map on each call and does not store it in a field. The first distinct row for
	 * an org and reference supplies its latitude and longitude, and org entries built here carry
	 * only the org name. loadWeatherOrg runs before the return, while this method still holds its
	 * own connection.
	 */
	public Map<String, WeatherOrgInfo> loadRegistryInfo() throws MXException
	{
		String sqlString = null;
		Statement s = null;
		UserInfo systemUserInfo = null;
		Map<String, WeatherOrgInfo> weatherOrgSub = new HashMap<String, WeatherOrgInfo>();
		try
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			
			s = connection.createStatement();
			sqlString = "select distinct org, intobjectname, objectid, latitudey, longitudex from weatherassetsub";

			s.execute(sqlString);
			ResultSet rs = s.getResultSet();
			while (rs.next())
			{
				String org = rs.getString(1);
				String osName = rs.getString(2);
				long objectId = rs.getLong(3);
				WeatherOrgInfo orgInfo;
				WeatherAssetInfo assetInfo;
				Map<String, WeatherAssetInfo> assets;
				String refId = osName + "," + objectId;
				orgInfo = weatherOrgSub.get(org);
				if (orgInfo == null)
				{
					orgInfo = new WeatherOrgInfo(org);
					weatherOrgSub.put(org, orgInfo);
				}
				assets = orgInfo.getAssetMap();
				// The first asset seen for an org creates its asset map.
				if (assets == null)
				{
					assets = new HashMap<String, WeatherAssetInfo>();
					assetInfo = new WeatherAssetInfo(refId, osName, objectId, null, "Add",rs.getDouble(4), rs.getDouble(5));
					assets.put(refId, assetInfo);
					orgInfo.setAssetMap(assets);
				}
				else
				{
					assetInfo = assets.get(refId);
					if (assetInfo == null)
					{
						assetInfo = new WeatherAssetInfo(refId, osName, objectId, null, "Add", rs.getDouble(4), rs.getDouble(5));
						assets.put(refId, assetInfo);
					}
				}
			}
			loadWeatherOrg(weatherOrgSub);
			return weatherOrgSub;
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
	 * Reads one joined row per group. An org already in the given map reuses that object for its
	 * groups. Any other org gets a new WeatherOrgInfo with client id, decrypted secret and server
	 * URL, which goes into the weatherOrgs field and not into the given map.
	 */
	private void loadWeatherOrg(Map<String, WeatherOrgInfo> weatherOrgSub) throws MXException
	{
		String sqlString = null;
		Statement s = null;
		UserInfo systemUserInfo = null;
		try
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			
			s = connection.createStatement();
			sqlString = "select wo.org, wo.clientid, wo.clientsecret, wo.serverurl, wg.groupname from weatherorg wo join weathergroup wg on wo.org = wg.org";

			s.execute(sqlString);
			ResultSet rs = s.getResultSet();
			while (rs.next())
			{
				String org = rs.getString(1);
				WeatherOrgInfo orgInfo;
				orgInfo = weatherOrgSub.get(org);
				if (orgInfo == null)
				{
					String clientSecret = null;
					byte[] encryptedValue = rs.getBytes(3);
					// wasNull refers to column 3 just read: a null secret stays null, and anything
					// else is decrypted with the server cipher.
					if (!rs.wasNull())
					{
						clientSecret = MXServer.getMXServer().getMXCipher().decData(encryptedValue);
					}
					else
					{
						clientSecret = null;
					}
					orgInfo = new WeatherOrgInfo(org, rs.getString(2), clientSecret, rs.getString(4));
					weatherOrgs.put(org, orgInfo);
				}
				WeatherGroupInfo groupInfo = new WeatherGroupInfo(org, rs.getString(5), orgInfo);
				// Keyed by group name, so a later row with the same group name replaces the
				// earlier one.
				weatherGroups.put(rs.getString(5), groupInfo);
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
	 * Sets each configured object's latitude and longitude attribute paths on its data-dictionary
	 * MboSetInfo and returns nothing.
	 */
	public void loadLatLong() throws MXException
	{
		String sqlString = null;
		Statement s = null;
		UserInfo systemUserInfo = null;
		try
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			
			s = connection.createStatement();
			sqlString = "select objectname, relation, latcfg, loncfg from geoobjectcfg";

			s.execute(sqlString);
			ResultSet rs = s.getResultSet();
			while (rs.next())
			{
				String objectName = rs.getString(1);
				MboSetInfo msi = MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName);
				String rel = rs.getString(2);
				// wasNull refers to the relation read just above. With no relation the attribute
				// names are used as they are; otherwise they are prefixed, e.g. relation ADDR and
				// LATITUDEY give "ADDR.LATITUDEY".
				if (rs.wasNull())
				{
					msi.setLatitude(rs.getString(3));
					msi.setLongtitude(rs.getString(4));
				}
				else
				{
					msi.setLatitude(rel + "." + rs.getString(3));
					msi.setLongtitude(rel + "." + rs.getString(4));
				}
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

	@Override
	public void reload() throws MXException
	{
		init();
	}

	@Override
	public synchronized void reload(String key) throws MXException
	{
		// Four parts such as "P1,MXASSET,1001,USER1" add a subscription, and five parts remove it
		// without reading the fifth. Any other count is ignored, and a non-numeric id throws
		// NumberFormatException.
		String[] locsite = key.split(",");
		if (locsite.length==4)
		{
			addAstSub(locsite[0], locsite[1], Long.parseLong(locsite[2]), locsite[3]);
		}
		else if (locsite.length==5)
		{
			removeAstSub(locsite[0], locsite[1], Long.parseLong(locsite[2]), locsite[3]);
		}
	}

	@Override
	public String getName()
	{
		return "WETHAST";
	}

	/**
	 * Answers false when either the product or the asset reference is unknown.
	 */
	public synchronized boolean exists(String productCode, String osName, long objectId, String userId) throws MXException
	{
		Map<String, Set<String>> prodAstSubMap = astSubsMap.get(productCode);
		if (prodAstSubMap == null)
		{
			return false;
		}
		String refId = osName + "," + objectId;
		Set<String> userids = prodAstSubMap.get(refId);
		if (userids == null)
		{
			return false;
		}
		else
		{
			return userids.contains(userId);
		}
	}

	/**
	 * Returns the live map rather than a copy, so later reloads change what the caller sees. The
	 * lock covers only the return itself.
	 */
	public synchronized Map<String, Map<String, Set<String>>> getAllSubscriptions()
	{
		return astSubsMap;
	}
}
