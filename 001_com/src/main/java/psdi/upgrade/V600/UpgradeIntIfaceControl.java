/*
 * Removes MX5X interface controls along with their rules and external-system values. It then
 * resolves control names that exist under more than one interface type so that only one definition
 * survives. upgradeControl walks the duplicated names in name order, keeping the first row of each
 * name in contMap and comparing each later row with it. evaluateControl chooses which type's copy
 * to drop and deleteControl removes it, also removing processing rules and external values when
 * control type or domain differ. The conn field is set in upgradeControl before the other methods
 * use it, and process commits at the end.
 */
package psdi.upgrade.V600;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;

public class UpgradeIntIfaceControl extends UpgTemplate implements UpgConstants{
  /**
   * Holds at most one entry: the kept row of the control name currently being walked.
   */
  HashMap<String, Object> contMap = new HashMap<String, Object>();
  /**
   * Assigned in upgradeControl; deleteMx5xAdpater, deleteControl and deleteProcDetails create
   * statements on it, so they must not run before that.
   */
  Connection conn = null;

  public UpgradeIntIfaceControl(CommonShell shell) throws Exception
  {
    super(shell);
  }

  public boolean process() throws Exception
  {
    upgradeControl();
    doSql("commit");

    return true;
  }

  private void upgradeControl() throws Exception {

    Statement stmt = null;
    ResultSet rs = null;
    try {
      conn = getDbConnection();
      stmt = conn.createStatement();
      // Runs before the duplicate query so MX5X controls are not counted among the duplicates.
      deleteMx5xAdpater();
      // Only names with more than one maxifacecontrol row are returned, grouped together by the
      // order by.
      rs = stmt.executeQuery("select ifacecontrol, controltype, domainid, ifacetype, userdefined from maxifacecontrol where " +
                             "ifacecontrol in (select ifacecontrol from maxifacecontrol group by ifacecontrol " +
                             "having count(*) > 1) order by ifacecontrol");
      while (rs.next()) {
        String key = rs.getString(1); //ifacecontrol
        //	  	 if the object isn't in the map then add it and go on
        if (!contMap.containsKey(key)) {
          // Clearing on a new name keeps contMap to the current name, since rows of one name are
          // adjacent.
          contMap.clear();
          addToHashMap(rs);
          // 		control type or domain differs from the stored one: delete the records
          //  	with lowest importance and update maxifacein
        } else if (!((IfaceControlData)contMap.get(key)).getControlType().equalsIgnoreCase(rs.getString(2))) {
          evaluateControl(rs, true);
        } else if (((IfaceControlData)contMap.get(key)).getDomain() != null && !((IfaceControlData)contMap.get(key)).getDomain().equalsIgnoreCase(rs.getString(3))) {
          evaluateControl(rs, true);
        } else {
          // Same control type and domain: only the control and its values are dropped, while rules
          // and external values stay.
          evaluateControl(rs, false);
        }
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (rs != null) rs.close();
      if (stmt!= null)stmt.close();
    }
  }

  /**
   * Deletes every MX5X row from the control and rule tables, then the external-system values of
   * each MX5X external system.
   */
  private void deleteMx5xAdpater() throws Exception {

    String whereStr = null;
    Statement mx5xStmt = null;
    mx5xStmt = conn.createStatement();
    ResultSet mx5xRs = null;
    ResultSet mx5xRs1 = null;
    try {
      whereStr = "where ifacetype = 'MX5X'";
      doSql("delete from maxifacecontrol " + whereStr);
      doSql("delete from maxcontrolvalue " + whereStr);
      doSql("delete from maxproccols " + whereStr);
      doSql("delete from maxtransformproc " + whereStr);
      doSql("delete from maxconddetail " + whereStr);
      doSql("delete from maxreplaceproc " + whereStr);
      doSql("delete from maxifaceproc " + whereStr);
      doSql("delete from maxifacecond " + whereStr);

      mx5xRs1 = mx5xStmt.executeQuery("select extsysname from maxextsystem where ifacetype = 'MX5X'");
      String extsysname = null;
      // Builds a quoted list such as 'A','B'; with no MX5X external systems the external deletes
      // are skipped.
      while(mx5xRs1.next()){
        String extsys = mx5xRs1.getString(1);
        if(extsysname == null)
          extsysname = "'" + extsys +"'";
        else
          extsysname += ",'" + extsys +"'";
      }
      if( extsysname != null) {
        String whereExtsystem = "where extsysname in ("+ extsysname +")";

        doSql("delete from maxextboolval " + whereExtsystem);
        doSql("delete from maxextctlval " + whereExtsystem);
        doSql("delete from maxextlistval " + whereExtsystem);
        doSql("delete from maxextover "  + whereExtsystem);
        doSql("delete from maxextsyscontrol " + whereExtsystem);
        doSql("delete from maxextxrefval " + whereExtsystem);
        doSql("delete from maxlistoverval " + whereExtsystem);
        doSql("delete from maxxrefoverval " + whereExtsystem);
      }
    } catch (SQLException e) {
      throw e;
    } finally {
      if (mx5xRs != null) mx5xRs.close();
      if (mx5xRs1 != null) mx5xRs1.close();
      if (mx5xStmt!= null)mx5xStmt.close();
    }
  }

  /**
   * Stores the row's control type, domain, interface type and userdefined flag under its control
   * name, replacing any entry with that name.
   */
  private void addToHashMap(ResultSet rs) throws Exception {

    IfaceControlData controlObj = new IfaceControlData(this, rs.getString(2), rs.getString(3),
        rs.getString(4), rs.getInt(5));
    contMap.put(rs.getString(1), controlObj);
  }

  /**
   * Picks which copy to delete: a MAXIMO row wins over the kept one, a non-user-defined row wins
   * over a user-defined kept one, and otherwise the current row's copy is deleted. For example,
   * kept EXT with userdefined 1 and current EXT2 with 0 deletes EXT's copy and keeps EXT2.
   */
  private void evaluateControl(ResultSet rs, boolean deleteAll) throws Exception {
    if(rs.getString(4).equalsIgnoreCase("MAXIMO")) {
      deleteControl(deleteAll, rs.getString(1), ((IfaceControlData)contMap.get(rs.getString(1))).getIfaceType());
      contMap.remove((IfaceControlData)contMap.get(rs.getString(1)));
      addToHashMap(rs);
    } else if(rs.getInt(5) == 0) {
      if(((IfaceControlData)contMap.get(rs.getString(1))).getUserDef() != 0) {
        deleteControl(deleteAll, rs.getString(1), ((IfaceControlData)contMap.get(rs.getString(1))).getIfaceType());
        contMap.remove((IfaceControlData)contMap.get(rs.getString(1)));
        addToHashMap(rs);
      } else {
        deleteControl(deleteAll, rs.getString(1), rs.getString(4));
      }
    } else {
      deleteControl(deleteAll, rs.getString(1), rs.getString(4));
    }
  }

  /**
   * Always removes the control and its values for this name and type; with deleteAll it also
   * clears the control from maxifacein and deletes the rules and external values that refer to it.
   */
  private void deleteControl(boolean deleteAll, String controlname, String type) throws Exception {

    String whereClause = null;
    Statement stmt1 = null;
    stmt1 = conn.createStatement();
    ResultSet rs1 = null;
    try {
      whereClause = "where ifacecontrol = '" + controlname + "' and ifacetype = '" + type + "'";

      doSql("delete from maxifacecontrol " + whereClause);
      doSql("delete from maxcontrolvalue " + whereClause);

      if (deleteAll==true){
        doSql("update maxifacein set ifacecontrol = null " + whereClause);
        deleteProcDetails("maxproccols", whereClause, type);
        deleteProcDetails("maxtransformproc", whereClause, type);
        // From here the control name is matched in the value column, limited to rows whose compare
        // or value type marks it as an interface control.
        whereClause = "where value = '" + controlname + "' and ifacetype = '" + type + "'";
        String newWhereClause = whereClause + " and comparetype = 'IFACECONTROL'";
        deleteProcDetails("maxconddetail", newWhereClause, type);
        newWhereClause = whereClause + " and valuetype = 'IFACECONTROL'";
        deleteProcDetails("maxreplaceproc", newWhereClause, type);

        // Only external systems of this interface type are touched, and only their values for this
        // control.
        rs1 = stmt1.executeQuery("select extsysname from maxextsystem where ifacetype = '" + type + "'");
        String extsysnameList = null;
        while(rs1.next()){
          String extsysname = rs1.getString(1);
          if(extsysnameList == null)
            extsysnameList = "'" + extsysname +"'";
          else
            extsysnameList += ",'" + extsysname +"'";
        }

        if( extsysnameList != null) {
          String whereExtsys = "where extsysname in ("+ extsysnameList +") and ifacecontrol = '" + controlname + "'";

          doSql("delete from maxextboolval " + whereExtsys);
          doSql("delete from maxextctlval " + whereExtsys);
          doSql("delete from maxextlistval " + whereExtsys);
          doSql("delete from maxextover "  + whereExtsys);
          doSql("delete from maxextsyscontrol " + whereExtsys);
          doSql("delete from maxextxrefval " + whereExtsys);
          doSql("delete from maxlistoverval " + whereExtsys);
          doSql("delete from maxxrefoverval " + whereExtsys);
        }
      }
    } finally {
      if (rs1 != null) rs1.close();
      if (stmt1!= null)stmt1.close();
    }
  }

  /**
   * For each rule found in procTbName with the given where, deletes that whole rule from all six
   * rule tables by proc name, interface name and type.
   */
  private void deleteProcDetails(String procTbName, String whereClause, String ifacetype) throws Exception {
    ResultSet rs2 = null;
    Statement stmt2 = null;
    stmt2 = conn.createStatement();
    try {
      rs2 = stmt2.executeQuery("select procname, ifacename from " + procTbName + " " + whereClause);
      String procname = null;
      String ifacename = null;
      String deleteWhere = null;

      while(rs2.next()){
        procname = rs2.getString(1);
        ifacename = rs2.getString(2);
        deleteWhere = "where procname = '" + procname + "' and ifacename = '" + ifacename + "' and ifacetype = '" + ifacetype + "'";

        doSql("delete from maxproccols " + deleteWhere);
        doSql("delete from maxtransformproc " + deleteWhere);
        doSql("delete from maxconddetail "  + deleteWhere);
        doSql("delete from maxreplaceproc " + deleteWhere);
        doSql("delete from maxifaceproc " + deleteWhere);
        doSql("delete from maxifacecond " + deleteWhere);
      }
    } finally {
      if (rs2 != null) rs2.close();
      if (stmt2 != null)stmt2.close();
    }
  }
}
