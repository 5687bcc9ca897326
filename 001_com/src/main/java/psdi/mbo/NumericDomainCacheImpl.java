/*
 * Caches numeric-domain value descriptions, loading one domain at a time from the numericdomain
 * table joined with its translation table, and answers lookups that fall back from site to org to
 * the global entry and from the user's language to the base language. getDescForValue loads a
 * domain on its first request through loadDomML, which fills the shared nested descMap.
 * reload(key) drops one domain, and init or reload() clear every domain. processAPIRequest turns a
 * "domain:value" key into a description field on a JSON object. Every public method that reads or
 * changes descMap is synchronized except reload(), which only calls the synchronized init.
 */
package psdi.mbo;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.provider.APIDataCache;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class NumericDomainCacheImpl implements MaximoCache, APIDataCache {
  // domainid -> value -> org/site key -> language code -> description
  private Map<String, Map<Double, Map<String, Map<String, String>>>> descMap = new HashMap();

  public synchronized void init() throws MXException
  {
    this.descMap.clear();
  }

  /**
   * Runs one query as the system user and files each row under domain, value, org/site key and
   * language. An org-only row gets key "ORG", an org and site row gets "ORG.SITE", and a row with
   * neither gets the null key. The connection is freed and the statement closed in finally, even
   * when the query fails.
   */
  private void loadDomML(String domainid)
    throws MXException
  {
    PreparedStatement s = null;
    UserInfo systemUserInfo = null;
    try {
      String baseLang = MXServer.getMXServer().getBaseLang();
      SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
      systemUserInfo = secServ.getSystemUserInfo();
      Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
      s = connection.prepareStatement("select l.domainid, l.orgid, l.siteid, l.value, l.description, ll.description, ll.langcode from numericdomain l left outer join l_numericdomain ll on l.numericdomainid=ll.ownerid where l.domainid=?");
      s.setString(1, domainid);
      ResultSet rs = s.executeQuery();
      boolean isBaseLang = false;
      String baseDesc = null;
      while (rs.next()) {
        isBaseLang = false;
        // The query filters on the same domainid, so this only re-reads the parameter's value from
        // the row.
        domainid = rs.getString(1);
        String orgid = rs.getString(2);
        String siteid = rs.getString(3);
        // For an SQL NULL value, getDouble returns 0, so such a row is filed under 0.0.
        Double value = Double.valueOf(rs.getDouble(4));
        String desc = rs.getString(5);
        baseDesc = desc;
        String langDesc = rs.getString(6);
        String langCode = rs.getString(7);
        String orgSiteKey = null;
        if (orgid != null) {
          orgSiteKey = orgid;
        }
        if (siteid != null) {
          orgSiteKey = orgSiteKey + "." + siteid;
        }
        if (langDesc != null) {
          desc = langDesc;
        }
        // A row with no translation has a null langcode because of the outer join, so it is filed
        // as base language.
        if ((langCode == null) || (baseLang.equals(langCode))) {
          langCode = baseLang;
          isBaseLang = true;
        }
        Map domDescMap = (Map)this.descMap.get(domainid);
        if (domDescMap == null) {
          domDescMap = new HashMap();
          this.descMap.put(domainid, domDescMap);
        }
        Map orgsitemlmap = (Map)domDescMap.get(value);
        if (orgsitemlmap == null) {
          orgsitemlmap = new HashMap();
          domDescMap.put(value, orgsitemlmap);
        }
        Map mlmap = (Map)orgsitemlmap.get(orgSiteKey);
        if (mlmap == null) {
          mlmap = new HashMap();
          orgsitemlmap.put(orgSiteKey, mlmap);
        }
        // A translated row that arrives before its base-language row still fills the null key with
        // baseDesc from its own row. This way the fallback exists whatever the row order.
        mlmap.put(langCode, desc);
        // the null key holds the base language description as fallback
        if (isBaseLang) {
          mlmap.put(null, desc);
        }
        else if (!mlmap.containsKey(null))
          mlmap.put(null, baseDesc);
      }
    }
    catch (Exception e) {
      // MXExceptions pass through unchanged, and any other failure is wrapped as an "oslcloaderr"
      // application exception.
      if ((e instanceof MXException)) {
        throw ((MXException)e);
      }
      throw new MXApplicationException("iface", "oslcloaderr", (Throwable)e);
    } finally {
      if (systemUserInfo != null) {
        try {
          MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
        } catch (RemoteException re) {
          MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
        }
      }
      try {
        if (s != null)
          s.close();
      } catch (Exception e) {
        MicUtil.INTEGRATIONLOGGER.error(e);
      }
    }
  }

  public void reload() throws MXException
  {
    init();
  }

  /**
   * A key "DOMAIN" removes that domain and, if it was cached, reloads it at once. "DOMAIN.X" only
   * removes it, so the next lookup loads it. A domain that was not cached is not loaded.
   */
  public synchronized void reload(String key) throws MXException
  {
    String[] domkeys = key.split("\\.");
    boolean bool = removeFromCache(domkeys[0]);

    if ((bool) && (domkeys.length < 2)) {
      loadDomML(domkeys[0]);
    }
  }

  public String getName() {
    return "NUMDATA";
  }

  public synchronized String getDescForValue(String domainid, Double value, String orgid, String siteid, UserInfo userInfo)
    throws MXException
  {
    if (!this.descMap.containsKey(domainid)) {
      loadDomML(domainid);
    }
    if (this.descMap.size() == 0) {
      return null;
    }
    // A domain with no rows is never put into descMap, so each lookup for it queries the database
    // again and returns null here.
    Map domDescMap = (Map)this.descMap.get(domainid);
    if (domDescMap == null) {
      return null;
    }
    boolean siteLevel = false;
    if (domDescMap != null) {
      String orgSiteKey = null;
      if (orgid != null) {
        orgSiteKey = orgid;
      }
      if (siteid != null) {
        // The key is built as in loadDomML, so "ORG" and "ORG.SITE" match the stored keys.
        orgSiteKey = orgSiteKey + "." + siteid;
        siteLevel = true;
      }
      Map orgsitemlmap = (Map)domDescMap.get(value);
      if (orgsitemlmap != null) {
        String langCode = userInfo.getLangCode();
        Map mlmap = (Map)orgsitemlmap.get(orgSiteKey);
        // fall back from site level to org level, then to the global entry
        if (mlmap == null) {
          if ((orgSiteKey != null) && (siteLevel)) {
            mlmap = (Map)orgsitemlmap.get(orgid);
          }
          if (mlmap == null) {
            mlmap = (Map)orgsitemlmap.get(null);
          }
        }
        if (mlmap != null) {
          // If the user's language has no entry, the base-language description stored under the
          // null key is returned.
          String desc = (String)mlmap.get(langCode);
          return desc == null ? (String)mlmap.get(null) : desc;
        }
      }
    }
    return null;
  }

  public void processAPIRequest(String key, UserInfo userInfo, JSONObject jo) throws MXException, RemoteException
  {
    // The "~NULL~" key leaves the JSON object unchanged.
    if (key.equals("~NULL~")) {
      return;
    }
    String[] keys = key.split(":");
    // For "STATUSNUM:12.5", the value is parsed in the user's locale and stored under
    // "statusnum_description". Org and site are null, so only the global entry is consulted.
    jo.put(keys[0].toLowerCase() + "_description", getDescForValue(keys[0], MXFormat.stringToDouble(keys[1], userInfo.getLocale()), null, null, userInfo));
  }

  private boolean removeFromCache(String domainid)
  {
    Map map = (Map)this.descMap.remove(domainid);
    return map != null;
  }
}
