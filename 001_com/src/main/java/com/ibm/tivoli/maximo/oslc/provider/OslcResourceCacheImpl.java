/*
 * Builds an in-memory catalog of OSLC resource definitions, one OslcResourceInfo per object
 * structure name, from the oslcresource, oslcresourcedetail, ososlcmap and oslcquery tables, all
 * read over one system-user connection. Loading runs top-down: each resource row pulls its detail
 * rows, each detail row pulls its attribute mappings, and the resource's saved queries come from
 * the database and then from @PreparedQuery methods of the object structure's definition class.
 * When a system property allows it, object structures that have no oslcresource row are added
 * afterwards with generated defaults. The public accessors and reload are synchronized on the
 * instance, so a reader blocks until a rebuild has finished.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.tivoli.maximo.rest.ETagOSListener;
import com.ibm.tivoli.maximo.script.ScriptCache;
import com.ibm.tivoli.maximo.script.ScriptParamInfo;
import com.ibm.tivoli.oslc.Constants;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import psdi.iface.mic.MicUtil;
import psdi.iface.mos.IfaceColumnInfo;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.OSListenerService;
import psdi.iface.mos.ObjectStructureCache;
import psdi.iface.webservices.action.bytecode.ParamNameExtractor;
import psdi.mbo.MaximoCache;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class OslcResourceCacheImpl implements MaximoCache {
  
  private MXLogger getLogger() { return MXLoggerFactory.getLogger("maximo.oslc"); }

  /**
   * Keyed by object structure name (intobjectname); holds the configured resources and, when
   * enabled, the generated ones.
   */
  private Map<String, OslcResourceInfo> resourceMap = new HashMap<String, OslcResourceInfo>();
  /**
   * Names of object structures that have an oslcresource row; loadOslcResourcesFromIntegrationOS
   * skips these names so generated defaults do not replace a configured resource.
   */
  private Set<String> oslcOSSet = new HashSet<String>();
  
  /**
   * get oslc resources for a given namespace
   */
  public synchronized List<OslcResourceInfo> getOslcResourcesForDomain(String nsURI) {
    // Linear scan over every cached resource; the result order follows HashMap iteration and is
    // unspecified, and an empty list comes back when nothing matches.
    Collection<OslcResourceInfo> resourceCollection = resourceMap.values();
    List<OslcResourceInfo> resourcesForDomain = new ArrayList<OslcResourceInfo>();
    for (Iterator<OslcResourceInfo> iter = resourceCollection.iterator(); iter.hasNext();) {
      OslcResourceInfo resourceInfo = iter.next();
      // Exact, case-sensitive comparison against the resource's namespace; a resource whose
      // namespace is null throws NullPointerException here.
      if ( resourceInfo.getOslcNamespace().equals(nsURI) ) {
        resourcesForDomain.add(resourceInfo);
      }
    }
    return resourcesForDomain;
  }
  
  /**
   * init the cache
   */
  public synchronized void init() throws MXException  {
    // Does not clear either map itself; reload clears them before calling this.
    loadOslcResourceInfo();
  }
  
  /**
   * get the resource info defined in the database
   *
   */
  private void loadOslcResourceInfo() throws MXException {
    Statement s = null;
    UserInfo systemUserInfo = null;
    try {
      SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
      systemUserInfo = secServ.getSystemUserInfo();
      // The connection is borrowed with the system user's key and handed to every helper below, so
      // all nested queries run on it while this result set is still open; the finally block
      // returns it.
      Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
      s = connection.createStatement();
      s.execute("select intobjectname, oslcname, oslcnsuri, domainname, oslcusageuri, defaultusage, oslcspattr, dfltpagesize, cache, dfltnsuri, etagupdatecol, oslcsearchattrs, idasuri from oslcresource");
      ResultSet rs = s.getResultSet();     
      while (rs.next()) {
        String osName = rs.getString(1);
        // Recorded for every row before anything else is built, so the integration pass skips this
        // name.
        oslcOSSet.add(osName);
        String oslcName = rs.getString(2);
        String oslcNsURI = rs.getString(3);
        String domainName = rs.getString(4);
        String usageURI = rs.getString(5);
        int defaultUsage = rs.getInt(6);
        String oslcSpAttr = rs.getString(7);
        int dfltPageSize = rs.getInt(8);
        int cache = rs.getInt(9);
        String defaultNamespace = rs.getString(10);
        String etagUpdateCol = rs.getString(11);
        String searchattrs = rs.getString(12);
        // Flag columns count as true only when equal to 1; any other value, including SQL NULL
        // (which getInt reads as 0), means false, as for defaultusage and cache above.
        boolean useIdAsURI = (rs.getInt(13)==1);
        // Detail rows are loaded first because the resource is constructed with them.
        Map<String, OslcResourceDetailInfo> oslcRelatedResources = loadOslcRelatedResources(osName, connection,defaultNamespace);
        OslcResourceInfo resourceInfo = new OslcResourceInfo(osName,oslcName,oslcNsURI,domainName,usageURI,(defaultUsage==1),oslcSpAttr,dfltPageSize,(cache==1),defaultNamespace,etagUpdateCol,oslcRelatedResources,searchattrs,useIdAsURI);
        // Only a non-blank etagupdatecol subscribes a listener, registered under the key "oslc:"
        // plus the structure name, e.g. "oslc:MYOS".
        if ( etagUpdateCol != null && etagUpdateCol.trim().length()>0 ) {
          OSListenerService.getInstance().subscribeOSEvents(osName, new ETagOSListener(etagUpdateCol),"oslc:"+osName);
        }
        // Each resource gets a fresh query map: database rows are read first, then
        // definition-class methods.
        Map<String,SavedQueryInfo> savedQueries = new HashMap<String, SavedQueryInfo>();
        loadOslcQueries(osName, connection, savedQueries);
        //queries from the definition class are only added when no query of the same name exists yet
        loadQueriesFromDefClass(osName, savedQueries);
        resourceInfo.setSavedQueryMap(savedQueries);
        resourceMap.put(osName, resourceInfo);
      }     
      // Runs after the loop so oslcOSSet already names every configured resource.
      loadOslcResourcesFromIntegrationOS(connection);
    } catch (Exception e) {
      // MXExceptions from any helper pass through unchanged; anything else, such as a
      // SQLException, is wrapped with group "iface" and key "oslcloaderr".
      if ( e instanceof MXException ) {
        throw (MXException)e;
      }
      throw new MXApplicationException("iface", "oslcloaderr", e);
    }
    finally {
      // freeConnection runs whenever the system user was resolved, even if getConnection or the
      // query failed; a RemoteException here is only logged, so it does not replace the original
      // exception.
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
  
  /**
   * Get the resources that are related to the osName 
   *
   */
  private Map<String, OslcResourceDetailInfo> loadOslcRelatedResources(String osName, Connection connection, String defaultNs) 
  throws MXException {
    PreparedStatement s = null;
    Map<String, OslcResourceDetailInfo> oslcRelatedResources = new HashMap<String, OslcResourceDetailInfo>();
    try {
      // One row per hierarchy path of the given structure.
      s = connection.prepareStatement("select hierarchypath, linkedosname, oslcpropname, oslcpropns, oslcpropvaluename, oslcpropvalns, cardinality, link, association, keymap, targetrelation, usekeymapforuri from oslcresourcedetail where intobjectname=?"); 
      s.setString(1, osName);
      ResultSet rs = s.executeQuery();
      while (rs.next()) {
        String hPath = rs.getString(1);
        String linkedOSName = rs.getString(2);
        String oslcPropName = rs.getString(3);
        String oslcPropNs = rs.getString(4);
        String oslcPropValueName = rs.getString(5);
        String oslcPropValNs = rs.getString(6);
        String cardinality = rs.getString(7);
        int link = rs.getInt(8);
        int association = rs.getInt(9);
        String keyMap = rs.getString(10);
        String targetRelation = rs.getString(11);
        boolean useKeyMapForURI = (rs.getInt(12)==1);
        // Attribute mappings for this path come from a separate prepared statement on the same
        // connection.
        Map<String, OslcPropertyMapInfo> oslcPropMap = loadOslcProperties(osName, hPath, connection);
        // The keymap text is parsed by getKeyMap; link and association are 1-means-true flags.
        OslcResourceDetailInfo resourceDetailInfo = new OslcResourceDetailInfo(osName, hPath, linkedOSName, oslcPropName, oslcPropValueName, oslcPropNs, oslcPropValNs, cardinality, getKeyMap(keyMap), (link==1), (association==1), targetRelation, useKeyMapForURI, oslcPropMap, defaultNs);
        // Keyed by hierarchy path; a later row with the same path replaces the earlier one.
        oslcRelatedResources.put(hPath, resourceDetailInfo);
      }
    }
    catch (Exception e) {
      if ( e instanceof MXException ) {
        throw (MXException)e;
      }
      // Helpers wrap non-MX failures with group "oslc", while the top-level loaders use "iface".
      throw new MXApplicationException("oslc", "oslcloaderr", e);
    }
    finally {
      try {
        if ( s != null ) s.close();
      }
      catch(Exception e) {
        MicUtil.INTEGRATIONLOGGER.error(e);
      }
    }
    return oslcRelatedResources;
  }
  
  private Class<?> scriptTypeToClass(String type) {
    return String.class;
  }
  
  /**
   * Fills the caller's map and also returns it; each oslcquery row becomes a script or clause
   * query, or a query bound to a definition-class method when the method column is set.
   */
  private Map<String,SavedQueryInfo> loadOslcQueries(String osName, Connection connection, Map<String, SavedQueryInfo> savedQueries) throws MXException {
    PreparedStatement s = null;
    try {
      s = connection.prepareStatement("select app, clausename, scriptname, usage, method, clause, ispublic, owner, role, oslcqueryid from oslcquery where intobjectname=?"); 
      s.setString(1, osName);
      ResultSet rs = s.executeQuery();
      while (rs.next()) {
        String app = rs.getString(1);
        String clauseName = rs.getString(2);
        String scriptName = rs.getString(3);
        Map<String, Class> params = null;
        // wasNull refers to the scriptname column just read, so params stays null for rows without
        // a script; the LinkedHashMap keeps the script's parameter order.
        if ( !rs.wasNull() ) {
          params = new LinkedHashMap<String, Class>();
          Map<String, ScriptParamInfo> scriptParams = ScriptCache.getInstance().getScriptInfo(scriptName).getScriptParams();
          if ( scriptParams != null ) {
            Set<Entry<String, ScriptParamInfo>> scrParamsSet = scriptParams.entrySet();
            for (Iterator<Entry<String, ScriptParamInfo>> iter = scrParamsSet.iterator(); iter.hasNext();) {
              Map.Entry<String, ScriptParamInfo> entry = iter.next();
              String paramName = entry.getKey();
              // scriptTypeToClass returns String.class for every type, so each script parameter is
              // typed as String.
              params.put( paramName, scriptTypeToClass(entry.getValue().getLiteralValueType()));
            }            
          }
        }
        String usage = rs.getString(4);
        Set<String> usages = new HashSet<String>();
        // Here wasNull checks the usage column; "a,b" yields {a, b}, StringTokenizer drops empty
        // tokens so "a,,b" gives the same set, and a NULL usage leaves the set empty.
        if ( !rs.wasNull() ) {
          StringTokenizer strtk = new StringTokenizer(usage,",");
          while ( strtk.hasMoreTokens() ) {
            usages.add( strtk.nextToken() );
          }
        }
        String methodName = rs.getString(5);
        String clause = rs.getString(6);
        boolean isPublic = rs.getBoolean(7);
        String owner = rs.getString(8);
        String role = rs.getString(9);
        long id = rs.getLong(10);
        SavedQueryInfo sqi = null;
        // In this branch the row's app, clause name, script and usage are not used; the
        // definition-class method supplies usages and parameters.
        if ( methodName != null ) { //method provided in context of interface
          sqi = loadQueryMethodFromDefClass(osName, methodName, isPublic, clause, owner, role);
        }
        else {
          sqi = new SavedQueryInfo(osName, clauseName, app, usages, scriptName, null, params, isPublic, clause, owner, role);
        }
        // A null result (no definition class, class not loadable, or no matching annotated method)
        // drops the row.
        if ( sqi != null ) {
          sqi.setId(id);
          // Keyed by the query's name; a later row with the same name replaces the earlier one.
          savedQueries.put(sqi.getName(), sqi);
        }
      }
    }
    catch (Exception e) {
      if ( e instanceof MXException ) {
        throw (MXException)e;
      }
      throw new MXApplicationException("oslc", "oslcloaderr", e);
    }
    finally {
      try {
        if ( s != null ) s.close();
      }
      catch(Exception e) {
        MicUtil.INTEGRATIONLOGGER.error(e);
      }
    }
    return savedQueries;
  }
  
  /**
   * Returns the first public method (getMethods includes inherited ones) with this name that
   * carries PreparedQuery, or null when there is no definition class, it cannot be loaded, or
   * nothing matches.
   */
  private SavedQueryInfo loadQueryMethodFromDefClass(String osName, String methodName, boolean isPublic, String clause, String owner, String role) throws MXException, ClassNotFoundException {
    MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
    if ( mosInfo.getDefClass()==null ) {
      return null;
    }
    Class<?> clazz = null;
    try {
      clazz = Class.forName(mosInfo.getDefClass());
    }
    catch(Exception e) {
      MicUtil.INTEGRATIONLOGGER.error(e.getMessage(),e);
      return null;
    }
    Method[] methods = clazz.getMethods();
    for (Method method : methods) {
      if (method.isAnnotationPresent(PreparedQuery.class) && method.getName().equals(methodName) ) {
        PreparedQuery pq = method.getAnnotation(PreparedQuery.class);
        String usage = pq.value();
        Set<String> usages = new HashSet<String>();
        if ( usage != null ) {
          StringTokenizer strtk = new StringTokenizer(usage,",");
          while ( strtk.hasMoreTokens() ) {
            usages.add( strtk.nextToken() );
          }
        }
        Class<?>[] parameterTypes = method.getParameterTypes();
        // A matching method with no parameters throws "invalidquerydefn", and the callers' rethrow
        // aborts the whole load.
        if ( parameterTypes.length == 0 ) {
          throw new MXApplicationException("oslc","invalidquerydefn");
        }
        // Names are read from the class's debug information and indexed in step with
        // parameterTypes.
        String[] paramNames = ParamNameExtractor.getParameterNamesFromDebugInfo(method);
        int i = 0;
        Map<String, Class> paramMap = new LinkedHashMap<String, Class>();
        // Example: parameters (MboSetRemote set, String status, Integer limit) give
        // {status=String, limit=Integer}; i advances for every parameter, so names stay aligned
        // while MboSetRemote parameters are left out.
        for (Class<?> parameterType : parameterTypes) {
        	if ( MboSetRemote.class.isAssignableFrom(parameterType) ) {
        		++i;
        	}
        	else {
        		paramMap.put(paramNames[i],parameterType);
        		++i;
        	}
        }
        SavedQueryInfo sqi = new SavedQueryInfo(osName, null, null, usages, null, method, paramMap, isPublic, clause, owner,role);
        return sqi;        
      }
    }
    return null;    
  }
  
  /**
   * Uses the same parameter extraction as loadQueryMethodFromDefClass but takes every annotated
   * public method, marking each query public with no clause, owner or role.
   */
  private void loadQueriesFromDefClass(String osName, Map<String, SavedQueryInfo> savedQueries) throws MXException, ClassNotFoundException {
    MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName);
    if ( mosInfo.getDefClass()==null ) {
      return; //no class
    }
    Class<?> clazz = null;
    try {
      clazz = Class.forName(mosInfo.getDefClass());
    }
    catch(Exception e) {
      MicUtil.INTEGRATIONLOGGER.error(e.getMessage(),e);
      return; //class could not be loaded
    }
    Method[] methods = clazz.getMethods();
    for (Method method : methods) {
      if (method.isAnnotationPresent(PreparedQuery.class)) {
        PreparedQuery pq = method.getAnnotation(PreparedQuery.class);
        String usage = pq.value();
        Set<String> usages = new HashSet<String>();
        if ( usage != null ) {
          StringTokenizer strtk = new StringTokenizer(usage,",");
          while ( strtk.hasMoreTokens() ) {
            usages.add( strtk.nextToken() );
          }
        }
        Class<?>[] parameterTypes = method.getParameterTypes();
        // Any annotated method without parameters aborts the load with "invalidquerydefn".
        if ( parameterTypes.length == 0 ) {
          throw new MXApplicationException("oslc","invalidquerydefn");
        }
        String[] paramNames = ParamNameExtractor.getParameterNamesFromDebugInfo(method);
        int i = 0;
        Map<String, Class> paramMap = new LinkedHashMap<String, Class>();
        for (Class<?> parameterType : parameterTypes) {
        	if ( MboSetRemote.class.isAssignableFrom(parameterType) ) {
        		++i;
        	}
        	else {
        		paramMap.put(paramNames[i],parameterType);
        		++i;
        	}
        }
        SavedQueryInfo sqi = new SavedQueryInfo(osName, null, null, usages, null, method, paramMap, true, null, null,null);
        if ( !savedQueries.containsKey(sqi.getName()) ) {
          savedQueries.put(sqi.getName(), sqi);
        }
      }
    }
  }
  
  /**
   * Parses "key=value" pairs joined by "&" into a key-sorted map with keys and values lowercased:
   * "SiteID=A1&OrgID=X" gives {orgid=x, siteid=a1}. Null input returns null. A pair without "="
   * makes the second nextToken throw NoSuchElementException, text after a second "=" is ignored
   * ("a=b=c" gives a=b), and a repeated key keeps the last value.
   */
  public static Map<String,String> getKeyMap(String keyMap) {
    if ( keyMap == null ) return null;
    Map<String,String> map = new TreeMap<String,String>();
    StringTokenizer strtk = new StringTokenizer(keyMap, "&");
    while ( strtk.hasMoreTokens() ) {
      String tok = strtk.nextToken();
      StringTokenizer strtk2 = new StringTokenizer(tok,"=");
      String key = strtk2.nextToken();
      String value = strtk2.nextToken();
      map.put(key.toLowerCase(),value.toLowerCase());
    }
    return map;
  }
  
  /**
   * Get the props map for a given osName
   * 
   *
   */
  private Map<String, OslcPropertyMapInfo> loadOslcProperties(String osName, String hPath, Connection connection) throws MXException {
    PreparedStatement s = null;
    Map<String, OslcPropertyMapInfo> oslcPropertyMap = new HashMap<String, OslcPropertyMapInfo>();
    try {
      s = connection.prepareStatement("select attributename, oslcpropname, oslcpropns, required, resourceref,linkosname,linkrelation,keymap, usekeymapforuri from ososlcmap where intobjectname=? and hierarchypath=?"); 
      s.setString(1, osName);
      s.setString(2, hPath);
      ResultSet rs = s.executeQuery();
      // The structure's detail for this path is fetched once, before the loop, for
      // getOverrideType, and is dereferenced without a null check.
      MosDetailInfo mosDet = ObjectStructureCache.getInstance().getMosInfo(osName).getMosDetailInfo(hPath);
      while (rs.next()) {
        String attributeName = rs.getString(1);
        String propName = rs.getString(2);
        String propNs = rs.getString(3);
        int required = rs.getInt(4);
        int resourceRef = rs.getInt(5);
        String linkosname = rs.getString(6);
        String linkrelation = rs.getString(7);
        String keymap = rs.getString(8);
        boolean useKeyMapForURI = (rs.getInt(9)==1);
        OslcPropertyMapInfo propMapInfo = new OslcPropertyMapInfo(attributeName,propName, propNs,(required==1),(resourceRef==1),linkosname,linkrelation,getKeyMap(keymap), useKeyMapForURI, getOverrideType(propName, propNs, mosDet, attributeName));
        // Keyed by attribute name; a later row for the same attribute replaces the earlier one.
        oslcPropertyMap.put(attributeName, propMapInfo);
      }
    }
    catch (Exception e) {
      if ( e instanceof MXException ) {
        throw (MXException)e;
      }
      throw new MXApplicationException("oslc", "oslcloaderr", e);
    }
    finally {
      try {
        if ( s != null ) s.close();
      }
      catch(Exception e) {
        MicUtil.INTEGRATIONLOGGER.error(e);
      }
    }
    return oslcPropertyMap;
  }
  
  private int getOverrideType(String propName, String propNs, MosDetailInfo mosDet, String attributeName ) {
    //dcterms identifier properties get override type 0, all others none (-1)
    if ( propName.equals("identifier") && propNs.equals(Constants.DCTERMS_NS.getURI()) ) {
      // The column is found by the upper-cased attribute name in the detail's column map, and its
      // type is read as an integer.
      int type = ((IfaceColumnInfo) mosDet.getColumns().get(attributeName.toUpperCase())).getMboValueInfo().getTypeAsInt();
      if ( type != 0 || type != 1 && type != 2 && type != 17 && type != 14 ) {
        return 0;
      }
    }
    return -1;
  }

  @Override
  public synchronized void reload() throws MXException {
    // Both maps are cleared and rebuilt under the lock that readers take; if the load throws, the
    // cache keeps whatever was loaded before the failure.
    resourceMap.clear();
    oslcOSSet.clear();
    init();
  }

  @Override
  public void reload(String key) throws MXException {
    // The key is ignored; any targeted reload rebuilds the whole cache.
    reload();
  }

  @Override
  public String getName() {
    return "OSLCRES";
  }
  
  public synchronized OslcResourceInfo getOslcResourceInfo(String osName) {
    // Returns null for a name that is neither configured nor generated.
    return resourceMap.get(osName);
  }

  /**
   * Returns a copy of the internal map, so a later reload does not change it.
   */
  public synchronized Map<String, OslcResourceInfo> getOslcResourceMap() {
    // The copy is shallow: the OslcResourceInfo objects are still shared with the cache.
    return new HashMap<String, OslcResourceInfo>(resourceMap);
  }
  
  /**
   * Load resources from object structures used with REPORTING, OSLC or INTEGRATION
   * if they haven't been specifically added as OSLC Resources. 
   */
  private void loadOslcResourcesFromIntegrationOS(Connection connection) throws MXException, RemoteException, ClassNotFoundException {
    if ( !isAllowIntegrationOSAsResource() ) {
      return;
    }
    Map<String, MosInfo> allMos =  ObjectStructureCache.getInstance().getAllMos();
    Set<Entry<String, MosInfo>> set = allMos.entrySet();
    for (Iterator<Entry<String, MosInfo>> iterator = set.iterator(); iterator.hasNext();) {
      Map.Entry<String, psdi.iface.mos.MosInfo> entry = iterator.next();  
      String osName = entry.getKey();
      //osInfo already exists - skip loading it based on integration usage
      if ( oslcOSSet.contains(osName)) {
        continue;
      }
      // Maps the structure's use-with value to its internal value through the INTUSEWITH list, so
      // the check below compares internal values.
      String useWith = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("INTUSEWITH", entry.getValue().getUseWithApp());
      if( useWith.equalsIgnoreCase("REPORTING") || useWith.equalsIgnoreCase("OSLC") || useWith.equalsIgnoreCase("INTEGRATION") ) {
        Map<String, OslcResourceDetailInfo> oslcRelatedResources = loadOslcRelatedResourcesFromIntegrationOS(entry.getValue(), connection);
        // Generated defaults: the resource name is the structure name, SPI_NS is both the
        // namespace and the default namespace, default usage is on, page size is 100, caching is
        // off, there is no etag column (so no listener), search attributes come from the
        // structure, and the id is not used as the URI.
        OslcResourceInfo resourceInfo = new OslcResourceInfo(entry.getValue().getIntObjectName(),entry.getValue().getIntObjectName(),Constants.SPI_NS.getURI(),null,null,(true),null,100,(false),Constants.SPI_NS.getURI(),null,oslcRelatedResources,entry.getValue().getSearchAttributes(),false);
        resourceInfo.setOSAsResource(true);
        Map<String,SavedQueryInfo> savedQueries = new HashMap<String, SavedQueryInfo>();
        // Saved queries are loaded the same way as for configured resources.
        loadOslcQueries(osName, connection, savedQueries);
        loadQueriesFromDefClass(osName, savedQueries);
        resourceInfo.setSavedQueryMap(savedQueries);
        resourceMap.put(entry.getKey(), resourceInfo);
      }
    }
  }
  
  private Map<String, OslcResourceDetailInfo> loadOslcRelatedResourcesFromIntegrationOS(MosInfo osInfo, Connection connection) 
  throws MXException, RemoteException {
    List<MosDetailInfo> list = osInfo.getMosDetailList();
    Map<String, OslcResourceDetailInfo> oslcRelatedResources = new HashMap<String, OslcResourceDetailInfo>();
    for (MosDetailInfo mosDetail : list) {
      Map<String, OslcPropertyMapInfo> oslcPropMap = loadOslcProperties(osInfo.getIntObjectName(), mosDetail.getObjectPath(), connection);
      // One detail per structure node, keyed by object path: property name is the lowercased
      // object name, value name is the object name, SPI_NS for both, cardinality "MULTIPLE", no
      // link, association, keymap or target relation; attribute mappings are still read from
      // ososlcmap.
      OslcResourceDetailInfo resourceDetailInfo = new OslcResourceDetailInfo(osInfo.getIntObjectName(), mosDetail.getObjectPath(), null, mosDetail.getObjectName().toLowerCase(), mosDetail.getObjectName(), Constants.SPI_NS.getURI(), Constants.SPI_NS.getURI(), "MULTIPLE", null, (false), (false), null, false, oslcPropMap,Constants.SPI_NS.getURI());
      oslcRelatedResources.put(mosDetail.getObjectPath(), resourceDetailInfo);
    }
    return oslcRelatedResources;
  }
  
  public boolean isAllowIntegrationOSAsResource() {
    String isOSAsResource = MicUtil.getProperty("mxe.oslc.isosasresource");
    // Absent or "0" disables the feature; any other value, such as "1" or even "false", enables
    // it.
    if ( isOSAsResource != null && !isOSAsResource.equals("0")) {
      return true;
    }
    return false;
  }
}
