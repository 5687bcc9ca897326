/*
 * Caches osrecordtouchlog as, per object structure name, the set of people who touched each record
 * id. init clears and reloads the whole table. The two synchronized readers answer whether a given
 * person touched a record, or whether anyone did.
 */
package com.ibm.tivoli.maximo.notification;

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
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class RecordTouchedCacheImpl implements MaximoCache
{
	private Map<String, Map<Long, Set<String>>> recTouchedMap = new HashMap<>();

	@Override
	public synchronized void init() throws MXException
	{
		// A failed load leaves only the rows read before the error, since the map is cleared
		// first.
		recTouchedMap.clear();
		loadRecordTouchedInfo();
	}

	private void loadRecordTouchedInfo() throws MXException
	{
		Statement s = null;
		UserInfo systemUserInfo = null;
		try
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			s = connection.createStatement();
			s.execute("select intobjectname, objectid, touchedby from osrecordtouchlog");
			ResultSet rs = s.getResultSet();
			while (rs.next())
			{
				String osName = rs.getString(1);
				// getLong gives 0 for a SQL NULL objectid, so such rows are filed under record 0.
				// Unlike the subscription cache, this map has no null key.
				Long objectid = rs.getLong(2);
				String touchedBy = rs.getString(3);
				Map<Long, Set<String>> touchMap = recTouchedMap.get(osName);
				if (touchMap == null)
				{
					touchMap = new HashMap<>();
					recTouchedMap.put(osName, touchMap);
				}
				Set<String> touchedBySet = touchMap.get(objectid);
				if (touchedBySet == null)
				{
					touchedBySet = new HashSet<>();
					touchMap.put(objectid, touchedBySet);
				}
				// Duplicate rows for the same person and record collapse into one set entry.
				touchedBySet.add(touchedBy);
			}
		} catch (Exception e)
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
	 * Keys are compared as Long values, so a lookup for record 42 matches a row stored as 42. A
	 * null objectid or an unknown name gives false.
	 */
	public synchronized boolean isRecordTouched(String osName, Long objectid, String personId)
	{
		Map<Long, Set<String>> map = recTouchedMap.get(osName);
		if (map == null)
			return false;
		Set<String> set = map.get(objectid);
		if (set != null && set.contains(personId))
			return true;
		return false;
	}

	/**
	 * True when at least one person is logged for the record. The size check covers an empty set,
	 * although the loader never stores one.
	 */
	public synchronized boolean isRecordInTouchLog(String osName, Long objectid)
	{
		Map<Long, Set<String>> map = recTouchedMap.get(osName);
		if (map == null)
			return false;
		Set<String> set = map.get(objectid);
		if (set != null && set.size()>0)
			return true;
		return false;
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
		return "RECTOUCH";
	}

}
