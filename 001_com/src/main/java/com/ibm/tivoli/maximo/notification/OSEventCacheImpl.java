/*
 * Caches object-structure event definitions and their per-language descriptions for the
 * notification code, as a MaximoCache named "OSEVENT". init clears both maps and refills them from
 * osevent, oseventcondition and, when defined, l_osevent, using plain JDBC on the system user's
 * connection. Both reload forms run a full init. Lookups and init are synchronized on the
 * instance, so a lookup waits while the maps are being rebuilt.
 */
package com.ibm.tivoli.maximo.notification;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.mbo.MboSetInfo;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class OSEventCacheImpl implements MaximoCache {

	private MXLogger getLogger() {
		return MXLoggerFactory.getLogger("maximo.oslc");
	}
	
	/**
	 * Maps object structure name to event name to OSEventInfo, which carries the event's
	 * conditions.
	 */
	private Map<String,Map<String, OSEventInfo>> eventMap;
	/**
	 * Maps object structure name to event name to language code to description. The null language
	 * key holds the base description when translations are loaded.
	 */
	private Map<String,Map<String,  Map<String,String>>> descMap;
	
	public OSEventCacheImpl() {
		eventMap = new HashMap<String,Map<String,OSEventInfo>>();
		descMap = new HashMap<String,Map<String, Map<String,String>>>();
	}
	
	/**
	 * If a load throws, the maps keep only what was read before the failure.
	 */
	public synchronized void init() throws MXException {
		eventMap.clear();
		descMap.clear();
		loadEventTemplate();
		loadEventML();
	}
	private void loadEventML() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;
		try {
			String baseLang = MXServer.getMXServer().getBaseLang();
			MboSetInfo mlLocations = MXServer.getMXServer().getMaximoDD().
					getMboSetInfo("L_OSEVENT");
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());	
			s = connection.createStatement();
			// A null MboSetInfo means the data dictionary has no L_OSEVENT table. Then only base
			// descriptions are read and stored under the base language code. Otherwise the outer
			// join gives one row per translation, or a single row with null translation columns.
			if(mlLocations==null) {
				s.execute("select eventname, intobjectname, description from osevent");
			} else {
				s.execute("select l.eventname, l.intobjectname, l.description, ll.description, ll.langcode from osevent l left outer join l_osevent ll on l.oseventid=ll.ownerid");
			}
			ResultSet rs = s.getResultSet();
			if(mlLocations==null) {
				while(rs.next()) {
					String evt = rs.getString(1);
					String osname = rs.getString(2);
					String desc = rs.getString(3);
					Map<String,Map<String,String>> evtDescMap = descMap.get(osname);
					if(evtDescMap==null) {
						evtDescMap = new HashMap<String, Map<String,String>>();
						descMap.put(osname, evtDescMap);
					}
					Map<String, String> mlmap = evtDescMap.get(evt);
					if(mlmap==null) {
						mlmap = new HashMap<String,String>();
						evtDescMap.put(evt, mlmap);
					}
					mlmap.put(baseLang, desc);
				}
			} else {
				while(rs.next()) {
					String evt = rs.getString(1);
					String osname = rs.getString(2);
					String desc = rs.getString(3);
					String ldesc = rs.getString(4);
					String langCode = rs.getString(5);
					Map<String,Map<String,String>> evtDescMap = descMap.get(osname);
					if(evtDescMap==null) {
						evtDescMap = new HashMap<String, Map<String,String>>();
						descMap.put(osname, evtDescMap);
					}
					Map<String, String> mlmap = evtDescMap.get(evt);
					if(mlmap==null) {
						mlmap = new HashMap<String,String>();
						// Only the first row for an event stores the base description, under the
						// null key. getEventDesc falls back to this entry.
						mlmap.put(null, desc);
						evtDescMap.put(evt, mlmap);
					}
					// A join row with no translation has a null langcode and adds nothing.
					if(langCode!=null && !langCode.isEmpty()) {
						mlmap.put(langCode, ldesc);
					}
				}
			}
		}
		catch (Exception e) {
			// MXExceptions pass through unchanged. Any other exception is wrapped as
			// iface/oslcloaderr.
			if (e instanceof MXException) throw (MXException)e;
			throw new MXApplicationException("iface", "oslcloaderr", e);
		} finally {
			// The connection is freed by the system user's connection key, and the statement is
			// closed, which also closes its result set. Errors in either step are logged, not
			// thrown.
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} catch (RemoteException re)
				{
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(),re);
				}
			}
			try {
				if(s!=null) {
					s.close();
				}
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}

	
	private void loadEventTemplate() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;
		try {
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());	
			s = connection.createStatement();
			// The outer join gives one row per condition, or one row with null condition columns
			// for an event without conditions.
			s.execute("select ose.eventname, ose.intobjectname, ose.eventfilter, ose.eventcondand, ose.applyto,"
					+ " osec.attributename, osec.relationpath, osec.operator, osec.value, osec.valuetype,"
					+ " ose.onadd, ose.onupdate, ose.ondelete,"
					+ " ose.msgtemplate, ose.usewith, ose.enfosrelations "
					+ "from osevent ose left outer join oseventcondition osec on ose.eventname=osec.eventname and ose.intobjectname=osec.intobjectname "
					+ "order by ose.intobjectname,ose.eventname");
			ResultSet rs = s.getResultSet();
			while(rs.next()) {
				String eventName = rs.getString(1);
				String osName = rs.getString(2);
				String eventfilter = rs.getString(3);
				boolean eventConditionAnded = rs.getBoolean(4);
				String applyTo = rs.getString(5);
				boolean onAdd = rs.getBoolean(11);
				boolean onUpdate = rs.getBoolean(12);
				boolean onDelete = rs.getBoolean(13);
				String msgTemplate = rs.getString(14);
				String useWith = rs.getString(15);
				boolean enfOSRelations = rs.getBoolean(16);
				
				Map<String,OSEventInfo> osEventMap = eventMap.get(osName);
				if(osEventMap==null) {
					osEventMap = new HashMap<String,OSEventInfo>();
					eventMap.put(osName, osEventMap);
				}
				// The first row for an event builds its OSEventInfo from the event columns. Later
				// rows only add conditions, so an event with two conditions gives two rows, one
				// info object and two addCondition calls.
				OSEventInfo info = osEventMap.get(eventName);
				if(info==null) {
					info = new OSEventInfo(osName,eventName, eventfilter,eventConditionAnded,applyTo,onAdd, onUpdate, onDelete,msgTemplate,useWith, enfOSRelations);
					osEventMap.put(eventName, info);
				}
				String attrName = rs.getString(6);
				String relationPath = rs.getString(7);
				String operator = rs.getString(8);
				String value = rs.getString(9);
				String valueType = rs.getString(10);
				// A null attribute name is the outer join's filler row, so no condition is added.
				if(attrName!=null) {
					info.addCondition(new OSEventConditionInfo(attrName, operator, value, valueType,relationPath));
				}
			}
		}
		catch (Exception e) {
			if (e instanceof MXException) throw (MXException)e;
			throw new MXApplicationException("iface", "oslcloaderr", e);
		} finally {
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} catch (RemoteException re)
				{
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(),re);
				}
			}
			try {
				if(s!=null) {
					s.close();
				}
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}

	}

	
	public void reload() throws MXException {
		init();
		
	}

	/**
	 * The key is ignored and the whole cache is rebuilt.
	 */
	public void reload(String key) throws MXException {
		reload();
	}
	
	
	public String getName() {
		return "OSEVENT";
	}

	public synchronized OSEventInfo getEventInfo(String osName, String eventName) {
		Map<String, OSEventInfo> map = eventMap.get(osName);
		return map==null?null:map.get(eventName);
	}
	
	/**
	 * Returns null while the cache is empty or the event is unknown. An empty or null language
	 * becomes the base language. Without L_OSEVENT, descriptions sit only under the base language,
	 * so a request for any other language finds neither that key nor the null key and returns
	 * null.
	 */
	public synchronized String getEventDesc(String osName, String eventName, String langCode ) throws RemoteException,MXException {
		if(descMap.size()==0) {
			return null;
		}
		Map<String, Map<String,String>> evtDescMap = descMap.get(osName);
		if(evtDescMap!=null) {
			  Map<String,String> mlmap = evtDescMap.get(eventName);
			  if(mlmap!=null) {
				if(langCode==null || langCode.isEmpty()) {
					langCode = MXServer.getMXServer().getBaseLang();
				}
				String desc = mlmap.get(langCode);
				if(desc==null) {
					return mlmap.get(null);
				} else {
					return desc;
				}
					
			  }
		}
		return null;
	}

	/**
	 * Returns the cached inner map itself, not a copy, so any change a caller makes alters the
	 * cache.
	 */
	public synchronized Map<String,OSEventInfo> getOSEventMap(String osName) {
		return eventMap.get(osName);
	}
}
