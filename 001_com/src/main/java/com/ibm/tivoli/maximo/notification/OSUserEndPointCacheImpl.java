/*
 * Caches the rows of usernotificationpoint as a list of endpoints per user name. init and either
 * reload rebuild the list in full. init and the reader are synchronized on the instance, so
 * lookups wait while a load runs.
 */
package com.ibm.tivoli.maximo.notification;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class OSUserEndPointCacheImpl implements MaximoCache
{
	private MXLogger getLogger() {
		return MXLoggerFactory.getLogger("maximo.oslc");
	}

	private Map<String, List<UserEndPointInfo>> userEpMap = new HashMap<>();

	@Override
	public synchronized void init() throws MXException
	{
		// Clearing first means a failed load leaves only the rows read before the error.
		userEpMap.clear();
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
			// Rows come sorted by dflt and are appended in that order, so each user's list follows
			// the database's ascending dflt order. A user may hold several endpoints, and more
			// than one may be flagged default.
			s.execute("select username, endpointname,dflt from usernotificationpoint order by dflt");
			ResultSet rs = s.getResultSet();
			while (rs.next())
			{
				String userName = rs.getString(1);
				String endpointName = rs.getString(2);
				boolean defaultEp=rs.getBoolean(3);
				List<UserEndPointInfo> list=userEpMap.get(userName);
				if (list==null)
				{
					list=new ArrayList<>();
					userEpMap.put(userName, list);
				}
				list.add(new UserEndPointInfo(endpointName,defaultEp));
			}
		}catch (Exception e)
		{
			if (e instanceof MXException)
				throw (MXException) e;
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

	/**
	 * Returns the cached list itself, not a copy, or null for a user with no endpoints. A reload
	 * builds new lists and leaves a list already handed out unchanged.
	 */
	public synchronized List<UserEndPointInfo> getEndpointForUser(String userName)
	{
		return userEpMap.get(userName);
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
		return "USEREP";
	}

}
