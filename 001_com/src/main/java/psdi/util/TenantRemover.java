/*
 * Removes every tenant whose registration status maps to DELETE, except tenant ids 0 and 2. remove
 * scans tenantreg on the system connection and skips tenants still inside the configured removal
 * delay. It deletes each remaining tenant's file directories and collects the tenant in a map. For
 * each collected tenant it clears queues and system rows, then switches the server's tenant
 * context to that tenant to drop interface tables, delete storage buckets and delete data rows. It
 * then switches back to tenant 2 to drop extension views, and deletes the tenantreg row last.
 */
package psdi.util;

import com.ibm.tivoli.maximo.cos.COSApi;
import com.ibm.tivoli.maximo.cos.COSApiFactory;
import com.ibm.tivoli.maximo.dbmanage.SQLUtility;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.iface.mic.MicServiceRemote;
import psdi.iface.mic.MicUtil;
import psdi.security.ConnectionKey;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class TenantRemover
{
  MXLogger configLogger;
  /**
   * Set at the start of remove; it supplies both the system and the tenant connections and frees
   * them.
   */
  DBManager dbm;
  UserInfo landlordUserInfo;

  public TenantRemover()
  {
    this.configLogger = MXLoggerFactory.getLogger("maximo.service.CONFIGURE");
    this.dbm = null;
    this.landlordUserInfo = null; }

  /**
   * The map is processed only after the scan ends, so all directories are deleted before any
   * database work starts. Any exception is wrapped in MXSystemException with key
   * loadTenantRegFail; tenants already finished stay deleted because each is committed on its own.
   */
  public void remove(String ifaceTableEndPoint, boolean deleteImmediatly) throws MXException
  {
    Map<Integer, String> removedTenants = new HashMap<>();
    ConnectionKey conKey = null;
    Connection con = null;
    Statement s = null;
    try {
      this.dbm = MXServer.getMXServer().getDBManager();
      conKey = this.dbm.getSystemConnectionKey();
      con = this.dbm.getConnection(conKey);
      s = con.createStatement();
      String deleteSql = null;
      // The revokedate column is only selected when isBotcInstalled is true; otherwise a null
      // placeholder keeps columns 4 and 5 at the same positions.
      if (MXServer.isBotcInstalled())
        deleteSql = "select tr.tenantcode, tr.tenantid, tr.revokedate, ti.defaultdir, ti.docroot from tenantreg tr left outer join tenantroinfo ti on tr.tenantcode=ti.tenantcode where tr.status in (select value from synonymdomain where domainid='TENANTSTATUS' and maxvalue='DELETE') and tr.tenantid not in (0, 2)";
      else {
        deleteSql = "select tr.tenantcode, tr.tenantid, null, ti.defaultdir, ti.docroot from tenantreg tr left outer join tenantroinfo ti on tr.tenantcode=ti.tenantcode where tr.status in (select value from synonymdomain where domainid='TENANTSTATUS' and maxvalue='DELETE') and tr.tenantid not in (0, 2)"
        ;
      }
      ResultSet rs = s.executeQuery(deleteSql);
      while (rs.next()) {
        String tenantCode = rs.getString(1);
        int id = rs.getInt(2);
        if (MXServer.isBotcInstalled()) {
          Date revokeDate = rs.getDate(3);
          if (this.configLogger.isDebugEnabled()) {
            this.configLogger.debug("Revoke date " + revokeDate);
            this.configLogger.debug("Delete immidiatly " + deleteImmediatly);
          }
          // wasNull refers to the revokedate just read, so a tenant without a revoke date, or a
          // call with deleteImmediatly true, skips the delay check.
          if ((!rs.wasNull()) && (!deleteImmediatly)) {
            String revokeWait = MXServer.getMXServer().getProperty("mxe.tenantremovedelay");
            if ((revokeWait != null) && (!(revokeWait.equals("0")))) {
              long rev = revokeDate.getTime();
              long ct = System.currentTimeMillis();
              if (this.configLogger.isDebugEnabled()) {
                this.configLogger.debug("Current date in mlc " + ct);
                this.configLogger.debug("Revoke date in mlc " + rev);
                this.configLogger.debug("Revoke wait " + revokeWait);
              }
              // The removal delay is given in hours
              if (ct - rev < Long.valueOf(revokeWait).longValue() * 3600000L)
              {
                // A skipped tenant stays in tenantreg and is selected again on a later call.
                // Example: with a delay of "24" and a revoke ten hours ago, 36,000,000 ms is below
                // 86,400,000 ms, so the tenant is skipped. A delay that does not parse as a long
                // throws, which the outer catch wraps.
                continue;
              }

              if (this.configLogger.isDebugEnabled()) this.configLogger.debug("Continue delete ");
            }
          }
        }
        String defaultDir = rs.getString(4);
        if (this.configLogger.isDebugEnabled()) this.configLogger.debug("Default Directory " + defaultDir);
        // Columns 4 and 5 come from the outer join with tenantroinfo, so they are null when the
        // tenant has no such row; the result of deleteDirectory is not checked.
        if (!rs.wasNull()) {
          File def = new File(defaultDir);
          deleteDirectory(def);
          if (this.configLogger.isDebugEnabled()) this.configLogger.debug("Default Directory " + defaultDir + " deleted");
        }

        String rootDir = rs.getString(5);
        if (this.configLogger.isDebugEnabled()) this.configLogger.debug("Root Directory " + rootDir);
        if (!rs.wasNull()) {
          File root = new File(rootDir);
          deleteDirectory(root);
        }
        // Keyed by tenant id, and HashMap order means tenants are processed in no set order.
        removedTenants.put(id, tenantCode);
      }UserInfo landlordInfo = MXServer.getMXServer().getSystemUserInfo();
      Integer tenantID = -1;
      String tenantCode = null;
      for (Iterator itr = removedTenants.keySet().iterator(); itr.hasNext(); ) {
        tenantID = (Integer)itr.next();
        tenantCode = removedTenants.get(tenantID);

        // Both run on the system connection before tenantreg is deleted, because
        // cleanSystemResourceTables still needs the tenantreg row.
        clearTenantQueues(tenantID.intValue(), con, landlordInfo);
        cleanSystemResourceTables(tenantID.intValue(), tenantCode, con);
        UserInfo tenantInfo = null;
        List<String> tenantViews = null;
        try
        {
          // Until the finally block, server lookups use this tenant's context, so SECURITY returns
          // the tenant's system user, whose connection key reaches the tenant's data.
          MXServer.setTenantContext(landlordInfo, tenantID.intValue());
          try
          {
            tenantInfo = ((SecurityService)MXServer.getMXServer().lookup("SECURITY")).getSystemUserInfo();
          } catch (Exception e) {
            // The continue still runs the finally block, which restores context 2; the tenantreg
            // row is kept, so the tenant is selected again on a later call.
            e.printStackTrace(); continue;
          }
          Connection tenantCon = this.dbm.getConnection(tenantInfo.getConnectionKey());
          tenantViews = findTenantViews(tenantID.intValue(), tenantCon);
          dropInterfaceTables(ifaceTableEndPoint, tenantID.intValue(), tenantCon);
          if (MXServer.isBotcInstalled())
          {
            String attchbucketName = MicUtil.getProperty("mxe.cosbucketname");
            if ((attchbucketName != null) && (!(attchbucketName.equals("")))) {
              deleteCOS(tenantID.intValue());
            }
          }
          deleteTenantData(tenantID.intValue(), tenantCode, tenantCon);
          MXServer.getMXServer().unloadTenantCache();
        }
        finally
        {
          if (tenantInfo != null) {
            this.dbm.freeConnection(tenantInfo.getConnectionKey());
          }
          // Context 2 is restored even when a step throws, before the exception reaches the outer
          // catch.
          MXServer.setTenantContext(landlordInfo, 2);
          if (tenantViews != null) {
            // Views are dropped on the system connection after the switch back, and only when
            // findTenantViews found extended objects.
            dropTenantViews(con, tenantID.intValue(), tenantViews);
          }
        }

        if (tenantID.intValue() == -1)
          continue;
        // tenantreg goes last and is committed on its own; the TENANTREG cache is then reloaded
        // for this code.
        SQLUtility.doSql(con, "delete from tenantreg where tenantid = " + tenantID);
        con.commit();
        MXServer.getMXServer().reloadMaximoCache("TENANTREG", tenantCode, true);
      }

    }
    catch (Exception e)
    {
      throw new MXSystemException("mt", "loadTenantRegFail", e);
    }
    finally
    {
      try
      {
        if (s != null)
          s.close();
      }
      catch (Exception e)
      {
      }
      this.dbm.freeConnection(conKey);
    }
  }

  /**
   * Deletes the tenant's rows from each table in maxtable except MAXUSER, MAXUSERMT, PERSON and
   * storage types 2 and 4, committing after each table. Login ids are read from maxusermt before
   * the user tables are emptied. Each id becomes loginid~ctx~delete, joined with "|", e.g.
   * "u1~ctx~delete|u2~ctx~delete", where ctx is MXServer.getTenantContext(). ACTIVEUSERS is
   * reloaded only when at least one user was found.
   */
  private void deleteTenantData(int toTenantid, String tenantCode, Connection con)
    throws Exception
  {
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      String criteriaSQL = "select tablename from maxtable where tablename not in ('MAXUSER', 'MAXUSERMT', 'PERSON') and storagetype not in (2, 4) order by tablename";
      stmt = con.createStatement();
      for (rs = stmt.executeQuery(criteriaSQL); rs.next(); ) {
        String tabName = rs.getString(1);
        SQLUtility.doSql(con, "delete from " + tabName.toLowerCase() + " where tenantid = " + toTenantid);
        con.commit();
      }
      rs.close();
      stmt.close();
      String mtSQL = "select loginid from maxusermt where tenantid = " + toTenantid;
      stmt = con.createStatement();
      String listOfUsers = "";
      for (rs = stmt.executeQuery(mtSQL); rs.next(); ) {
        String loginid = rs.getString(1);
        if (listOfUsers.equals("")) {
          listOfUsers = loginid + "~" + MXServer.getTenantContext() + "~delete";
        }
        else {
          listOfUsers = listOfUsers + "|" + loginid + "~" + MXServer.getTenantContext() + "~delete";
        }
      }
      SQLUtility.doSql(con, "delete from person where tenantid = " + toTenantid);
      SQLUtility.doSql(con, "delete from maxusermt where tenantid = " + toTenantid);
      SQLUtility.doSql(con, "delete from maxuser where tenantid = " + toTenantid);
      if (!listOfUsers.equals("")) {
        MXServer.getMXServer().reloadMaximoCache("ACTIVEUSERS", listOfUsers, true);
      }
    } finally {
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }
  }

  /**
   * Uses the endpoint's DRIVER, URL, USERNAME and PASSWORD details to open a remote connection. It
   * drops every interface table named in maxifacein or maxifaceout, plus mxin_inter_trans and
   * mxout_inter_trans. A null endpoint name means MXIFACETABLE. Remote errors are logged, not
   * thrown, so tenant removal goes on. A drop that throws ends the loop and skips the later drops
   * and the commit.
   */
  private void dropInterfaceTables(String ifaceTableEndPoint, int toTenantid, Connection con) throws Exception
  {
    Statement stmt = null;
    ResultSet rs = null;
    Set<String> allTables = getIfaceTbNames(toTenantid, con);
    if (this.configLogger.isDebugEnabled()) {
      this.configLogger.debug("All Tables to drop " + allTables);
      this.configLogger.debug("All Tables to drop size " + allTables.size());
    }
    if ((allTables == null) || (allTables.isEmpty()))
      return;
    if (ifaceTableEndPoint == null) {
      ifaceTableEndPoint = "MXIFACETABLE";
    }

    // Connection settings are read from the detail rows of the given endpoint only; a later row
    // overwrites an earlier one with the same property.
    String driver = null; String url = null; String username = null; String password = null;
    try
    {
      PreparedStatement ps = con.prepareStatement("select property, value, password from maxendpointdtl where endpointname = ?");
      stmt = ps;
      ps.setString(1, ifaceTableEndPoint);
      for (rs = ps.executeQuery(); rs.next(); ) {
        String propName = rs.getString(1);
        if (propName.equals("DRIVER"))
          driver = rs.getString(2);
        else if (propName.equals("URL"))
          url = rs.getString(2);
        else if (propName.equals("USERNAME"))
          username = rs.getString(2);
        else if (propName.equals("PASSWORD")) {
          // The password is stored encrypted in column 3 and decrypted with the server cipher.
          byte[] encryptedValue = rs.getBytes(3);
          if (!rs.wasNull())
            password = MXServer.getMXServer().getMXCipher().decData(encryptedValue);
          else
            password = null;
        }
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (stmt != null) {
        stmt.close();
      }
    }
    Connection conn = null;
    try
    {
      conn = MicUtil.getRemoteConnection(driver, url, username, password);
      for (Iterator itr = allTables.iterator(); itr.hasNext(); ) {
        String tableName = (String)itr.next();
        SQLUtility.doSql(conn, "drop table " + tableName);

        if (!this.configLogger.isDebugEnabled())
          continue;
        this.configLogger.debug("drop table " + tableName);
      }

      SQLUtility.doSql(conn, "drop table mxin_inter_trans");
      SQLUtility.doSql(conn, "drop table mxout_inter_trans");
      if (this.configLogger.isDebugEnabled()) {
        this.configLogger.debug("drop table mxin_inter_trans");
        this.configLogger.debug("drop table mxout_inter_trans");
      }

      conn.commit();
    }
    catch (Exception me) {
      this.configLogger.error("Error Deleting interface tables:" + me.getMessage(), me);
    }
    finally {
      try {
        // Any exception from close is ignored, including when no connection was opened.
        conn.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Empties each queue registered for the tenant in maxqueue through the MIC service, using the
   * landlord's user info; failures are logged and do not stop removal.
   */
  private void clearTenantQueues(int toTenantid, Connection con, UserInfo userInfo)
    throws Exception
  {
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      MicServiceRemote micService = (MicServiceRemote)MXServer.getMXServer().lookup("MIC");
      String criteriaSQL = "select queuename from maxqueue where tenantid = " + toTenantid;
      stmt = con.createStatement();
      for (rs = stmt.executeQuery(criteriaSQL); rs.next(); ) {
        String queueName = rs.getString(1);
        micService.deleteQueueData(queueName, null, 0, userInfo);
      } } catch (Exception me) {
      this.configLogger.error("Error Cleaning queues:" + me.getMessage(), me);
    } finally {
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }
  }

  /**
   * Runs on the system connection and commits once at the end; a code such as A'B is written as
   * A''B. maxqueue rows are kept but reassigned to tenant code '00'.
   */
  private void cleanSystemResourceTables(int toTenantid, String tenantCode, Connection con)
    throws Exception
  {
    // Quotes are doubled so the code stays inside the SQL string literal
    String quotedCode = (tenantCode == null) ? null : tenantCode.replace("'", "''");
    SQLUtility.doSql(con, "delete from tenantstatus where tenantcode = '" + quotedCode + "'");
    SQLUtility.doSql(con, "delete from tenantroinfo where tenantcode = '" + quotedCode + "'");
    SQLUtility.doSql(con, "update maxqueue set tenantcode = '00' where tenantcode = '" + quotedCode + "'");
    if (MXServer.isBotcInstalled()) {
      // The subquery still finds the tenantreg row because remove deletes it only after this
      // method.
      SQLUtility.doSql(con, "delete from tenantstaging where subscriptionid in (select subscriptionid from tenantreg where tenantid = " + toTenantid + ")");
    }

    con.commit();
  }

  /**
   * Returns null, not an empty list, when no attribute is marked extended; remove then skips
   * dropTenantViews.
   */
  private List<String> findTenantViews(int toTenantid, Connection con) throws Exception {
    List<String> tenantViews = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      String criteriaSQL = "select distinct objectname from maxattribute where extended = 1";
      stmt = con.createStatement();
      for (rs = stmt.executeQuery(criteriaSQL); rs.next(); ) {
        String tbname = rs.getString(1);
        if (tenantViews == null)
          tenantViews = new ArrayList<>();
        tenantViews.add(tbname);
      }
    } finally {
      if (rs != null)
        rs.close();
      if (stmt != null) {
        stmt.close();
      }
    }
    return tenantViews;
  }

  private void dropTenantViews(Connection con, int toTenantid, List<String> tenantViews)
    throws Exception
  {
    for (int i = 0; i < tenantViews.size(); ++i) {
      String tbname = tenantViews.get(i);
      // The object name, EXT_ and the tenant id are joined, e.g. ASSET and tenant 5 give
      // ASSETEXT_5. A failed drop is ignored, so a missing view does not stop the rest.
      String viewName = tbname + "EXT_" + toTenantid;
      try {
        SQLUtility.doSql(con, "drop view " + viewName);
      }
      catch (Exception e)
      {
      }

      con.commit();
    }
  }

  /**
   * The union already removes duplicate names; null names are skipped, and an empty set is
   * returned when none are found.
   */
  private Set<String> getIfaceTbNames(int toTenantid, Connection con) throws Exception {
    Statement stmt = null;
    ResultSet rs = null;
    Set<String> allTables = new HashSet<>();
    try {
      String criteriaSQL = "select ifacetbname from maxifacein union select ifacetbname from maxifaceout";
      stmt = con.createStatement();
      for (rs = stmt.executeQuery(criteriaSQL); rs.next(); ) {
        String tbname = rs.getString(1);
        if (tbname == null) {
          continue;
        }
        allTables.add(tbname);
      }
    }
    finally {
      if (rs != null)
        rs.close();
      if (stmt != null) {
        stmt.close();
      }
    }
    return allTables;
  }

  /**
   * Bucket names default to maximg and maxdoc and, when multitenancy is enabled, gain "-" and the
   * tenant id, e.g. maxdoc-5. Each bucket is deleted only if it exists. Any Throwable is printed
   * and swallowed. From remove, the attachment property is already non-empty, so the maxdoc
   * default does not apply there.
   */
  private void deleteCOS(int tenantId) throws Exception {
    try {
      COSApi cosAPI = COSApiFactory.getCOSApi();
      String bucketName = MicUtil.getProperty("mxe.cosimgbucketname");
      if (bucketName == null)
        bucketName = "maximg";
      if (MXServer.isMTEnabled()) {
        bucketName = bucketName + "-" + tenantId;
      }
      if (cosAPI.doesBucketExist(bucketName)) {
        cosAPI.deleteBucket(bucketName);
      }
      String attchbucketName = MicUtil.getProperty("mxe.cosbucketname");
      if (attchbucketName == null)
        attchbucketName = "maxdoc";
      if (MXServer.isMTEnabled()) {
        attchbucketName = attchbucketName + "-" + tenantId;
      }
      if (cosAPI.doesBucketExist(attchbucketName))
        cosAPI.deleteBucket(attchbucketName);  }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Works depth first so each folder is empty before its own delete; a plain file is simply
   * deleted. Returns false at the first child that cannot be deleted and leaves the rest in place.
   */
  public static boolean deleteDirectory(File dir)
  {
    if (dir.isDirectory()) {
      File[] children = dir.listFiles();
      for (int i = 0; i < children.length; ++i) {
        boolean success = deleteDirectory(children[i]);
        if (!success) {
          return false;
        }
      }
    }

    return dir.delete();
  }
}
