/*
 * Command-line tool that drops the database objects listed in the metadata tables, along with
 * temporary tables, DB2 triggers and variables, and resets DB2 text search. main turns arguments
 * into a key map and calls action, which sets up logging and calls getConnection. getConnection
 * loads the properties, asks for confirmation and connects, filling the con, serverType and
 * properties fields that every drop method reads. action then refuses to run while the server is
 * up and calls cleandb. cleandb runs the drops in a fixed order and finishes by checking that
 * TENANTREG is gone.
 */
package psdi.tools;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;
import com.ibm.tivoli.maximo.dbmanage.ScriptDBConnect;
import com.ibm.tivoli.maximo.dbmanage.ServerType;
import com.ibm.tivoli.maximo.dbmanage.log.ScriptApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import psdi.configure.Util;
import psdi.dbmanage.log.DBChangeLogAppender;
import psdi.util.MXException;
import psdi.util.MXProperties;
import psdi.util.MXSystemException;

/**
 * This tool will reset the current Maximo database back to it's original state
 * after install. It drops the Maximo tables, views, sequences, temporary tables
 * and triggers.
 * 
 * Options
 * 
 * -y Optional. Skips the confirmation prompt. Otherwise, you get prompted to verify.
 * -k(properties directory). Optional. If not specified, the default location is used.
 * -z Optional. Keeps the temporary tables.
 * 
 * Sample command
 * 
 * cleandatabase -y
 * cleandatabase -y -k"C:\Program Files\IBM\SMP\maximo\applications\maximo\properties"
 */
public class CleanDatabase implements ScriptApp {
	/**
	 * Loaded from the properties file in getConnection and passed to Util for the server-running
	 * check.
	 */
	private Properties properties = null;
	/**
	 * Detected from the connection in getConnection; every drop method branches on it.
	 */
	private ServerType serverType;
	private String errorTxt = "";
	private Util util = null;
    /**
     * Set in getConnection; this field is the connection every drop and check method uses.
     */
    private Connection con = null;

	/**
	 * Null until isTextSearchEnabled first queries the catalog, then cached for the rest of the
	 * run.
	 */
	private Boolean textSearchEnabled = null;
	
	/** The logger used for the script output */
	private org.apache.log4j.Logger appLogger;
	
	/**
	 * Defaults to true; the -z option keeps temporary tables by setting it false in action.
	 */
	private boolean removeTempTables = true;
	
	/**
	 * Builds the log file name, then attaches a console appender and a file appender under the log
	 * folder of the root directory to the root logger, so all later messages go to both. Failures
	 * are logged with the file name and rethrown, and main turns them into exit status 1.
	 */
	private void action(HashMap<String, String> params) throws Exception {
		String newMSFileName = null;
		
		newMSFileName = getScriptErrorFileName();
		org.apache.log4j.Logger.getRootLogger().addAppender(new ScriptAppConsoleAppender());
		String rootDir = getRootDirectory() + File.separator + "log";
		File logFile = ScriptFileUtility.openLogFile(rootDir, newMSFileName);
		org.apache.log4j.Logger.getRootLogger().addAppender(new DBChangeLogAppender(new PrintStream(logFile)));
		appLogger = ScriptAppConsoleAppender.ScriptAppLogger;

		appLogger.info("Log file: " + newMSFileName);
		try {
			Connection con = getConnection(params);
			if (con == null) {
				appLogger.error("Error getting connection from the database.");
				return ;
			}

			// Decided before any drop so cleandb can read it.
			removeTempTables = !params.containsKey("-z");

			util = new Util(con, null, null);
			util.setServerProperties(properties);
			// Exits with status 1 when the server is reported as running, before any object is
			// dropped.
			if (util.mxServerIsUp(null)) {
				appLogger.error("MXServer is running.  It must be down to run CleanDatabase.");
				System.exit(1);
			}

			cleandb();
			appLogger.info("Cleandatabase complete: Successful");
		} catch (Exception e) {
			errorTxt = "CLEANDATABASE COMPLETED WITH ERROR. CHECK ERRORS IN  LOG FILE -" + newMSFileName
					+ "\r\n" + e.getMessage();
			appLogger.error(errorTxt, e);
			org.apache.log4j.Logger.getLogger("scriptapp").error(e);
			throw new Exception(errorTxt);
		} finally {
			// Runs on success and on failure.
			ScriptAppConsoleAppender.ScriptAppCloseLogger.info("close");
		}
	}
    
	/**
	 * The properties file is read from three levels up by default; -k or -K gives another
	 * directory, and -K wins when both are present. Either key with an empty value selects the
	 * two-levels-up directory instead. For example, -k"C:\props" reads the properties file from
	 * C:\props.
	 */
	private Connection getConnection(HashMap<String, String> params) throws Exception {
		String propFileName = "maximo.properties";
		String temp;
		String propDir = ".." + File.separator + ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo"
				+ File.separator + "properties";
		if (params.containsKey("-k") || params.containsKey("-K")) {
			temp = params.get("-k");
			if (params.containsKey("-K"))
				temp = params.get("-K");
			// use the properties directory
			if (temp != null && !temp.equals("")) {
				propDir = temp;
			} else {
				propDir = ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties";
			}
		}
		FileInputStream fis = new FileInputStream(propDir + File.separator + propFileName);
		properties = MXProperties.loadProperties(fis, false);
		System.out.println("Connecting to: " + properties.getProperty("mxe.db.url"));
		
		// Without -y or -Y the user must answer: N, or any answer other than Y, exits with status
		// 1, and Y goes on. If input ends without a line (null), the run goes on.
		if(!params.containsKey("-y") && !params.containsKey("-Y")) {
			System.out.println("Are you sure you want to clean the database(Y/N)?");
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			String response = br.readLine();
			if(response != null) {
				if(response.equalsIgnoreCase("N"))
					System.exit(1);
				else if(!response.equalsIgnoreCase("Y")) {
					System.out.println("Not a valid value");
					System.exit(1);
				}
			}
		}
		Connection conDB = ScriptDBConnect.getMaximoConnection(properties);
		con = conDB;
		// The platform found here selects the catalog queries and drop steps used in later
		// methods.
		serverType = ServerType.findServerType(conDB);
		return conDB;
	}

	/**
	 * Views go first, then tables. On Oracle and DB2 sequences are dropped next, since on SQL
	 * Server dropTables already drops MAXSEQUENCE. DB2 text search is reset only when enabled.
	 * Temporary tables and DB2 variables follow, then a commit, triggers, the TENANTREG check and
	 * a final commit.
	 */
	private void cleandb() throws Exception {
		dropViews();
		dropTables();
		if (!serverType.equals(ServerType.SQLServer)) {
			dropSequences();

			if (serverType.equals(ServerType.DB2)) {
				if(isTextSearchEnabled())
					clearTextSearchIndexes();
			}
		}

		if(removeTempTables) {
			dropTempTables();
		}
		
		dropVariablesMT();
        con.commit();
		dropTriggers();
		checkCleaniness();
        con.commit();
	}

	/**
	 * A successful select from TENANTREG means the table survived and the run fails; any exception
	 * from the select is taken to mean it is gone.
	 */
	private void checkCleaniness() throws Exception {
		// check to see if TenantReg table still exists
				
		boolean tenantRegExists = true;
		try {
			SQLUtility.selectFirstInteger(con, "select 1 from tenantreg");
			tenantRegExists = true;
		}
		catch(Exception e) {
			//exception is expected
			tenantRegExists = false;			
		}
		
		if(tenantRegExists) {
			throw new Exception("Unable to clean database. TenantReg table still exists.");
		}
	}
	/**
	 * DB2 only: lists triggers in the schema named in the query and drops them in one batch. Batch
	 * errors are ignored and the work is committed.
	 */
	private void dropTriggers() throws SQLException {
		if(serverType != ServerType.DB2)
			return;
		
		List<String>triggers = SQLUtility.listAllStrings(con, "select name from sysibm.SYSTRIGGERS where schema = 'MAXIMO' ");
		if(triggers.isEmpty())
			return;

		Statement s = con.createStatement();
		for(String trigName: triggers) {
			String sql = "drop trigger " + trigName;
			s.addBatch(sql);
		}
		try {
			s.executeBatch();
		}
		catch(Exception e) {/*failures of the batch are ignored*/}
		s.close();
        con.commit();
	}

	private void dropVariablesMT() throws SQLException {
		if(serverType == ServerType.DB2) {
			SQLUtility.doSql(con, "drop variable GV_TENANTID", true);
			SQLUtility.doSql(con, "drop variable GV_MTPRCUSR", true);
		}			
	}

	/**
	 * Picks the catalog query for the platform, then drops every table whose lowercased name
	 * starts with one of the listed two-character prefixes.
	 */
	private void dropTempTables() throws SQLException {
    	String query;
    	if (serverType.equals(ServerType.SQLServer))
    		query = "select name from dbo.sysobjects where uid = user_id('dbo') and substring(lower(name),1,2) in ('xx', 'zx', 'z0', 'z1', 'z2', 'z3', 'z4', 'z5', 'z6', 'z7', 'z8', 'z0') ";
    	else if (serverType.equals(ServerType.DB2))
    		query = "select tabname from syscat.tables where tabschema = current schema and substr(lower(tabname),1,2) in ('xx', 'zx', 'z0', 'z1', 'z2', 'z3', 'z4', 'z5', 'z6', 'z7', 'z8', 'z0') ";
    	else
    		query = "select TABLE_NAME from USER_TABLES where substr(lower(TABLE_NAME),1,2) in ('xx', 'zx', 'z0', 'z1', 'z2', 'z3', 'z4', 'z5', 'z6', 'z7', 'z8', 'z0')  ";

    	List<String>tempTables = SQLUtility.listAllStrings(con, query);
    	for(String table: tempTables) {
    		SQLUtility.doSql(con, "drop table " + table, true);
    	}		
	}

	/**
	 * On DB2, drops views named after the given table with an EXT suffix and commits. Because '_'
	 * in LIKE matches any single character, table "ASSET" matches both "ASSETEXT_A" and
	 * "ASSETEXT1".
	 */
	private void dropExtendedViews(String tbname) throws SQLException {
    	if (serverType.equals(ServerType.SQLServer)) {
    		String query = "select name from dbo.sysobjects where uid = user_id('dbo') and type = 'V' and name like '" + tbname + "EXT_%' ";
    		return ;
    	}
    	else if (serverType.equals(ServerType.DB2)) {
    		// The table name is uppercased to match the DB2 catalog.
    		String query = "select viewname from syscat.views where viewschema = current schema and viewname like '" + tbname.toUpperCase() + "EXT_%' ";
    		List<String>tempViews = SQLUtility.listAllStrings(con, query);
    		for(String view: tempViews) {
    			SQLUtility.doSql(con, "drop view " + view, true);
    		}
            con.commit();
    		return;
    	}

    	String query = "select VIEW_NAME from USER_VIEWS where VIEW_NAME like '" + tbname + "EXT_%'  ";

    	return;
	}

	/*
	 * Disables DB2 text search with FORCE and enables it again.
	 */
	private void clearTextSearchIndexes() throws Exception {
		// Text search is disabled with FORCE and then enabled again for en_US, which clears the
		// existing indexes.
		doDB2TextSearchCall("call SYSPROC.SYSTS_DISABLE('FORCE', 'en_US', ?)");
		doDB2TextSearchCall("call SYSPROC.SYSTS_ENABLE('en_US', ?)");
		
	}

	/**
	 * Needs MAXSEQUENCE to exist. Drops each sequence it lists, then maxseq, then the MAXSEQUENCE
	 * table itself, and commits.
	 */
	private void dropSequences() throws Exception {
		if(!hasTable("MAXSEQUENCE"))
			return;
		
		List<String>sequences = SQLUtility.listAllStrings(con, "select sequencename from maxsequence");
		for(String seq: sequences) {
			SQLUtility.doSql(con, "drop sequence "+seq, true);
		}
		//drop maxseq as well
		SQLUtility.doSql(con, "drop sequence maxseq", true);
		SQLUtility.doSql(con, "drop table maxsequence", true);
        con.commit();
	}

	/**
	 * Needs MAXVIEW to exist. Each listed view is dropped together with its DB2 EXT views.
	 */
	private boolean dropViews() throws Exception {
		if(!hasTable("MAXVIEW"))
			return false;
		
		List<String>views = SQLUtility.listAllStrings(con, "select viewname from maxview");
		for(String viewName: views) {
			SQLUtility.doSql(con, "drop view "+viewName, true);
			dropExtendedViews(viewName);
		}
		return true;
	}

	/**
	 * Compares lowercased names against the platform catalog; a platform other than SQL Server,
	 * DB2 or Oracle throws a RuntimeException.
	 */
	private boolean hasTable(String tbname) throws SQLException {
		if (serverType.equals(ServerType.SQLServer)) {
			return SQLUtility.exists(con, "select 1 from dbo.sysobjects where uid = user_id('dbo') and lower(name) = '" + tbname.toLowerCase() + "' ");
		}
		else if (serverType.equals(ServerType.DB2)) {
			return SQLUtility.exists(con, "select 1 from syscat.tables where tabschema = current schema and lower(tabname) = '" + tbname.toLowerCase() + "' ");
		}
		else if (serverType.equals(ServerType.Oracle)) {
			return SQLUtility.exists(con, "select 1 from USER_TABLES where lower(TABLE_NAME) = '" + tbname.toLowerCase() + "' ");
		}
		else {
			throw new RuntimeException("Database Platform not supported");
		}
	}


	/**
	 * Drops every table listed in MAXTABLE except the three metadata tables, which hold the lists
	 * and go afterwards. The TreeSet sorts the names and removes duplicates. TENANTREG is taken
	 * out so it is dropped last, and checkCleaniness then verifies it. Each table is committed as
	 * it goes.
	 */
	private void dropTables() throws Exception {
		if(!hasTable("MAXTABLE"))
			return;
		
		List<String>tables = SQLUtility.listAllStrings(con, "select tablename from maxtable where tablename not in ('MAXTABLE','MAXVIEW','MAXSEQUENCE')");
		//drop tenantreg last
		TreeSet<String>tbSet = new TreeSet<String>(tables);
		boolean hasTenantReg = tbSet.remove("TENANTREG");

		for(String tbName: tbSet) {
			SQLUtility.doSql(con, "drop table "+tbName, true);
			con.commit();
			dropExtendedViews(tbName);
		}
		
		// SQL Server never runs dropSequences, so its MAXSEQUENCE table is dropped here.
		if (serverType.equals(ServerType.SQLServer)) {
			SQLUtility.doSql(con, "drop table maxsequence", true);
		}

		SQLUtility.doSql(con, "drop table maxview", true);
		SQLUtility.doSql(con, "drop table maxtable", true);
		dropExtendedViews("MAXVIEW");
		dropExtendedViews("MAXTABLE");
		if(hasTenantReg)
			SQLUtility.doSql(con, "drop table tenantreg", true);
		dropExtendedViews("TENANTREG");
	}

	/**
	 * Build the file name for the log based on the current date and time
	 */
	private static String getScriptErrorFileName() throws Exception {
		GregorianCalendar cal = new GregorianCalendar();
		String newFileName = "Cleandb" + cal.get(GregorianCalendar.YEAR)
				+ ((new Integer(cal.get(GregorianCalendar.MONTH)).intValue() + 1 < 10) ? ("0" + new Integer(cal.get(GregorianCalendar.MONTH) + 1))
						: ("" + new Integer(cal.get(GregorianCalendar.MONTH) + 1)))
				+ ((new Integer(cal.get(GregorianCalendar.DATE)).intValue() < 10) ? ("0" + cal.get(GregorianCalendar.DATE)) : ("" + cal
						.get(GregorianCalendar.DATE)))
				+ ((new Integer(cal.get(GregorianCalendar.HOUR_OF_DAY)).intValue() < 10) ? ("0" + cal.get(GregorianCalendar.HOUR_OF_DAY)) : ("" + cal
						.get(GregorianCalendar.HOUR_OF_DAY)))
				+ ((new Integer(cal.get(GregorianCalendar.MINUTE)).intValue() < 10) ? ("0" + cal.get(GregorianCalendar.MINUTE)) : ("" + cal
						.get(GregorianCalendar.MINUTE)))
				+ ((new Integer(cal.get(GregorianCalendar.SECOND)).intValue() < 10) ? ("0" + cal.get(GregorianCalendar.SECOND)) : ("" + cal
						.get(GregorianCalendar.SECOND))) + ".log";
		return newFileName;
	}
	
	/**
	 * 
	 * Returns the root directory path from the runtime. <br>
	 * 
	 * @return String
	 */
	private String getRootDirectory() throws Exception {
		String rootDirName = null;
		
		try {
            URL u = this.getClass().getResource("/");
			if (u != null) {
                String s = u.getFile();
				s = s.replaceAll("%20", " ");
				if (s != null && s.length() > 1)
					rootDirName = s.substring(1);
			}
			if (rootDirName == null)
				rootDirName = System.getProperty("user.dir");
            }
            catch (Exception e) {
                throw e;
            }
		
		//WIN/UNIX hack
        if (rootDirName.indexOf("/") > -1) {
            if (File.separatorChar == '/' && !rootDirName.startsWith(File.separator))
                rootDirName = File.separator + rootDirName;
            if (rootDirName.endsWith(File.separator))
                rootDirName = rootDirName.substring(0, rootDirName.length()-1);
        }

		return rootDirName; 
	}
	
	/**
	 * Runs a stored-procedure call whose only parameter is set to null and registered as a VARCHAR
	 * output. SQL errors containing any of the three listed codes are ignored, and other errors
	 * are wrapped with their error code. The statement is closed in all cases.
	 */
	private void doDB2TextSearchCall(String sql) throws MXException {
		if(sql == null || sql.equals(""))
			return;

		//do a stored proc call
 		CallableStatement c = null;
        try {
            try {
                c = con.prepareCall(sql);
        			
                                // Set the first Object to be passed in to the input parameter
				c.setString(1,null);
				//return as string
                c.registerOutParameter(1, java.sql.Types.VARCHAR);
				c.execute();
            }
            catch (SQLException e) {
                //ignore these text search errors
            	String msg = e.getMessage();
                if(msg.indexOf("CIE00001") >= 0 || msg.indexOf("CIE00322") >= 0 || msg.indexOf("CIE00323") >= 0) {
                }
                else
                	throw new MXSystemException("sql", Integer.toString(e.getErrorCode()), e);
            }
        }
        finally  {
			if (c != null) {
				try {
					c.close();
				} catch (SQLException e) {
					throw new MXSystemException("sql", Integer.toString(e.getErrorCode()), e);
				}
			}
		}
	}
	
	public static void main(String[] argv) {
		CleanDatabase cdb = null;
		
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			cdb = new CleanDatabase(); 
			int i=0;
			for (i=0; i < argv.length; i++) {
				// Each argument is split after two characters, so "-k/props" gives key "-k" and
				// value "/props"; an argument starting with "-h" prints usage and exits with
				// status 0.
				String paramName = argv[i].substring(0,2);
				String paramValue = argv[i].substring(2);

				if (paramValue == null || paramValue.length() <= 0) {
					paramValue = "";
				}

				if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help")) {
					System.out.println("Usage : -y -k(properties directory)\n");
					System.out.println("Also see javadocs.");
					System.exit(0);
				}
				params.put(paramName, paramValue);
			}
			
			cdb.action(params);
		} catch (Exception e) {
			// Any failure ends the process with status 1, and success ends it with 0.
			System.exit(1);
		}
		
		System.exit(0);
	}
	/**
	 * Text search counts as enabled when the TSINDEXES view exists in the SYSIBMTS schema; the
	 * answer is cached in textSearchEnabled.
	 */
	private boolean isTextSearchEnabled() throws Exception {
		if(textSearchEnabled == null)
			textSearchEnabled = SQLUtility.exists(con, "select 1 from syscat.views where viewschema = 'SYSIBMTS' and viewname = 'TSINDEXES'");
		return textSearchEnabled.booleanValue();
	}
}
