/*
 * Caches UI label text per application, grouped by property and id, with a translation map for
 * each label, and answers lookups in the caller's language. Each public getter loads a whole
 * application from maxlabels joined to l_maxlabels on first use, then resolves each label by the
 * user's language code, falling back to the base text. reload rebuilds every application already
 * cached, while reload(String) refreshes or drops a single label. Database reads use the system
 * user's connection, released in finally.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class OslcUITextCacheImpl implements MaximoCache {

	/**
	 * Nesting is app, then property, then id, then language code to text; the null language key
	 * holds the untranslated value from maxlabels.
	 */
	private Map<String, Map<String, Map<String, Map<String, String>>>> uitextMap = new HashMap<String, Map<String, Map<String, Map<String, String>>>>();

	@Override
	public void init() throws MXException {
		// Clearing here means every application loads lazily again on its next lookup.
		uitextMap.clear();
	}

	private synchronized void loadUITextML(String app) throws MXException {
		// An application already loaded is not queried again; with the method synchronized, two
		// threads asking for the same new app load it only once.
		if (uitextMap.containsKey(app))
			return;

		PreparedStatement s = null;
		UserInfo systemUserInfo = null;
		try {

			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();

			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			// The left outer join gives one row per translation, or one row with null translation
			// columns when a label has none.
			s = connection.prepareStatement("select m.property, m.id, m.value, lm.value, lm.langcode from maxlabels m left outer join l_maxlabels lm on m.maxlabelsid = lm.ownerid where m.app=?");

			s.setString(1, app);

			ResultSet rs = s.executeQuery();
			Map<String, Map<String, Map<String, String>>> appuitextMap = null;

			while (rs.next()) {
				String property = rs.getString(1);
				String id = rs.getString(2);
				String uitext = rs.getString(3);
				String luitext = rs.getString(4);
				String langCode = rs.getString(5);

				// The app map is created only when a row arrives, so an application with no labels
				// is never stored and the getters query it again on each call.
				if (appuitextMap == null) {
					appuitextMap = new HashMap<String, Map<String, Map<String, String>>>();
				}

				Map<String, Map<String, String>> propertyuitextMap = appuitextMap.get(property);
				if (propertyuitextMap == null) {
					propertyuitextMap = new HashMap<String, Map<String, String>>();
					appuitextMap.put(property, propertyuitextMap);
				}

				Map<String, String> mlMap = propertyuitextMap.get(id);
				// The base text is stored once, from a label's first row; later rows for the same
				// id only add translations. For example, two rows for one id with language codes
				// DE and FR give a map with keys null, DE and FR.
				if (mlMap == null) {
					 mlMap = new HashMap<String,String>();
					 mlMap.put(null, uitext);
					 propertyuitextMap.put(id, mlMap);
				}
				// A label with no translation yields a null langcode and adds nothing beyond the
				// base entry.
				if (langCode != null && !langCode.isEmpty())
					 mlMap.put(langCode, luitext);

				
			}
			if (appuitextMap != null)
				uitextMap.put(app, appuitextMap);
		} catch (Exception e) {
			// An MXException passes through; other errors are wrapped with group iface and key
			// oslcloaderr.
			if (e instanceof MXException) {
				throw (MXException) e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		} finally {
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} catch (RemoteException re) {
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}
			}
			try {
				if (s != null) {
					s.close();
				}
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}
	
	/**
	 * Loads the labels of one property and id; loads the whole app instead
	 * when the app is not cached yet.
	 */
	private void loadUITextML(String app, String property, String id) throws MXException {
		// If the app is not cached, a full load covers this label too, so the single-label query
		// is skipped.
		if (!uitextMap.containsKey(app)) {
			loadUITextML(app);
			return;
		}
		PreparedStatement s = null;
		UserInfo systemUserInfo = null;
		try {
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();

			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			ResultSet rs = null;
			s = connection.prepareStatement("select m.value, lm.value, lm.langcode from maxlabels m left outer join l_maxlabels lm on m.maxlabelsid=lm.ownerid where m.app =? and m.property=? and m.id=?");
			s.setString(1, app);
			s.setString(2, property);
			s.setString(3, id);
			rs = s.executeQuery();
			while (rs.next()) {
				String uitext = rs.getString(1);
				String luitext = rs.getString(2);
				String langCode = rs.getString(3);

				Map<String, Map<String, Map<String, String>>> appuitextMap = uitextMap.get(app);
				if (appuitextMap == null) {
					appuitextMap = new HashMap<String, Map<String, Map<String, String>>>();
					uitextMap.put(app, appuitextMap);
				}

				Map<String, Map<String, String>> propertyuitextMap = appuitextMap.get(property);
				if (propertyuitextMap == null) {
					propertyuitextMap = new HashMap<String, Map<String, String>>();
					appuitextMap.put(property, propertyuitextMap);
				}

				// Called after removeFromCache dropped this id, so a fresh translation map is
				// built and the base text is taken from the first row.
				Map<String, String> mlMap = propertyuitextMap.get(id);
				if (mlMap == null) {
					 mlMap = new HashMap<String,String>();
					 mlMap.put(null, uitext);
					 propertyuitextMap.put(id, mlMap);
				}
				if (langCode != null && !langCode.isEmpty())
					 mlMap.put(langCode, luitext);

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
				} catch (RemoteException re) {
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}
			}
			try {
				if (s != null) {
					s.close();
				}
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}


	@Override
	public void reload() throws MXException {
		// App names are copied before clearing because the entry set is a view of the map and
		// would be empty after clear.
		List<String> appList = new ArrayList<String>();
		Set<Entry<String,Map<String,Map<String,Map<String,String>>>>> entries = uitextMap.entrySet();
		for (Entry<String, Map<String, Map<String, Map<String, String>>>> entry : entries) {
			appList.add(entry.getKey());
		}
		// Only applications that were cached are reloaded; others stay unloaded until first
		// requested.
		uitextMap.clear();
		for (String app : appList) {
			loadUITextML(app);
		}
	}

	@Override
	public void reload(String key) throws MXException {
		// Expects app.property.id; a fourth part, as in app.property.id.delete, only removes the
		// label without loading it again.
		String[] keySet= key.split("\\.");
		// An application not yet cached is left alone, since its next lookup loads it in full
		// anyway.
		if (!uitextMap.containsKey(keySet[0])) {
			return;
		}
		removeFromCache(keySet[0],keySet[1],keySet[2]);
		if(keySet.length<4){
			loadUITextML(keySet[0],keySet[1],keySet[2]);	
		}
			
	}

	@Override
	public String getName() {
		return "UITEXTDATA";
	}
	
	public String getUITextForAppPropertyID (String app, String property, String id,UserInfo userInfo) throws MXException {
        if (!uitextMap.containsKey(app)) {
            loadUITextML(app);
        }
        if (uitextMap.size() == 0 || !uitextMap.containsKey(app)) {
        	return null;
        }
		Map<String, Map<String, Map<String, String>>> appuitextMap = uitextMap.get(app);
		if (appuitextMap == null) {
			return null;
		}
		
		Map<String, Map<String, String>> propertyuitextMap = appuitextMap.get(property);
		if (propertyuitextMap == null) {
			return null;
		}
		
		Map<String, String> mlMap = propertyuitextMap.get(id);
		if (mlMap == null) {
			return null;
		}
		// The user's language is tried first, then the null key; a user whose language has no
		// translation gets the base text.
		String langCode = userInfo.getLangCode();
		String uitext = mlMap.get(langCode);
		if (uitext == null){
			uitext = mlMap.get(null);
		}
		return uitext;
	}
	
	public Map<String, String> getUITextForAppProperty(String app, String property,UserInfo userInfo) throws MXException {
        if (!uitextMap.containsKey(app)) {
            loadUITextML(app);
        }
        if (uitextMap.size() == 0 || !uitextMap.containsKey(app)) {
        	return null;
        }
        Map<String, Map<String, Map<String, String>>> appuitextMap = uitextMap.get(app);
        
        if (appuitextMap == null) {
            return null ;
        }
		Map<String, Map<String, String>> propertyuitextMap = appuitextMap.get(property);
	    // Builds a new id-to-text map for the user's language, so callers get a flat map rather
	    // than the cached nested one.
	    Map<String, String> propertyuitextMapLang = new HashMap<String, String>();
	    if(propertyuitextMap == null){
	    	return null ;
	    }
	    
	    Set<Entry<String, Map<String, String>>> set = propertyuitextMap.entrySet();
	    for (Entry<String, Map<String, String>> entry : set) {
			Map<String, String> mlMap = entry.getValue();

			String langCode = userInfo.getLangCode();
			String uitext = mlMap.get(langCode);
			if (uitext == null){
				uitext = mlMap.get(null);
		}
			propertyuitextMapLang.put(entry.getKey(), uitext);
		}
	    if(propertyuitextMapLang != null)
	    return propertyuitextMapLang;
	    
	    return null;
  	}

	public Map<String, Map<String, String>> getUITextForApp(String app,UserInfo userInfo)
			throws MXException {
        if (!uitextMap.containsKey(app)) {
            loadUITextML(app);
        }
        if (uitextMap.size() == 0 || !uitextMap.containsKey(app)) {
        	return null;
        }
        Map<String, Map<String, Map<String, String>>> appuitextMap = uitextMap.get(app);
        Map<String, Map<String,String>> appuitextMapLang = new HashMap<String, Map<String,String>>();
	    if (appuitextMap != null) {
	    	
	    	Set<Entry<String, Map<String, Map<String, String>>>> set = appuitextMap.entrySet();
		    for (Entry<String, Map<String, Map<String, String>>> entry : set) {
				// The property map is fetched once per property and created on its first id, so a
				// property appears in the result only when it has at least one id.
				Map<String, String> propertyMap = appuitextMapLang.get(entry.getKey());
	    		Set<Entry<String, Map<String, String>>> subSet = entry.getValue().entrySet();
				for (Entry<String, Map<String, String>> subEntry : subSet) {
					Map<String, String> mlMap = subEntry.getValue();
					String langCode = userInfo.getLangCode();
					String uitext = mlMap.get(langCode);
					if (uitext == null){
						uitext = mlMap.get(null);
			}
					if(propertyMap == null){
						propertyMap = new HashMap<String, String>();
						propertyMap.put(subEntry.getKey(), uitext);
						appuitextMapLang.put(entry.getKey(), propertyMap);
					}
					else
						propertyMap.put(subEntry.getKey(), uitext);
		    	}
			}
		    if(appuitextMapLang != null)
		    	return appuitextMapLang;
		    
	    } 
    	return null ;
		}

	/**
	 * Removes only the id entry; empty property and app maps are kept, so the app still counts as
	 * cached.
	 */
	private void removeFromCache(String app, String property,String id){
		  @SuppressWarnings("rawtypes")
			Map map = uitextMap.get(app);
		  if(map != null){
			  @SuppressWarnings("rawtypes")
			Map subMap = (Map)map.get(property);
			  if(subMap != null){
				subMap.remove(id);  
			  }
	 	  }
	}

}
