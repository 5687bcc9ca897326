/*
 * Caches userdevice rows as, per user name, a map from device id to a DeviceInfo holding the
 * device type and active flag. init clears and reloads the whole map. The synchronized readers
 * return a user's devices or one active device. Lookups wait while a load runs, because init is
 * synchronized on the same instance.
 */
package com.ibm.tivoli.maximo.notification;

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
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class UserDeviceCacheImpl implements MaximoCache
{
	private MXLogger getLogger() {
		return MXLoggerFactory.getLogger("maximo.oslc");
	}

	private Map<String, Map<String, DeviceInfo>> userDeviceMap = new HashMap<>();

	@Override
	public synchronized void init() throws MXException
	{
		userDeviceMap.clear();
		loadUserEPInfo();
	}

	private void loadUserEPInfo() throws MXException
	{
		Statement s = null;
		UserInfo systemUserInfo = null;
		try
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			s = connection.createStatement();
			s.execute("select username, deviceid,devicetype,active from userdevice");
			ResultSet rs = s.getResultSet();
			while (rs.next())
			{
				String userName = rs.getString(1);
				String deviceId = rs.getString(2);
				String deviceType=rs.getString(3);
				// getBoolean turns the active column into the flag that getActiveDeviceForUser
				// tests.
				boolean active=rs.getBoolean(4);
				Map<String,DeviceInfo> mapDev=userDeviceMap.get(userName);
				if (mapDev==null)
				{
					mapDev=new HashMap<>();
					userDeviceMap.put(userName, mapDev);
				}
				// A second row with the same user and device id replaces the earlier entry.
				mapDev.put(deviceId, new DeviceInfo(deviceId,deviceType,active));
			}
		}catch (Exception e)
		{
			if (e instanceof MXException)
				throw (MXException) e;
			// Failures other than MXException, such as SQLException, are wrapped with the
			// iface/oslcloaderr message. The connection and statement are released in finally
			// either way.
			throw new MXApplicationException("iface","oslcloaderr", e);
		}
		finally
		{
			if (systemUserInfo != null)
				try
				{
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} catch (RemoteException re)
				{
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(),re);
				}
			try
			{
				if (s!= null)
					s.close();
			}catch (Exception e)
			{
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}

	public synchronized Map<String,DeviceInfo> getDevicesForUser(String userName)
	{
		// Returns the cached map itself, or null for an unknown user.
		return userDeviceMap.get(userName);
	}

	/**
	 * Returns the first active device met while iterating the HashMap, so with two active devices
	 * the one returned is not fixed. Returns null when the user is unknown or has no active
	 * device.
	 */
	public synchronized DeviceInfo getActiveDeviceForUser(String userName)
	{
		Map<String,DeviceInfo> map=userDeviceMap.get(userName);
		if (map==null)
			return null;
		Set<Map.Entry<String, DeviceInfo>> set=map.entrySet();
		for (Map.Entry<String, DeviceInfo> entry : set)
		{
			if (entry.getValue().isActive())
				return entry.getValue();
		}
		return null;
	}

	@Override
	public void reload() throws MXException
	{
		init();
	}

	@Override
	public void reload(String key) throws MXException
	{
		reload();
	}

	@Override
	public String getName()
	{
		return "USERDV";
	}

}
