/*
 * Creates, stops, restarts and checks the Oracle Text synchronization job, and for DB2 enables the
 * database for text and applies each table's text search settings. Each public operation first
 * checks the database type held in dbIn. Oracle paths choose between DBMS_JOB and DBMS_SCHEDULER
 * by the major version, which is read once and cached. All SQL, procedure calls and shell commands
 * go through private dispatchers. These route through the owner when it is a CommonShell and
 * otherwise to the connection, or write DB2 text commands to script streams once setDB2PrintStream
 * has supplied them. The static overloads build an Oracle CREATE INDEX ... ctxsys.context
 * statement.
 */
package psdi.configure;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.ServerType;
import com.ibm.tivoli.maximo.dbmanage.log.ScriptApp;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import psdi.server.MXServer;

/**
 * This utility class has the methods used for setting up Text Search in an Oracle database.
 */
public class TextSearch implements UpgConstants, ScriptApp {

    /**
     * Connection used for the version and existence queries, and for direct SQL whenever owner is
     * not a CommonShell.
     */
    protected Connection con = null;

    /**
     * Supplies the database type, yes/no strings, table and index metadata and the generated text
     * search DDL; most methods dereference it without a null check, so only the constructor
     * tolerates null.
     */
    protected Util util = null;

    /**
     * Database type code copied from util.dbIn; compared with dbOra and dbDB2 to decide which
     * branch, if any, a method runs.
     */
    protected int dbIn = 999;

    /**
     * Flag columns such as TEXTSEARCHENABLED and PERSISTENT are compared with this value through
     * equals, so if it stays null every such test is false.
     */
    protected String sYes = null;

    protected String sNo = null;

    /**
     * When this is a CommonShell, SQL, calls, runtime commands and messages are delegated to it;
     * any other object gets direct JDBC and log4j logging.
     */
    protected Object owner = null;

    /**
     * When non-null, DB2 text commands (those starting with db2ts or naming SYSPROC.SYSTS) are
     * written here instead of executed.
     */
    protected PrintStream db2TextOut = null;

    /**
     * Optional second stream that receives the same lines with parentheses escaped for a Unix
     * shell.
     */
    protected PrintStream db2TextOut2 = null;

    /**
     * Major Oracle version, filled on first use by getOracleVerision and reused afterwards.
     */
    private Integer oraVersion = null;

    /**
     * util may be null; dbIn, sYes and sNo then keep their initial values.
     */
    public TextSearch(Util util, Connection con, Object owner) {
        this.util = util;
        this.con = con;
        this.owner = owner;
        if (util != null) {
            this.dbIn = util.dbIn;
            this.sYes = util.getYes();
            this.sNo = util.getNo();
        }
    }

    /**
     * Check whether text searching has been enabled for this database. In other words, is the Oracle Text
     * synchronization job running.The synchronization job is created when text searching is enabled.
     */
    public boolean isTextSearchingEnabled() throws Exception {
        // Any non-Oracle database reports false, so the wait loop in stopTextSearchJobs ends at
        // once there.
        if (dbIn != dbOra) {
            return false;
        }

        String sql;
        // Before 10 the job is in user_jobs and counts only while it is running (this_date set);
        // from 10 on it is the MAXIMOTSSYNC scheduler job in any state other than DISABLED.
        if (getOracleVerision() < 10)
            sql = "select 1 from user_jobs where this_date is not null and what like '%maximo_ts_job%'";
        else
            sql = "select 1 from user_scheduler_jobs where job_name = 'MAXIMOTSSYNC' and state != 'DISABLED'";
        return SQLUtility.exists(con, sql);
    }

    /**
     * Keeps the text before the first dot of NLS_RDBMS_VERSION, e.g. "11.2.0.4.0" gives 11. A
     * value with no dot makes substring throw.
     */
    private int getOracleVerision() throws Exception {
        if (oraVersion == null) {
            String fullVersion = SQLUtility.selectFirstString(con,
                    "select value from nls_database_parameters where parameter = 'NLS_RDBMS_VERSION'");
            int firstDot = fullVersion.indexOf(".");
            String integerPart = fullVersion.substring(0, firstDot);
            oraVersion = new Integer(integerPart);
        }
        return oraVersion.intValue();
    }

    /****
     * Special method used when we want to instruct this class to to prepare a file with a batch script instead of
     * doing it immediately to the database.
     *
     * @param db2Out
     * @param db2Out2
     */
    public void setDB2PrintStream(PrintStream db2Out, PrintStream db2Out2) {
        // After this, doCall, execRuntime and printToFile send DB2 text commands to these streams;
        // util must be non-null here because its SYSPROC preference is switched off.
        this.db2TextOut = db2Out;
        this.db2TextOut2 = db2Out2;
        util.setDB2tsPreferSysproc(false);
    }

    /**
     * Stops text searching completely if it is currently started. Important: if (dropProcedures == false) is passed as
     * argument, this method will disable the synchronization job instead of dropping it so that when text search is
     * re-enabled, it is not necessary to create the job again. On the other hand, if (doWait == false), the database
     * might take a few seconds or minutes to actually stop text searching. This method will complete immediately. The
     * doWait flag will make this method wait until the job is actually completed. This way we are assured that text
     * searching has definitely been stopped.
     */
    public void stopTextSearchJobs(boolean dropProcedures, boolean doWait) throws Exception {
        if (dbIn != dbOra) {
            return;
        }
        // Drop failures are ignored so stopping still goes ahead when the procedures were never
        // created.
        if (dropProcedures) {
            try {
                doSql("drop procedure maximo_ts_job_call");
            } catch (Exception e) {
            }
            try {
                doSql("drop procedure maximo_ts_job");
            } catch (Exception e) {
            }
        }

        // Before 10, queued jobs that have never run are removed outright, and a job that is
        // running has its next run date cleared so it is not submitted again.
        if (getOracleVerision() < 10) {
            String query = "select job from user_jobs where next_date is not null and this_date is null  "
                    + "and last_date is null and what like '%maximo_ts_job%' and job is not null";
            List<String> jobs = SQLUtility.listAllStrings(con, query);
            for (String jobno : jobs) {
                String sql = " BEGIN " + " DBMS_JOB.REMOVE(" + jobno + "); " + " END; ";
                SQLUtility.doSql(con, sql);
            }

            // If the job is currently running
            String jobno = SQLUtility.selectFirstString(con,
                    "select job from user_jobs where this_date is not null and what like '%maximo_ts_job%' ");
            if (jobno != null) {
                SQLUtility.doSql(con, " BEGIN " + " DBMS_JOB.NEXT_DATE(" + jobno + ", NULL); " + " END; ");
            }
        } else {
            String sql = null;
            // From 10 on, the scheduler job is dropped together with the procedures, or else only
            // disabled so restartTextJobs can enable it again; any error is ignored.
            if (dropProcedures) {
                sql =
                        " BEGIN " + " DBMS_SCHEDULER.DROP_JOB( " + "job_name => 'MAXIMOTSSYNC', " +
                                "force => TRUE); " + " END; ";
            } else {
                sql =
                        " BEGIN " + " DBMS_SCHEDULER.DISABLE(" + "'MAXIMOTSSYNC', " +
                                "force => TRUE); " + " END; ";
            }

            try {
                doSql(sql);
            } catch (Exception e) {
            }
        }

        // Polls every 6 seconds for at most 100 rounds (about 10 minutes), and shows the waiting
        // message once, after the first pause.
        int times = 0;

        if (doWait) {
            // Wait for the job to be completed
            while (times < 100 && isTextSearchingEnabled()) {
                doWait(6000); // 6 seconds
                if (times == 0) {
                    showMsg(getDisplayMessage("waitingForTS"));
                }
                times++;
            }
        }
        // Throws TSNotStopped when the job is still found after 20 or more polls, or when no wait
        // was requested. For example, with doWait false, a pre-10 job that is mid-run is still
        // found and throws at once.
        if (isTextSearchingEnabled() && (times >= 20 || !doWait)) {
            throw new Exception(getDisplayMessage("TSNotStopped"));
        }
    }

    /**
     * Nap the thread as requested. This is used to allow Oracle Text searching to stop.
     */
    public void doWait(Integer milli) throws Exception {
        // milli must not be null, since it is unboxed for Thread.sleep.
        Logger.getLogger("scriptapp").info("Wait miliseconds: " + milli);
        Thread.sleep(milli.intValue());
    }

    /**
     * Returns the number of concurrent DB2 Textcollections
     */
    public int getNumberOfCollections() throws Exception {
        // Falls back to 160 when the row is missing or its value is null; with several rows the
        // last non-null value wins, and a non-numeric value throws NumberFormatException.
        int numOfColl = 160;
        Statement s = null;
        String defval = null;

        try {
            String sql = "select defaultvalue from SYSIBMTS.TSDEFAULTS where defaultname='MAXCONCURRENTCOLLECTIONS'";
            s = con.createStatement();
            ResultSet rs = s.executeQuery(sql);
            while (rs.next()) {
                defval = rs.getString(1);
                if (defval != null) {
                    numOfColl = (new Integer(defval)).intValue();
                }
            }
        } finally {
            if (s != null) {
                s.close();
            }
        }
        return numOfColl;
    }

    /**
     * Creates maximo_ts_job, which syncs every index listed in ctx_user_pending, then
     * maximo_ts_job_call, which schedules it, and then invokes that call. On 10 and later the call
     * creates MAXIMOTSSYNC, so a prior stop with dropProcedures true removes an existing one.
     */
    public void startTextSearchJobs() throws Exception {
        if (dbIn != dbOra) {
            return;
        }

        String sql =
                "CREATE OR REPLACE PROCEDURE maximo_ts_job AS " + " BEGIN " +
                        " \tfor idx in (select distinct pnd_index_name iname from ctx_user_pending) " +
                        " \tloop " + "\t\tCTX_DDL.SYNC_INDEX(idx.iname); " + "\tend loop; " + " END; ";
        doSql(sql);

        // The interval 'SYSDATE + 5/1440' is 5/1440 of a day, i.e. a run every 5 minutes, in both
        // variants.
        if (getOracleVerision() < 10) {
            sql = "CREATE OR REPLACE PROCEDURE maximo_ts_job_call AS " + " JobNo NUMBER; " +
                    " BEGIN " + "\tdbms_job.submit(JobNo, " + "\t'begin maximo_ts_job; end;', " +
                    "\tSYSDATE, " + "\t'SYSDATE + 5/1440'); " + "\tCOMMIT; " + " END; ";
            doSql(sql);
        } else {
            sql =
                    "CREATE OR REPLACE PROCEDURE maximo_ts_job_call AS " + " BEGIN " +
                            "\tdbms_scheduler.create_job( " + "\tjob_name => 'MAXIMOTSSYNC', " +
                            "\tjob_type => 'STORED_PROCEDURE', " + "\tjob_action => 'maximo_ts_job', " +
                            "\tstart_date => SYSDATE, " + "\trepeat_interval => 'SYSDATE + 5/1440', " +
                            "\tenabled => TRUE); " + " END; ";
            doSql(sql);
        }

        // The call procedure must already exist from the step above; invoking it submits or
        // creates the job that starts at SYSDATE.
        sql = "{call maximo_ts_job_call}";
        doCall(sql);
    }

    /**
     * Restart the synchronization job.
     */
    public void restartTextJobs() throws Exception {
        if (dbIn != dbOra) {
            return;
        }
        // Before 10 the job is resubmitted through the call procedure if that exists, and errors
        // are only shown. From 10 on, an existing MAXIMOTSSYNC is re-enabled. When neither exists,
        // nothing is created.
        if (getOracleVerision() < 10) {
            if (util.rowFound(
                    "select 1 from user_procedures where object_name = 'MAXIMO_TS_JOB_CALL'")) {
                try {
                    doCall("{call maximo_ts_job_call}");
                } catch (Exception e) {
                    showMsg(e.getMessage());
                }
            }
        } else {
            if (util.rowFound("select 1 from user_scheduler_jobs where job_name = 'MAXIMOTSSYNC'")) {
                String sql =
                        " BEGIN " + " DBMS_SCHEDULER.ENABLE('MAXIMOTSSYNC'); " +
                        " END; ";
                doSql(sql);
            }
        }
    }

    /**
     * If text searching is enabled, enable indexes for columns with type TEXT, forcing an index to be created for all
     * TEXT columns in case there is no index yet.
     */
    public void enableTextSearchAllTables() throws Exception {
        // A null name fetches metadata for every object; the keys are table names and each value
        // holds that table's flags.
        TreeMap<String, HashMap<String, Object>> objects =
                util.getObjectMeta(null, false, true, false, true, false, true, false);
        Iterator i = objects.keySet().iterator();

        // On DB2 above 9.7 the collection limit becomes the larger of the current setting and 800,
        // e.g. 160 becomes 800 while 1000 stays 1000.
        int numberOfCollections = 800;
        if (dbIn == dbDB2) {
            // Enable database for text (db2)
            double db2Version = util.getDB2Version(true);

            // Errors from the version-dependent read and from starting text services are ignored.
            // Without a CommonShell owner or script stream, execRuntime throws "Not Supported",
            // and that is swallowed here too.
            try {
                if (db2Version > 9.7d) {
                    numberOfCollections = getNumberOfCollections();
                    if (numberOfCollections < 800) {
                        numberOfCollections = 800;
                    }
                }
                this.execRuntime("db2ts \"start for text\"");
            } catch (Exception e) {
            }

            // Force-disables text first so the enable below acts on a disabled database; any
            // failure here is ignored.
            try {
                if (db2TextOut == null) {
                    doCall("call SYSPROC.SYSTS_DISABLE('FORCE', 'en_US', ?)");
                } else {
                    this.printToFile("db2ts \"disable database for text force\"");
                }

            } catch (Exception e) {
            }

            // Unlike the steps above, enabling is not wrapped, so its failure ends the method
            // before any table is processed.
            if (db2TextOut == null) {
                doCall("call SYSPROC.SYSTS_ENABLE('en_US', ?)");
                if (db2Version > 9.7d) {
                    doSql("update SYSIBMTS.TSDEFAULTS set DEFAULTVALUE = '" + numberOfCollections +
                            "' where defaultname='MAXCONCURRENTCOLLECTIONS'");
                }
            } else {
                this.printToFile("db2ts \"enable database for text\"");
                if (db2Version > 9.7d) {
                    this.printToFile("update SYSIBMTS.TSDEFAULTS set DEFAULTVALUE = '" + numberOfCollections +
                            "' where defaultname='MAXCONCURRENTCOLLECTIONS'");
                }
            }
        }

        // Only real tables flagged TEXTSEARCHENABLED that do not yet have rich text support get
        // enableRichTextSearch DDL.
        while (i.hasNext()) {
            String tbname = (String) i.next();
            HashMap tableInfo = (HashMap) objects.get(tbname);
            boolean tableTextSearch = ((String) tableInfo.get("TEXTSEARCHENABLED")).equals(sYes);

            if (tableTextSearch && util.isTable(tableInfo) && !util.isRichTextSupported(tbname, null)) {
                // Enable text search
                TreeMap tbIndexes = util.getIndexMeta(tbname, false);
                doSql(util.enableRichTextSearch(tableInfo, tbIndexes, false, true));
            }
        }
        // The DB2 alter-index step runs once, after every table's indexes have been created.
        if (dbIn == dbDB2) {
            // Alter indexes for Text (db2)
            doSql(util.db2textAlterIndexes(true));
        }
    }

    /**
     * Enable/disable text search for one table. Receives the object info to use (obtained from Util.getObjectMeta).
     */
    public void adjustTextSearchOneTable(HashMap objInfo) throws Exception {
        // Table level goes first: a flagged table without support is enabled, and an unflagged
        // table with support is disabled and left, skipping the per-column work.
        if (! util.isRTSupportedForDB()) {
            return;
        }
        String tableName = (String) objInfo.get("ENTITYNAME");
        boolean textSearchEnabled = ((String) objInfo.get("TEXTSEARCHENABLED")).equals(sYes);
        TreeMap tbIndexes = util.getIndexMeta(tableName, false);

        // Adjust text search for the entire table
        if (textSearchEnabled && !util.isRichTextSupported(tableName, null)) {
            // Enable at table level
            doSql(util.enableRichTextSearch(tableName, null, null, null, false));
        } else if (!textSearchEnabled && util.isRichTextSupported(tableName, null)) {
            // Disable at table level
            doSql(util.disableRichTextSearch(tableName, null, null));
            return; // No need to enable/disable for individual columns
        }

        // Adjust Text search for specific columns
        TreeMap attrsTemp = (TreeMap) objInfo.get("$ATTRIBUTES");
        TreeMap attrs = (TreeMap) attrsTemp.get("$MAXATTRIBUTES");
        Iterator i = attrs.entrySet().iterator();

        while (i.hasNext()) {
            HashMap attrInfo = (HashMap) ((Map.Entry) i.next()).getValue();
            String changed = (String) attrInfo.get("CHANGED");
            String searchType = (String) attrInfo.get("SEARCHTYPE");
            String entityName = (String) attrInfo.get("ENTITYNAME");
            String columnName = (String) attrInfo.get("COLUMNNAME");
            String handleColumnName = (String) attrInfo.get("HANDLECOLUMNNAME");
            boolean persistentCol = ((String) attrInfo.get("PERSISTENT")).equals(sYes);

            // Attributes of other entities, non-persistent attributes, those whose CHANGED is "R"
            // and those without a native column are skipped.
            if (tableName.equals(entityName) && persistentCol && !changed.equals("R") &&
                    util.nativeColumnExists(entityName, columnName)) {
                // An unknown search type stops the whole table with an exception; the text comes
                // from the textsearch01 catalog message, given search type, table and column in
                // that order.
                String internalSearchType = util.getInternalSearchType(searchType);
                if (internalSearchType == null) {
                    // Invalid search type. log an error and throw an exception.
                    Object param_msg[] = { searchType, tableName, columnName };
                    String msg_from_maxmessages = null;
                    try {
                        if (MXServer.getMXServer().getMaxMessageCache() != null) {
                            msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage(
                                    "system", "textsearch01").getMessage(param_msg);
                        }
                    } catch (Exception e) {
                    } finally {
                        // The built-in BMXAA6831E text is used when the message cache is absent or
                        // the lookup threw.
                        if (msg_from_maxmessages == null) {
                            msg_from_maxmessages =
                                    "BMXAA6831E - Table " + tableName + " column " + columnName +
                                            " has an invalid search type: " + searchType + ".";
                        }
                    }
                    throw new Exception(msg_from_maxmessages);
                }

                // TEXT without support is enabled using any existing text index for the column; a
                // non-TEXT type with support is disabled; any other combination is left unchanged.
                if (internalSearchType.equals("TEXT") && !util.isRichTextSupported(tableName, columnName)) {
                    // Enable text search
                    HashMap textIndexInfo = util.getTextSearchIndexForColumn(tableName, columnName, tbIndexes);
                    doSql(util.enableRichTextSearch(tableName, columnName, handleColumnName, textIndexInfo, false));
                } else if (!internalSearchType.equals("TEXT") &&
                        util.isRichTextSupported(tableName, columnName)) {
                    // Disable text search
                    doSql(util.disableRichTextSearch(tableName, columnName, handleColumnName));
                }
            }
        }

        // Activation runs only for tables flagged for text search, with an empty list passed as
        // the first argument.
        if (textSearchEnabled) {
            // Only if this table has text search enabled, alter it
            ArrayList<String> list = new ArrayList<String>();
            doSql(util.activateRichTextSearch(list, tableName, true));
        }
    }

    /**
     * Single statements go through the CommonShell owner when present, otherwise straight to the
     * connection.
     */
    private void doSql(String sql) throws Exception {
        if (owner instanceof CommonShell) {
            ((CommonShell) owner).doSql(sql);
        } else {
            SQLUtility.doSql(con, sql);
        }
    }

    /**
     * Non-DB2 lists go through in one piece. On DB2 each entry is routed by prefix: "db2ts" goes
     * to execRuntime, "call " to doCall, and the rest to doSql. So with script streams set, plain
     * SQL still runs against the database.
     */
    private void doSql(AbstractList list) throws Exception {
        if (dbIn != dbDB2) {
            if (owner instanceof CommonShell) {
                ((CommonShell) owner).doSql(list);
            } else {
                SQLUtility.doSql(con, list);
            }
        } else {
            String sql;
            for (int xx = 0; xx < list.size(); xx++) {
                sql = (String) list.get(xx);
                if (sql.startsWith("db2ts")) {
                    this.execRuntime(sql);
                } else if (sql.startsWith("call ")) {
                    doCall(sql);
                } else {
                    doSql(sql);
                }
            }
        }
    }

    /**
     * A command is written to the script only when streams are set and it starts with db2ts or
     * names SYSPROC.SYSTS; everything else is executed.
     */
    private void doCall(String sql) throws Exception {
        if ((sql != null) && (db2TextOut != null) &&
                (sql.startsWith("db2ts") || (sql.indexOf("SYSPROC.SYSTS") >= 0))) {
            this.printToFile(sql);
        } else if (owner instanceof CommonShell) {
            ((CommonShell) owner).doCall(sql);
        } else {
            SQLUtility.doCall(con, sql);
        }
    }

    /**
     * Same routing as doCall, but with no script match and no CommonShell owner there is no way to
     * run an OS command, so it throws.
     */
    private void execRuntime(String arg) throws Exception {
        if ((arg != null) && (db2TextOut != null) &&
                (arg.startsWith("db2ts") || (arg.indexOf("SYSPROC.SYSTS") >= 0))) {
            this.printToFile(arg);
        } else if (owner instanceof CommonShell) {
            ((CommonShell) owner).execRuntime(arg);
        } else {
            throw new Exception("Not Supported");
        }
    }

    /**
     * The first stream gets the line unchanged; the second gets a backslash before each "(" and
     * before the next ")" after it.
     */
    private void printToFile(String arg) throws Exception {
        if (arg != null && db2TextOut != null) {
            db2TextOut.println(arg);
            if (db2TextOut2 != null) {
                // In the .sh file we need to use the '\' char before the opening and closing
                // parenthesises in order to avoid interpretation of these chars as special chars
                // by the shell
                boolean keepLooking = true;
                int lastIdx = 0;
                // Trace: "SYSTS_ENABLE('en_US', ?)" becomes "SYSTS_ENABLE\('en_US', ?\)". lastIdx
                // = idx2 + 2 accounts for the two inserted backslashes, so the next search starts
                // at the escaped ")". A "(" nested before that ")" is left as is.
                while (keepLooking) {
                    int idx1 = arg.indexOf("(", lastIdx);
                    int idx2 = arg.indexOf(")", idx1);
                    if (idx1 >= 0 && idx2 >= 0) {
                        arg = arg.substring(0, idx1) + "\\" + arg.substring(idx1, idx2) + "\\" + arg.substring(idx2);
                        lastIdx = idx2 + 2;
                    } else {
                        keepLooking = false;
                    }
                }
                db2TextOut2.println(arg);
            }
        }
    }

    /**
     * Without a CommonShell owner, only "waitingForTS" has built-in text; any other key is
     * returned as its own message.
     */
    private String getDisplayMessage(String errorkey) throws Exception {
        if (owner instanceof CommonShell) {
            return ((CommonShell) owner).getDisplayMessage(errorkey);
        } else if (errorkey.equals("waitingForTS")) {
            return "Waiting for Oracle Text Search process to stop...";
        } else {
            return errorkey;
        }
    }

    /**
     * Without a CommonShell owner, messages go to the scriptapp.comment log4j logger at info
     * level.
     */
    private void showMsg(String msg) throws Exception {
        if (owner instanceof CommonShell) {
            ((CommonShell) owner).showMsg(msg);
        } else {
            Logger.getLogger("scriptapp.comment").info(msg);
        }
    }

    /**
     * Produce the CREATE INDEX for oracle Text
     */
    public static String getRichTextCreateIndexStatement(Connection con, String ixname, String tbname,
            String colName, boolean multilang, String langColumnName, String storageClause) throws SQLException {
        // Detects the server type from the connection metadata before delegating.
        ServerType server = ServerType.findServerType(con);
        return getRichTextCreateIndexStatement(con, server, ixname, tbname, colName, multilang, langColumnName,
                storageClause);
    }

    /**
     * Produce the CREATE INDEX for oracle Text
     */
    public static String getRichTextCreateIndexStatement(Connection con, int dbOut, String ixname, String tbname,
            String colName, boolean multilang, String langColumnName, String storageClause) throws SQLException {
        // Maps a numeric database type code to a ServerType before delegating.
        ServerType server = ServerType.getServer(dbOut);
        return getRichTextCreateIndexStatement(con, server, ixname, tbname, colName, multilang, langColumnName,
                storageClause);
    }

    /**
     * Produce the CREATE INDEX for oracle Text
     */
    public static String getRichTextCreateIndexStatement(Connection con, ServerType server, String ixname,
            String tbname, String colName, boolean multilang, String langColumnName, String storageClause)
            throws SQLException {
        // Stays null for non-Oracle servers, and also for a multilingual index whose language
        // column name is null or empty.
        String sql = null;

        if (server == ServerType.Oracle) {
            if (multilang) {
                if (langColumnName == null || langColumnName.equals(""))
                    return sql;
            }
            sql = "create index " + ixname + " on " + tbname + "(" + colName + ") indextype is "
                    + "ctxsys.context";

            // Checks whether a MAXIMO_STORAGE Ctx preference exists in the current schema, so the
            // index can use it.
            boolean maximoStorage = SQLUtility.exists(con,
                    "select 1 from ctx_preferences where pre_name = 'MAXIMO_STORAGE' and pre_owner = sys_context('USERENV', 'CURRENT_SCHEMA') ");

            // Falls back to global_lexer only when reading mxe.db.defaultLexer throws.
            String defaultLexer = "global_lexer";
            try {
                defaultLexer = MXServer.getMXServer().getProperty("mxe.db.defaultLexer");
            } catch (Exception e){}
            
            // Both options give "... indextype is ctxsys.context parameters ('lexer global_lexer
            // language column LANGCODE storage MAXIMO_STORAGE')"; with neither, no parameters
            // clause is added and Oracle defaults apply.
            if (multilang && maximoStorage) {
                sql += " parameters ('" + "lexer " + defaultLexer + " language column " + langColumnName +
                        " storage MAXIMO_STORAGE')";
            } else if (multilang) {
                sql += " parameters ('" + "lexer " + defaultLexer + " language column " + langColumnName + "')";
            } else if (maximoStorage) {
                sql += " parameters ('" + "lexer " + defaultLexer + " storage MAXIMO_STORAGE')";
            }
        }
        return sql;
    }

}
