/*
 * Caches active API routes from apiroute joined with their apirouteprop rows, one RouteInfo per
 * HTTP method and route, read over a system-user connection. The map key is the method and route
 * joined by "|", and lookups, copies and reloads share the instance lock.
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

public class OslcRouteCacheImpl implements MaximoCache {
  
  /**
   * Key example: "POST|myroute"; the method text must match the stored httpmethod exactly, case
   * included.
   */
  private Map<String, RouteInfo> routesMap = new HashMap<String, RouteInfo>();
  
  public synchronized void init() throws MXException  {
    routesMap.clear();
    loadRoutesInfo();
  }
  
  public synchronized RouteInfo getRouteInfo(String route, String method) {
    // The key puts the method first, matching how loadRoutesInfo builds it.
    return routesMap.get(method+"|"+route);
  }
  
  private void loadRoutesInfo() throws MXException {
    Statement s = null;
    UserInfo systemUserInfo = null;
    try {
      SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
      systemUserInfo = secServ.getSystemUserInfo();
      Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
      s = connection.createStatement();
      // With the left outer join, a route with n properties yields n rows and a route with none
      // yields one row whose propname and propvalue are null; only routes with active=1 are read.
      s.execute("select ar.route, ar.classname, ar.optionname, ar.app, ar.httpmethod, arp.propname, arp.propvalue from apiroute ar left outer join apirouteprop arp on ar.route=arp.route where ar.active=1");
      ResultSet rs = s.getResultSet();     
      while (rs.next()) {
        String route = rs.getString(1);
        String className = rs.getString(2);
        String optionName = rs.getString(3);
        String app = rs.getString(4);
        String method = rs.getString(5);
        
        // Rows for the same method and route merge into one RouteInfo, which keeps the class name,
        // option and app from the first row.
        RouteInfo routeInfo = routesMap.get(method+"|"+route);
        if (routeInfo == null) {
            routeInfo = new RouteInfo(className, route, optionName, app, method);
            routesMap.put(method+"|"+route, routeInfo);
        }
        String propName = rs.getString(6);
        String propValue = rs.getString(7);
        // Added even when the join produced nulls, so a route without properties carries one
        // property with null name and value.
        RoutePropInfo propInfo = new RoutePropInfo(propName, propValue, null);
        routeInfo.addProp(propInfo);
      }
    } catch (Exception e) {
      if ( e instanceof MXException ) {
        throw (MXException)e;
      }
      // Non-MX failures are wrapped with group "iface" and key "oslcloaderr"; MXExceptions pass
      // through.
      throw new MXApplicationException("iface", "oslcloaderr", e);
    }
    finally {
      if (systemUserInfo != null) {
        try {
          MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
        } catch (RemoteException re) {
          MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
        }
      }
      try {
        if ( s != null ) s.close();
      }
      catch(Exception e) {
        MicUtil.INTEGRATIONLOGGER.error(e);
      }
    }
  }

  public synchronized void reload() throws MXException {
    routesMap.clear();
    // init clears the map again before loading.
    init();
  }

  public void reload(String key) throws MXException {
    // The key is ignored; every reload rebuilds all routes.
    reload();
  }

  public String getName() {
    return "OSLCACT";
  }
  
  /**
   * Get all the route actions defined in database
   */
  public synchronized Map<String, RouteInfo> getRoutes() {
	  return new HashMap<String, RouteInfo>(routesMap);
  }
  
  public RouteInfo getRoute(String route) {
	  // getRoute("x") looks up the key "GET|x".
	  return getRouteInfo(route, "GET");
  }
  
  public RouteInfo getPOSTRouteInfo(String route) {
    return getRouteInfo(route, "POST");
  }
}
