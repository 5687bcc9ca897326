/*
 * Checks long description rows against their owner tables and, when the shell's repair flag is
 * set, repairs what it finds. process runs checkOrphanLongDesc and then checkMissingLD. The orphan
 * check walks each distinct ldownertable in longdescription and sorts unusable owner tables and
 * tables with unmatched ldkey values into two lists, which are handled by dropLDTables and
 * dropLDKeys. The missing check scans each object with a persistent HASLD attribute for rows
 * flagged hasld = 1 that have no long description, and resetHasLD clears their flag. Any exception
 * is reported and rethrown; otherwise process returns true.
 */
package psdi.upgrade.V7100;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.configure.UpgTemplate;
import psdi.configure.Util;
import psdi.configure.Validate;

/**
 * CheckLongDescription
 * 
 * 
 */
public class ValidLongDescription extends UpgTemplate implements UpgConstants {

    private Util util = null;

    private Validate shell = null;

    public ValidLongDescription(CommonShell shell) throws Exception {
        super(shell);
        util = getUtil();
        this.shell = (Validate) shell;
    }

    /**
     * The table name is upper-cased to match maxtable. resetHasLD and dropLDKeys call toLowerCase
     * on the result with no null check, so they depend on a maxtable row that has a unique column
     * name.
     */
    public String getUniqueColumnName(String tableName) throws Exception {
        String sqlSelect = "Select uniquecolumnname From maxtable Where tablename = '"
                + tableName.toUpperCase() + "'";
        String columnName = getUtil().selectString(sqlSelect);
        return columnName;
    }

    /**
     * Unlike getUniqueColumnName, the name is matched as given, without upper-casing.
     */
    public boolean isMaximoTable(String tableName) throws Exception {
        return util.rowFound("Select 1 From maxtable Where tablename = '"
                + tableName + "'");
    }

    public boolean isPersistent(String tableName) throws Exception {
        String persistent = util
                .selectString("Select persistent From maxobject Where objectname = '"
                        + tableName + "'");
        return persistent.equals(sYes);
    }

    /**
     * Each distinct owner table named in longdescription; these are the tables that
     * checkOrphanLongDesc examines.
     */
    private ArrayList<String> genLDOwnerList() throws Exception {
        ArrayList<String> tableNames = new ArrayList();
        String select = "Select Distinct ldownertable From longdescription";
        Statement s = util.createStatement();
        try {
            ResultSet rs = executeQuery(s, select);
            while (rs.next()) {
                tableNames.add(rs.getString(1));
            }
        } finally {
            if (s != null) {
                s.close();
            }
        }
        return tableNames;
    }

    /**
     * Returns null for a null or empty SQL string. On an SQLException it shows the SQL, closes the
     * statement and rethrows, so the caller's statement cannot be used afterwards.
     */
    public ResultSet executeQuery(Statement con, String sql)
            throws SQLException {
        ResultSet rs = null;
        if (sql != null && !sql.equals("")) {
            try {
                rs = con.executeQuery(sql);
            } catch (SQLException e) {
                showMsg("SQL error executing:" + System.getProperty("line.separator") + sql);
                try {
                    con.close();
                } catch (Exception ex) {
                }
                throw e;
            }
        }
        return rs;
    }

    /**
     * Objects with a persistent HASLD attribute; these are the tables that checkMissingLD scans.
     */
    private ArrayList<String> genHasLDList() throws Exception {
        ArrayList<String> tableNames = new ArrayList();
        String select = "Select objectname From maxattribute "
                + "Where attributename = 'HASLD' And persistent = 1";
        Statement s = util.createStatement();
        try {
            ResultSet rs = executeQuery(s, select);
            while (rs.next()) {
                tableNames.add(rs.getString(1));
            }
        } finally {
            if (s != null) {
                s.close();
            }
        }
        return tableNames;
    }

    /**
     * Builds one update per key that sets hasld to 0 on the owner row. The updates then run with a
     * commit after every 100th statement past the first and a final commit in finally. Example:
     * with 250 keys, commits follow indexes 100 and 200, and then one more at the end. Because the
     * final commit is in finally, a failure still commits the updates already run.
     */
    public void resetHasLD(String tableName, ArrayList ldKeys) throws Exception {
        String uniqueID = getUniqueColumnName(tableName).toLowerCase();

        ArrayList<String> sqlList = new ArrayList();

        Iterator keyIt = ldKeys.iterator();
        while (keyIt.hasNext()) {
            // ldKeys must hold Long values, as checkMissingLD supplies; any other type fails this
            // cast.
            Long ldKey = (Long) keyIt.next();
            sqlList.add("Update " + tableName.toLowerCase() + " Set hasld = 0 "
                    + "Where " + uniqueID + " = " + ldKey);
        }

        try {
            for (int index = 0; index < sqlList.size(); index++) {
                doSql(sqlList.get(index));
                if (index % 100 == 0 && index != 0) {
                    doSql("Commit");
                }
            }
        } catch (SQLException e) {
            showMsg(e.getMessage());
            e.printStackTrace();
            if (isLoggingSql()) {
                e.printStackTrace(getLogStream());
            }
            throw e;
        } finally {
            doSql("Commit");
        }
    }

    /**
     * For each HASLD object whose table, unique column and HASLD column all exist in the database,
     * this selects the unique ids of rows with hasld = 1 that have no longdescription row with
     * that owner table and ldkey. Each id is logged as a warning and, when repair is on, passed to
     * resetHasLD. The method returns true, since errorsFound stays false.
     */
    private boolean checkMissingLD() throws Exception {
        showMsg("Check for missing long descriptions");
        boolean errorsFound = false;
        ArrayList<Long> ldKeyList = new ArrayList();
        ArrayList<String> tableNames = genHasLDList();
        Statement s = util.createStatement();
        Iterator tableIt = tableNames.iterator();
        while (tableIt.hasNext()) {
            String tableName = (String) tableIt.next();
            if (util.nativeTableExists(tableName)) {
                String uniqueID = getUniqueColumnName(tableName);
                // The query below reads the unique column and filters on hasld, so a table lacking
                // either column is skipped.
                if (uniqueID == null
                        || !util.nativeColumnExists(tableName, uniqueID)
                        || !util.nativeColumnExists(tableName, "HASLD")) {
                    continue;
                }
                String sql = "Select "
                        + uniqueID.toLowerCase()
                        + " From "
                        + tableName.toLowerCase()
                        + " Where hasld = 1 And Not Exists "
                        + "(Select * From longdescription Where ldownertable = '"
                        + tableName
                        + "' And ldkey = "
                        + tableName.toLowerCase()
                        + "."
                        + uniqueID.toLowerCase() + ")";

                ResultSet rs = executeQuery(s, sql);
                while (rs.next()) {
                    Long ldKey = new Long(rs.getLong(1));
                    shell
                            .logWarning(shell.getDisplayMessage(
                                    "MissingLongDesc", new Object[] {
                                            tableName, ldKey.toString() }));
                    ldKeyList.add(ldKey);
                }
            }
            // The key list holds one table's keys only: repair runs for the current table, and the
            // list is cleared before the next table.
            if (!ldKeyList.isEmpty() && shell.getIntRepair()) {
                showMsg(shell.getDisplayMessage("repairing"));
                resetHasLD(tableName, ldKeyList);
            }
            ldKeyList.clear();
        }
        s.close();
        return !errorsFound;
    }

    /**
     * For each table, this deletes longdescription rows of that owner whose ldkey matches no row's
     * unique column, and commits after each table. Example: if long descriptions exist for ldkey 5
     * and 7 but the owner table only has id 5, only the row for 7 is deleted.
     */
    public void dropLDKeys(ArrayList tables) throws Exception {
        Iterator tableIt = tables.iterator();
        while (tableIt.hasNext()) {
            String tableName = (String) tableIt.next();
            String uniqueID = getUniqueColumnName(tableName).toLowerCase();
            try {
                doSql("Delete From longdescription Where ldownertable = '"
                        + tableName + "' And Not "
                        + "Exists (Select * From " + tableName.toLowerCase()
                        + " Where " + uniqueID + " = longdescription.ldkey)");
                doSql("Commit");
            } catch (SQLException e) {
                showMsg(e.getMessage());
                e.printStackTrace();
                if (isLoggingSql()) {
                    e.printStackTrace(getLogStream());
                }
                throw e;
            }
        }
    }

    /**
     * Deletes every long description owned by each listed table in one batch. The commit is in
     * finally, so it runs even when a delete fails.
     */
    public void dropLDTables(ArrayList tables) throws Exception {
        ArrayList<String> sqlList = new ArrayList();
        Iterator tableIt = tables.iterator();
        while (tableIt.hasNext()) {
            String tableName = (String) tableIt.next();
            sqlList
                    .add("Delete From longdescription Where ldownertable = '"
                            + tableName + "'");
        }
        try {
            doSql(sqlList);
        } catch (SQLException e) {
            showMsg(e.getMessage());
            e.printStackTrace();
            if (isLoggingSql()) {
                e.printStackTrace(getLogStream());
            }
            throw e;
        } finally {
            doSql("Commit");
        }
    }

    /**
     * Owner tables missing from maxtable, missing in the database, or lacking a usable unique
     * column are whole-table orphans. Tables that pass these checks but have some unmatched ldkey
     * values go to a second list. Both lists are logged as warnings. With repair on, the first
     * list is cleared entirely and the second is trimmed to its unmatched rows. The method returns
     * errorsFound, which stays false.
     */
    private boolean checkOrphanLongDesc() throws Exception {
        showMsg("Check for orphan long descriptions");
        boolean errorsFound = false;
        ArrayList<String> orphanLDTables = new ArrayList();
        ArrayList<String> orphanLDKeys = new ArrayList();
        ArrayList<String> tableNames = genLDOwnerList();
        Iterator tableIt = tableNames.iterator();
        while (tableIt.hasNext()) {
            String tableName = (String) tableIt.next();
            String uniqueID = getUniqueColumnName(tableName);
            // The checks run in order; the first one that fails adds the table once and moves on
            // to the next table.
            if (!isMaximoTable(tableName)) {
                orphanLDTables.add(tableName);
                continue;
            }
            if (!util.nativeTableExists(tableName)) {
                orphanLDTables.add(tableName);
                continue;
            }
            if (uniqueID == null || !util.nativeColumnExists(tableName, uniqueID)) {
                orphanLDTables.add(tableName);
                continue;
            }
            String sql = "Select 1 From longdescription " + "where ldownertable = '" + tableName
                    + "' And Not Exists " + "(Select " + uniqueID.toLowerCase() + " from "
                    + tableName.toLowerCase() + " Where " + uniqueID.toLowerCase() + " = "
                    + "longdescription.ldkey)";
            // This query finds whether at least one long description of this owner has no matching
            // owner row.
            if (util.rowFound(sql)) {
                orphanLDKeys.add(tableName);
            }
        }
        if (!orphanLDTables.isEmpty()) {
            shell.logWarning(shell.getDisplayMessage("orphanlongdesc"),
                    orphanLDTables);
            if (shell.getIntRepair()) {
                showMsg(shell.getDisplayMessage("repairing"));
                dropLDTables(orphanLDTables);
            }
        }
        if (!orphanLDKeys.isEmpty()) {
            shell.logWarning(shell.getDisplayMessage("orphanlongdesc"),
                    orphanLDKeys);
            if (shell.getIntRepair()) {
                showMsg(shell.getDisplayMessage("repairing"));
                dropLDKeys(orphanLDKeys);
            }
        }

        return errorsFound;
    }

    /**
     * The boolean results of both checks are not used, so canUpgrade stays true unless an
     * exception occurs, and any exception is rethrown after it is reported.
     */
    public boolean process() throws Exception {
        showMsg(shell.getDisplayMessage("CheckLongDesc"));
        boolean canUpgrade = true; // assume pass
        try {
            checkOrphanLongDesc();
            checkMissingLD();
        } catch (Exception mxa) {
            showMsg(mxa.getMessage());
            mxa.printStackTrace();
            if (isLoggingSql()) {
                mxa.printStackTrace(getLogStream());
            }
            canUpgrade = false;
            throw mxa;
        }
        return canUpgrade;
    }

}
