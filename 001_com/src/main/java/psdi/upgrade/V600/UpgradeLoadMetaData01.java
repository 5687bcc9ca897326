package psdi.upgrade.V600;

import java.util.ArrayList;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;

public class UpgradeLoadMetaData01 extends psdi.configure.UpgTemplate implements UpgConstants

{

    public UpgradeLoadMetaData01(CommonShell shellIn) throws Exception {
        super(shellIn);
    }

    /**
     * On MSSQL, enables full text searching in the database, creates the
     * text catalog and starts its full population. Failures are ignored.
     */
    public boolean enableFullTextSearch() throws Exception {
        ArrayList tableNames = new ArrayList();

        // The whole sequence runs only on MSSQL. Each step ignores its own failure, so a catalog
        // or setting that already exists does not stop the later steps.
        if (getDbIn() == dbMSS) {

            // commit first
            try {
                doSql("commit");
            } catch (Exception ee) {}

            // enable full text searching in the database
            try {
                doSql("sp_fulltext_database 'enable'");
            } catch (Exception ee) {}

            // create full text catalog
            try {
                doSql("sp_fulltext_catalog 'textcatalog', 'create'");
            } catch (Exception ee) {}

            // start a full population of the catalog
            try {
                doSql("sp_fulltext_catalog 'textcatalog', 'start_full'");
            } catch (Exception ee) {}

        }

        return true;
    }

    /**
     * Drops the fulltext indexes of all tables in a catalog before the
     * catalog itself is dropped. SQL error 7641 is ignored.
     * 
     * @param sql -
     *            a statement of the form SP_FULLTEXT_CATALOG 'CATALOGNAME',
     *            'DROP'
     */
    public void cleanOutFulltextCatalog(String sql) throws Exception {

        // Only MSSQL has fulltext catalogs to clean out; every other database returns before the
        // statement is parsed.
        if (getDbIn() != dbMSS) {
            return;
        }

        // parse the catalog name
        String catName = sql.substring(sql.indexOf("'") + 1);
        // The catalog name is the text between the first two single quotes, so
        // "sp_fulltext_catalog 'textcatalog', 'drop'" gives textcatalog. A statement without a
        // quote makes substring throw.
        catName = catName.substring(0, catName.indexOf("'"));

        java.sql.Statement s = null;
        java.sql.ResultSet rs = null;
        try {

            // query the tables that are attached to this catalog
            s = getDbConnection().createStatement();
            rs = s.executeQuery("sp_help_fulltext_tables '" + catName + "'");

            while (rs.next()) {
                String tbname = rs.getString("TABLE_NAME");

                // drop the fulltext index of the table
                doSql("sp_fulltext_table '" + tbname + "', 'drop'");
            }

        } catch (java.sql.SQLException e) {

            // error 7641 is ignored
            int errCode = e.getErrorCode();
            // Any other SQL error still stops the drop; the finally block closes the result set
            // and statement in both cases.
            if (errCode != 7641) {
                throw e;
            }

        } finally {
            if (rs != null) {
                rs.close();
            }
            if (s != null) {
                s.close();
            }
        }

        return;
    }

    /**
     * Logs and executes a single statement. Failures of drop statements and
     * of a commit outside an open transaction are ignored.
     */
    public void doSql(String sql) throws Exception {
        // A null or empty statement is neither logged nor run.
        if ((sql == null) || (sql.equals(""))) {
            return;
        }

        // before a fulltext catalog is dropped, drop the fulltext indexes
        // of its tables
        if ((getDbIn() == dbMSS) && (sql.startsWith("sp_fulltext_catalog")) &&
            (sql.endsWith("'drop'"))) {
            // This runs before the logging and execution checks, so the index drops happen even
            // when the catalog drop itself is only logged.
            cleanOutFulltextCatalog(sql);
        }

        if (isLoggingSql()) {
            getLogStream().println(sql);

            // Each logged statement is followed by the batch terminator of its database, so the
            // log can be replayed as a script.
            if (getDbIn() == dbOra) {
                getLogStream().println(";");
            } else if (getDbIn() == dbMSS) {
                getLogStream().println("go");
            } else if (getDbIn() == dbDB2)
                getLogStream().println(";");
        }

        if (isExecutingSql() == false)
            return;

        java.sql.Statement s = null;
        try {

            // Statements in JDBC call syntax go through prepareCall. Everything else goes through
            // a plain Statement.
            if (sql.startsWith("call ") || sql.startsWith("{call ")) {
                java.sql.CallableStatement c = getDbConnection().prepareCall(sql);
                c.execute();
            } else {
                s = getDbConnection().createStatement();
                s.execute(sql);
            }

        } catch (java.sql.SQLException e) {
            // The statement is upper-cased only for the checks below, so the matches are
            // case-insensitive on the trimmed text.
            sql = sql.trim().toUpperCase();

            if ((getDbIn() == dbMSS) && (sql.equalsIgnoreCase("COMMIT"))) {

                java.sql.Statement s2 = null;
                java.sql.ResultSet rs2 = null;
                try {

                    s2 = getDbConnection().createStatement();
                    // A failed commit is ignored only when no transaction is open. If @@TRANCOUNT
                    // is above zero, or the check itself fails, the original error is thrown.
                    rs2 = s2.executeQuery("select @@TRANCOUNT from dummy_table");
                    int count = 0;
                    if (rs2.next()) {
                        count = rs2.getInt(1);
                    }
                    if (count > 0) {
                        throw e;
                    }

                } catch (Exception ee) {
                    throw e;
                } finally {
                    if (rs2 != null) {
                        rs2.close();
                    }
                    if (s2 != null) {
                        s2.close();
                    }
                }

                return;

            }

            // Failed drops are tolerated, so the same statement can be run again when its object
            // is already gone. Every other failure is rethrown.
            if (sql.startsWith("DROP ")) {
                // continue
            } else if ((getDbIn() == dbOra) &&
                       (sql.indexOf("CTX_DDL.DROP_PREFERENCE") >= 0)) {
                // continue
            } else if ((getDbIn() == dbMSS) &&
                       (sql.startsWith("SP_FULLTEXT_")) &&
                       (sql.endsWith("'DROP'"))) {
                // continue
            } else {
                throw e;
            }

        } finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /**
     * enables full text searching
     */
    public boolean process() throws Exception {
        enableFullTextSearch();
        return true;
    }

}
