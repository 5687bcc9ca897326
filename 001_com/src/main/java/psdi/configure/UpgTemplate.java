/*
 * Base for upgrade steps: a subclass implements process() and uses these helpers to emit SQL
 * against the shell's connection. Plain statements go through doSql. Depending on the shell's log
 * and execute flags, doSql writes the statement with a timestamp and a per-database terminator to
 * the log stream, runs it, or both. Database type, connection, log stream, utility, schema owner
 * and logger all live on the shared CommonShell and are read through the final accessors. configdb
 * errors are formatted from messageCache. Temporary indexes and statistics refresh reuse doSql,
 * and stored-procedure calls follow the same log-then-execute pattern with a CallableStatement.
 */
package psdi.configure;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public abstract class UpgTemplate implements UpgConstants
{
	/**
	 * Defaults only; the constructor overwrites both with the yes/no values the shell's utility
	 * supplies.
	 */
	public String sYes = "1";
	public String sNo = "0";
	protected CommonShell shell;

	/**
	 * The shell must already hold its util, because the constructor reads yes/no values from it
	 * straight away.
	 */
	public UpgTemplate (CommonShell shell) throws Exception
	{
		this.shell = shell;

		sYes = getUtil().getYes();
		sNo = getUtil().getNo();
	}

	public abstract boolean process() throws Exception;

	// -----------------------------------------------------------------------------------
	// Helper Methods
	// -----------------------------------------------------------------------------------
	public void doSql(AbstractList list) throws Exception
	{
		if (list.isEmpty())
			return;
			
		for (int ii = 0; ii < list.size(); ii++)
		{
			// Each element must be a String or a ClassCastException is thrown; null or empty
			// strings are skipped by doSql(String).
			String s = (String)list.get(ii);
			doSql(s);
		}
	}
	
	public void doSql(String s) throws Exception
	{
		if (s == null || s.equals(""))
			return;
			
		// Logging and execution are independent: with logging on and execute off, the statement is
		// only written out as a script.
		if (isLoggingSql())
		{
			getLogStream().println(new java.util.Date().toString());
			getLogStream().println(s);

			// The terminator line keeps the log runnable as a script: ';' for Oracle and DB2, 'go'
			// for SQL Server, nothing for other types.
			if (getDbIn() == dbOra)
				getLogStream().println(";");
			else if (getDbIn() == dbMSS)
				getLogStream().println("go");
			else if (getDbIn() == dbDB2)
				getLogStream().println(";");
		}
		if (isExecutingSql())
		{
			// A new Statement is made for each call and closed in finally, even when execution
			// throws.
			Statement st = null;
			try {
				st = getDbConnection().createStatement();
				st.execute(s);
			} catch (SQLException se) {
				// On SQL Server an error raised by a COMMIT statement is ignored.
				if (getDbIn() == dbMSS && s.equalsIgnoreCase("COMMIT"))
				{
				}
				else
					throw se;
			} finally {
				if (st != null)
					st.close();
			}
		}
	}
	
	/**
	 * Builds four statements in order: rename the physical column using lower-cased names, delete
	 * the old name's maxattributecfg row, mark the new name's row changed, then rename the
	 * maxattribute row. Names are upper-cased in the metadata where clauses. Nothing runs here;
	 * the caller passes the list to doSql.
	 */
	public ArrayList buildRenameColumnStatement(String tablename, String currentAttributeName, String newAttributeName)
	{
		ArrayList ol = new ArrayList();
		String s = null;
		
				//	RENAME THE COLUMN
				s =	"Alter Table " + tablename.toLowerCase() + " Rename Column " + currentAttributeName.toLowerCase() + " To " + newAttributeName.toLowerCase();
				ol.add(s);

				//	CHANGE THE ATTRIBUTECFG ENTRIES
				s =	"Delete From maxattributecfg Where objectname = '" + tablename.toUpperCase() + "' And attributename = '" + currentAttributeName.toUpperCase() + "'";
				ol.add(s);
				s =	"Update maxattributecfg Set changed = 'Y' Where objectname = '" + tablename.toUpperCase() + "' And attributename = '" + newAttributeName.toUpperCase() + "'";
				ol.add(s);
				
				//	UPDATE THE ATTRIBUTE ENTRY
				s = "Update maxattribute Set attributename = '" + newAttributeName.toUpperCase() + "' Where objectname = '" + tablename.toUpperCase() + "' And attributename = '" + currentAttributeName.toUpperCase() + "'";
				ol.add(s);

		return(ol);
	}


	public void showMXException (MXApplicationException e, boolean infoOnly, boolean hideErrorKey)
	{
		if (!e.getErrorGroup().equalsIgnoreCase("configdb"))
		{
			showMsg(e.getMessage());
			return;
		}
		
		String s = getDisplayMessage(e.getErrorKey(), e.getParameters());
		if (!hideErrorKey)
			s = "configdb#" + e.getErrorKey() + "  " + s;
		
		if ( getMyLogger() != null )
		{
			if ( infoOnly && getMyLogger().isInfoEnabled() )
				getMyLogger().info(s);
			else if ( !infoOnly && getMyLogger().isErrorEnabled() )
				getMyLogger().error(s);
			else
				System.out.println(s);
		}
		else
			System.out.println(s);
		
		if (getLogStream() != null)
		{
			if (getDbIn() == dbOra)
				getLogStream().println("REM " + s);
			else
				getLogStream().println("/**** " + s + " ****/");
		}
	}

	public String getDisplayMessage(String errorkey, Object params[])
	{
		String errorgroup = "configdb";
		
		return(getDisplayMessage(errorgroup, errorkey, params));
	}
	
	/**
	 * Lookup prefers the key qualified as errorkey:errorgroup, then the bare key; if neither
	 * exists the result is group#key. A cached entry is a String array: [0] is the MessageFormat
	 * pattern and [1] a prefix. For example, {"Table {0} missing", "P"} with params {"ASSET"}
	 * gives "P -- Table ASSET missing".
	 */
	public String getDisplayMessage(String errorgroup, String errorkey, Object params[])
	{
		if (!messageCache.containsKey(errorkey) && !messageCache.containsKey(errorkey + ":" + errorgroup))
			return(errorgroup + "#" + errorkey);
			
		String s;
		String val[] = null;
		try {
			MessageFormat mf = null;
			if (messageCache.containsKey(errorkey + ":" + errorgroup))
			{
				val = (String[])messageCache.get(errorkey + ":" + errorgroup);
				mf = new MessageFormat(val[0]);
			}
			else if (messageCache.containsKey(errorkey))
			{
				val = (String[])messageCache.get(errorkey);
				mf = new MessageFormat(val[0]);
			}
			
			// A null params array formats with no arguments, so placeholders stay as written in
			// the pattern.
			if (params == null)
				s = mf.format(new Object[0]);
			else
				s = mf.format(params);
		} catch (Throwable th) {
			// A failed format falls back to group#key, but the prefix is still added below when an
			// entry was found.
			s = errorgroup + "#" + errorkey;
		}
		
		if (val != null)
			return(val[1] + " -- " + s);
		else
			return(s);
	}

	public String getDisplayMessage(String errorkey)
	{
		return(getDisplayMessage(errorkey, null));
	}

	public void showMXException (MXApplicationException e)
	{
		showMXException(e, false, false);
	}

	// -----------------------------------------------------------------------------------
	// Shell references
	// -----------------------------------------------------------------------------------
	public final void showMsg(String s)
	{
		shell.showMsg(s);
	}

	/**
	 * These final accessors read the shared CommonShell fields on every call, so later changes
	 * made by the shell are seen here.
	 */
	public final int getDbIn()
	{
		return(shell.dbIn);
	}
	public final Connection getDbConnection()
	{
		return(shell.con);
	}
	public final PrintStream getLogStream()
	{
		return(shell.out);
	}
	public final Util getUtil()
	{
		return(shell.util);
	}
	public final String getSchemaOwner()
	{
		return(shell.schemaOwner);
	}
	public final boolean isLoggingSql()
	{
		return(shell.log);
	}
	public final boolean isExecutingSql()
	{
		return(shell.execute);
	}
	private final MXLogger getMyLogger()
	{
		return (shell.myLogger);
	}

	protected final void logError(String s)
	{
		// Only a Validate shell records errors; with any other shell the message is dropped.
		if (shell instanceof Validate)
			((Validate) shell).logError(s);
	}


  /**
   * Returns null when a native index already covers the columns, so there is nothing to drop
   * later. Otherwise it takes the first free name among mxesupgradeindex0, 1, ... and creates the
   * index on the lower-cased columns. For example, cols {"SITEID","ASSETNUM"} on ASSET with no
   * existing names gives "Create Index mxesupgradeindex0 On asset(siteid, assetnum)".
   */
  protected String createTemporaryIndex(String tablename, String[] cols, boolean isUnique) throws Exception
  {
    Util util = getUtil();
    String ixname = null;
    
    // An equivalent native index already exists; nothing to create
    if (util.nativeIndexExistsForColumns(tablename, cols) != null)
    {
      return ixname;
    }
      
    // choose a temporary name
    boolean found = true;
    // Because found starts true the loop always runs at least once, and it stops at the first name
    // the database does not have.
    for (int xx = 0; found; xx++)
    {  
      ixname = "mxesupgradeindex" + xx;
      found = util.nativeIndexExists(ixname, null);
    }
      
    // Create the temporary index
    String s = "";
    for (int xx = 0; xx < cols.length; xx++)
    {
      if (s.length() > 0)
        s += ", ";
      s += cols[xx].toLowerCase();
    }
    s = "Create" + (isUnique ? " Unique " : " ") + "Index " + ixname + " On " + tablename.toLowerCase() + "(" + s + ")";
    doSql(s);
    
    return ixname;
  }
  
  /**
   * A null name, as returned when no index was created, or an index no longer present makes this a
   * no-op.
   */
  protected void dropTemporaryIndex(String ixname, String tbname) throws Exception
  {
    if (ixname == null)
      return;
    if (!getUtil().nativeIndexExists(ixname, tbname))
      return;
    // SQL Server needs table.index in DROP INDEX; the other databases take the index name alone.
    if (getDbIn() == dbMSS)
      doSql("drop index " + tbname.toLowerCase() + "." + ixname);
    else
      doSql("drop index " + ixname);
  }

  /**
   * Oracle: one analyze statement for each table in tableNamesList; indexesMap is not read. SQL
   * Server: for each table in indexesMap with a non-empty index array, statistics are refreshed
   * for each index that still exists, and SQLExceptions per index are swallowed. Other database
   * types do nothing. Any other failure tries a rollback and is reported as
   * configure/UpdateStatisticsFailure.
   */
  public void updateStatistics(ArrayList tableNamesList, TreeMap indexesMap) throws MXException, RemoteException
  {
    Connection con = null;
    boolean changedAutoCommit = false;
    boolean origAutoCommit = false;
    try 
    {
      con = getDbConnection();
      origAutoCommit = con.getAutoCommit();
      // A new Util over the same connection supplies the database type, the analyze statements and
      // the index checks.
      Util util = new Util(con, null, getSchemaOwner());
      switch (util.dbIn)
      {
        case dbOra:
            if ((tableNamesList != null) && !tableNamesList.isEmpty())
            {
              for (Iterator i = tableNamesList.iterator(); i.hasNext();)
              {
                String tablename = (String) i.next();
                doSql(util.getAnalyzeTableStatement(tablename));
              }
            }
          break;
        case dbMSS:
            for (Iterator i = indexesMap.keySet().iterator(); i.hasNext();)
            {
              String tablename = (String) i.next();
              String[] indexList = (String[]) indexesMap.get(tablename);
              if ((indexList != null) && (indexList.length > 0))
              {
                // When autocommit was off on entry, every table with indexes turns
                // autocommit on and issues a commit before its updates.
                if (!origAutoCommit)
                {
                  con.setAutoCommit(true);
                  changedAutoCommit = true;
                  doSql("commit");
                }
                Statement s = null;
                for (int xx = 0; xx < indexList.length; xx++)
                {
                  String index = indexList[xx];
                  try {
                    if (util.nativeIndexExists(index, tablename))
                      doSql("update statistics " + tablename.toLowerCase() + " " + index.toLowerCase());
                  } catch (SQLException se) {
                  } finally {
                    try { if (s != null) { s.close(); } } catch (Exception e) {}
                    s = null;
                  }
                }
              }
            }
          break;
      }
    } catch (Exception e) {
      // The rollback error is discarded so the caller sees the MXApplicationException; the
      // original exception is not attached to it.
      try { doSql("rollback"); } catch (Exception e1) {}
      throw new MXApplicationException("configure", "UpdateStatisticsFailure");
    } finally {
      try 
      {
        // Autocommit is put back only when this method turned it on.
        if (changedAutoCommit)
          con.setAutoCommit(origAutoCommit);
      } catch (Exception e) {}
    }
  }
  
	/**
	 * Executes a SQL Procedure. SQL Procedure parameters will be in a LinkedHashMap in
     * the order of how the '?' appear in the SQL statement, along with type. The
	 * types are defined as the java.sql.Types constants (int). The key in the LinkedHashMap
	 * represents the parameter value.
	 * 
	 * @param storedProcedure	//  SQL Procedure to execute
	 * @param stmtParms			//  LinkedHashMap to include all the parameters.
	 * @throws Exception 
	 */
	public void doSqlProcedure(String storedProcedure, LinkedHashMap<Object, Integer> stmtParms) throws Exception
	{
		// Returns silently on null or empty procedure text or a null map; an empty map still runs
		// the call with no parameters.
		if (storedProcedure == null || storedProcedure.equals("") || stmtParms == null )
			return;
			
		if (isLoggingSql())
		{
			//  This is only for the output log file and will generate a message similar to (this is for Oracle, SQL Server and others may vary):  
	        //  SQL> { ? = call MAXINDEXFUNCSORACLE.MakeIndex(?, ?, ?, ?) }
	        //  SQL> {MAXINDEXFUNCSORACLE.MakeIndex (?, ?)}

			String hackedStatement = storedProcedure;
			int j = 1;
			// This is the LOG File.   And will try and display the parameter constant values in the SQL statement instead of the question marks
			for (Iterator array = stmtParms.entrySet().iterator(); array.hasNext();) 
			{
			  Map.Entry entry = (Map.Entry) array.next();
			  String val;
			  // Each '?' in turn is replaced by its key, single-quoted when the type is VARCHAR.
			  // For example, "{call P(?, ?)}" with keys 5 (INTEGER) and ABC (VARCHAR) logs "{call
			  // P(5, 'ABC')}". Because values are map keys, two equal parameter values share one
			  // entry.
			  if (((Integer) entry.getValue()).intValue() == java.sql.Types.VARCHAR)
				  val = "'" + entry.getKey().toString() + "'";
			  else 
				  val = entry.getKey().toString();
			  // val is quoted for replaceFirst, so a value containing '$' or '\'
			  // is copied literally.
			  hackedStatement = hackedStatement.replaceFirst("\\?", java.util.regex.Matcher.quoteReplacement(val));
			  j++;
			} 
			
			getLogStream().println(new java.util.Date().toString());
			getLogStream().println(hackedStatement);

			if (getDbIn() == dbOra)
				getLogStream().println(";");
			else if (getDbIn() == dbMSS)
				getLogStream().println("go");
			else if (getDbIn() == dbDB2)
				getLogStream().println(";");
				
		}
		if (isExecutingSql())
		{
			CallableStatement callstmt = null;
			try 
			{
				callstmt = getDbConnection().prepareCall(storedProcedure);
				// JDBC parameter indexes start at 1
				int j = 1;
				// This the actual statement to run and it will use the set API 
				for (Iterator array = stmtParms.entrySet().iterator(); array.hasNext();) 
				{
				  Map.Entry entry = (Map.Entry) array.next();
				  // Each key is bound as a value with the java.sql.Types code stored against it,
				  // in the map's insertion order.
				  callstmt.setObject(j, entry.getKey(), ((Integer) entry.getValue()).intValue());
				  j++;
				} 
				// executeUpdate runs the call; no result set or OUT parameter is read back.
				callstmt.executeUpdate();

			} catch (SQLException se) {
	   				throw se;
			} finally {
				if (callstmt != null)
					callstmt.close();
			}
		} 

	}


}
