/*
 * Upgrades integration interface data to enterprise services. It first records the database vendor
 * and a map from ifacetype to interpreter class, then clears obsolete and MX5X rows from
 * maxifacein and gives the MXINVBALQInterface MAXIMO service its reply settings.
 * processAllServices then walks the joined maxifacein, maxiface and maxintpoint rows. It upgrades
 * the first row of each interface name in place, moves later rows of the same name into
 * maxifaceindetail, and updates or deletes the matching processing rules. Finally, type-level
 * properties in maxifacetypeprop are copied to each interface and the type-level rows are removed
 * before a commit.
 */
package psdi.upgrade.V600;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;

public class UpgradeIntEnterpriseService extends UpgTemplate implements UpgConstants
{
  /**
   * Vendor codes stored in intDB; 0 means none of these was recognised.
   */
  static final int ORACLE = 1;
  static final int SQLSERVER = 2;
  static final int DB2 = 3;

  /**
   * Set by process from the connection metadata and read by getDateFn, so getDateFn only gives a
   * vendor result after process has run.
   */
  private int intDB = 0;
  /**
   * Maps ifacetype to interpreterclass; filled by loadInterpreterClass before processAllServices,
   * whose upgradeEnterpriseService looks up each row's type here.
   */
  private HashMap<String, String> intClasses = new HashMap<String, String>();


  public UpgradeIntEnterpriseService(CommonShell shell) throws Exception
  {
    super(shell);
  }


  public boolean process() throws Exception
  {
    // The product name is upper-cased so the substring tests below match regardless of case, e.g.
    // a name containing Microsoft maps to SQLSERVER.
    String dbVenName = getDbConnection().getMetaData().getDatabaseProductName().toUpperCase();

    if (dbVenName.indexOf("ORACLE") >= 0)
      {
        intDB = ORACLE;
      }

    else if (dbVenName.indexOf("MICROSOFT") >= 0)
      {
        intDB = SQLSERVER;
      }

    else if (dbVenName.indexOf("DB2") >= 0)
      {
        intDB = DB2;
      }

    else
      {
        intDB = 0;
      }

    // Must run before processAllServices, which reads intClasses for every upgraded row.
    loadInterpreterClass();

    doSql("delete from maxifacein where ifacename in ('MXACTIONInterface', " +
          "'MXCTEMPLATEInterface', 'MXDOMAINInterface', 'MXENDPOINTInterface', " +
          "'MXEXTSYSInterface', 'MXINTIFACEInterface', 'MXINTOBJInterface', " +
          "'MXINTTYPEInterface', 'MXMAXROLEInterface', 'MXMESSAGEInterface', " +
          "'MXOBJECTCFGInterface','MXWFInterface')");

    // Removes MX5X rows before the walk so they are neither upgraded nor moved into
    // maxifaceindetail.
    delete5XData();

    updateMaximoQuery();

    processAllServices();

    // These two params are dropped before insertProperties so they are not copied to any
    // interface.
    doSql("delete from maxifacetypeprop where param in ('SENDER', 'INTERFACE')");

    insertProperties();

    // Runs after insertProperties because that insert reads these type-level rows through
    // mp.ifacetype.
    doSql("delete from maxifacetypeprop where ifacetype is not null");
    doSql("commit");

    return true;
  }

  private void loadInterpreterClass() throws Exception
  {
    String intClass;
    String sqlStmt = "select ifacetype, interpreterclass from maxifacetype";
    Statement s = null;
    ResultSet rs = null;

    try
    {
      s = getDbConnection().createStatement();
      rs = s.executeQuery(sqlStmt);
      while (rs.next())
      {
        // wasNull reports on the last column read, so column 2 is read right before the test.
        intClass = rs.getString(2);
        if (rs.wasNull()){ //types without an interpreter class are skipped
          continue;
        }
        intClasses.put(rs.getString(1), intClass);
      }
    } finally {
      try {if (s != null) s.close();} catch (SQLException e) {}
    }
  }

  private void processAllServices() throws Exception
  {
    // Records each interface name already upgraded; keyed by name only, so a second row with the
    // same name under any type counts as an extra row.
    HashMap<String, String> ifaceMap = new HashMap<String, String>();
    String ifacename;
    String intpoint;
    String ifacetype;
    // The join keeps only rows with matching maxiface and maxintpoint entries. Descending
    // ifacemaporder puts the highest map order of each name first, so that row becomes the service
    // and later rows become details; for example orders 2 and 1 give order 2 upgraded and order 1
    // moved to maxifaceindetail.
    String sqlStmt =  "select mi.ifacename, mi.ifacetype, mi.intpointname, mi.userdefined, mi.ifaceexitclass, " +
                      "mi.ifaceuserexitclass, mi.ifacemapname, mi.ifacecontrol, mi.maxifaceinid, " +
                      "mi.ifacemaporder, mx.messagetype, mx.langcode, mx.description, mx.maxifaceid, " +
                      "mx.replyifacename, mx.hasld, mp.intobjectname, mx.ifacetbname from " +
                      "maxifacein mi, maxiface mx, maxintpoint mp where mi.ifacename = mx.ifacename " +
                      "and mi.ifacetype = mx.ifacetype and mi.intpointname = mp.intpointname " +
                      "order by mi.ifacetype, mi.ifacename, mi.ifacemaporder desc";
    Statement s = null;
    ResultSet rs = null;
    int userDef;
    boolean delete;
    String ifaceTbName;

    try
    {
      s = getDbConnection().createStatement();
      rs = s.executeQuery(sqlStmt);
      while (rs.next())
      {
        delete = false;
        ifacename = rs.getString(1);
        ifacetype = rs.getString(2);
        intpoint = rs.getString(3);
        userDef = rs.getInt(4);
        // Non-user-defined MAXIMO rows only get ifacetbname copied and their rules updated; they
        // are never added to ifaceMap, so each such row takes this branch on its own.
        if (userDef == 0 && ifacetype.equals("MAXIMO"))
        {
          //move ifacetbname into maxifacein from maxiface
          ifaceTbName = rs.getString(18);
          if (!rs.wasNull())
          {
            doSql("update maxifacein set ifacetbname = '" + ifaceTbName + "' " +
                  "where ifacename = '" + ifacename + "' and ifacetype = '" + ifacetype + "' " +
                  "and intpointname = '" + intpoint + "'");
          }

          processRules(ifacename, ifacetype, intpoint, rs.getString(17), delete);
          continue;  //skip to next record
        }
        // A name seen before means this row is an extra; its rules are deleted, matching the
        // removal of the row itself by addEnterpriseServiceDetail.
        if (ifaceMap.get(ifacename) != null) //process extra records in maxifacein table
        {
          addEnterpriseServiceDetail(rs);
          processRules(ifacename, ifacetype, intpoint, rs.getString(17), true);
          continue;
        }
        upgradeEnterpriseService(rs);

        processRules(ifacename, ifacetype, intpoint, rs.getString(17), delete);

        // Recorded only after the upgrade, so the first row of a name is the one kept in
        // maxifacein.
        ifaceMap.put(ifacename, ifacename);
      }
    } finally {
      try {if (s != null) s.close();} catch (SQLException e) {}
    }
  }

  /**
   * Gives the vendor's current-date SQL function; for an unrecognised vendor it returns null,
   * which string concatenation in addEnterpriseServiceDetail turns into the SQL literal null for
   * changedate.
   */
  private String getDateFn() throws Exception
  {
    if (intDB == ORACLE)
      return "sysdate";

    if (intDB == SQLSERVER)
      return "getdate()";

    if (intDB == DB2)
      return "current timestamp";

    return null;
  }

  /**
   * Builds one update for the row's maxifacein entry from columns of the joined result set, then
   * sets the description and copies long descriptions in separate statements.
   */
  private void upgradeEnterpriseService(ResultSet rs) throws Exception
  {
    PreparedStatement upd = null;
    String stmt = "update maxifacein set langcode = '" + rs.getString(12) + "'";
    // No interpreterclass is set when the type had none in maxifacetype.
    String intClass = intClasses.get(rs.getString(2));
    if (intClass != null)
    {
      stmt += ", interpreterclass = '" + intClass + "'";
    }
    String ifaceTbName = rs.getString(18);
    if (!rs.wasNull())
    {
      stmt += ", ifacetbname = '" + ifaceTbName + "'";
    }
    String msgtype = rs.getString(11);

    // Query services require a reply and pick up the reply columns of the reply interface named in
    // column 15; every other message type becomes Sync with no reply.
    if (msgtype.equals("Query"))
    {
      stmt += ", messagetype = 'Query', replyrequired = 1";
      String responseStmt = setReplyInterface(rs.getString(15), rs.getString(2));
      // A null fragment means the reply interface had no maxifaceout row or its first row had no
      // values, so no reply columns are set.
      if (responseStmt != null)
      {
        stmt += responseStmt;
      }
    }
    else
    {
      stmt += ", messagetype = 'Sync', replyrequired = 0";
    }

    stmt += ", intobjectname = '" + rs.getString(17) + "'";
    stmt += ", hasld = " + rs.getInt(16) + "";

    // These service flags start off for every upgraded row.
    stmt += ", usetxntracking = 0, useexternalschema = 0, storemsg = 0";

    stmt += "  where ifacename = '" + rs.getString(1) + "' and ifacetype = '" + rs.getString(2) + "' " +
      "and intpointname = '" + rs.getString(3) + "'";
    doSql(stmt);

    //update description
    String desc = rs.getString(13);
    if (!rs.wasNull())
    {
      // The description is bound as a parameter rather than spliced into the SQL text, so quotes
      // in it reach the column as they are.
      upd = getDbConnection().prepareStatement("update maxifacein set description = ? where ifacename = ? and ifacetype = ? " +
                                               "and intpointname = ?");

      upd.setString(1,desc);
      upd.setString(2,rs.getString(1));
      upd.setString(3,rs.getString(2));
      upd.setString(4,rs.getString(3));
      try {
        upd.executeUpdate();
      } finally {
        try {upd.close();} catch (SQLException e) {}
      }
    }

    if (rs.getInt(16) == 1) //longdescriptions - insert records into longdescription as
    {                       //MAXIFACEIN, ldkey = maxifaceinid
       addLongDescription(rs.getLong(14),rs.getLong(9),"MAXIFACEIN");
    }
  }

  /**
   * Turns an extra maxifacein row into a maxifaceindetail row under the same interface name, then
   * deletes the maxifacein row; processRules is called afterwards to delete its rules.
   */
  private void addEnterpriseServiceDetail(ResultSet rs) throws Exception
  {
    String stmt = "insert into maxifaceindetail ( ifacename, intobjectname, ifaceexitclass, " +
                  "ifaceuserexitclass, ifacemapname, ifacecontrol, ifacemaporder, userdefined, " +
                  "changeby, changedate, maxifaceindetailid) values (";

    stmt += "'" + rs.getString(1) + "', '" + rs.getString(17) + "', ";


    // Each optional column is written quoted when present and as null otherwise; wasNull refers to
    // the getString just before it.
    String ifaceexitclass = rs.getString(5);
    if (!rs.wasNull())
    {
      stmt += "'" + ifaceexitclass + "', ";
    }
    else
    {
      stmt += "null, ";
    }

    String ifaceuserexitclass = rs.getString(6);
    if (!rs.wasNull())
    {
      stmt += "'" + ifaceuserexitclass + "', ";
    }
    else
    {
      stmt += "null, ";
    }

    String ifacemapname = rs.getString(7);
    if (!rs.wasNull())
    {
      stmt += "'" + ifacemapname + "', ";
    }
    else
    {
      stmt += "null, ";
    }

    String ifacecontrol = rs.getString(8);
    if (!rs.wasNull())
    {
      stmt += "'" + ifacecontrol + "', ";

    }
    else
    {
      stmt += "null, ";
    }

    // Column 10 is ifacemaporder and column 4 userdefined, matching the order of the insert column
    // list.
    stmt += "" + rs.getInt(10) + ", " + rs.getInt(4);

    // changeby is fixed to MXINTADM and the id column is 0.
    stmt += ", 'MXINTADM',  " + getDateFn() + ", 0)";

    doSql(stmt);

    String deleteStmt = "delete from maxifacein where ifacename = '" + rs.getString(1) + "' and " +
                        "ifacetype = '" + rs.getString(2) + "' and intpointname = '" + rs.getString(3) + "'";
    doSql(deleteStmt);
  }

  //find reply interface for a request interface using the reply interface name
  private String setReplyInterface(String ifacename, String ifacetype) throws Exception
  {
    // Returns a fragment starting with a comma so callers can append it to an update's SET list,
    // e.g. exit class X and map M give ", replyexitclass = 'X', replymapname = 'M'".
    String sqlStmt = "select ifaceexitclass, ifaceuserexitclass, ifacemapname from " +
                     "maxifaceout where ifacename = '" + ifacename + "' and ifacetype = '" +
                     ifacetype + "'";
    Statement s = null;
    ResultSet rs = null;
    String stmt = null;
    try
    {
      s = getDbConnection().createStatement();
      rs = s.executeQuery(sqlStmt);
      // Each row adds its non-null columns; no rows leaves stmt null.
      while (rs.next())
      {
        String exitClass = rs.getString(1);
        String userClass = rs.getString(2);
        String exitMap = rs.getString(3);
        // A row with all three columns null returns null at once, dropping anything collected from
        // earlier rows.
        if (exitClass == null && userClass == null && exitMap == null)
        {
          return null;
        }
        if (exitClass != null)
        {
          if (stmt == null)
          {
            stmt = ", replyexitclass = '" + exitClass + "'";
          }
          else
          {
            stmt += ", replyexitclass = '" + exitClass + "'";
          }
        }
        if (userClass != null)
        {
          if (stmt == null)
          {
            stmt = ", replyuserexitclass = '" + userClass + "'";
          }
          else
          {
            stmt += ", replyuserexitclass = '" + userClass + "'";
          }
        }
        if (exitMap != null)
        {
          if (stmt == null)
          {
            stmt = ", replymapname = '" + exitMap + "'";
          }
          else
          {
            stmt += ", replymapname = '" + exitMap + "'";
          }
        }
      }
      return stmt;
    } finally {
      try {if (s != null) s.close();} catch (SQLException e) {}
    }
  }


  private void delete5XData() throws Exception
  {
    doSql("delete from maxifacein where ifacetype = 'MX5X'");

  }


  /**
   * Runs before processAllServices, setting replyrequired and the reply columns of
   * MXINVBALRInterface on MXINVBALQInterface; nothing changes when the reply interface yields no
   * fragment.
   */
  private void updateMaximoQuery() throws Exception
  {
    //change MAXIMO services with a reply interface of MXINVBALR to be
    //response services.
    String responseStmt = setReplyInterface("MXINVBALRInterface", "MAXIMO");
    if (responseStmt != null)
    {
      String stmt = "update maxifacein set replyrequired = 1" + responseStmt +
                    "  where ifacename = 'MXINVBALQInterface' and ifacetype = 'MAXIMO'";
      doSql(stmt);
    }

  }

  private void insertProperties() throws Exception
  {

    // Copies each type-level property to every maxifacein interface of that type, with id 0.
    String stmt = "insert into maxifacetypeprop ( ifacename, param, isxmltag, value, maxifacetypepropid) select mi.ifacename, mp.param, mp.isxmltag, mp.value, 0 " +
                  "from maxifacetypeprop mp, maxifacein mi where mp.ifacetype = mi.ifacetype";
    doSql(stmt);

  }

  /**
   * Copies every MAXIFACE long description with ldkey ifaceid to a new row owned by the table
   * named in the third argument, under ldkey id.
   */
  private void addLongDescription(long ifaceid, long id, String ifacename) throws Exception
  {
    String stmt = "insert into longdescription ( ldkey, ldownertable, ldownercol, ldtext, " +
                  "langcode, longdescriptionid) select " + id + ", '" + ifacename + "', " +
                  "ldownercol, ldtext, langcode, 0 from longdescription where " +
                  "ldownertable = 'MAXIFACE' and ldkey = " + ifaceid + "";
    doSql(stmt);
  }

  //update processing rule records or delete records if there is more than one interface
  //in the maxifacein table.
  private void processRules(String ifacename, String ifacetype, String intPointName, String intObjectName, boolean delete) throws Exception
  {
    String procName;
    String objectName;
    // Reads the rules of one interface at one integration point.
    String sqlStmt =  "select procname, objectname from maxifaceproc where ifacename = '" + ifacename + "' and " +
                      "ifacetype = '" + ifacetype + "' and intpointname = '" + intPointName + "'";
    Statement s = null;
    ResultSet rs = null;
    String where = null;
    String totalWhere;
    String stmt;
    try
    {
      s = getDbConnection().createStatement();
      rs = s.executeQuery(sqlStmt);
      while (rs.next())
      {
        procName = rs.getString(1);
        objectName = rs.getString(2);
        // In delete mode the proc names are only collected into a quoted list, e.g. P1 and P2 give
        // 'P1','P2'; no update runs.
        if (delete)
        {
          if (where == null)
          {
            where = "'" + procName + "'";
          }
          else
          {
            where += ",'" + procName + "'";
          }
          continue;
        }
        // Outside delete mode each rule gets the service's object name and the hierarchy path of
        // its object within that object structure, or SQL null if none is found.
        String path = getHierarchPath(intObjectName, objectName);
        stmt = "update maxifaceproc set intobjectname = '" + intObjectName + "', " +
               "hierarchypath = " + (path == null ? "null" : "'" + path + "'") + " " +
               "where ifacename = '" + ifacename + "' and procname = '" + procName + "'";
        doSql(stmt);
      }
      // Also reached when not deleting, since where then stays null.
      if (where == null)
      {
        return;
      }
      // The deletes match on interface name and proc name only, so same-named rules of this
      // interface under other types or points are removed too.
      totalWhere = "where ifacename = '" + ifacename + "' and procname in (" + where + ")";
      doSql("delete from maxifaceproc " + totalWhere);
      doSql("delete from maxtransformproc " + totalWhere);
      doSql("delete from maxreplaceproc " + totalWhere);
      doSql("delete from maxproccols " + totalWhere);
      doSql("delete from maxifacecond " + totalWhere);
      doSql("delete from maxconddetail " + totalWhere);
    } finally {
      try {if (s != null) s.close();} catch (SQLException e) {}
    }

  }

  private String getHierarchPath(String intObjectName, String objectName) throws Exception
  {
    // Returns the first matching row's hierarchypath, or null when no maxintobjdetail row matches.
    String sqlStmt = "select hierarchypath from maxintobjdetail where intobjectname = " +
                     "'" + intObjectName + "' and objectname = '" + objectName + "'";
    Statement s = null;
    ResultSet rs = null;

    try
    {
      s = getDbConnection().createStatement();
      rs = s.executeQuery(sqlStmt);
      if (rs.next())
      {
        return rs.getString(1);
      }
    }finally {
      try {if (s != null) s.close();} catch (SQLException e) {}
    }
    return null;

  }

}
