/*
 * Caches group-by templates read from the database, keyed first by object structure name and then
 * by template name. init() installs a fresh map, fills it from active gbtemplate rows, then
 * attaches group-by and sort-by configuration from gbtemplatecfg and conditions from
 * gbtemplatecond. The three later loaders skip rows whose template was not loaded first, so this
 * call order is required. Loaders and lookups all synchronize on the cache instance, so readers
 * wait while a reload runs. Each loader takes a connection under the system user's connection key
 * and frees it in its finally block.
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

public class OslcGbTemplateCacheImpl implements MaximoCache {

	/**
	 * Replaced with a newly built map by init(); lookups wait while a reload runs.
	 */
	private Map<String /* osname */, Map<String /* template name */, OslcGbTemplateInfo>> templateMap = new HashMap<String, Map<String, OslcGbTemplateInfo>>();

	public OslcGbTemplateCacheImpl() {}

	/**
	 * Starting from an empty map drops templates that were deleted or deactivated since the last
	 * load. An exception from any loader propagates and leaves whatever was loaded so far in
	 * templateMap.
	 */
	public synchronized void init() throws MXException {
		templateMap = new HashMap<String, Map<String, OslcGbTemplateInfo>>();
		loadGbTemplate();
		loadGbTemplateCfgGroupBy();
		loadGbTemplateCfgSortBy();
		loadGbTemplateCond();
	}

	private synchronized void loadGbTemplate() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;
		try {
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
	
			s = connection.createStatement();
			// Only rows with active=1 are cached. A later row with the same osname and
			// templatename replaces the earlier one in the inner map.
			s.execute("select g.templatename, g.savedqueryname, g.havingclause, g.relprop, g.description, g.osname from gbtemplate g where g.active=1");
			ResultSet rs = s.getResultSet();
			while (rs.next()) {
				String templatename = rs.getString(1);
				String savedqueryname = rs.getString(2);
				String havingclause = rs.getString(3);
				String relprop = rs.getString(4);
				String description = rs.getString(5);
				String osname = rs.getString(6);

				Map<String, OslcGbTemplateInfo> osnameMap = templateMap.get(osname);
				if (osnameMap == null) {
					osnameMap = new HashMap<String, OslcGbTemplateInfo>();
					templateMap.put(osname, osnameMap);
				}

				OslcGbTemplateInfo templateInfo = new OslcGbTemplateInfo(templatename, savedqueryname, havingclause, relprop, description, osname);
				osnameMap.put(templatename, templateInfo);
			}
		} catch (Exception e) {
			if (e instanceof MXException) {
				throw (MXException) e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		} finally {
			// The connection key comes from systemUserInfo, so there is nothing to free if the
			// security lookup failed before it was set.
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				}
				catch (RemoteException re) {
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}
			}
			try {
				if (s != null) s.close();
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}

	private synchronized void loadGbTemplateCfgGroupBy() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;
		try {
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
	
			s = connection.createStatement();
			// Rows arrive ordered by groupbyorder, so entries are handed to setCfgGroupByMap in
			// that sequence.
			s.execute("select g.templatename, g.attributename, g.groupbyon, g.aggregatefunction, g.groupbyorder, g.sortbyorder, g.ascending, g.osname from gbtemplatecfg g order by g.groupbyorder");
			ResultSet rs = s.getResultSet();
			while (rs.next()) {
				String templatename = rs.getString(1);
				String attributename = rs.getString(2);
				// getInt returns 0 for SQL NULL, so a null flag becomes false; only exactly 1
				// gives true.
				int groupbyonInt = rs.getInt(3);
				Boolean groupbyon = false;
				if (groupbyonInt == 1) groupbyon = true;
				String aggregatefunction = rs.getString(4);
				String groupbyorder = rs.getString(5);
				String sortbyorder = rs.getString(6);
				int ascendingInt = rs.getInt(7);
				Boolean ascending = false;
				if (ascendingInt == 1) ascending = true;
				String osname = rs.getString(8);

				Map<String, OslcGbTemplateInfo> osnameMap = templateMap.get(osname);
				// Configuration rows for object structures or templates not loaded by
				// loadGbTemplate, such as inactive templates, are ignored.
				if (osnameMap == null) continue;

				OslcGbTemplateInfo templateInfo = osnameMap.get(templatename);
				if (templateInfo == null) continue;

				OslcGbTemplateCfgInfo templateCfgGroupbyInfo = new OslcGbTemplateCfgInfo(attributename, groupbyon, aggregatefunction, groupbyorder, sortbyorder, ascending);

				// Prefixing the aggregate keeps one attribute under several aggregates apart; for
				// example, attribute wonum with function COUNT gives key COUNT.wonum, while wonum
				// with no function or an empty one gives wonum.
				String key = attributename;
				if (aggregatefunction != null && !aggregatefunction.isEmpty()) {
					key = aggregatefunction + "." + attributename;
				}
				templateInfo.setCfgGroupByMap(key, templateCfgGroupbyInfo);
			}
		} catch (Exception e) {
			if (e instanceof MXException) {
				throw (MXException) e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		} finally {
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				}
				catch (RemoteException re) {
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}
			}
			try {
				if (s != null) s.close();
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}

	private synchronized void loadGbTemplateCfgSortBy() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;
		try {
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());

			s = connection.createStatement();
			// Reads the same gbtemplatecfg rows again, this time ordered by sortbyorder, so the
			// sort-by entries are handed over in sort sequence.
			s.execute("select g.templatename, g.attributename, g.groupbyon, g.aggregatefunction, g.groupbyorder, g.sortbyorder, g.ascending, g.osname from gbtemplatecfg g order by g.sortbyorder");
			ResultSet rs = s.getResultSet();
			while (rs.next()) {
				String templatename = rs.getString(1);
				String attributename = rs.getString(2);
				int groupbyonInt = rs.getInt(3);
				Boolean groupbyon = false;
				if (groupbyonInt == 1) groupbyon = true;
				String aggregatefunction = rs.getString(4);
				String groupbyorder = rs.getString(5);
				String sortbyorder = rs.getString(6);
				int ascendingInt = rs.getInt(7);
				Boolean ascending = false;
				if (ascendingInt == 1) ascending = true;
				String osname = rs.getString(8);

				Map<String, OslcGbTemplateInfo> osnameMap = templateMap.get(osname);
				if (osnameMap == null) continue;

				OslcGbTemplateInfo templateInfo = osnameMap.get(templatename);
				if (templateInfo == null) continue;

				// Unlike the group-by loader, rows without a sort order are left out, so only
				// attributes that set sortbyorder enter the sort-by map.
				if (sortbyorder == null) continue;

				String key = attributename;
				if (aggregatefunction != null && !aggregatefunction.isEmpty()) {
					key = aggregatefunction + "." + attributename;
				}
				OslcGbTemplateCfgInfo templateCfgSortbyInfo = new OslcGbTemplateCfgInfo(attributename, groupbyon, aggregatefunction, groupbyorder, sortbyorder, ascending);
				templateInfo.setCfgSoryByMap(key, templateCfgSortbyInfo);
			}
		} catch (Exception e) {
			if (e instanceof MXException) {
				throw (MXException) e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		} finally {
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				}
				catch (RemoteException re) {
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}
			}
			try {
				if (s != null) s.close();
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}

	private synchronized void loadGbTemplateCond() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;
		try {
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
	
			s = connection.createStatement();
			// Conditions are read in no particular order and keyed by conditionname within their
			// template.
			s.execute("select g.templatename, g.conditionname, g.condition, g.color, g.osname from gbtemplatecond g");
			ResultSet rs = s.getResultSet();
			while (rs.next()) {
				String templatename = rs.getString(1);
				String conditionname = rs.getString(2);
				String condition = rs.getString(3);
				String color = rs.getString(4);
				String osname = rs.getString(5);

				Map<String, OslcGbTemplateInfo> osnameMap = templateMap.get(osname);
				if (osnameMap == null) continue;

				OslcGbTemplateInfo templateInfo = osnameMap.get(templatename);
				if (templateInfo == null) continue;

				OslcGbTemplateCondInfo templateCondInfo = new OslcGbTemplateCondInfo(conditionname, condition, color);
				templateInfo.setCondMap(conditionname, templateCondInfo);
			}
		} catch (Exception e) {
			if (e instanceof MXException) {
				throw (MXException) e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		} finally {
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				}
				catch (RemoteException re) {
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}
			}
			try {
				if (s != null) s.close();
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}

	/**
	 * A reload rebuilds the whole cache through init().
	 */
	public void reload() throws MXException {
		init();
	}

	/**
	 * The key is not used; the entire cache is rebuilt as in reload().
	 */
	public void reload(String key) throws MXException {
		init();
	}

	/**
	 * Returns the fixed name that identifies this cache.
	 */
	public String getName() {
		return "GBTEMPDATA";
	}

	/**
	 * Returns the live internal map rather than a copy. A caller holding it keeps the old map
	 * after init() installs a new one.
	 */
	public synchronized Map<String, Map<String, OslcGbTemplateInfo>> getAllTemplates() throws MXException {
		return templateMap;
	}

	/**
	 * Returns null when no active template exists for the object structure.
	 */
	public synchronized Map<String, OslcGbTemplateInfo> getTemplatesByOsName(String osname) throws MXException {
		if (templateMap.containsKey(osname)) {
			return templateMap.get(osname);
		}
		return null;	
	}

	/**
	 * Returns null if either the object structure or the template name is absent.
	 */
	public synchronized OslcGbTemplateInfo getTemplateByOsAndTemplateName(String osname, String templatename) throws MXException {
		if (templateMap.containsKey(osname)) {
			Map<String, OslcGbTemplateInfo> map = templateMap.get(osname);
			if (map.containsKey(templatename)) {
				return map.get(templatename);
			}
		}
		return null;	
	}
}
