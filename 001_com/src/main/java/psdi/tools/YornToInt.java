/*
 * Converts every character flag column typed YORN in the data dictionary into a SMALLINT column
 * holding 1 or 0, and rewrites the matching dictionary defaults and system variables from Y/N to
 * 1/0. main collects the options, setup opens the log file, the SQL script and the database
 * connection through Util, and process then checks the integrity markers, loads table metadata and
 * rebuilds each affected table. Each table is rebuilt through a work table, and its indexes,
 * rowstamp triggers and grants are recreated. All steps share con, util, dbIn and the log/execute
 * flags. Each SQL statement can be written to the script (lis), run, or both, while messages go to
 * the console and the log (out). setup must run before process, and endProcess closes everything
 * at the end.
 */
package psdi.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import psdi.configure.UpgConstants;
import psdi.configure.Util;
import psdi.util.DBConnect;
import psdi.util.MXProperties;

/**
 * This is a utility to convert MAXTYPE=YORN columns to SMALLINT columns
 * holding 1 or 0.
 * <b>It must be run on a database that has passed the Integrity Checker test,
 * and MXServer must be down.</b>
 * The utility parses the Maximo data dictionary tables, looking for tables with
 * columns of MAXTYPE=YORN. Each of these tables is rebuilt through a work table,
 * and its indexes, rowstamp triggers and grants are recreated. The YORN default
 * values and the listed Maximo variables are translated from Y/N to 1/0.
 * <p>
 * SQL statements are output to one file (with the extension .sql),
 * while messages are output to another file (with the extension .log).
 *<p>
 * Command Line Params:<br>
 *    -kpropertiesDir<br>
 *    -fpropertiesFile<br>
 *    -dlogDir<br>
 *    -ologFileName<br>
 *    -p<password><br>
 *    -u<username><br>
 *    -l write all SQL statements to the .sql file<br>
 *    -e execute all SQL statements
 */
public class YornToInt implements UpgConstants
{

	// Maximo variables whose values are translated from Y/N to 1/0
	
	private final static String[] maxvars = {
		"COMPLETEONFINORDEL",
		"CONFIGURING",
		"CRAFTOFASSIGNMENT",
		"GATEWAY","INTGATEWAY",
		"LABORREQUIRED",
		"LOCAPI",
		"LOGINTRACKING",
		"MAXAPI",
		"MLSUPPORTED",
		"MRPARTIALISSUE",
		"MULTILANG",
		"NO",
		"ORAFIN",
		"PASSWORDCHAR",
		"PASSWORDNUM",
		"PEOPAPI","SAPAPI",
		"STORENOAS",
		"STOREYESAS",
		"UPDATEOPENWO",
		"YES",
		"ZEROPAD"
	};

	// Internals
	//--------------------------------------------------------------------------
	private class MaximoColumn extends ColumnMap implements UpgConstants
	{
		/**
		 * An empty column, which callers fill in as needed.
		 */
		public MaximoColumn()
		{
			super(YornToInt.this);
		}

		/**
		 * Copies the dictionary entry stored under columnKey in the table's $MAXATTRIBUTES tree
		 * into this map and records the owning table. If the tree is missing or empty, the column
		 * stays empty. Callers pass keys taken from that same tree.
		 */
		public MaximoColumn(HashMap table, String columnKey) throws Exception
		{
			super(YornToInt.this);
			TreeMap columnTree;
			columnTree = YornToInt.this.getMaximoColumnsFromTable(table);
			if (columnTree != null && columnTree.size()>0)
			{
				HashMap column = (HashMap)columnTree.get(columnKey);
				this.putAll(column);
				setTableName(table);
			}
		}

		/**
		 * Compares the PERSISTENT entry with sYes, which setup replaces with the database's own
		 * yes value.
		 */
		private boolean isPersistent() throws Exception
		{
			return (((String)get("PERSISTENT"))
			.equals(YornToInt.this.sYes));
		}

		/**
		 * YORN counts as a character type here, so any caller that only asks isCharType still
		 * treats flag columns as text.
		 */
		private boolean isCharType(String maxtype)
		{
			return (maxtype.equals("ALN") || maxtype.equals("UPPER")
			|| maxtype.equals("LOWER") || maxtype.equals("YORN")
			|| maxtype.equals("GL") || maxtype.equals("LONGALN")
			|| maxtype.equals("CRYPTO"));
		}

		private boolean isCharType()
		{
			return isCharType(getMaxType());
		}

		private boolean isYORN()
		{
			return (getMaxType().equals("YORN"));
		}

		/**
		 * YORN is checked before the character test, so it needs no length even though isCharType
		 * accepts it. Examples: ALN gives true, LONGALN gives false, YORN gives false, DECIMAL
		 * gives true through needScale, and INTEGER gives false.
		 */
		public boolean needLength(String maxtype)
		{
			if (maxtype.equals("YORN")) return false;
			return (needScale(maxtype) ||
			(isCharType(maxtype) && !maxtype.equals("LONGALN")));
		}

		/**
		 * Only DECIMAL and AMOUNT carry a scale. needLength also relies on this test.
		 */
		public boolean needScale(String maxtype)
		{
			return (maxtype.equals("DECIMAL") || maxtype.equals("AMOUNT"));
		}
	}

	/**
	 * Set in setup from the runtime class name. It is used for the default log file name and in
	 * messages.
	 */
	String classShortName = null;
	String propFileNameDefault="maximo.properties";
	/**
	 * Registered with DriverManager in setupFromPropfile and deregistered in endProcess.
	 */
	Driver driver = null;
	/**
	 * Replaced by the mxe.db.schemaowner property. It is passed to the connection and to Util.
	 */
	String schemaOwner = "MAXIMO";
	String userName = "MAXIMO";
	/**
	 * log controls writing statements to the .sql script, and execute controls running them
	 * against the database. doSql and createTriggers check both flags independently.
	 */
	boolean log = false;
	boolean execute = false;
	String outFileNameDefault = null;
	File outputFile = null;
	// 1 = Oracle, 2 = SQL Server, 3 = DB2
	int dbIn = 999;

	/**
	 * Placeholder flag values until setup swaps in util.getYes() and util.getNo(). Index metadata
	 * and the cluster-rule test compare against them.
	 */
	String sYes="Y";
	String sNo="N";

	/**
	 * Opened in setupFromPropfile. It stays open for the whole run and is closed in endProcess.
	 */
	Connection con = null;
	/**
	 * out is the message log and lis is the SQL script. Both are created in setup, and the
	 * script's path is derived from the log's path.
	 */
	PrintStream out = null;
	PrintStream lis = null;
	Util util = null;

	/**
	 * Filled in setupFromPropfile from the mxe.name property and the local host lookup.
	 */
	String servername = null;
	String hostname = null;

	/**
	 * log starts true, so the SQL script is written even when only -e is given.
	 */
	public YornToInt()
	{
		execute=false;
		log=true;
	}

	/**
	 * Runs a batch in list order. For each entry it prints the statement and the script terminator
	 * for the database, then executes it when execute is set. One Statement is shared across the
	 * batch. If a statement throws, the exception propagates and the remaining entries are neither
	 * written nor run.
	 */
	public void  doSql(AbstractList list) throws SQLException
	{
		String sql = null;
		if (list.isEmpty()) return;
		//---------------------------------------------
		Statement s = null;
		for (int i=0;i<list.size();i++ )
		{
			sql = (String)list.get(i);
			if (log)
			{
				lis.println(sql);
				// Oracle and DB2 scripts end each statement with a line holding a semicolon, and
				// SQL Server scripts use a "go" batch separator.
				if (dbIn==dbOra || dbIn==dbDB2)
					lis.println(";");
				else if (dbIn==dbMSS)
					lis.println("go");
			}
			if(execute)
			{
				// The Statement is created only when the first statement actually runs, so a
				// log-only run never opens one.
				if (s==null)
					s = con.createStatement();
				s.executeUpdate(sql);
			}
		}
		if (s!=null)
			s.close();
	}
	
	/**
	 * Single-statement form. Null or empty SQL is skipped. A failure is reported with the
	 * statement text and then rethrown, so the caller's rebuild stops at that step.
	 */
	public void  doSql(String sql) throws SQLException
	{
		if (sql==null || sql.equals("")) return;
		//---------------------------------------------
		if (log)
		{
			lis.println(sql);
			if (dbIn==dbOra || dbIn==dbDB2)
				lis.println(";");
			else if (dbIn==dbMSS)
				lis.println("go");
		}
		if(execute)
		{
			Statement s = null;
			try
			{
				s = con.createStatement();
				s.executeUpdate(sql);
			}
			catch (SQLException e)
			{
				showMsg("SQL error executing statament:"+
				System.getProperty("line.separator")+sql);
				// Closes the Statement and ignores any close error, so the original SQLException
				// is the one rethrown.
				try {s.close();} catch (Exception ee) {}
				throw e;
			}
			s.close();
		}
	}

	/**
	 * Same writing and execution as doSql(String), except that an execution or close failure is
	 * printed and swallowed, and the caller carries on.
	 */
	public void  doSqlIgnoreError(String sql)
	{
		if (sql==null || sql.equals("")) return;
		//---------------------------------------------
		Statement s = null;
		if (log)
		{
			lis.println(sql);
			if (dbIn==dbOra || dbIn==dbDB2)
				lis.println(";");
			else if (dbIn==dbMSS)
				lis.println("go");
		}
		if(execute)
		{
			try
			{
				s = con.createStatement();
				s.executeUpdate(sql);
			}
			catch (SQLException e)
			{
				showMsg("Ignoring SQL Exception:");
				e.printStackTrace();
				//ignore this error
			}
		}
		if (s!=null)
		{
			try
			{
				s.close();
			}
			catch (SQLException e)
			{
				showMsg("Ignoring SQL Exception:");
				e.printStackTrace();
				//ignore this error
			}
		}
	}

	/**
	 * The parameter named con is a Statement. On failure this closes that Statement and rethrows.
	 * On success the caller must close both the ResultSet and the Statement. Empty SQL returns
	 * null.
	 */
	public ResultSet executeQuery(Statement con, String sql) throws SQLException
	{
		ResultSet rs=null;
		if (sql==null || sql.equals("")) return rs;
		//---------------------------------------------
		try
		{
			rs = con.executeQuery(sql);
		}
		catch (SQLException e)
		{
			showMsg("SQL error executing:"+
			System.getProperty("line.separator")+sql);
			try { con.close(); } catch (Exception e2) {}
			throw e;
		}
		return rs;
	}

	//-------------------------------------------------
	public void logError(String msg)
	{
		showMsg("\nERROR -- "+msg);
	}

	/**
	 * Echoes the message into the SQL script as a comment (REM on Oracle, a block comment
	 * elsewhere) so the script stays runnable. It also always writes to out, which createOutfile
	 * must have opened first.
	 */
	public void logMsg(String str)
	{
		if (lis != null)
		{
			if (dbIn == dbOra)
				lis.println("REM "+ str);
			else
				lis.println("/**** "+str+" ****/");
		}
		out.println(str);
	}

	/**
	 * Sends the message to the console, the log and the script.
	 */
	public void showMsg(String str)
	{
		System.out.println(str);
		logMsg(str);
	}
	
	public void showTime(String str)
	{
		Date now = new Date();
		showMsg(now+" "+str);
	}

	/**
	 * Routed through doSql, so the commit also appears in the script and only runs when execute is
	 * set.
	 */
	public void doCommit() throws SQLException
	{
		doSql("commit");
	}

	/*
	The following methods load index and column metadata into the table
	HashMaps and TreeMaps returned by Util.
	*/

	// The routines for Maximo indexes
	public void addMaximoIndexesToTable(HashMap table) throws Exception
	{
		HashMap index = null;
		TreeMap indexes = null;
		String tableName = (String)table.get("TABLENAME");
		indexes = util.getIndexMeta(tableName,false);	//loads the maxindex stuff
		if (indexes != null && indexes.size() >0)
		{
			TreeMap tableAttrs = (TreeMap)table.get("$ATTRIBUTES");
			if (tableAttrs == null)
			{
				tableAttrs = new TreeMap();
				table.put("$ATTRIBUTES",tableAttrs);
			}
			tableAttrs.put("$INDEXES",indexes);
		}
	}

	/**
	 * Applies addMaximoIndexesToTable to every table in the tree.
	 */
	public void addMaximoIndexesToMeta(TreeMap tableTree) throws Exception
	{
		String tableName;
		HashMap table;
		Iterator t = tableTree.keySet().iterator();
		while (t.hasNext())
		{
			tableName = (String)t.next();
			table = (HashMap)tableTree.get(tableName);
			addMaximoIndexesToTable(table);
		}
	}

	/**
	 * Returns null when no dictionary indexes were stored for the table.
	 */
	public TreeMap getMaximoIndexesFromTable(HashMap table) throws Exception
	{
		TreeMap indexes=null;
		TreeMap attributes = (TreeMap)table.get("$ATTRIBUTES");
		if (attributes != null && attributes.containsKey("$INDEXES"))
		{
			indexes = (TreeMap)attributes.get("$INDEXES");
		}
		return indexes;
	}

	// Native DB indexes
	//--------------------------
	public void addNativeIndexesToMeta(TreeMap meta) throws Exception
	{
		showTime("Loading the native indexes");
		String sql = null;
		if (dbIn == dbOra)
		    sql = "SELECT A.TABLE_NAME, A.INDEX_NAME, A.COLUMN_NAME, "
				+ "A.COLUMN_POSITION,  0, Decode(B.UNIQUENESS, 'UNIQUE', 'U', "
				+ "'D'), 'N', B.TABLESPACE_NAME  FROM USER_IND_COLUMNS A, "
				+ "USER_INDEXES B WHERE A.TABLE_NAME IN " +
				" (SELECT TABLENAME FROM MAXTABLE) AND "
				+ "B.INDEX_NAME = A.INDEX_NAME";
		else if (dbIn == dbMSS)
			sql = "select o.name, i.name, c.name, k.keyno, i.indid, "
				+ " i.status & 2, i.status & 16, g.groupname "
				+ " from dbo.sysindexes i, sysobjects o, sysfilegroups g, "
			+ " sysindexkeys k, syscolumns c "
			+ " where upper(o.name) in (select tablename from maxtable) "
			+ " and i.id = o.id and i.indid > 0 "
			+ " and k.id = o.id and k.indid = i.indid and k.colid = c.colid "
			+ " and i.groupid = g.groupid "
			+ " and INDEXPROPERTY(o.id,i.name,'IsStatistics') != 1 ";
		else if (dbIn == dbDB2)
			sql = "Select t.tabname, i.indname, c.colname, c.colseq, 0, "
				+ " i.uniquerule, i.indextype, i.indschema "
				+ " From syscat.indexes i, syscat.tables t, syscat.indexcoluse c "
				+ " Where upper(t.tabname) in (select tablename from maxtable) "
				+ " And t.tabname = i.tbname And i.indname = c.indname";

		Statement s = con.createStatement();
		ResultSet rs = executeQuery(s, sql);
		while (rs.next() )
		{
			String tableName = rs.getString(1);
			HashMap tableMap = getTableFromMeta(meta,tableName);
			// Lookup is by the table name exactly as the catalog returns it, and rows whose table
			// is not in the tree are skipped.
			if (tableMap == null) continue;	// this index isn't for Maximo
			String indexName = rs.getString(2);
			HashMap indexMap = getNativeIndexFromTable(tableMap, indexName);
			if (indexMap == null)	// we've never seen this index before
			{
				indexMap = new HashMap();
				indexMap.put("TBNAME",tableName.toUpperCase());
				indexMap.put("IXNAME",indexName.toUpperCase());
				indexMap.put("INDEXID",rs.getString(5));

				// The Oracle query already yields U or D through Decode. SQL Server returns a
				// numeric flag, where "0" becomes D and anything else becomes U. DB2's uniquerule
				// passes through unchanged.
				String unique = rs.getString(6);
				if (dbIn==dbMSS)
					unique = (unique.equals("0") ? "D" : "U");
				indexMap.put("UNIQUERULE",unique);
				indexMap.put("IXCHANGED","N");

				// On SQL Server "0" means not clustered. On DB2 only an index type of CLUS counts
				// as clustered. On Oracle the rule is always left empty.
				String clustered = rs.getString(7);
				if (dbIn==dbMSS)
					clustered = (clustered.equals("0") ? sNo : sYes);
				else if (dbIn==dbDB2)
					clustered = (clustered.equals("CLUS") ? sYes : sNo);
				else
					clustered = "";
				indexMap.put("CLUSTERRULE",clustered);

				String partition = rs.getString(8);
				indexMap.put("STORAGEPARTITION",partition);
				addNativeIndexToTable(indexMap, tableMap);

			}
			// Keys are filed by the COLSEQ string in a TreeMap, which orders them as text. For
			// example, sequence "10" sorts before "2" when an index has ten or more columns.
			HashMap keyInfo = new HashMap();
			keyInfo.put("IXNAME",indexName);
			rs.getString(3);
			rs.getString(4);

			keyInfo.put("COLNAME",rs.getString(3).toUpperCase());
			keyInfo.put("COLSEQ",rs.getString(4));
			keyInfo.put("ORDERING",rs.getString(3));
			keyInfo.put("KEYCHANGED",rs.getString(4));
			addKeyToIndex(keyInfo,indexMap);


		}
		rs.close();
		s.close();
	}
	
	/**
	 * Creates the $NATIVEINDEXES tree on first use. An index with the same IXNAME replaces the one
	 * already stored.
	 */
	public void addNativeIndexToTable(HashMap index, HashMap table)
		throws Exception
	{
		TreeMap indexes = getNativeIndexesFromTable(table);
		if (indexes==null)
		{
			TreeMap tableAttrs = (TreeMap)table.get("$ATTRIBUTES");
			if (tableAttrs == null)
			{
				tableAttrs = new TreeMap();
				table.put("$ATTRIBUTES",tableAttrs);
			}
			indexes = new TreeMap();
			tableAttrs.put("$NATIVEINDEXES",indexes);
		}
		indexes.put((String)index.get("IXNAME"),index);
	}
	
	public TreeMap getNativeIndexesFromTable(HashMap table) throws Exception
	{
		TreeMap indexes = null;
		TreeMap attributes=(TreeMap)table.get("$ATTRIBUTES");
		if (attributes != null && attributes.containsKey("$NATIVEINDEXES"))
		{
			indexes = (TreeMap)attributes.get("$NATIVEINDEXES");
		}
		return indexes;
	}

	/**
	 * Returns null when the table has no native indexes or none by that name.
	 */
	public HashMap getNativeIndexFromTable(HashMap table, String indexName)
		throws Exception
	{
		HashMap indexMap = null;
		TreeMap indexes = getNativeIndexesFromTable(table);
		if (indexes != null)
		{
			indexMap=(HashMap)indexes.get(indexName);
		}
		return indexMap;
	}

	/**
	 * A second key with the same COLSEQ replaces the first.
	 */
	public void addKeyToIndex(HashMap keyMap, HashMap index) throws Exception
	{
		TreeMap keyTree = (TreeMap)index.get("$MAXSYSKEYS");
		if (keyTree == null)
		{
			keyTree = new TreeMap();
			index.put("$MAXSYSKEYS",keyTree);
		}
		keyTree.put((String)keyMap.get("COLSEQ"),keyMap);
	}
	
	/**
	 * The lookup is exact and case-sensitive, so callers must pass the name in the case used as
	 * the tree key.
	 */
	public HashMap getTableFromMeta(TreeMap meta, String tableName)
		throws Exception
	{
		HashMap tableMap = (HashMap)meta.get(tableName);
		return tableMap;
	}

	/**
	 * Replaces any native column tree already attached to the table.
	 */
	public void addNativeColumnsToTable(HashMap table, TreeMap columns) throws Exception
	{
		TreeMap tableAttrs = (TreeMap)table.get("$ATTRIBUTES");
		if (tableAttrs == null)
		{
			tableAttrs = new TreeMap();
			table.put("$ATTRIBUTES",tableAttrs);
		}
		tableAttrs.put("$NATIVECOLS",columns);
	}
	
	/**
	 * Loads the native columns keyed by upper-case name. An empty result still yields an empty
	 * tree, so the table always gets a $NATIVECOLS entry.
	 */
	public void addNativeColumnsToTable(HashMap table) throws Exception
	{
		TreeMap columns;
		String tableName = (String)table.get("TABLENAME");
		columns = getNativeColumnMeta(tableName, true);
		if (columns != null)
		{
			addNativeColumnsToTable(table,columns);
		}
	}
	
	/**
	 * Applies addNativeColumnsToTable to every table in the tree.
	 */
	public void addNativeColumnsToMeta(TreeMap tableTree) throws Exception
	{
		String tableName;
		HashMap table;
		Iterator t = tableTree.keySet().iterator();
		while (t.hasNext())
		{
			tableName = (String)t.next();
			table = (HashMap)tableTree.get(tableName);
			addNativeColumnsToTable(table);
		}
	}

	public TreeMap getNativeColumnsFromTable(HashMap table) throws Exception
	{
		TreeMap columns=null;
		TreeMap attributes = (TreeMap)table.get("$ATTRIBUTES");
		if (attributes != null && attributes.containsKey("$NATIVECOLS"))
		{
			columns = (TreeMap)attributes.get("$NATIVECOLS");
		}
		return columns;
	}
	
	/**
	 * Returns null when the table has no native column tree or lacks the named column.
	 */
	public NativeColumn getNativeColumnFromTable(HashMap table,
	String columnName) throws Exception
	{
		NativeColumn column=null;
		TreeMap columnTree = getNativeColumnsFromTable(table);
		if (columnTree != null && columnTree.containsKey(columnName))
		{
			column = (NativeColumn)columnTree.get(columnName);
		}
		return column;
	}

	/**
	 * Queries the catalog for the table's columns, skipping rowstamp, and wraps each row in a
	 * NativeColumn using the dictionary-style keys COLUMNNAME, MAXTYPE, LENGTH, SCALE, NULLS and
	 * COLNO. Oracle names are matched in upper case and SQL Server names in lower case.
	 */
	public TreeMap getNativeColumnMeta(String tableName, boolean orderByName)
		throws SQLException
	{
		TreeMap tableCols = new TreeMap();
		NativeColumn column;
		String sql=null;

		if (dbIn == dbOra)
			sql =   "select COLUMN_NAME, COLUMN_ID, DATA_TYPE, DATA_LENGTH, "
				+ "DATA_PRECISION, DATA_SCALE, NULLABLE  From USER_TAB_COLUMNS "
				+ " Where TABLE_NAME = '"+tableName.toUpperCase()+"' "
				+ "And COLUMN_NAME <> 'ROWSTAMP'";
		else if (dbIn == dbMSS)
			sql    = "Select C.name, C.colid, T.name, C.length, C.prec, "
				+ "C.scale, C.isnullable  From dbo.syscolumns C, dbo.sysobjects O, "
				+ "dbo.systypes T  Where O.type = 'U' And user_name(O.uid) = 'dbo' "
				+ " And C.id = O.id And C.xtype = T.xtype "
				+ " And O.name = '"+tableName.toLowerCase()+"' "
				+ "And C.name <> 'rowstamp'";
		else if (dbIn == dbDB2)
			sql = null;

		Statement s = con.createStatement();
		ResultSet rs = executeQuery(s, sql);

		while (rs.next())
		{
			column = new NativeColumn(this);  //this is like a HashMap
			column.setTableName(tableName);
			column.put("COLUMNNAME",rs.getString(1));
			String colType=rs.getString(3);
			column.put("MAXTYPE",colType);
			String length=rs.getString(4);
			String precision=rs.getString(5);
			// When NativeColumn reports that the type needs a scale, LENGTH holds the numeric
			// precision instead of the storage length.
			if (column.needScale(colType))
				column.put("LENGTH",precision);
			else
				column.put("LENGTH",length);
			column.put("SCALE",rs.getString(6));
			String nullable=rs.getString(7);
			// Normalises the nullable flag to sYes or sNo. SQL Server reports "1" and Oracle
			// reports "Y" for nullable columns.
			if (dbIn==dbMSS)
				nullable = (nullable.equals("1")?sYes:sNo);
			if (dbIn==dbOra)
				nullable = (nullable.equals("Y")?sYes:sNo);
			column.put("NULLS",nullable);
			int colno = rs.getInt(2);
			String colkey=null;
			// The column number is zero-padded to four digits so text order matches numeric order.
			// For example, 7 becomes "0007", 42 becomes "0042" and 123 becomes "0123".
			if (colno < 10)
				colkey = "000"+rs.getString(2);
			else if (colno < 100)
				colkey = "00"+rs.getString(2);
			else if (colno < 1000)
				colkey = "0"+rs.getString(2);
			column.put("COLNO",colkey);
			// orderByName keys the tree by upper-case column name. Otherwise it is keyed by the
			// padded column number.
			if (orderByName)
				tableCols.put(rs.getString(1).toUpperCase(),column);
			else
				tableCols.put(colkey,column);
		}
		rs.close();
		s.close();
		return tableCols;
	}

	/**
	 * Returns the dictionary column tree that Util's metadata stores under $MAXATTRIBUTES, or null
	 * when it is absent.
	 */
	public TreeMap getMaximoColumnsFromTable(HashMap table) throws Exception
	{
		TreeMap columns=null;
		TreeMap attributes = (TreeMap)table.get("$ATTRIBUTES");
		if (attributes != null && attributes.containsKey("$MAXATTRIBUTES"))
		{
			columns = (TreeMap)attributes.get("$MAXATTRIBUTES");
		}
		return columns;
	}
	
	/**
	 * Returns null for an unknown key. Otherwise it builds a new MaximoColumn from the stored
	 * entry on every call.
	 */
	public MaximoColumn getMaximoColumnFromTable(HashMap table,
	String columnKey) throws Exception
	{
		MaximoColumn column=null;
		TreeMap columnTree = getMaximoColumnsFromTable(table);
		if (columnTree != null && columnTree.containsKey(columnKey))
		{
			column = new MaximoColumn(table, columnKey);
		}
		return column;
	}

	/**
	 * Util returns the dictionary metadata keyed by table name. Dictionary indexes are always
	 * added. Native columns and native indexes are added only when maximoOnly is false, and
	 * process passes true.
	 */
	public TreeMap loadMeta(boolean maximoOnly) throws Exception
	{
		TreeMap tableTree=util.getObjectMeta(null,false,true,false,true,false,true,false);
		if (!maximoOnly)
			addNativeColumnsToMeta(tableTree);
		addMaximoIndexesToMeta(tableTree);
		if (!maximoOnly)
			addNativeIndexesToMeta(tableTree);
		showTime("Finished loading the metadata");
		return tableTree;			
	}

	/**
	 * A table is selected as soon as one of its dictionary columns is YORN, and the remaining
	 * columns are not checked. Names come out in the tree's key order.
	 */
	public ArrayList getYORNTables(TreeMap tables) throws Exception
	{
		ArrayList tableList = new ArrayList();
		Iterator t = tables.keySet().iterator();
		while (t.hasNext())
		{
			String tableName = (String)t.next();
			HashMap table = (HashMap)tables.get(tableName);
			TreeMap columns = getMaximoColumnsFromTable(table);
			boolean isYORN = false;
			Iterator c = columns.keySet().iterator();
			while (c.hasNext() && !isYORN)
			{
				String columnKey = (String)c.next();
				MaximoColumn column = new MaximoColumn(table, columnKey);
				isYORN = column.isYORN();
			}
			if (isYORN)
				tableList.add(tableName);
		}
		return tableList;
	}

	/**
	 * Builds "Create Table wk<name> (" with one definition per dictionary column in tree order,
	 * separated by commas and line breaks. It then appends a rowstamp column: varchar2(40) on
	 * Oracle, timestamp on SQL Server.
	 */
	protected void createWorkTable(HashMap table) throws Exception
	{
		String tableName = (String)table.get("TABLENAME");
		String endOfLine = System.getProperty("line.separator");
		String sql=null;
		TreeMap columns = getMaximoColumnsFromTable(table);
		Iterator c = columns.keySet().iterator();
		while (c.hasNext())
		{
			String columnKey = (String)c.next();
			MaximoColumn column = getMaximoColumnFromTable(table, columnKey);
			if (sql == null)
			{
				sql = "Create Table wk"+tableName+" ("+endOfLine;
			}
			else
			{
				sql += ","+endOfLine;
			}
			sql += createColumnDefinition(column);
		}
		sql += ","+endOfLine;
		if (dbIn==dbOra)
			sql += "rowstamp varchar2(40) not null";
		else if (dbIn==dbMSS) 
			sql += "rowstamp timestamp not null";
		sql += ")";
		doSql(sql);
	}

	/**
	 * For a YORN column the type is switched to SMALLINT only while Util builds the definition
	 * line, then set back to YORN. That way the column still reports YORN to later checks.
	 */
	protected String createColumnDefinition(MaximoColumn column) throws Exception
	{
		String sql = "";
		if (column.isYORN())
		{
			column.setMaxType("SMALLINT");
			sql += util.buildColumnLine(column,true,true,false);
			column.setMaxType("YORN");
		}
		else
		{
			sql += util.buildColumnLine(column,true,true,false);
		}
		return sql;
	}

	/**
	 * Produces the string literals '1' and '0' for text columns such as defaultvalue and varvalue.
	 * For example, 'Y' becomes '1'. Both decode without a default and CASE without ELSE give NULL
	 * for any other value, so a value already converted to '1' would come out NULL if run again.
	 */
	protected String translateToString(String columnName) throws Exception
	{
		String sql = null;
		if (dbIn==dbOra)
			sql =  "decode("+columnName+",'Y','1','N','0')";
		else if (dbIn == dbMSS)
			sql =  "case "+columnName+" when 'Y' then '1' when 'N' then '0' end";
		return sql;
	}
	
	/**
	 * Numeric form, used when copying data into the new SMALLINT columns.
	 */
	protected String translateToNumber(String columnName) throws Exception
	{
		String sql = null;
		if (dbIn==dbOra)
			sql =  "decode("+columnName+",'Y',1,'N',0)";
		else if (dbIn == dbMSS)
			sql =  "case "+columnName+" when 'Y' then 1 when 'N' then 0 end";
		return sql;
	}
	
	/**
	 * Builds the insert and select lists from the same dictionary iteration, so their positions
	 * always line up. For example, columns ACTIVE (YORN) and NAME give "Insert Into wkFOO(ACTIVE,
	 * NAME) Select decode(ACTIVE,'Y',1,'N',0), NAME From FOO" on Oracle.
	 */
	protected void createSqlInsertSelect(HashMap table) throws Exception
	{
		String insertColumns = "";
		String selectColumns = "";
		String tableName = (String)table.get("TABLENAME");
		TreeMap columns = getMaximoColumnsFromTable(table);
		Iterator c = columns.keySet().iterator();
		while (c.hasNext())
		{
			String columnKey = (String)c.next();
			MaximoColumn column = new MaximoColumn(table, columnKey);
			if (insertColumns.length()>0)
			{
				insertColumns+=", ";
				selectColumns+=", ";
			}
			String columnName = column.getColumnName();
			insertColumns += columnName;
			if (column.isYORN())
			{
				selectColumns += translateToNumber(columnName);
			}
			else
			{
				selectColumns += columnName;
			}
		}
		// Only Oracle copies the existing rowstamp values
		if (dbIn==dbOra)
		{
			insertColumns += ", rowstamp";
			selectColumns += ", rowstamp";
		}
		String sql = "Insert Into wk"+tableName+"(" + insertColumns + ")"
		+ System.getProperty("line.separator") 
		+"Select " + selectColumns + " From " + tableName;
		doSql(sql);
	}

	/**
	 * Gets the rowstamp trigger statements from Util and writes or runs each one. Oracle script
	 * entries end with "/" because trigger bodies contain semicolons. SQL Server entries get no
	 * terminator here.
	 */
	private void createTriggers(String table) throws Exception
	{
		List<String> list = util.getRowstampTriggerSql(table, false);
		Statement s = null;
		for (String sql : list)
		{
			if (log)
			{
				lis.println(sql);
				if (dbIn==dbOra)
					lis.println("/");
				else if (dbIn==dbDB2)
					lis.println(";");
			}
			if(execute)
			{
				if (s==null)
					s = con.createStatement();
				s.executeUpdate(sql);
			}
		}
		if (s!=null)
			s.close();
	}
	
	/**
	 * rebuildTable calls this before the drop, because dropping a table removes the privileges
	 * granted on it.
	 */
	protected ArrayList getGrants(String tableName) throws Exception
	{
		ArrayList grants = util.buildGrants(tableName,false,false);
		return grants;
	}

	protected void dropTable(String tableName) throws Exception
	{
		String sql = "Drop Table "+tableName;
		doSql(sql);
	}

	/**
	 * The work table prefix must match the one used in createWorkTable. Oracle uses RENAME and SQL
	 * Server uses sp_rename.
	 */
	protected void renameWorkTable(String tableName) throws Exception
	{
		String sql=null;
		if (dbIn==dbOra)
			sql = "RENAME WK"+tableName+" TO "+tableName;
		else if (dbIn == dbMSS)
			sql = "sp_rename wk"+tableName+", "+tableName;

		doSql(sql);
	}

	/**
	 * Recreates indexes from the dictionary definitions, not the native catalog, with key columns
	 * in $MAXSYSKEYS order. For example, a unique index FOO_NDX1 on ID gives "Create Unique Index
	 * FOO_NDX1 On FOO(ID)". Clustered is added only off Oracle. The statements run as one batch.
	 */
	protected void createIndexes(HashMap table) throws Exception
	{
		ArrayList sql = new ArrayList();
		String indexSql=null;
		String tableName = (String)table.get("TABLENAME");
		TreeMap indexes = getMaximoIndexesFromTable(table);
		if (indexes != null && indexes.size()>0)
		{
			Iterator i = indexes.keySet().iterator();
			while (i.hasNext())
			{
				String indexName = (String)i.next();
				HashMap index = (HashMap)indexes.get(indexName);
				String uniqueRule = (String)index.get("UNIQUERULE");
				String clusterRule = (String)index.get("CLUSTERRULE");
				String keyColumns = "";
				TreeMap keys = (TreeMap)index.get("$MAXSYSKEYS");
				Iterator k = keys.keySet().iterator();
				while (k.hasNext())
				{
					String keyNumber = (String)k.next();
					HashMap key = (HashMap)keys.get(keyNumber);
					String columnName = (String)key.get("COLNAME");
					if (keyColumns.length() >0)keyColumns += ", ";
					keyColumns += columnName;
				}

				indexSql = "Create ";
				if (uniqueRule.equals("U")) indexSql += "Unique ";
				if (clusterRule.equals(sYes)  && dbIn != dbOra) 
					indexSql += "Clustered ";
				indexSql +=   "Index " + indexName + " On " +
				tableName +"("+keyColumns+")";
				sql.add(indexSql);
			}

		}

		doSql(sql);
	}

	/**
	 * Replays the grant statements captured before the drop.
	 */
	protected void restoreGrants(ArrayList grants) throws Exception
	{
		doSql(grants);
	}

	//-----------------------------------------------
	protected void adjustMaximoDefinitions() throws Exception
	{
		ArrayList sql = new ArrayList();
		
		sql.add("Update maxattributecfg Set length = 2 Where "
			+" maxtype = 'YORN'");
		sql.add("Update maxattribute Set length = 2 Where "
			+" maxtype = 'YORN'");
		sql.add("Update maxattributecfg Set defaultvalue = "
			+translateToString("defaultvalue")
			+" Where  maxtype = 'YORN'");
		sql.add("Update maxattribute Set defaultvalue = "
			+translateToString("defaultvalue")
			+" Where  maxtype = 'YORN'");
			
		// Covers variables whose input attribute on MAXVARINPUT is YORN.
		sql.add("Update maxvars Set varvalue = "
			+translateToString("varvalue")
			+" Where varname In "
			+"(Select attributename From maxattribute "
			+"Where objectname='MAXVARINPUT' And maxtype='YORN')");
		sql.add("Update maxvartype Set defaultvalue = "
			+translateToString("defaultvalue")
			+" Where varname In "
			+"(Select attributename From maxattribute "
			+"Where objectname='MAXVARINPUT' And maxtype='YORN')");

		// Adds two updates for each fixed name, so 23 names give 46 statements, on top of the six
		// above.
		for (int i=0;i<maxvars.length;i++)
		{
			sql.add("Update maxvars Set varvalue = "
				+translateToString("varvalue")
				+" Where varname = '"+ maxvars[i] + "'");
			sql.add("Update maxvartype Set defaultvalue = "
				+translateToString("defaultvalue")
				+" Where varname = '"+ maxvars[i] + "'");
		}
			
		doSql(sql);
	}
	
	//-----------------------------------------------
	
	protected void rebuildTable(HashMap tableMap) throws Exception
	{
		String tableName = (String)tableMap.get("TABLENAME");
		showMsg("Rebuild table "+tableName);
		ArrayList grants = getGrants(tableName);
		createWorkTable(tableMap);
		createSqlInsertSelect(tableMap);
		dropTable(tableName);
		renameWorkTable(tableName);
		createIndexes(tableMap);
		createTriggers(tableName);
		restoreGrants(grants);
		doCommit();
	}
	
	/**
	 * Each name must be a key of meta. getYORNTables builds the list from that same tree.
	 */
	protected void rebuildTables(TreeMap meta, AbstractList tables)
	throws Exception
	{
		for (int i=0;i<tables.size();i++)
		{
			String tableName = (String)tables.get(i);
			HashMap tableMap = (HashMap)meta.get(tableName);
			rebuildTable(tableMap);
		}
	}
	
	/**
	 * Requires setup to have opened the connection, the files and Util. If the integrity check
	 * fails, it returns without changes and main still calls endProcess.
	 */
	public void process() throws Exception
	{
		showMsg("Database "+ con.getMetaData().getURL()+
		 " Version "+util.getMaxUpgVersion());
		if (!dbIntegrityVerified()) return;

		TreeMap meta = loadMeta(true);
		ArrayList tablesToRebuild = getYORNTables(meta);
		rebuildTables(meta, tablesToRebuild);
		adjustMaximoDefinitions();

		doCommit();
	}

	/**
	 * INTEGRITYCHECK must be exactly "PASS", and INTEGRITYDBKEY must equal DBKEY ignoring case. A
	 * missing integrity key fails. A missing DBKEY also fails, because equalsIgnoreCase(null) is
	 * false.
	 */
	public boolean dbIntegrityVerified() throws Exception
	{
		String integrityCheck = util.getMaxvar("INTEGRITYCHECK",false);
		if (!"PASS".equals(integrityCheck)) //set by Maximo integrity checker
		{
			logError("Cannot proceed because the database has not "+
			"passed the Integrity Checker.");
			return false;
		}
		String databaseKey = util.getMaxvar("DBKEY",false);
		String integrityKey = util.getMaxvar("INTEGRITYDBKEY",false);
		if (integrityKey == null || !integrityKey.equalsIgnoreCase(databaseKey))  //also set by Maximo integrity checker
		{
			logError("Cannot proceed because the database has not "+
			"passed the Integrity Checker.");
			return false;
		}
		return true;
	}

	/**
	 * Applies the options collected by main. Unknown keys are ignored, and an empty value for -f,
	 * -k, -o, -d, -u or -p throws. Afterwards it opens the connection, takes the yes/no values and
	 * database type from Util, and creates the log and then the SQL script.
	 */
	public void setup(HashMap params) throws Exception
	{
		String user=null;
		String password=null;
		String url=null;
		String propfile=null;
		String propdir=null;
		String outdir=null;
		String outfile=null;

		//-----------------------------------------------

		String paramName;
		String paramValue;
		Iterator i = params.keySet().iterator();
		while (i.hasNext())
		{
			paramName = (String)i.next();
			paramValue=(String)params.get(paramName);
			if(paramName.equalsIgnoreCase("-f"))
			{
				if(paramValue.equals(""))
				{
					throw new Exception("-f parameter was specified but no"+
					" properties filename was provided.");
				}
				propfile = paramValue;
			}
			else if(paramName.equalsIgnoreCase("-k"))	//propertiesdirectory
			{
				if(paramValue.equals(""))
				{
					throw new Exception("-k parameter was specified but no"+
					" properties directory was provided.");
				}
				propdir = paramValue;
			}
			else if(paramName.equalsIgnoreCase("-o"))
			{
				if(paramValue.equals(""))
				{
					throw new Exception("-o parameter was specified but no "+
					"output filename was provided.");
				}
				outfile = paramValue;
			}
			else if(paramName.equalsIgnoreCase("-d"))
			{
				if(paramValue.equals(""))
				{
					throw new Exception("-d parameter was specified but no "+
					"directory path was provided.");
				}
				outdir = paramValue;
			}
			else if(paramName.equalsIgnoreCase("-u"))
			{
				if(paramValue.equals(""))
				{
					throw new Exception("-u parameter was specified but no "
					+"username was provided.");
				}
				user = paramValue;
			}
			else if(paramName.equalsIgnoreCase("-p"))
			{
				if(paramValue.equals(""))
				{
					throw new Exception("-p parameter was specified but no "
					+"password was provided.");
				}
				password = paramValue;
			}
			else if (paramName.equalsIgnoreCase("-l"))	// log sql
			{
				log=true;
			}
			else if (paramName.equalsIgnoreCase("-e"))	// execute sql
			{
				execute=true;
			}
		}

		if (!log && !execute)
		{
			throw new Exception("You must specify one or both of the commandline"
			+" params -l and/or -e.  Also see javadocs.");
		}
		
		String rootDirName = getRootDirName();

		// The default output directory is <root>/log. mkdir creates only that last level, so the
		// root must already exist.
		if (outdir == null || outdir.length()<=0)
		{
			String temp = rootDirName + File.separator+"log";
			File testdir = new File(temp);
			if (!testdir.exists() || !testdir.isDirectory())
				testdir.mkdir();
			if (!testdir.exists() || !testdir.isDirectory())
				throw new Exception("Could not create log directory.");
			outdir=temp;
		}
		
		String classFullName = this.getClass().getName() ;
		classShortName = classFullName.substring(classFullName.lastIndexOf(".")+1);
		// The class short name gives the default "YornToInt.log", which also serves as the base
		// for the timestamped name.
		outFileNameDefault = classShortName+".log";
		
		// This opens the connection and builds util, so the util-based assignments below must come
		// after it.
		url = setupFromPropfile(propfile,user,password,url,rootDirName, propdir);

		sYes=util.getYes();
		sNo=util.getNo();
		dbIn=util.dbIn;

		// Builds name + yyyyMMddHHmmss + extension. Each field is zero-padded to two digits, and
		// the zero-based month is raised by one first. For example, month index 2 becomes "03".
		if (outfile == null || outfile.length()<=0)
		{
			String part1 = outFileNameDefault
				.substring(0,outFileNameDefault.lastIndexOf("."));
			String part2 = outFileNameDefault
				.substring(outFileNameDefault.lastIndexOf("."));
			GregorianCalendar cal = new GregorianCalendar();
			outfile = part1
				+ cal.get(Calendar.YEAR)
				+ (new Integer(cal.get(Calendar.MONTH)).intValue()+1 < 10 ?
					"0"+new Integer(cal.get(Calendar.MONTH)+1) :
					""+new Integer(cal.get(Calendar.MONTH)+1))
				+ (new Integer(cal.get(Calendar.DAY_OF_MONTH))
					.intValue() < 10 ? "0"+cal.get(Calendar.DAY_OF_MONTH) :
						""+cal.get(Calendar.DAY_OF_MONTH))
				+ (new Integer(cal.get(Calendar.HOUR_OF_DAY)).intValue() < 10 ?
					"0"+cal.get(Calendar.HOUR_OF_DAY) :
					""+cal.get(Calendar.HOUR_OF_DAY))
				+ (new Integer(cal.get(Calendar.MINUTE)).intValue() < 10 ?
					"0"+cal.get(Calendar.MINUTE) :
					""+cal.get(Calendar.MINUTE))
				+ (new Integer(cal.get(Calendar.SECOND)).intValue() < 10 ?
					"0"+cal.get(Calendar.SECOND) :
					""+cal.get(Calendar.SECOND)) + part2;
		}

		// createSQLFile derives its path from outputFile, so it must come after createOutfile.
		createOutfile(outdir, outfile);
		// Util's messages go to the same log file.
		util.setPrintStream(out);

		createSQLFile();
		
		if (con == null)
		{
			throw new Exception("Could not connect to database.");
		}
		
		showMsg(classShortName+" started "+new Date()+" for schema "+schemaOwner);
		showMsg(classShortName+" connected to database "+url);
	}

	/**
	 * Uses the mxe.home system property first. Otherwise it takes the classpath root's file path
	 * minus its first character; for example, "/C:/app/classes/" becomes "C:/app/classes/". If
	 * neither gives a value, it falls back to user.dir.
	 */
	public String getRootDirName() throws Exception
	{
		String rootDirName = System.getProperty("mxe.home");
		if (rootDirName == null || rootDirName.length() <=0)
		{
			URL u = this.getClass().getResource("/");
			if (u!=null)
			{
				String s = u.getFile();
				if(s!=null && s.length()>1)
				{
					rootDirName = s.substring(1);
				}
			}
		}
		if(rootDirName==null || rootDirName.length() <= 0)
		{
			rootDirName = System.getProperty("user.dir");
		}
		return rootDirName;
	}

	/**
	 * Command-line user and password take precedence. Otherwise the properties supply them,
	 * defaulting to "maximo". setup passes url as null, so it always comes from mxe.db.url.
	 */
	public String setupFromPropfile(String propfile, String user, String password,
		String url, String rootDirName, String propdir) throws Exception
	{
		if (propfile == null || propfile.length() <= 0)
		{
			propfile = propFileNameDefault;
		}
		// If no properties dir specified, look in the root directory
		if (propdir == null || propdir.length() <= 0)
		{
			propdir = rootDirName;
		}

		Properties properties = null;
		try
		{
			System.out.println("Reading properties file : " + propfile);
			InputStream in = null;
			// The properties file is read from propdir joined with propfile. propdir falls back to
			// the root directory, so the bare-name branch only runs when that is also empty.
			if(propdir!=null && propdir.length()>0)
				in = new FileInputStream(propdir + File.separator + propfile);
			else
				in = new FileInputStream(propfile);
			properties = MXProperties.loadProperties(in,false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Error reading properties file: "
				+ e.getMessage());
		}
		servername = properties.getProperty("mxe.name", "");
		InetAddress addr = InetAddress.getLocalHost();
		hostname = addr.getHostName();
		if (url==null || url.length() <=0)
			url = properties.getProperty("mxe.db.url", "");
		if (user==null || user.length() <=0)
			user = properties.getProperty("mxe.db.user", "maximo");
		if (password==null || password.length() <=0)
			password = properties.getProperty("mxe.db.password", "maximo");
		try
		{
			driver = (Driver) Class.forName(
			properties.getProperty("mxe.db.driver",
			"sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Error establishing database driver: "
				+ e.getMessage());
		}

		schemaOwner = properties.getProperty("mxe.db.schemaowner", "MAXIMO");
		try
		{
			DriverManager.registerDriver(driver);
			// Connection warnings are only printed to stderr and do not stop the run.
			con = DBConnect.getConnection(url, user, password,
				schemaOwner);
			//Now lets check if there are any warnings
			SQLWarning warning = null;
			warning = con.getWarnings();
			while (warning != null)
			{
				System.err.println(classShortName+" Connection Warning: "+ warning);
				warning = warning.getNextWarning();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Error establishing connection: "
				+ e.getMessage());
		}
		userName = user;

		// Util wraps this connection and schema owner, and every later metadata and SQL-generation
		// call goes through it.
		util = new Util(con,null,schemaOwner);
		util.setServerProperties(properties);

		// MXServer must be down
		if (util.mxServerIsUp(null))
		{
			System.out.println("ERROR!");
			System.out.println("MXServer is running.  It must be down to run YornToInt.");
			System.exit(1);
		}

		return url;
	}

	/**
	 * Any existing file with this name is overwritten.
	 */
	public void createOutfile(String outdir, String outfile) throws Exception
	{
		try
		{
			outputFile = new File(outdir, outfile);
			FileOutputStream fo = new FileOutputStream(outputFile);
			out = new PrintStream(fo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("Log output stream could not be initialized");
		}

	}
	
	/**
	 * Logs completion, then closes the connection, deregisters the driver, and flushes and closes
	 * the script and the log. main calls it from finally whether or not processing succeeded.
	 */
	public void endProcess() throws Exception
	{
		showMsg(classShortName+" completed " + new Date());
		if (con != null)
			con.close();
		if (driver != null)
			DriverManager.deregisterDriver(driver);
		if (lis != null)
		{
			lis.flush();
			lis.close();
		}
		if (out != null)
		{
			out.flush();
			out.close();
		}
	}

	public void createSQLFile() throws Exception
	{
		String logFilePath = outputFile.getPath();
		// The script path replaces the last ".log" in the log path with ".sql". An -o name without
		// ".log" makes lastIndexOf return -1 and the substring call throw before any file is
		// opened.
		String lisFilePath = logFilePath.substring(0,
			logFilePath.lastIndexOf(".log")) + ".sql";
		try
		{
			FileOutputStream fo = new FileOutputStream(lisFilePath);
			lis = new PrintStream(fo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception("SQL output stream could not be initialized");
		}
	}
	
	/**
	 * Prints stack traces for failures, always attempts endProcess, and exits with status 0 either
	 * way.
	 */
	public static void main(String[] argv)
	{
		HashMap params = new HashMap();
		String paramName;
		String paramValue;
		YornToInt YornToInt = null;
		System.out.print(new Date());
		System.out.println(" --- YornToInt starting ----");
		try
		{
			YornToInt = new YornToInt();

			for (int i = 0; i < argv.length; i++)
			{
				// Each argument splits into its first two characters and the rest. For example,
				// "-uadmin" gives "-u" and "admin", and "-l" gives "-l" and "". "-help" is cut to
				// "-h". A repeated option keeps its last value.
				paramName = argv[i].substring(0, 2);
				paramValue = argv[i].substring(2);
				if(paramValue==null || paramValue.length()<=0)
					paramValue="";

				if ((paramName.equalsIgnoreCase("-h"))
						|| (paramName.equalsIgnoreCase("-help"))
					)
				{
					System.out.println("Usage: YornToInt <options>\n"
					+"where possible options include:\n"
					+"  -k<properties directory>\tName of directory " 
					+ "for properties file\n"
					+"  -f<properties filename>\tName of the properties file\n"
					+"  -d<output directory>\tName of directory for output log\n"
					+"  -o<output filename>\tName of file for output log\n"
					+"  -a<db alias>\tDatabase alias\n"
					+"  -u<username>\tUser ID for database connection\n"
					+"  -p<password>\tPassword for database connection\n"
					+"  -l\t\tWrites all SQL statements (except selects) to the log file\n"
					+"  -e\t\tExecute all SQL statements\n");
					System.out.println("Also see javadocs.");
					System.exit(0);
				}
				params.put(paramName, paramValue);
			}

			YornToInt.setup(params);
			YornToInt.process();

			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				YornToInt.endProcess();
			}
			catch (Exception e) {}
		}
		System.exit(0);
	}

}
