/*
 * Holds object-structure templates in memory, read with one joined query over ostemplate and its
 * column table. templateMap keys templates by structure name, then template name.
 * listUserTemplateMap keys list templates by structure name, then user id, and points at the same
 * OSTemplateInfo objects. init and both reload methods clear the maps and query again. Every
 * public method that touches the maps is synchronized on the instance, so readers wait while a
 * load is in progress.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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

public class OSTemplateCacheImpl implements MaximoCache {

    /**
     * Maps structure name to template name to template; filled by loadTemplates.
     */
    private Map<String, Map<String, OSTemplateInfo>> templateMap = new HashMap<>(); 
    /**
     * Maps structure name to user id to that user's list template, so a user holds at most one
     * list template per structure.
     */
    private Map<String, Map<String, OSTemplateInfo>> listUserTemplateMap = new HashMap<>();
    @Override
    public synchronized void init() throws MXException {
        templateMap.clear();
        listUserTemplateMap.clear();
        loadTemplates();
    }

    
    public synchronized OSTemplateInfo getTemplateInfo(String osName, String templateName) {
        // Returns null when no template exists for osName or for templateName.
        Map<String, OSTemplateInfo> map = templateMap.get(osName);
        return map == null ? null : map.get(templateName);
    }
    
    public synchronized OSTemplateInfo getListTemplateInfo(String osName, String userid) {
        Map<String, OSTemplateInfo> listMap = listUserTemplateMap.get(osName);
        // Null when the structure has no list templates, or when the user has none for it.
        return listMap == null ? null : listMap.get(userid);
    }
    
    
    /**
     * Reads through the system user's connection, so the templates of all users are loaded whoever
     * triggers the load.
     */
    private void loadTemplates() throws MXException {
        Statement s = null;
        UserInfo systemUserInfo = null;
        try {
         // run in SYSUSER session
            SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
            systemUserInfo = secServ.getSystemUserInfo();
            Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
            s = connection.createStatement();
    
            // The join yields one row per template column, ordered by attrnum, so columns are
            // added in that order. A template with no column rows still gives one row, and its
            // attribute is null.
            s.execute("select ost.intobjectname, ost.templatename, ost.userid, ost.islist, ost.pagesize, ost.queryclausename, ost.queryapp, ostcols.attribute from ostemplate ost left outer join ostemplatecols ostcols on ost.templatename=ostcols.templatename and ost.intobjectname=ostcols.intobjectname order by ostcols.attrnum");
            ResultSet rs = s.getResultSet();
            while (rs.next()) {
                String osName = rs.getString(1);
                String templateName = rs.getString(2);
                String userid = rs.getString(3);
                boolean list = rs.getBoolean(4);
                int pageSize = rs.getInt(5);
                String savedQuery = rs.getString(6);
                String app     = rs.getString(7);               
                String attrName = rs.getString(8);
                Map<String, OSTemplateInfo> map = templateMap.get(osName);
                if (map == null) {
                    map = new HashMap<>();
                    templateMap.put(osName, map);
                }
                // Template fields come from the first row seen for a template; later rows of the
                // same template only add a column.
                OSTemplateInfo templateInfo = map.get(templateName);
                if (templateInfo == null) {
                    templateInfo = new OSTemplateInfo(templateName, list, userid, pageSize, savedQuery, app);
                    map.put(templateName, templateInfo);
                }
                if (list) {
                    Map<String, OSTemplateInfo> listMap = listUserTemplateMap.get(osName);
                    if (listMap == null) {
                        listMap = new HashMap<>();
                        listUserTemplateMap.put(osName, listMap);
                    }
                    // Keyed by userid: if two list templates of one structure share a user, the
                    // template whose row comes later replaces the earlier one.
                    listMap.put(userid, templateInfo);
                    
                }
                templateInfo.addAttr(attrName);
            }
        } catch (Exception e) {
            if (e instanceof MXException) {
                throw (MXException) e;             
            } else {
                throw new MXApplicationException("iface", "oslcloaderr", e);
            }            
        } finally {
            // The connection is freed only once the system user info was obtained, since its key
            // is needed; a failure to free it is logged, not thrown.
            if (systemUserInfo != null) {
                try {
                    MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
                } catch (RemoteException re) {
                    MicUtil.INTEGRATIONLOGGER.error(re.getMessage(),re );
                }
            }
            try {
                if (s != null) s.close();
            } catch (Exception e) {
                MicUtil.INTEGRATIONLOGGER.error(e);
            }
            
        }
        
    }

    private void loadLayout(OSTemplateInfo templateInfo, long layoutId, Connection conn) throws SQLException {

        PreparedStatement ps = conn.prepareStatement("select a.queryclausename,a.queryapp,a.rowstodisplay,b.querycolumn from layout a left outer join rsconfig b on a.layoutid=b.layoutid where a.layoutid=? and b.display=1 order by b.columnorder");
        ps.setLong(1, layoutId);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            String savedQuery = rs.getString(1);
            String queryApp = rs.getString(2);
            int rowsToDisplay = rs.getInt(3);
            templateInfo.setSavedQuery(savedQuery);
            templateInfo.setPageSize(rowsToDisplay);
            templateInfo.setApp(queryApp);
            templateInfo.addAttr(rs.getString(4));
        }
        
    }
    
    @Override
    public synchronized void reload() throws MXException {
        templateMap.clear();
        init();
        
    }

    @Override
    public void reload(String key) throws MXException {
        // reloads all templates regardless of the key
        reload();

    }

    @Override
    public String getName() {
        return "OSTEMPL";
    }

    /**
     * Returns the cache's own template-name map for the structure, or null when the structure has
     * no templates.
     */
    public synchronized Map<String, OSTemplateInfo> getTemplates(String osName) {
        return templateMap.get(osName);
    }
}
