/*
 * Provides the shared base for command-line database configuration utilities: option parsing,
 * connecting, logging and running SQL. A run calls setup (or setupNested when a parent instance
 * shares its connection) before anything else. Setup reads its connection either from a properties
 * file or from an in-process MXServer, loads the message cache, creates the log stream and ends
 * with the endSetup hooks. Subclasses then do their work in process(), sending statements through
 * doSql and doCall. These methods share con, util, dbIn, out and the log and execute flags.
 * endProcess reports the outcome and releases the connection, driver and log stream.
 */
package psdi.configure;

import com.ibm.db2.jcc.am.SqlException;
import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import psdi.security.ConnectionKey;
import psdi.security.SecurityServiceRemote;
import psdi.server.AppService;
import psdi.server.AppServiceRemote;
import psdi.server.MXServer;
import psdi.server.MaxPropCache;
import psdi.util.DBConnect;
import psdi.util.MXApplicationException;
import psdi.util.MXProperties;
import psdi.util.MXSession;
import psdi.util.StringUtility;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * This is the root class shared by all of the configuration utilities.
 */
public abstract class CommonShell implements UpgConstants
{
	
	
    /**
     * Set by setup and setupNested to the class name after its last dot, for example "ConfigDB"
     * for psdi.configure.ConfigDB, and used in messages and in the default log name
     * "ConfigDB.log".
     */
    protected String classShortName = null;            // short name of the specific subclass
    /**
     * Used by setupFromPropfile when no -f option is given; the file is looked for in the -k
     * directory or the root directory.
     */
    protected String propFileNameDefault = "maximo.properties";
    protected Driver driver = null;                    // The JDBC driver
    /**
     * Replaced from mxe.db.schemaowner or from the server's CONFIGURE service, then upper-cased
     * and trimmed on every database type except SQL Server.
     */
    protected String schemaOwner = "MAXIMO";                 // The schema name
    protected String userName = "MAXIMO";
    protected String url = null;                       // The JDBC URL
    /**
     * Turned on by -l; when set, doSql, doCall and the retry loop write each statement to out
     * before deciding whether to run it.
     */
    protected boolean log = false;                     // log sql commands?
    /**
     * Turned on by -e; while false, doSql, doCall and doDB2TextSearchCall log statements but
     * return before touching the database.
     */
    protected boolean execute = false;                 // commit db updates?
    protected String outFileNameDefault = null;        // name of the output file basename
    protected File outputFile = null;
    /**
     * Holds 999 until setup or setupNested copies util.dbIn, so dialect choices made before that,
     * such as the statement terminator in logSql, match none of the database branches.
     */
    protected int dbIn = 999;                  // database type, taken from util during setup
    protected String sYes = null;                      // platform dependent boolean term for true
    protected String sNo = null;                       // platform dependent boolean term for false
    protected Connection con = null;                   // The JDBC Connection
    /**
     * Set by setConnection; while true, endProcess leaves con open and the driver registered
     * because the caller owns them.
     */
    protected boolean externalConnection = false;      // assume local connection
    /**
     * Created by createOutfile as an auto-flushing UTF-8 stream, closed in endProcess; null until
     * endSetup runs, and every writer checks for null first.
     */
    protected PrintStream out = null;                         // print the log to this
    private boolean xmlOut = false;						//flag for whether outfile format is xml vs plain text
    protected Util util = null;                        // dbutilities
    protected String servername = null;
    protected String hostname = null;
    protected String port = null;
    protected MXServer mxs = null;                    // MXServer object
    /**
     * Static because the static reformatForSqlsvr reads it to choose between the server message
     * cache and fixed text; once any instance is built with a server it stays true for all
     * instances.
     */
    private static boolean haveMXS = false;
    /**
     * Set only by setupNested, marking an instance that borrows its parent's connection and util.
     */
    protected boolean thisIsNested = false;           // True if this instance was called from another CommonShell instance
    // MXSession objects used if utility is run in process
    protected MXSession session = null;
    protected ConnectionKey conKey = null;
    protected AppServiceRemote conService = null;
    protected MXLogger myLogger = null;
    /**
     * With the default true, endSetup creates the log file even when a logger exists; if a
     * subclass clears it while a logger exists, out may stay null.
     */
    protected boolean forceCreateOutfile = true;          
    /**
     * Assigned before execution, so after an exception it still names the statement that failed.
     */
    protected String lastSqlIssued = "";
    /**
     * Optional extra sink; showMsg copies each message here as well as to the logger and out.
     */
    public PrintStream listStream = null;                
    boolean errorsFound = false;
    boolean warningsFound = false;
    /**
     * Filled from the MAXPROP overrides in setupFromPropfile or from the server config in
     * setupFromMXServer; getProperty reads it directly, so it must be set before that call.
     */
    Properties propCache = null;
	/**
	 * Properties read from the file; also handed to MTConnection, MaxPropCache and
	 * util.setServerProperties.
	 */
	Properties conProps = null;       
    

    /**
     * Class constructor.
     **/
    public CommonShell()
    {
    }

    /**
     * Supplying a server switches setup to setupFromMXServer and lets message lookups use the
     * server's message cache; it also sets the static haveMXS flag.
     */
    public CommonShell(MXServer server)
    {
        mxs = server;
        haveMXS = true;
    }

    /**
     * The subclasses must implement this.  The general setup is
     * done before, the subclass-specific work is done here.
     **/
    public abstract void process() throws Exception;

    /**
     * Executes sql commands. The parameter would normally be
     * a List object of sql commands (java.lang.String format!).
     **/
    public void doSql(List list)
        throws Exception
    {
        // Uses the instance util, so setup must have created it.
        doSql(list, util);
    }
    
    public void doSql(List list, Util util)
    throws Exception
    {
        // Elements are cast to String and run in list order; the first statement that throws stops
        // the rest, and earlier statements are not undone here.
        if (list.isEmpty())
            return;
        for (int xx = 0; xx < list.size(); xx++)
        {
            String sql = (String) list.get(xx);
            doSql(sql, util);
        }
    }

    /** sql is a single string **/
    public void doSql(String sql)
        throws Exception
    {
        doSql(sql, util);
    }
    
    /**
     * Steps run in a fixed order: skip empty input, divert text-search commands, log, check the
     * execute flag, then execute. Logging before the execute check is what lets a no-execute run
     * still produce a complete script in out.
     */
    public void doSql(String sql, Util util)
    throws Exception
	{
		if ((sql == null) || (sql.equals("")))
			return;
		// While a text-search script stream is set, commands that start with db2ts or contain
		// SYSPROC.SYSTS (case-sensitive) are written to that script and neither logged nor run,
		// whatever the execute flag says.
		if(sql != null && db2TextOut != null && 
				(sql.startsWith("db2ts") || sql.indexOf("SYSPROC.SYSTS") >= 0))
		{
			printToFile(sql);
			return;
		}
		if (log) logSql(sql);
		if (!execute)
			return;
		Statement s = null;
		try
		{
			// The statement comes from the util argument, while the SQL Server commit below goes
			// through doSql(String) and so through the instance util.
			s = util.createStatement();
			lastSqlIssued = sql;
			try
			{
				s.execute(sql);
			} catch (SQLException e) {
				// On SQL Server error code 15002 a commit is issued and the statement is retried
				// once on the same Statement; if the retry fails, that exception reaches the outer
				// handler.
				if ((dbIn == dbMSS) && (e.getErrorCode()==15002))
				{
					doSql("commit");
					s.execute(sql);
				}
				else
					throw e;
			}
		}
		catch (SQLException e)
		{
			// On Oracle error code 1861 the session date format is set to 'YYYY-MM-DD HH24:MI:SS'
			// and the statement is run again; a second failure propagates out of this handler.
			if ((dbIn == dbOra) && (e.getErrorCode()==1861))
			{
				String str = "ALTER SESSION SET NLS_DATE_FORMAT = 'YYYY-MM-DD HH24:MI:SS'";
				s.execute(str);
				if (log) logSql(str);
				s.execute(sql);
				if (log) logSql(str);
			}
			else if ((dbIn == dbMSS) && ((sql.equalsIgnoreCase("COMMIT"))))
			{
				// no_op
			}
			else
				throw e;
		}
		finally
		{
			// Runs on success and on every failure path, including when the retry inside a handler
			// throws.
			if (s != null) s.close();
		}

	}
    
    
    /**
     * Executes a PLSQL function call.
     * sql command.  Must have the format: {call procname (parms)}  or {? = call procname (parms)}
     **/
    public void doCall(String sql)
        throws Exception
    {
        // Shares doSql's empty-input and script-diversion rules; a diverted command is never
        // passed to the database.
        if ((sql == null) || (sql.equals("")))
            return;
        if(sql != null && db2TextOut != null && 
				(sql.startsWith("db2ts") || sql.indexOf("SYSPROC.SYSTS") >= 0))
		{
			printToFile(sql);
			return;
		}
        // On DB2, a call naming SYSPROC.SYSTS in any letter case goes to doDB2TextSearchCall,
        // which does its own logging, execute check and retries; it returns before this method
        // logs.
        if(util.dbIn == dbDB2 && sql.toUpperCase().indexOf("SYSPROC.SYSTS") >= 0)
        {
        	doDB2TextSearchCall(sql);
        	return;
        }
        CallableStatement c = null;
        // The text must be in JDBC escape form, such as {call proc(?)}; it is prepared on the
        // instance con directly rather than through util.
        if (log) logSql(sql);
        if (!execute) return;
        try
        {
        	c = con.prepareCall(sql);
            c.execute();
        } finally {
            if (c!=null) c.close();
        }
    }
    
    /**
     * Updated only when a text-search call finishes without an exception, including the case where
     * an ignored message code was caught.
     */
    private String lastGoodDB2TSCommand = "";
    
    /**
     * Binds parameter 1 as a null string and registers it as a VARCHAR output, so the call text
     * must contain a placeholder at position 1.
     */
    public void doDB2TextSearchCall(String sql)
        throws Exception
    {
        if ((sql == null) || (sql.equals("")))
            return;
        CallableStatement c = null;
        String xx = null;
        if (log) logSql(sql);
        if (!execute) return;
        try
        {
        	c = con.prepareCall(sql);
            c.setString(1, xx);
            c.registerOutParameter(1, Types.VARCHAR);
            c.execute();
        } catch (SQLException e) {
        	String msg = e.getMessage();
        	// A message containing any of these three codes counts as completion: no exception is
        	// raised and lastGoodDB2TSCommand is updated.
        	if(msg.indexOf("CIE00001") >= 0 || msg.indexOf("CIE00322") >= 0 || msg.indexOf("CIE00323") >= 0)
    		{
        		// these text search messages are ignored
        	} else if(dbIn == dbDB2 && e instanceof SqlException) {
        		// 38H13 and 38H14 seem to be transient locks by another text index update process
        		// wait, then retry the command
        		int errorCode  = ((SqlException) e).getErrorCode();
        		String sqlState = ((SqlException) e).getSQLState();

        		// Retries happen only for error code -20426 with state 38H13 or -20427 with state
        		// 38H14; any other DB2 error is rethrown at once.
        		if((errorCode == -20426 && sqlState.equals("38H13")) || (errorCode == -20427 && sqlState.equals("38H14")))
        		{
        			boolean success = true;
        			// Up to 39 retries (times runs 1 to 39), each after a 6-second wait, so about
        			// 234 seconds at most before giving up; when every retry fails, the original
        			// exception is thrown, not the last retry's.
        			for(int times = 1; times < 40; times++)
        			{
        				// The wait comes before each attempt, including the first retry, so no
        				// attempt follows the failure immediately.
        				doWait(6000);
        				success = true;
        				try
        				{
        					if(log && out != null)
        						out.println("   -- retry " + times);
        					c.setString(1, xx);
        					c.registerOutParameter(1, Types.VARCHAR);
        					c.execute();
        				} catch (SQLException e2) {
        					success = false;
        				}
        				if(success)
        					break;
        			}
        			if(!success)
        				throw e;
        		} else
        			throw e;
        	} else
        		throw e;
        } finally {
            if (c!=null) c.close();
        }
        // Reached only after a successful call or an ignored message code, because every other
        // path throws.
        lastGoodDB2TSCommand = sql;
    }
    
    /**
     * Writes the command unchanged to db2TextOut and, when db2TextOut2 is set, a copy in which
     * each '(' and the next ')' after it get a backslash. Trace for "f(x)": idx1 is 1 and idx2 is
     * 3, giving "f" + "\" + "(x" + "\" + ")" = "f\(x\)". lastIdx becomes 5, the position of the
     * escaped ')', so the next search begins after this pair.
     */
    private void printToFile(String arg) throws Exception
    {
    	if(arg != null && db2TextOut != null)
		{
			db2TextOut.println(arg);
			if(db2TextOut2 != null)
			{
				// escapes each opening and closing parenthesis with a backslash
				boolean keepLooking = true;
				int lastIdx = 0;
				while (keepLooking)
				{
					int idx1 = arg.indexOf("(", lastIdx);
					// When idx1 is -1, this search starts at 0, but the check below still ends the
					// loop because idx1 is negative.
					int idx2 = arg.indexOf(")", idx1);
					if(idx1 >= 0 && idx2 >= 0)
					{
						arg = arg.substring(0, idx1) + "\\"+ arg.substring(idx1, idx2) + "\\" + arg.substring(idx2);
						// Each pass inserts two backslashes, so idx2 + 2 skips the pair just
						// escaped.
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
     * Blocks the calling thread; an InterruptedException propagates to the caller.
     */
    public void doWait(int milli) 	    // milliseconds
    throws Exception
    {
    	Thread.sleep(milli);
    }
    
    
    public String getProperty(String propName)
    {
    	// Returns null for a missing key.
    	return propCache.getProperty(propName);
    }
    
    
    /**
     * Replaces Oracle-style SEQUENCE refs (x.nextval) with MS SQL Server
     * code.  sqlCon must not currently have a cursor open on sql.
     */
    public static String reformatForSqlsvr(Connection sqlCon, String sql)
    	throws Exception
    {
        char oParen = '(';
        char cParen = ')';
        char comma = ',';
        char space = ' ';
        int index = -1;
        Statement stmt = sqlCon.createStatement();

        // The search reruns from the start on a fresh lower-cased copy after each replacement, so
        // matching ignores case and the loop ends once no reference is left.
        while ((index = sql.toLowerCase().indexOf(".nextval")) != -1)
        {
            int startIndex = index - 1;
            char startChar = sql.charAt(startIndex);

            // search back from the .nextval to find the next
            // paren or comma
            while ((startChar != comma)
                && (startChar != oParen)
                && (startChar != space)
                && (startChar != cParen))
            {
                // search back until we get a comma, open paren, space, or close paren
                startIndex--;
                startChar = sql.charAt(startIndex);
            }
            // The sequence name is trimmed and later upper-cased for the lookup, so "Seq1.nextval"
            // and "SEQ1.NEXTVAL" find the same row.
            String seqName = sql.substring(startIndex + 1, index).trim();

            // get this value from the table
            String query = "select maxreserved from maxsequence where sequencename='" + seqName.toUpperCase() + "'";
            ResultSet rs = stmt.executeQuery(query);

            if (rs.next())
            {
                // grab the value and plug it into a string
                int nextVal = rs.getInt(1) + 1;
                StringBuilder strBuf = new StringBuilder();
                strBuf.append(sql.substring(0, startIndex + 1));
                strBuf.append(nextVal);
                // index + 8 skips the eight characters of ".nextval".
                strBuf.append(sql.substring(index + 8));

                // now update this row in the table
                query = "update maxsequence set maxreserved=" + nextVal + " where sequencename='" + seqName.toUpperCase() + "'";
                // The new maxreserved is written on sqlCon as each reference is resolved, before
                // the rewritten SQL is returned or run.
                stmt.executeUpdate(query);
                sql = strBuf.toString();
            }
            else
            {
                // there is no table entry to match this sequence name
                // return an error condition
                if (stmt != null) stmt.close();
    	     	// The error text comes from the server message cache only when haveMXS is set and
    	     	// a cache exists; any lookup failure or null result falls back to the fixed text
    	     	// with the sequence name.
    	     	String msg_from_maxmessages = null;
   			    Object[] params_msg = {seqName};
   			    try
   			    {
   			        if (!(haveMXS) || (MXServer.getMXServer().getMaxMessageCache() == null))
    	     	       msg_from_maxmessages = "BMXAA6803E - The sequence " + seqName + " was not found.";
   			        else
    	               msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    	     	           getTaggedMessage("system", "commonshell01").getMessage(params_msg);
    	     	}
    	     	catch (Exception e1) {}
    	     	finally
    	     	{
     	     		if (msg_from_maxmessages == null)
    	     	       msg_from_maxmessages = "BMXAA6803E - The sequence " + seqName + " was not found.";
    	     	}
    	     	throw new Exception(msg_from_maxmessages);
            }
        }
        stmt.close();
        return sql;
    }


    /**
     * Replaces Oracle-style SEQUENCE refs (x.nextval) with DB2 code.
     */
    public static String reformatForDB2(Connection sqlCon, String sqlIn)
    throws Exception
    {
        char oParen = '(';
        char cParen = ')';
        char comma = ',';
        char space = ' ';
        int index = -1;
        // The lowercase copy is searched so matching ignores case, while names are cut from sqlOut
        // to keep their spelling. Example: "X.NEXTVAL" becomes " nextval for X".
        String sqlTest = new String(sqlIn.toLowerCase());
        String sqlOut = new String(sqlIn);
        String seqStr = null;
        String replacedStr = null;

        while ((index = sqlTest.indexOf(".nextval")) != -1)
        {
            int startIndex = index - 1;
            char startChar = sqlTest.charAt(startIndex);

            // search back from the .nextval to find the next
            // paren or comma
            while ((startChar != comma)
                    && (startChar != oParen)
                    && (startChar != space)
                    && (startChar != cParen))
            {
                // search back until we get a comma, open paren, space, or close paren
                startIndex--;
                startChar = sqlTest.charAt(startIndex);
            }
            // The name and the replaced text are cut from sqlOut, not the lower-case copy, so they
            // keep their original spelling; seqStr runs through index + 8 and so includes
            // ".nextval".
            String seqName = sqlOut.substring(startIndex + 1, index).trim();
            seqStr = sqlOut.substring(startIndex + 1, index + 8);
            replacedStr = " nextval for " + seqName;
            // Each occurrence of seqStr passed to StringUtility.replaceAll is replaced with "
            // nextval for " plus the name.
            sqlOut = StringUtility.replaceAll(sqlOut, new Object[]{seqStr, replacedStr});
            // The search copy is rebuilt from the result; otherwise the loop would find
            // the same reference again and never end.
            sqlTest = sqlOut.toLowerCase();
        }
        return sqlOut;
    }


    /**
     * Executes any program on the local machine.
     * The command can be specified as a complete invocation,
     * with parms, as follows.  myCommand parm1 parm2
     **/
	String impCom1 = null;
	String impCom2 = null;
    /**
     * The whole string goes to the shell as one argument, and the shell splits it into command and
     * parameters.
     */
    public void execRuntime(String arg)
        throws Exception
    {
    	if (impCom1 == null || impCom2 == null)
    	{
			// cmd.exe /C is used when os.name contains "windows" in any case; /usr/bin/sh -c is
			// used on other systems.
			impCom1 = "cmd.exe";
			impCom2 = "/C";
    		if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0)
    		{
    			impCom1 = "/usr/bin/sh";
    			impCom2 = "-c";
    		}
    	}

        if (log)
        {
        	Object[] params_msg = {arg}; 
            String msg_from_maxmessages = null;
 		    try
	        {
	            // This message uses the server cache only when mxs is set; any failure falls back
	            // to the fixed text.
	            if (mxs == null || (MXServer.getMXServer().getMaxMessageCache() == null))
 	               msg_from_maxmessages = "BMXAA6804I - Command line arguments passed to the application: " + arg;
 		        else
        	       msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
              	     getTaggedMessage("system", "commonshell02").getMessage(params_msg);
        	}
         	catch (Exception e1) {}
          	finally
        	{
         		if (msg_from_maxmessages == null)
 	     	       msg_from_maxmessages = "BMXAA6804I - Command line arguments passed to the application: " + arg;
        	}
            out.println(msg_from_maxmessages);
        }

        Runtime                 rTime = Runtime.getRuntime();
        // Three separate arguments are passed, so Java does not split arg; merging error output
        // keeps one stream that can be drained without blocking.
        Process                 impProc = new ProcessBuilder(impCom1, impCom2, arg).redirectErrorStream(true).start();
        InputStream in = impProc.getInputStream();
        int n;
        byte[] bArray = new byte[1024];
        // Standard output is drained before waiting for the exit code; the loop ends only at end of
        // stream. Error output is merged into standard output.
        while (true)
        {
            n = in.read(bArray);
            if (n == -1)
                break;
            try
            {
                // Each chunk of up to 1024 bytes is decoded with the platform charset and printed
                // on its own line, so one line of output can be split across printed lines;
                // printing errors are ignored so the stream keeps draining.
                if (log) out.println(" " + new String(bArray, 0, n));
            } catch (Exception e) {}
        }
        // A nonzero exit code raises an exception that carries the code and the command; a zero
        // exit code returns normally.
        int exitValue = impProc.waitFor();
        if (exitValue != 0)
        {
        	Object[] params_msg = {exitValue, arg}; 
            String msg_from_maxmessages = null;
 		    try
	        {
	            if (mxs == null || (MXServer.getMXServer().getMaxMessageCache() == null))
 	               msg_from_maxmessages = "BMXAA6805E - The application ended unexpectedly with exit code " +
 	               	exitValue + ". The command line arguments were " + arg;
 		        else
        	       msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
              	     getTaggedMessage("system", "commonshell03").getMessage(params_msg);
        	}
         	catch (Exception e1) {}
          	finally
        	{
         		if (msg_from_maxmessages == null)
 	     	       msg_from_maxmessages = "BMXAA6805E - The application ended unexpectedly with exit code " +
 	               	exitValue + ". The command line arguments were " + arg;
        	}
            throw new Exception(msg_from_maxmessages);
        }
    }

    /**
     * For groups other than configdb, the text is read from maxmessages and formatted with the
     * exception's parameters. If that lookup fails or finds nothing, e.getMessage() goes to
     * showMsg and the method returns with no group#key prefix. configdb messages come from
     * messageCache through getDisplayMessage.
     */
    public void showMXException(MXApplicationException e, boolean infoOnly, boolean hideErrorKey)
    {
        String str = null;
        String errorGroup = e.getErrorGroup();
        if (!errorGroup.equalsIgnoreCase("configdb"))
        {
            String rawText = null;
            try
            {
                String sql = null;
                // With no language code the base text is read; otherwise the CASE picks the
                // translated l_maxmessages value for userLangCode and falls back to the base value
                // when it is null.
                if(userLangCode.equals(""))
                {
                    sql ="select value from maxmessages where msggroup = '"
                        + e.getErrorGroup() + "' and msgkey = '" +
                         e.getErrorKey() + "'";
                }
                else
                {
                    sql = "select CASE WHEN (l.value is not null) THEN l.value ELSE m.value END  " +
                    		"from maxmessages m LEFT OUTER JOIN l_maxmessages l " +
                    		"on m.maxmessagesid = l.ownerid and l.langcode = '" + userLangCode + "' " +
                    		"where m.msggroup = '" + e.getErrorGroup() + "' and msgkey = '" + e.getErrorKey() + "'";
                }

                rawText = util.selectString(sql);
            }
            catch(Exception e2)
            {
                rawText = null;
            }
            if(rawText == null)
            {
                this.showMsg(e.getMessage());
                return;
            }
            Object[] params = e.getParameters();
            // MessageFormat replaces {n} placeholders with the parameters; a null parameter array
            // is formatted as an empty one.
            MessageFormat rawMsg = new MessageFormat(rawText);
            if (params == null)
                str = rawMsg.format(new Object[0]);
            else
                str = rawMsg.format(params);
        }
        else
        {
            str = getDisplayMessage(e.getErrorKey(), e.getParameters());
        }
        if (!hideErrorKey)
        {
            // For example, group "system" with key "x1" gives "system#x1  " followed by the text.
            str = errorGroup + "#" + e.getErrorKey() + "  " + str;
        }
        if (myLogger != null)
        {
            // Info-only messages go to info and others to error; when the matching level is
            // disabled the text goes to standard output instead.
            if (infoOnly && myLogger.isInfoEnabled())
                myLogger.info(str);
            else if (!infoOnly && myLogger.isErrorEnabled())
                myLogger.error(str);
            else
                System.out.println(str);
        }
        else
            System.out.println(str);
        if (out != null)
        {
            if (dbIn == dbOra)      // Oracle
                out.println("REM " + str);
            else
                out.println("/**** " + str + " ****/");
        }
    }

    //Returns a message from messageCache, defaulting to the group#key string.
    public String getDisplayMessage(String errorkey, Object[] params)
    {
        String msg;
        String errorgroup = "configdb";
        if(!messageCache.containsKey(errorkey))
            return errorgroup + "#" + errorkey;
        String val[] = null;
        try
        {
            val = (String[])messageCache.get(errorkey);
            MessageFormat rawMsg = new MessageFormat(val[0]);
            if (params == null)
                msg = rawMsg.format(new Object[0]);
            else
                msg = rawMsg.format(params);
        }catch(Throwable t)
        {
            msg = errorgroup + "#" + errorkey;
        }
        if(val != null)
            return val[1] + " - " + msg;
        else
            return msg;
    }

    public String getDisplayMessage(String errorkey)
    {
        return getDisplayMessage(errorkey, null);
    }

    /**
     * Reports at error level and keeps the group#key prefix.
     */
    public void showMXException(MXApplicationException e)
    {
        showMXException(e, false, false);
    }

    /** Prints a message with the current time appended. */
    public void showMsg(String str)
    {
        if (str == null)
            return;
        str = str.replaceAll("&#9;", "\t");
        Date date = new Date();
        str = str + " " + date;
        if (myLogger != null && myLogger.isInfoEnabled())
            myLogger.info(str);
        else
            System.out.println(str);
        if (out != null)
        {
            out.println(str);
        }
        if (listStream != null)
            listStream.println(str);
    }

    /**
     * Final, so every subclass writes the same script layout. Each statement is followed by ";"
     * for Oracle and DB2 or "go" for SQL Server, and nothing is written when out is still null.
     */
    final public void logSql(String sql)
    {
        if (out != null)
        {
            out.println(sql);
            if (dbIn == dbOra)          // Oracle
                out.println(";");
            else if (dbIn == dbMSS)     // SQL Server
                out.println("go");
            else if (dbIn == dbDB2)     // DB2
                out.println(";");
        }
    }

    /**
     * Option keys are matched case-insensitively. -f, -k, -o, -d, -u, -p and -a must carry
     * non-empty values, -l and -e are flags, and other keys are left for setupInstance. After
     * parsing, the order matters: the log directory, then the connection, then the message cache,
     * then util-derived values, then the subclass hooks, because each step uses the previous one's
     * results.
     */
    public void setup(HashMap params)
        throws Exception
    {
        String propfile = null;
        String propdir = null;
        String outfile = null;
        String outdir = null;
        String user = null;
        String password = null;
        String tempUrl = null;

        // Deal with the input parms:
        Iterator i = params.keySet().iterator();
        while (i.hasNext())
        {
            String paramName = (String) i.next();
            String paramValue = (String) params.get(paramName);
            if (paramName.equalsIgnoreCase("-f"))
            {
                if (paramValue.equals(""))
                    throw new Exception(
                    	"-f parameter was specified but no properties filename was provided.");
                propfile = paramValue;
            }
            else if (paramName.equalsIgnoreCase("-k"))
            {
                if (paramValue.equals(""))
                	throw new Exception(
                    	"-k parameter was specified but no properties directory was provided.");
                propdir = paramValue;
            }
            else if (paramName.equalsIgnoreCase("-o"))
            {
                if (paramValue.equals(""))
                    throw new Exception(
                    	"-o parameter was specified but no output filename was provided.");
                outfile = paramValue;
            }
            else if (paramName.equalsIgnoreCase("-d"))
            {
                if (paramValue.equals(""))
                    throw new Exception(
                    	"-d parameter was specified but no directory path was provided.");
                outdir = paramValue;
            }
            else if (paramName.equalsIgnoreCase("-u"))
            {
                if (paramValue.equals(""))
                    throw new Exception(
                    	"-u parameter was specified but no username was provided.");
                user = paramValue;
            }
            else if (paramName.equalsIgnoreCase("-p"))
            {
                if (paramValue.equals(""))
                    throw new Exception(
                    	"-p parameter was specified but no password was provided.");
                password = paramValue;
            }
            else if (paramName.equalsIgnoreCase("-a"))
            {
                if (paramValue.equals(""))
                    throw new Exception(
                    	"-a parameter was specified but no database alias was provided.");
                tempUrl = paramValue;
            }
            else if (paramName.equalsIgnoreCase("-l"))
                log = true;
            else if (paramName.equalsIgnoreCase("-e"))
                execute = true;
        }

        String rootDirName = getRootDirName();
        
        // Only an out-of-process run without -d gets a default log directory under the root. For
        // example, root "/opt/tools" on Linux gives "/opt/tools/log", and a Windows root gets the
        // separator and "log" appended.
        if (mxs == null && (outdir == null || outdir.length() <= 0))
        {
        	if (rootDirName.indexOf("/classes") > -1){
				// A "/classes" segment becomes "/", and a resulting trailing "//" is cut to a
				// single "/".
				rootDirName = rootDirName.replace("/classes", "/");		
				if (rootDirName.endsWith("//")){
					rootDirName = rootDirName.substring(0, rootDirName.length()-1 );
				}
			}
        	String osName = System.getProperty("os.name");
            String temp = rootDirName + File.separator + "log";
            // On systems other than Windows the path is forced to start with the separator, and a
            // separator is added before "log" only when missing.
            if (osName.toLowerCase().startsWith("windows") == false){
            	if (rootDirName.startsWith(File.separator) == false){
            		temp = File.separator + rootDirName;
            	} else {
            		temp = rootDirName;	
            	}
            	
            	if (temp.endsWith(File.separator) == false)
					temp += File.separator;            	
				temp += "log";            
            }
            File testdir = new File(temp);
            // mkdir creates only the last directory, so a missing parent makes the next check
            // throw.
            if (!testdir.exists() || !testdir.isDirectory())
                testdir.mkdir();
            if (!testdir.exists() || !testdir.isDirectory())
            	throw new Exception("Could not create log directory " + temp);
            outdir = temp;
        }

        String classFullName = this.getClass().getName();
        classShortName =
            classFullName.substring(classFullName.lastIndexOf(".") + 1);
        outFileNameDefault = classShortName + ".log";
        if (mxs == null)              // outside
        	url = setupFromPropfile(propfile, user, password, tempUrl, rootDirName, propdir);
        else                          // inside
        	url = setupFromMXServer(rootDirName);
        // Runs after connecting because loading reads the maxmessages table through util.
        loadMessageCache();
        sYes = util.getYes();
        sNo = util.getNo();
        dbIn = util.dbIn;

        // setupInstance sees the connection, util and message cache but not yet the output stream,
        // which endSetup creates.
        setupInstance(params);        // set up any subclass-specific variables
        endSetup(outdir, outfile, params);

    }


    /**
     * Returns the root directory: the class path root, or the working directory
     * if that is not available, without a trailing 'classes' directory.
     * @return Server directory path.
     * @throws Exception
     */
    public String getRootDirName()
        throws Exception
    {
    	String rootDirName = null;
        URL u = this.getClass().getResource("/");
        if (u != null)
        {
            String s = u.toURI().getPath();
	    	if (s != null && s.length() > 1) {
	    		rootDirName = s.substring(1);
	    	}
        }
    	
        if (rootDirName == null || rootDirName.length() <= 0 ){
	        rootDirName = System.getProperty("user.dir");
	        rootDirName = rootDirName.replaceAll("%20", " ");
	    }
    		
    	if (rootDirName.indexOf("/") > -1){
			if (File.separatorChar == '/' && rootDirName.startsWith(File.separator) == false)
				rootDirName = File.separator + rootDirName;
			if (rootDirName.endsWith(File.separator))
				rootDirName = rootDirName.substring(0, rootDirName.length()-1 );
    	}

    	String separator = "/";
    	// The separator used for trimming is "/" unless the path contains the platform separator.
    	if (rootDirName.indexOf(File.separator) >= 0)
    		separator = File.separator;

    	if (rootDirName.endsWith("classes") || rootDirName.endsWith("classes" + separator))
    	{
    		if (rootDirName.endsWith(separator))
    			rootDirName = rootDirName.substring(0, rootDirName.length()-1 );
    		int pos = rootDirName.lastIndexOf(separator);
    		rootDirName = rootDirName.substring(0, pos);
    	}
    	return rootDirName;	
    }

    /**
     * Hook called by setup after the connection and message cache exist and before endSetup; the
     * default does nothing.
     */
    public void setupInstance(HashMap params)
        throws Exception
    {
    }

    /**
     * Command-line user, password and alias (-a) take precedence over mxe.db.user, mxe.db.password
     * and mxe.db.url. mxe.name, the URL, the user, the password and mxe.db.driver are all
     * required, and each missing value raises its own message. The returned URL is the one
     * actually used to connect.
     */
    public String setupFromPropfile(String propfile, String user, String password, String tempUrl, 
    		String rootDirName, String propdir)
        throws Exception
    {
        // propfiles are optional if they use the default name
        if (propfile == null || propfile.length() <= 0)
        {
            propfile = propFileNameDefault;
        }
        if (propdir == null || propdir.length() <= 0)
        {
        	propdir = rootDirName;
        }

        // read the props into a properties object
        try
        {
            String msg_from_maxmessages = this.getMessage("system", "commonshell04",
            "BMXAA6806I - Reading the properties file {0}.", propfile);
	        if (myLogger != null && myLogger.isInfoEnabled())
                myLogger.info(msg_from_maxmessages);
            else
                System.out.println(msg_from_maxmessages);

			InputStream in = null;
            // propdir defaults to the root directory, so the plain file name is used only when the
            // root is also empty.
            if (propdir != null && propdir.length() > 0 )
                in = new FileInputStream(propdir + File.separator + propfile);
            else
				in = new FileInputStream(propfile);
			conProps = MXProperties.loadProperties(in, false);				            
        }
        catch (Exception e)
        {
            if (myLogger != null && myLogger.isErrorEnabled())
                myLogger.error(e);
            else
                e.printStackTrace();
            String msg_from_maxmessages = this.getMessage("system", "commonshell05",
                "BMXAA6807I - Reading properties file: {0}.", e.getMessage());
            throw new Exception(msg_from_maxmessages);
        }

        // Get and set up required info to connect to database:

        servername = conProps.getProperty("mxe.name", "");
        if (servername == null || servername.length() <= 0)
        {
            String msg_from_maxmessages = this.getMessage("system", "commonshell06",
                "BMXAA6808E - The server name could not be formed by using the mxe.name property.");
            throw new Exception(msg_from_maxmessages);
        }

        port = conProps.getProperty("mxe.registry.port", "");
        // A failed local host lookup propagates as an exception.
        InetAddress addr = InetAddress.getLocalHost();
        hostname = addr.getHostName();

        if (tempUrl != null && tempUrl.length() > 0)
            url = tempUrl;
        else
			url = conProps.getProperty("mxe.db.url","");
			
        if (url == null || url.length() <= 0)
        {
            String msg_from_maxmessages = this.getMessage("system", "commonshell07",
                "BMXAA6809E - The database URL could not be created by using the mxe.db.url property.");
            throw new Exception(msg_from_maxmessages);
        }

        if (user == null || user.length() <= 0)
        {
            user = conProps.getProperty("mxe.db.user", "");
        }
        if (user == null || user.length() <= 0)
        {
            String msg_from_maxmessages = this.getMessage("system", "commonshell08",
                "BMXAA6810E - The user name (mxe.db.user) could not connect to the database.");
            throw new Exception(msg_from_maxmessages);
        }

        if (password == null || password.length() <= 0)
        {
        	password = conProps.getProperty("mxe.db.password", "");
        }
        if (password == null || password.length() <= 0)
        {
            String msg_from_maxmessages = this.getMessage("system", "commonshell09",
                "BMXAA6811E - The user password (mxe.db.password) is not valid.");
            throw new Exception(msg_from_maxmessages);
        }

        // Now set up object to connect to database

        try // to load the driver
        {
            String drivername = conProps.getProperty("mxe.db.driver", "");
            if (drivername == null || drivername.length() <= 0)
            {
                String msg_from_maxmessages = this.getMessage("system", "commonshell10",
                    "BMXAA6812E - No database driver name (mxe.db.driver) is specified.");
               throw new Exception(msg_from_maxmessages);
            }
            // A missing driver name is thrown inside this try, so its text ends up as the {0}
            // parameter of the commonshell11 message.
            Class drvr = Class.forName(drivername);
            driver = (Driver) drvr.newInstance();
        }
        catch (Exception e)
        {
            if (myLogger != null && myLogger.isErrorEnabled())
                myLogger.error(e);
	        else
                e.printStackTrace();
            String msg_from_maxmessages = this.getMessage("system", "commonshell11",
                "BMXAA6813E - The database driver was not established: {0}", e.getMessage());
            throw new Exception(msg_from_maxmessages);
        }

        // The schema owner comes from the property value and
        // defaults to MAXIMO if it is not provided.

        schemaOwner = conProps.getProperty("mxe.db.schemaowner", "MAXIMO");

        try // to connect
        {
            // Registering lets DriverManager find the driver; endProcess deregisters it unless the
            // connection is external.
            DriverManager.registerDriver(driver);
            con = DBConnect.getConnection(url, user, password, schemaOwner,
            conProps.getProperty("mxe.db.DB2sslConnection"),
            conProps.getProperty("mxe.db.DB2sslTrustStoreLocation"),
            conProps.getProperty("mxe.db.DB2sslTrustStorePassword"));
            SQLWarning warning = null;
            // Connection warnings go to standard error and the connection is kept.
            for (warning = con.getWarnings(); warning != null;
            	warning = warning.getNextWarning())
            {
            	String msg_from_maxmessages = this.getMessage("system", "commonshell12",
            	    "BMXAA6814W - {0} Connection warning: {1}", classShortName, warning);
                System.err.println(msg_from_maxmessages);
            }
        }
        catch (Exception e)
        {
            if (myLogger != null && myLogger.isErrorEnabled())
                myLogger.error(e);
            else
                e.printStackTrace();
            String msg_from_maxmessages = this.getMessage("system", "commonshell13",
                "BMXAA6815E - The database connection failed: {0}", e.getMessage());
            throw new Exception(msg_from_maxmessages);
        }
        // The setup depends on the subclass. Maxinst gets read-committed isolation and its util is
        // built further down. Validate gets an MTConnection wrapper when tempUtil.isMTEnabled() is
        // true. Only the remaining subclasses read MAXPROP overrides, so propCache stays null for
        // Maxinst and Validate.
        if (this instanceof Maxinst)
            con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        else if (this instanceof Validate)
        {
            Util tempUtil = new Util(con, null, schemaOwner, false);
            if (tempUtil.isMTEnabled())
            {
                MTConnection mtc = new MTConnection(con, conProps);
                con = mtc;
            }
        }
        else
        {
            // special case for ConfigDB: use the master context
            // when multitenancy is enabled
            if (this instanceof ConfigDB)
            {
                Util tempUtil = new Util(con, null, schemaOwner, false);
                if (tempUtil.isMTEnabled())
                {
                    // ConfigDB also sets the wrapper's target context to MTContext.MASTER.
                    con = new MTConnection(con, conProps);
                    ((MTConnection) con).setTargetContext(MTContext.MASTER);
                }
            }
            util = new Util(con, null, schemaOwner);

            // Read the MaxProp cache which may have overrides
            if (util.nativeTableExists("MAXPROP"))
            {
            	// The cache starts from the file properties, is overridden with the URL, user,
            	// password and schema actually used, and is then reloaded before its properties
            	// are kept.
            	MaxPropCache pc = new MaxPropCache();
                pc.init(conProps);
                pc.override(url, user, password, schemaOwner);
                pc.reload();
                propCache = pc.getProperties();
            }
		}

        // Covers the Maxinst and Validate branches, which did not create util.
        if (util == null)
            util = new Util(con, null, schemaOwner);
        util.setServerProperties(conProps);

        userName = user;
        // To account for DB2 schema owner names cited in uppercase
        if (util.dbIn != dbMSS && schemaOwner != null)
            schemaOwner = schemaOwner.toUpperCase().trim();
        return url;
    }

    /**
     * Uses the server message cache only when mxs is set; otherwise, or on any failure, defaultMsg
     * is formatted with the default locale. Example: "Reading the properties file {0}." with
     * "app.properties" gives "Reading the properties file app.properties.".
     */
    protected String getMessage(String eg, String ek, String defaultMsg, Object... param)
    {
        String msg = null;
        try
        {
            if (mxs != null && MXServer.getMXServer().getMaxMessageCache() != null)
                msg = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage(eg, ek).getMessage(param);
        }
        catch (Exception e) {}
        if (msg == null)
        {
            MessageFormat messFormat = new MessageFormat(defaultMsg, Locale.getDefault());
            msg = messFormat.format(param);
        }
        return msg;
    }

    /**
     * Called by subclasses' setup(params) method
     * only if they are running in process (mxs instance available)
     **/
    protected String setupFromMXServer(String rootDirName)
        throws Exception
    {
    	servername = mxs.getName();
        SecurityServiceRemote sec = (SecurityServiceRemote) mxs.lookup("SECURITY");
        url = sec.getDBUrl();

        conService = (AppServiceRemote) mxs.lookup("CONFIGURE");
        schemaOwner = conService.getSchemaOwner();

        conKey = mxs.getSystemUserInfo().getConnectionKey();
        // The cast requires the CONFIGURE service to be a local AppService.
        con = ((AppService) conService).getDBConnection(conKey);
        util = new Util(con, null, schemaOwner);
        // To account for DB2 schema owner names cited in uppercase
        if (util.dbIn != dbMSS && schemaOwner != null)
            schemaOwner = schemaOwner.toUpperCase().trim();
        userName = mxs.getSystemUserInfo().getUserName();
        // Giving myLogger a value here sends showMsg and showMXException output to this logger;
        // with forceCreateOutfile true, the log file is still created.
        myLogger = MXLoggerFactory.getLogger("maximo.service.CONFIGURE");
        propCache = mxs.getConfig();
        return url;
    }


    /**
     * Called when a subtask needs to reuse the connection of the parent.  Set
     * the parent connection and util, along with any needed parents.
     */
    public void setupNested(Connection con, Util util, String schemaOwner,
    		Driver driver, String outdir, boolean logparam, boolean execparam, HashMap params, String nestedUrl)
    	throws Exception
    {
        // Setup basics
        String classFullName = this.getClass().getName();
        classShortName =
            classFullName.substring(classFullName.lastIndexOf(".") + 1);
        outFileNameDefault = classShortName + ".log";

        this.con = con;
        this.util = util;
        this.schemaOwner = schemaOwner;
        this.driver = driver;
        url = nestedUrl;
        log = logparam;
        execute = execparam;

        sYes = util.getYes();
        sNo = util.getNo();
        dbIn = util.dbIn;

        thisIsNested = true;
        // Loads messages through the shared util, so the parent's util must be connected.
        loadMessageCache();
        setupNestedInstance(params);        // set up any subclass-specific variables
        endSetup(outdir, "", params);
    }


    /**
     * Subclasses needing to do any instance-specific set-up should override
     * this method.
     **/
    public void setupNestedInstance(HashMap params)
        throws Exception
    {
    }


    // Last step of the setup chain: setup or setupNested -> endSetup -> endSetupInstance
    public void endSetup(String outdir, String outfile, HashMap params)
        throws Exception
    {
        // derive the file name
        if (outfile == null || outfile.length() <= 0)
        {
            // outFileNameDefault always ends in ".log", so it splits into the class name and
            // ".log".
            String part1 =
                outFileNameDefault.substring(
                    0,
                    outFileNameDefault.lastIndexOf("."));
            String part2 =
                outFileNameDefault.substring(
                    outFileNameDefault.lastIndexOf("."));
            GregorianCalendar cal = new GregorianCalendar();

            // Builds the class name plus fourteen digits, year, month, day, hour, minute and
            // second, then ".log"; the month adds 1 because Calendar months start at 0, and every
            // field below 10 gets a leading zero.
            outfile =
                part1
                    + cal.get(Calendar.YEAR)
                    + (Integer.valueOf(cal.get(Calendar.MONTH)).intValue()
                        + 1
                        < 10
                        ? "0"
                            + Integer.valueOf(cal.get(Calendar.MONTH) + 1)
                        : "" + Integer.valueOf(cal.get(Calendar.MONTH)+1))
                    + (Integer.valueOf(cal.get(Calendar.DAY_OF_MONTH)).intValue() < 10
                        ? "0" + cal.get(Calendar.DAY_OF_MONTH)
                        : "" + cal.get(Calendar.DAY_OF_MONTH))
                    + (Integer
                        .valueOf(cal.get(Calendar.HOUR_OF_DAY))
                        .intValue()
                        < 10
                        ? "0" + cal.get(Calendar.HOUR_OF_DAY)
                        : "" + cal.get(Calendar.HOUR_OF_DAY))
                    + (Integer
                        .valueOf(cal.get(Calendar.MINUTE))
                        .intValue()
                        < 10
                        ? "0" + cal.get(Calendar.MINUTE)
                        : "" + cal.get(Calendar.MINUTE))
                    + (Integer
                        .valueOf(cal.get(Calendar.SECOND))
                        .intValue()
                        < 10
                        ? "0" + cal.get(Calendar.SECOND)
                        : "" + cal.get(Calendar.SECOND))
                    + part2;
        }

        // A file is created when there is no logger or when forceCreateOutfile is set; with the
        // default flag, that is every run.
        if (myLogger == null || forceCreateOutfile)
            // Initialize the output stream
            createOutfile(outdir, outfile);

        // Util gets the same stream, possibly null, so it writes to the same log.
        util.setPrintStream(out);

        // quit if could not open output file
        if(!((myLogger != null && !forceCreateOutfile) || out != null))
        {
        	String msg_from_maxmessages = null;
	        try
            {
                 if (mxs == null || (MXServer.getMXServer().getMaxMessageCache() == null))
                    msg_from_maxmessages = "BMXAA6816E - The output stream could not be initialized.";
 		        else
                    msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
           			getTaggedMessage("system", "commonshell14").getMessage();
       		}
          	catch (Exception e1) {}
           	finally
         	{
           		 if (msg_from_maxmessages == null)
                    msg_from_maxmessages = "BMXAA6816E - The output stream could not be initialized.";
           	}
            throw new Exception(msg_from_maxmessages);
        }

        // quit if could not connect to the database
        if(con == null)
        {
        	String msg_from_maxmessages = null;
	        try
            {
                 if (mxs == null || (MXServer.getMXServer().getMaxMessageCache() == null))
                    msg_from_maxmessages = "BMXAA6817E - The database connection failed.";
 		        else
                    msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
           			getTaggedMessage("system", "commonshell15").getMessage();
       		}
          	catch (Exception e1) {}
           	finally
         	{
           		 if (msg_from_maxmessages == null)
                    msg_from_maxmessages = "BMXAA6817E - The database connection failed.";
           	}
            throw new Exception(msg_from_maxmessages);
        }

        // call subclass endSetup steps
        endSetupInstance(outdir, outfile, params);

        // write to the log with information about the script is running.
        Object[] params_msg = {classShortName, schemaOwner, url};
        String msg_from_maxmessages = null;
 	    try
        {
            if (mxs == null || (MXServer.getMXServer().getMaxMessageCache() == null))
 	           msg_from_maxmessages = "BMXAA6818I - " + classShortName +
           	        " started for schema " + schemaOwner +
           	        ", connected to database " + url;
 		    else
        	   msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
              	     getTaggedMessage("system", "commonshell16").getMessage(params_msg);
        }
         catch (Exception e1) {}
         finally
        {
         	 if (msg_from_maxmessages == null)
 	     	   msg_from_maxmessages = "BMXAA6818I - " + classShortName +
           	        " started for schema " + schemaOwner +
           	        ", connected to database " + url;
        }
        // The start message goes to every sink through showMsg.
        showMsg(msg_from_maxmessages);

        if(!execute)
        {
            params_msg = new String[]{classShortName};
            msg_from_maxmessages = getDisplayMessage("NoExecuteMode", params_msg);
            // A cached NoExecuteMode message gets the fixed prefix; when the key is missing,
            // getDisplayMessage returns configdb#NoExecuteMode and the fixed English text is used
            // instead.
            if (msg_from_maxmessages != null && !msg_from_maxmessages.equals("configdb#NoExecuteMode"))
                msg_from_maxmessages = "BMXAA7495I - " + msg_from_maxmessages;
            else
                msg_from_maxmessages = "BMXAA7495I - " +
                classShortName +
            " is running in no-execute mode.  Database updates will not be performed.";
            showMsg(msg_from_maxmessages);
        }
    }

    /**
     * A null outdir makes the File resolve against the working directory; an existing file is
     * overwritten.
     */
    public void createOutfile(String outdir, String outfile)
		throws Exception
    {
        outputFile = new File(outdir, outfile);
        FileOutputStream fo = new FileOutputStream(outputFile);
        // Auto-flush sends every println straight to the file, so the log is complete even if the
        // run aborts.
        out = new PrintStream(fo, true , "UTF8");
    }

    public File getOutfile()
    {
    	return outputFile;
    }
    
   	public PrintStream getOutstream()
	{
		return out;
	}

    // Methods called by setup() -> endSetup() chain, subclasses will need to override
    public void endSetupInstance(String outdir, String outfile, HashMap params)
        throws Exception
    {
    }

    /**
     * Reports the outcome, runs the subclass hook while con and out are still open, then releases
     * resources. Only SQLException from cleanup becomes MXApplicationException
     * configdb/DriverCloseError; other exceptions propagate.
     */
    public void endProcess(boolean errors)
        throws Exception
    {
        // write to the log with information about the run
        String msg;
        if (errors) // errors
        {
        	Object[] params_msg = {classShortName};
            String msg_from_maxmessages = null;
     		try
	        {
	            if (mxs == null || (MXServer.getMXServer().getMaxMessageCache() == null))
     	           msg_from_maxmessages = "BMXAA6819I - " + classShortName +
               	        " completed with errors.";
     		    else
            	   msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
                  	     getTaggedMessage("system", "commonshell17").getMessage(params_msg);
            }
         	catch (Exception e1) {}
         	finally
        	{
         		 if (msg_from_maxmessages == null)
     	     	   msg_from_maxmessages = "BMXAA6819I - " + classShortName +
	                    " completed with errors.";
       		}
            msg = msg_from_maxmessages;
        }
        else // no errors
        {
            Object[] params_msg = {classShortName};
            String msg_from_maxmessages = null;
     		try
	        {
	            if (mxs == null || (MXServer.getMXServer().getMaxMessageCache() == null))
     	           msg_from_maxmessages = "BMXAA6820I - " + classShortName + " completed without errors.";
     		    else
            	   msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
                  	     getTaggedMessage("system", "commonshell18").getMessage(params_msg);
            }
         	catch (Exception e1) {}
         	finally
        	{
         		 if (msg_from_maxmessages == null)
     	     	   msg_from_maxmessages = "BMXAA6820I - " + classShortName + " completed without errors.";
       		}
            msg = msg_from_maxmessages;
        }

        showMsg(msg);

        // Subclasses' method, do last cleanup and method call chaining if needed
        endProcessInstance();

        // Do last cleanup work here
        try
        {
            // A borrowed in-process connection is handed back; a connection this instance opened
            // is closed and its driver deregistered, unless setConnection marked it external.
            if (mxs != null && conKey != null && conService != null)
                ((AppService) conService).freeDBConnection(conKey);
            else if (!externalConnection)
            {
                if (con != null)
                    con.close();
                if (driver != null)
                    DriverManager.deregisterDriver(driver);
            }
            if (session != null)
                session.disconnect();
            if (out != null)
            {
                out.flush();
                out.close();
            }
        }
        catch (SQLException e )
        {
            throw new MXApplicationException("configdb", "DriverCloseError");
        }
    }

    // Methods called by endProcess() chain, subclasses will need to override
    public void endProcessInstance()
        throws Exception
    {
    }

    //Message cache
    protected void loadMessageCache()
        throws Exception
    {
        loadMessageCacheSub("configdb");
    }
    
    /**
     * Adds or replaces messageCache entries keyed by msgkey. val[0] is the text with literal \n
     * pairs turned into line breaks, and val[1] is the msgid. When the maxmessages table does not
     * exist, nothing is loaded and getDisplayMessage falls back to group#key.
     */
    protected void loadMessageCacheSub(String msggroup)
    throws Exception
	{
    	Statement s = null;
        ResultSet rs = null;
        // determine whether maxmessages exists
        if (!util.nativeTableExists("maxmessages"))
            return;

        try
        {
        	s = util.createStatement();
	    	String sql = null;
	    	// With a language code set, the query takes the l_maxmessages value when present and
	    	// otherwise keeps the base text.
	    	if(userLangCode.equals(""))
	    	{
	    		sql ="select msgkey, value, msgid from maxmessages where msggroup = '" 
        			+ msggroup.toLowerCase() + "'";
	    	}
	    	else
	    	{
	    		sql = "select msgkey, CASE WHEN (l.value is not null) THEN l.value ELSE m.value END , msgid  " +
                		"from maxmessages m LEFT OUTER JOIN l_maxmessages l " +
                		"on m.maxmessagesid = l.ownerid and l.langcode = '" + userLangCode + "' " +
                		"where m.msggroup = '" + msggroup.toLowerCase() + "'";
	    	}
            rs = s.executeQuery(sql);
            while (rs.next())
            {
            	String val[] = new String[2];
            	val[0] = formatForLineFeed(rs.getString(2));
            	val[1] = rs.getString(3);
                messageCache.put(rs.getString(1), val);
            }
        }
        finally
        {
        	// Closing the statement also closes its result set under JDBC rules.
        	s.close();
        }
	}
    
    /**
     * Replaces each backslash followed by n with CR LF. Only strings that already contain a real
     * line feed are scanned; others are returned unchanged. Trace for the chars a, \, n, b, LF:
     * the window appends 'a', turns the \n pair into CR LF, skips the placeholder space, then
     * appends 'b' and the final LF, giving "a" CR LF "b" LF.
     */
    private String formatForLineFeed(String in)
    {
    	// check for no work or useless work
    	if (in == null || in.equals("") || in.length() == 1 || in.indexOf("\n") < 0)
            return in;
    	char c1   = new String(" ").charAt(0);
    	char c2   = new String(" ").charAt(0);
    	char slashChar = new String("\\").charAt(0);
    	char nChar = "n".charAt(0);
    	boolean skipNextC1 = false;
    	StringBuilder buffer = new StringBuilder();
    	for (int i = 0; i < in.length(); i++)
    	{
    		// c1 is the previous character and c2 the current one; each step appends c1 unless it
    		// belongs to a replaced pair.
    		if (i>0)
    		    c1 = c2;
    		c2 = in.charAt(i);
    		if (i > 0)
    		{
	    	    if ((c1 == slashChar) && (c2 == nChar))
	    	    {
	    	    	// found one
	    	    	buffer.append('\r');
	    	    	buffer.append('\n');
	    	    	// The placeholder space becomes c1 on the next step, where skipNextC1 stops it
	    	    	// from being appended.
	    	    	c2 = " ".charAt(0);
	    	    	skipNextC1 = true;
	    	    }
	    	    else
	    	    {
	    	        if (!skipNextC1)
	    	            buffer.append(c1);
	    	        else
	    	            skipNextC1 = false;
	    	    }
    		}
    	}
    	// last one:
    	if (!skipNextC1)
    	   buffer.append(c2);
    	return buffer.toString();
    }

	protected boolean isXmlOut() 
	{
		return xmlOut;
	}

	protected void setXmlOut(boolean xmlOut) 
	{
		this.xmlOut = xmlOut;
	}
	
	/**
	 * Set by setDB2TextOutput; while db2TextOut is non-null, doSql and doCall write text-search
	 * commands to it instead of running them.
	 */
	boolean db2TextScript = false;
    PrintStream db2TextOut = null;
    PrintStream db2TextOut2 = null;
	
	/**
	 * out2 may be null, in which case printToFile writes only the unescaped copy.
	 */
	public void setDB2TextOutput(PrintStream out1, PrintStream out2)
	{
    	db2TextScript = true;
		db2TextOut = out1;
		db2TextOut2 = out2;	
	}
	
	protected String userLangCode = "";
	
	/**
	 * Null or empty input keeps the current language. Otherwise the code is upper-cased and the
	 * message cache is reloaded, which needs util, so call it after setup; translated entries
	 * overwrite cached ones with the same key.
	 */
	public void setUserLangCode(String value)
	throws Exception
	{
            if(value == null || value.equals(""))
                return;
            userLangCode = value.toUpperCase();
            loadMessageCache();
	}
	/**
	 * Null is ignored. Otherwise con and util are replaced, util using the current schemaOwner,
	 * and the connection is marked external so endProcess leaves it open; dbIn, sYes and sNo keep
	 * their earlier values.
	 */
	public void setConnection(Connection inCon)
	throws Exception
	{
		if(inCon != null)
		{
			con = inCon;
			this.util = new Util(con, null, schemaOwner);
			externalConnection = true;
		}
	}
	
}
