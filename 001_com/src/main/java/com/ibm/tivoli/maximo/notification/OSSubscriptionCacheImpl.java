/*
 * Caches the active osusersubscription rows and keeps notification listeners in step with them.
 * init clears both lookup maps and reloads them. notificationMap files each row by object
 * structure, record id, event and user, while activeUserSubscriptionMap keeps only the users per
 * record. A null record id stands for a subscription to every record. osSet outlives reloads, so a
 * listener is registered the first time a name is seen and removed once no active row names it.
 */
package com.ibm.tivoli.maximo.notification;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import psdi.iface.mic.MicUtil;
import psdi.iface.mos.OSListenerService;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class OSSubscriptionCacheImpl implements MaximoCache
{
	// InternalObjectName, recordId, EventName, subscription per user
	private Map<String, Map<Long,Map<String, Map<String, OSSubscriptionInfo>>>> notificationMap = new HashMap<>();
	// InternalObjectName,Set of users per recordid (null if all records)
	private Map<String, Map<Long, Set<String>>> activeUserSubscriptionMap = new HashMap<>();
	// Set of OSName currently subscribed
	private Set<String> osSet = new HashSet<>();
	/**
	 * osSet is kept so that names from an earlier load are matched rather than subscribed again.
	 * Because the maps are cleared first, a load that throws leaves only the rows read before the
	 * error.
	 */
	@Override
	public synchronized void init() throws MXException
	{
		notificationMap.clear();
		activeUserSubscriptionMap.clear();
		loadNotificationInfo();
	}

	private void loadNotificationInfo() throws MXException
	{
		Statement s = null;
		UserInfo systemUserInfo = null;
		Set<String> subscribedSet = new HashSet<>();
		try
		{
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			s = connection.createStatement();
			s.execute("select eventname, intobjectname, objectid, eventforuser, endpointname, pushuritemplate, pushtag, pushtitle,snoozetime,usercondition,msgtemplate,usernotftype, osusersubscriptionid from osusersubscription where active=1");
			ResultSet rs = s.getResultSet();
			while (rs.next())
			{
				String eventName = rs.getString(1);
				String osName = rs.getString(2);
				boolean registerListener=false;
				if (!osSet.contains(osName))
				{
					osSet.add(osName);
					registerListener=true;
				}
				subscribedSet.add(osName);
				Long objectid =rs.getLong(3);
				// getLong gives 0 for SQL NULL, so a null objectid and a 0 objectid both go under
				// the null, all-records key.
				if (rs.wasNull() || objectid ==0L)
					objectid=null;
				Map<Long,Set<String>> userIdMap=activeUserSubscriptionMap.get(osName);
				if (userIdMap==null)
				{
					userIdMap=new HashMap<>();
					activeUserSubscriptionMap.put(osName, userIdMap);
				}
				Set<String> userSet=userIdMap.get(objectid);
				if (userSet==null)
				{
					userSet=new HashSet<>();
					userIdMap.put(objectid, userSet);
				}
				String eventForUser = rs.getString(4);
				userSet.add(eventForUser);
				String epName = rs.getString(5);
				String pushUriTemplate = rs.getString(6);
				String pushTag = rs.getString(7);
				String pushTitle = rs.getString(8);
				java.sql.Date snoozeTill = rs.getDate(9);
				String userCondition = rs.getString(10);
				String msgTemplate = rs.getString(11);
				String userNotfType = rs.getString(12);
				long osUserSubscriptionId = rs.getLong(13);
				Map<Long, Map<String, Map<String, OSSubscriptionInfo>>> osNotfMap=notificationMap.get(osName);
				if (osNotfMap==null)
				{
					osNotfMap=new HashMap<>();
					notificationMap.put(osName,osNotfMap);
				}
				Map<String, Map<String, OSSubscriptionInfo>> notfMap=osNotfMap.get(objectid);
				if (notfMap==null)
				{
					notfMap=new HashMap<>();
					osNotfMap.put(objectid,notfMap);
				}
				Map<String, OSSubscriptionInfo> userSubNotf=notfMap.get(eventName);
				if (userSubNotf==null)
				{
					userSubNotf=new HashMap<>();
					notfMap.put(eventName, userSubNotf);
				}
				userSubNotf.put(eventForUser, new OSSubscriptionInfo(eventForUser, epName, pushUriTemplate,pushTag,pushTitle,snoozeTill,userCondition,msgTemplate,userNotfType,osUserSubscriptionId));
				if (registerListener)
				{
					// The first row naming a structure supplies the event info, so its
					// isEnforceOSRelations flag applies to the one listener for that structure.
					// The "notf:" key is what unsubscribe later removes.
					OSEventInfo eventInfo=OSEventCache.getInstance().getEventInfo(osName,eventName);
					OSListenerService.getInstance().subscribeOSEvents(osName, new OSNotificationListener(),"notf:"+osName,eventInfo.isEnforceOSRelations());
				}
			}
			// Names still in osSet from an earlier load but absent from this one are unsubscribed
			// here.
			unsubscribe(subscribedSet);
		}catch (Exception e)
		{
			if (e instanceof MXException)
				throw (MXException) e;
			throw new MXApplicationException("iface","oslcloaderr", e);
		}
		finally
		{
			// Cleanup runs whether or not the load succeeded. Its own failures are logged, not
			// thrown, so an earlier exception still reaches the caller.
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
	 * Only the exact id is checked. A user subscribed to all records of a name gets false for
	 * record 42; that user is found only with a null id.
	 */
	public synchronized boolean isUserSubscribed(String osName, Long id, UserInfo userInfo)
	{
		Map<Long,Set<String>> userMap=activeUserSubscriptionMap.get(osName);
		if (userMap==null)
			return false;
		Set<String> userSet=userMap.get(id);
		if (userSet==null)
			return false;
		return userSet.contains(userInfo.getPersonId());
	}

	/**
	 * An empty osSet needs no work. Removal goes through the iterator so the set can shrink while
	 * it is being walked.
	 */
	private void unsubscribe(Set<String> subscribedSet) throws MXException
	{
		if (osSet==null || osSet.size()==0)
			return;
		Iterator<String> itr=osSet.iterator();
		while (itr.hasNext())
		{
			String osName=itr.next();
			if (!subscribedSet.contains(osName))
			{
				OSListenerService.getInstance().unsubscribeOSEvents("notf:"+osName);
				itr.remove();
			}
		}
	}

	/**
	 * With a null objectid only the all-records map is returned. Otherwise, when just one of the
	 * record's map and the all-records map exists, the cached map itself is returned, and null is
	 * returned when neither does.
	 */
	public synchronized Map<String,Map<String, OSSubscriptionInfo>> getListenersForResource(String osName, Long objectid)
	{
		Map<Long, Map<String,Map<String, OSSubscriptionInfo>>> map=notificationMap.get(osName);
		if (map!=null)
		{
			if (objectid!=null)
			{
				Map<String,Map<String, OSSubscriptionInfo>> subIdMap= map.get(objectid);
				Map<String,Map<String, OSSubscriptionInfo>> subNullMap= map.get(null);
				if (subIdMap==null && subNullMap!=null)
					return subNullMap;
				if (subNullMap==null && subIdMap!=null)
					return subIdMap;
				if (subNullMap==null && subIdMap==null)
					return null;
				// The merge goes into a new map, so the cached maps stay as loaded; on a shared event
				// name the users of both are kept, a user's per-record subscription winning.
				Map<String,Map<String, OSSubscriptionInfo>> merged = new HashMap<>(subNullMap);
				for (Map.Entry<String,Map<String, OSSubscriptionInfo>> e : subIdMap.entrySet())
					merged.merge(e.getKey(), e.getValue(), (all, own) -> { Map<String, OSSubscriptionInfo> users = new HashMap<>(all); users.putAll(own); return users; });
				return merged;
			}
			return map.get(null);
		}
		return null;
	}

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
		return "OSNOTF";
	}

}
