/*
 * Caches display titles of query template attributes per object structure and template, with a
 * per-attribute map from language code to title, and returns the title in a user's language.
 * getTitleForOSTemplateAttr loads a template from querytemplateattr on first request, joining the
 * translation table l_querytemplateattr only when the data dictionary defines it. reload(String)
 * drops one template and, unless the key carries a third part, loads it again; reload and init
 * clear everything. Lookup, init and single reload are synchronized on the instance.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.iface.util.LRUCache;
import psdi.mbo.MaximoCache;
import psdi.mbo.MboSetInfo;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

@SuppressWarnings("rawtypes")
public class QueryTemplateAttrTitleCacheImpl implements MaximoCache {

	
	/**
	 * Nesting is object structure, then template, then lowercased attribute name, then language
	 * code to title.
	 */
	private Map <String, Map<String, Map <String, Map<String, String>>>> titleMap = new LRUCache(10);
	
	@Override
	public synchronized void init() throws MXException {
		titleMap.clear();
	}

    private void loadTitlesML(String osName, String templateName) throws MXException
    {
        PreparedStatement s = null;
        UserInfo systemUserInfo = null;
        try
        {
        	String baseLang = MXServer.getMXServer().getBaseLang();
        	// A null MboSetInfo means the translation table is not defined, which selects the
        	// plain query below.
        	MboSetInfo mlLocations = MXServer.getMXServer().getMaximoDD().getMboSetInfo("L_QUERYTEMPLATEATTR");
        	
            SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
            systemUserInfo = secServ.getSystemUserInfo();
            Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
            ResultSet rs = null;
            if (mlLocations == null)
            {
                s = connection.prepareStatement("select title,selectattrname from querytemplateattr where intobjectname=? and templatename=?");
                s.setString(1, osName);
                s.setString(2, templateName);
            } else {
                s = connection.prepareStatement("select l.title, ll.title, ll.langcode, l.selectattrname from querytemplateattr l left outer join l_querytemplateattr ll on l.querytemplateattrid=ll.ownerid where l.intobjectname=? and l.templatename=?");
                s.setString(1, osName);
                s.setString(2, templateName);
            }

            // The template map is registered before the query runs, so a template with no
            // attributes is still cached as empty and not queried again.
            Map <String, Map<String, String>> tempMap ;
            Map <String, Map <String, Map<String, String>>> osMap = titleMap.get(osName);
            if (osMap == null) {
                osMap = new HashMap <String, Map <String, Map<String, String>>>();
                titleMap.put(osName, osMap);
            }
            tempMap = osMap.get(templateName);
            if (tempMap == null) {
                tempMap =new HashMap <String, Map<String, String>>();
                osMap.put(templateName, tempMap);
            }

            rs = s.executeQuery();

            if(mlLocations == null) {
                while (rs.next()) {
                    String title = rs.getString(1);
                    String attrName = rs.getString(2);
                    // Names are lowercased and one trailing asterisk removed, matching the same
                    // steps in the lookup; for example WONUM* is stored as wonum.
                    attrName = attrName.toLowerCase();
					if (attrName.endsWith("*"))
							attrName = attrName.substring(0, attrName.length()-1);


                    Map<String, String> mlmap = tempMap.get(attrName);
                    if(mlmap == null) {

                        mlmap = new HashMap<String, String>();
                        tempMap.put(attrName, mlmap);
                    }
                    // Without a translation table the title is stored under the base language code
                    // and no null entry is written, so the lookup's fallback finds nothing for
                    // users of other languages.
                    mlmap.put(baseLang, title);
                }
            } else {
                while (rs.next()) {
                    String title = rs.getString(1);
                    String ldesc = rs.getString(2);
                    String langCode = rs.getString(3);
                    String attrName = rs.getString(4);
                    attrName = attrName.toLowerCase();
					if (attrName.endsWith("*"))
							attrName = attrName.substring(0, attrName.length()-1);


                    Map<String, String> mlmap = tempMap.get(attrName);
                    if(mlmap == null) {

                        mlmap = new HashMap<String, String>();
                        // The base title goes under the null key only on an attribute's first row;
                        // further rows add translations by language code.
                        mlmap.put(null, title);
                        tempMap.put(attrName, mlmap);
                    }
                    if(langCode != null && !langCode.isEmpty()){


                        mlmap.put(langCode, ldesc);
                    }
                }
            }
        }
        catch (Exception e)
        {
        	if(e instanceof MXException)
        		throw (MXException )e;
            // An MXException passes through; other failures are wrapped with group oslc and key
            // temptitleerr.
            throw new MXApplicationException("oslc","temptitleerr", e);
        }
        finally
        {
        	if(systemUserInfo != null) {
        		try {
    				MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
    			} catch (RemoteException re) {
    				MicUtil.INTEGRATIONLOGGER.error(re.getMessage(),re);
    			}
        	}
        	try {
        		if(s != null)
        			s.close();
        	} catch (Exception e) {
        		MicUtil.INTEGRATIONLOGGER.error(e);
        	}
        }
    }

 
	@Override
	public void reload() throws MXException {
		init();
	}

	@Override
	public synchronized void reload(String name) throws MXException {
		// Expects osName.templateName; a third part, as in osName.templateName.delete, removes the
		// template without loading it again.
		String[] ostemp = name.split("\\.");
		removeFromCache(ostemp[0], ostemp[1]);
		if(ostemp.length<3)
		loadTitlesML(ostemp[0], ostemp[1]);
	}

	@Override
	public String getName() {
		return "LOCDATA";
	}
	
	
	public synchronized String getTitleForOSTemplateAttr(String osName, String templateName, String attrName, UserInfo userInfo) throws MXException {
		// Loads when either the object structure or this template is missing, so other cached
		// templates of the same structure are kept.
		if (!titleMap.containsKey(osName)) {
			loadTitlesML(osName,templateName);
		} else {
			Map <String, Map <String, Map<String, String>>> osMap = titleMap.get(osName);
			if (osMap == null || !osMap.containsKey(templateName))	{
				loadTitlesML(osName, templateName);
			}
		}
		
		if (titleMap.size() == 0)
			return null;
		attrName = attrName.toLowerCase();
		if (attrName.endsWith("*"))
			attrName= attrName.substring(0, attrName.length()-1);
		Map <String, Map <String, Map<String, String>>> osMap = titleMap.get(osName);
		if (osMap != null) {
			Map <String, Map<String, String>> tempMap = osMap.get(templateName);
			if (tempMap != null) {
				Map<String, String> mlmap = tempMap.get(attrName);
				// The user's language is tried first, then the null key holding the base title.
				String langCode = userInfo.getLangCode();
				if(mlmap != null) {
	
					String title = mlmap.get(langCode);
					if (title == null){
						return mlmap.get(null);
				}
					return title;
				}
			}
		}

		return null;
	}

	/**
	 * Leaves the object structure entry in place, even when it becomes empty.
	 */
	private void removeFromCache(String osName, String templateName){
		  @SuppressWarnings("rawtypes")
		Map map = titleMap.get(osName);
		  if(map != null){
		 	  map.remove(templateName);
	 	  }
	}
}
