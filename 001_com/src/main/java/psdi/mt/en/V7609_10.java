/*
 * Runs a database upgrade step that sets up a DB2 role for multi-tenant template tables and
 * rebuilds their row permissions. process first runs the superclass step, then reads the database
 * user and admin role name from maximo.properties. It then ensures the role exists with its
 * database grants, and regenerates a permission for each template-storage table. The role must be
 * created before processMultiTenantTable runs, because each new permission is built with that role
 * name; a final commit closes the step.
 */
package psdi.mt.en;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import psdi.script.AutoUpgradeTemplate;
import psdi.util.MXProperties;

public class V7609_10 extends AutoUpgradeTemplate
{

  public V7609_10(Connection connection, HashMap hashmap, PrintStream printstream)
    throws Exception
  {
    super(connection, hashmap, printstream);
    // The superclass constructor has already done the script's work (init, then process) on this
    // connection; it is closed afterwards, so the runner takes a new one for its bookkeeping.
    connection.close();
  }

  public void init() throws Exception
  {
    scriptFileName = "V7609_10";
  }

  protected void process()
    throws Exception
  {
    super.process();
    // The path is relative to the working directory: two levels up, then into
    // applications/maximo/properties.
    String propField = ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties" + File.separator + "maximo.properties";
    InputStream is = new FileInputStream(propField);
    String db_user = null;
    Properties prop = MXProperties.loadProperties(is, false);
    // A missing mxe.db.user gives "maximo"; the result is upper-cased and used only in messages
    // and as the permission owner.
    db_user = prop.getProperty("mxe.db.user", "maximo");
    db_user = db_user.toUpperCase();
    // Upper-casing matters because the role is later created with a quoted name, which DB2 keeps
    // exactly as written, and the same string is looked up in syscat.roles.
    String user = prop.getProperty("mxe.mt.db.adminrole", "mxtmplt");
    user = user.toUpperCase();
    user = user.trim();
    // A missing property already yields MXTMPLT; this covers a property set to blanks, which trims
    // to empty.
    if (user.equals(""))
      user = "MXTMPLT";
    createRole(user, db_user);
    processMultiTenantTable(db_user, user);
    executeSql("commit");
  }

  /**
   * Creates and grants the role only when syscat.roles has no row with this exact name; an
   * existing role is left with whatever grants it already has.
   */
  private void createRole(String role, String db_user)
    throws Exception
  {
    ResultSet rs = null;
    String roleString = "select rolename from syscat.roles where rolename = ?";
    PreparedStatement roleExistStmt = con.prepareStatement(roleString);
    roleExistStmt.setString(1, role);
    rs = roleExistStmt.executeQuery();
    if (!rs.next())
    {
      try
      {
        SQLUtility.doSql(con, "create role \"" + role + "\"", false);
        con.commit();
      }
      catch (Exception e)
      {
        // A failure is logged and rethrown, so the upgrade stops before any grants or permissions
        // are attempted.
        if (out != null)
          out.println("Cannot create " + role + ". Please check the credentials for user id" + db_user + "\r\ngo");
        throw e;
      }
      finally
      {
        if (roleExistStmt != null)
          roleExistStmt.close();
      }
      try
      {
        // dataaccess plus the database authorities below are granted in two statements, each
        // committed on its own.
        SQLUtility.doSql(con, "grant dataaccess on database to role \"" + role + "\"", false);
        con.commit();
        SQLUtility.doSql(con, "GRANT CREATETAB, BINDADD, CONNECT, CREATE_NOT_FENCED_ROUTINE, IMPLICIT_SCHEMA, LOAD, CREATE_EXTERNAL_ROUTINE, QUIESCE_CONNECT ON DATABASE TO ROLE \"" + role + "\"", false);
        con.commit();
      }
      catch (Exception e)
      {
        out.println("Cannot grant access to role " + role + ". Please check the credentials for user id" + db_user + "\r\ngo");
        throw e;
      }
    }
  }

  /**
   * Walks maxtable rows with storagetype 3 or 6 and replaces the row permission of each
   * template-storage table with one built for the given role and owner.
   */
  private void processMultiTenantTable(String owner, String role)
    throws Exception
  {
    String lastTbnameStart = null;
    ResultSet rs = null;
    // Ordering by name lets the progress output print each leading letter only once.
    String criteriaSQL = "select tablename, storagetype, uniquecolumnname from maxtable where storagetype in (3,6) order by tablename";
    Statement stmt = con.createStatement();
    for (rs = stmt.executeQuery(criteriaSQL); rs.next();)
    {
      String tabName = rs.getString(1);
      MTStorageType storageType = MTStorageType.getMTStorageType(Integer.valueOf(rs.getInt(2)));
      String uniqueName = rs.getString(3);
      String firstCharTab = tabName.substring(0, 1);
      // progress output: print each new leading letter of the table names
      if (!firstCharTab.equals(lastTbnameStart))
      {
        lastTbnameStart = firstCharTab;
        System.out.println(lastTbnameStart);
      }
      // Non-template rows are only committed; nothing is altered for them.
      if (storageType.isTemplate())
      {
        SQLUtility.doSql(con, "alter table " + tabName + " DEACTIVATE ROW ACCESS CONTROL", true);
        try
        {
          // A failed drop is taken to mean no earlier permission exists, so a first run continues
          // instead of aborting.
          SQLUtility.doSql(con, "drop permission " + tabName + "_rules", false);
        }
        catch (Exception e)
        {
          if (out != null)
            out.println("Permission " + tabName + "_rules does not exists\r\ngo");
        }
        // util.createPermission builds the statement from the table, its unique column, the role,
        // the owner and the storage type.
        SQLUtility.doSql(con, util.createPermission(tabName, uniqueName, role, owner, storageType));
      }
      // Committing per table keeps finished tables done if a later table fails.
      con.commit();
    }

    System.out.println();
  }
}
