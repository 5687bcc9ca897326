package psdi.script;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import psdi.configure.ConfigDB;
import psdi.configure.UpgConstants;
import psdi.configure.Util;

/**
 * Base of the versioned upgrade scripts psdi.&lt;product&gt;.en.V&lt;release&gt;_&lt;n&gt;. The work runs
 * in the constructor: the Util for the connection is built, init() names the script, process()
 * does the work, and the work is committed when process() ends without error. The default
 * process() runs the master text script of the same name, found beside the script class; a
 * missing one is reported on the output stream.
 */
public abstract class AutoUpgradeTemplate implements UpgConstants
{
	protected Connection con = null;
	protected PrintStream out = null;
	protected HashMap params = null;
	protected Util util = null;
	protected int dbIn = 0;
	protected String scriptFileName = null;
	/**
	 * Placeholders only; the constructor replaces both with the values Util gives for this
	 * database.
	 */
	protected String sYes = "1";
	protected String sNo = "0";
	/** What ends a statement in the script log ("go" on SQL Server, else ";"). */
	protected String sqlTerm = ";";
	/** What starts a comment line in the script log. */
	protected String commentFlag = "-- ";

	public AutoUpgradeTemplate(Connection con) throws Exception
	{
		this(con, null, null);
	}

	public AutoUpgradeTemplate(Connection con, PrintStream out) throws Exception
	{
		this(con, null, out);
	}

	/**
	 * util must exist before dbIn, sYes and sNo are read. init() and process() run inside this
	 * constructor, before a subclass's own field initializers, so they must not rely on those
	 * fields.
	 */
	public AutoUpgradeTemplate(Connection con, HashMap params, PrintStream out) throws Exception
	{
		this.con = con;
		this.params = (params == null) ? new HashMap() : params;
		this.out = (out == null) ? System.out : out;
		util = new Util(con, this.out, con.getMetaData().getUserName());
		dbIn = util.dbIn;
		sYes = util.getYes();
		sNo = util.getNo();
		// SQL Server statements end with "go" in the log. Oracle comment lines start with "REM".
		sqlTerm = (dbIn == SQLSVR) ? "go" : ";";
		commentFlag = (dbIn == ORA) ? "REM " : "-- ";
		init();
		process();
		// a script that ends without error keeps its work (the mains run with auto-commit off)
		if (!con.getAutoCommit())
			con.commit();
	}

	protected void init() throws Exception
	{
	}

	protected void process() throws Exception
	{
		doMasterScript();
	}

	/**
	 * Runs the master text script named scriptFileName: the ".sql" form or the form of this
	 * database type (".ora", ".sqs", ".db2"), read from the script's own package folder.
	 */
	protected void doMasterScript() throws Exception
	{
		// With no name set, nothing runs and nothing is reported. The default init() sets no name.
		if (scriptFileName == null)
			return;
		// Every database other than SQL Server and DB2 uses the ".ora" form.
		String typeExt = (dbIn == SQLSVR) ? ".sqs" : (dbIn == DB2) ? ".db2" : ".ora";
		// ".sql" is tried first. Only the first file found is run.
		String[] exts = {".sql", typeExt};
		for (int i = 0; i < exts.length; i++)
		{
			// The name resolves relative to the package of the runtime subclass, not of this
			// class.
			InputStream in = getClass().getResourceAsStream(scriptFileName + exts[i]);
			if (in != null)
			{
				out.println("Running master script " + scriptFileName + exts[i]);
				executeSql(readStatements(in));
				return;
			}
		}
		out.println("Master script " + scriptFileName + " not found in " + getClass().getPackage().getName() + "; no text script run.");
	}

	/**
	 * A statement ends at a line that is ";" or "go" on its own, or a line ending in ";". Only the
	 * last ";" is cut, so "a; b;" yields the single statement "a; b". Text after the final
	 * terminator still becomes a last statement.
	 */
	private List<String> readStatements(InputStream in) throws Exception
	{
		List<String> list = new ArrayList<String>();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try
		{
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null)
			{
				String t = line.trim();
				if (t.equals(";") || t.equalsIgnoreCase("go") || t.endsWith(";"))
				{
					if (t.endsWith(";") && t.length() > 1)
						sb.append(line.substring(0, line.lastIndexOf(';'))).append('\n');
					if (sb.toString().trim().length() > 0)
						list.add(sb.toString().trim());
					sb.setLength(0);
				}
				else if (!t.startsWith("--"))
					sb.append(line).append('\n');
			}
			if (sb.toString().trim().length() > 0)
				list.add(sb.toString().trim());
		}
		finally
		{
			r.close();
		}
		return list;
	}

	public void executeSql(String sql) throws Exception
	{
		if (sql == null || sql.trim().length() == 0)
			return;
		// A "commit" statement commits on the connection instead of being sent as SQL.
		if (sql.trim().equalsIgnoreCase("commit"))
		{
			con.commit();
			return;
		}
		Statement st = con.createStatement();
		try
		{
			st.execute(sql);
		}
		finally
		{
			st.close();
		}
	}

	/**
	 * Elements must be Strings. The first failing statement stops the run, and earlier ones are
	 * not undone here.
	 */
	public void executeSql(List sqlList) throws Exception
	{
		for (int i = 0; i < sqlList.size(); i++)
			executeSql((String) sqlList.get(i));
	}

	/**
	 * Lengthens a string attribute and the attributes defined the same as it, in the
	 * configuration tables, then applies the change to the database.
	 */
	protected void lengthenParentStringAttribute(String objectName, String attributeName, int length) throws Exception
	{
		// Only rows shorter than the new length change, so this never shortens. For example, with
		// length 50, a 30-long attribute becomes 50 and a 60-long one stays as it is.
		PreparedStatement ps = con.prepareStatement("update maxattributecfg set length = ?, changed = 'Y' where length < ?"
				+ " and ((objectname = ? and attributename = ?) or (sameasobject = ? and sameasattribute = ?))");
		try
		{
			ps.setInt(1, length);
			ps.setInt(2, length);
			ps.setString(3, objectName);
			ps.setString(4, attributeName);
			ps.setString(5, objectName);
			ps.setString(6, attributeName);
			// Nothing lengthened means no commit and no ConfigDB run.
			if (ps.executeUpdate() == 0)
				return;
		}
		finally
		{
			ps.close();
		}
		// Flags every object that has a changed attribute, so ConfigDB rebuilds it.
		executeSql("update maxobjectcfg set changed = 'Y' where changed = 'N' and objectname in"
				+ " (select objectname from maxattributecfg where changed = 'Y')");
		executeSql("commit");
		runConfigRestoreAndDrop();
	}

	/**
	 * Commits, then applies the configuration changes marked in the configuration tables to the
	 * database through ConfigDB, on this script's connection.
	 */
	protected void runConfigRestoreAndDrop() throws Exception
	{
		executeSql("commit");
		Object d = params.get("-d");
		// The -d parameter names the log folder. Without it, "log" under the working directory is
		// used and made when missing.
		String logDir = (d != null && d.toString().length() > 0) ? d.toString() : "log";
		new File(logDir).mkdirs();
		ConfigDB configDB = new ConfigDB();
		configDB.setupNested(con, util, util.getSchemaName(), null, logDir, false, true, params,
				con.getMetaData().getURL());
		configDB.process();
		executeSql("commit");
	}

	/** The folder of maximo.properties: the -k parameter, else the install layout seen from tools/maximo. */
	protected String getPropDir()
	{
		Object k = params.get("-k");
		if (k != null && k.toString().length() > 0)
			return k.toString();
		// Relative to the working directory, so it only holds when the tool runs from
		// tools/maximo.
		return ".." + File.separator + ".." + File.separator + "applications" + File.separator
			+ "maximo" + File.separator + "properties";
	}

	/** The wanted position if it is free under the menu, else the next free one above it. */
	protected String menuGetNextPosition(String menuType, String moduleApp, String position) throws Exception
	{
		// Example: asking for position "5" while 5 and 6 are taken returns "7". Text that is not a
		// number throws NumberFormatException.
		int pos = Integer.parseInt(position);
		while (menuRowExists("select 1 from maxmenu where menutype = ? and moduleapp = ? and position = ?",
				menuType, moduleApp, pos, -1))
			pos++;
		return String.valueOf(pos);
	}

	/** The wanted subposition if it is free under the menu position, else the next free one above it. */
	protected String menuGetNextSubposition(String menuType, String moduleApp, String position, String subposition) throws Exception
	{
		int sub = Integer.parseInt(subposition);
		while (menuRowExists("select 1 from maxmenu where menutype = ? and moduleapp = ? and position = ? and subposition = ?",
				menuType, moduleApp, Integer.parseInt(position), sub))
			sub++;
		return String.valueOf(sub);
	}

	private boolean menuRowExists(String sql, String menuType, String moduleApp, int position, int subposition) throws Exception
	{
		PreparedStatement ps = con.prepareStatement(sql);
		try
		{
			ps.setString(1, menuType);
			ps.setString(2, moduleApp);
			ps.setInt(3, position);
			// SQL with four markers must come with a subposition of 0 or more. Closing the
			// statement also closes its result set.
			if (subposition >= 0)
				ps.setInt(4, subposition);
			ResultSet rs = ps.executeQuery();
			return rs.next();
		}
		finally
		{
			ps.close();
		}
	}

	/** Adds a visible menu entry; the header is the application's or the option's description. */
	protected void menuAddRow(String menuType, String moduleApp, String elementType, String keyValue,
			String position, String subposition, String tabDisplay) throws Exception
	{
		String header = null;
		PreparedStatement ps = con.prepareStatement("APP".equalsIgnoreCase(elementType)
				? "select description from maxapps where app = ?"
				: "select description from sigoption where optionname = ? and app = ?");
		try
		{
			ps.setString(1, keyValue);
			if (!"APP".equalsIgnoreCase(elementType))
				ps.setString(2, moduleApp);
			ResultSet rs = ps.executeQuery();
			// With no matching application or option, the header is inserted as null.
			if (rs.next())
				header = rs.getString(1);
		}
		finally
		{
			ps.close();
		}
		// On SQL Server, maxmenuid is left out of the insert. DB2 and the others take it from the
		// maxmenuseq sequence, each with its own syntax.
		String nextval = (dbIn == DB2) ? "nextval for maxmenuseq" : (dbIn == SQLSVR) ? null : "maxmenuseq.nextval";
		String idCol = (nextval == null) ? "" : ", maxmenuid";
		String idVal = (nextval == null) ? "" : ", " + nextval;
		ps = con.prepareStatement("insert into maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue, headerdescription, visible, tabdisplay"
				+ idCol + ") values (?, ?, ?, ?, ?, ?, ?, 1, ?" + idVal + ")");
		try
		{
			ps.setString(1, menuType);
			ps.setString(2, moduleApp);
			ps.setInt(3, Integer.parseInt(position));
			ps.setInt(4, Integer.parseInt(subposition));
			ps.setString(5, elementType);
			ps.setString(6, keyValue);
			ps.setString(7, header);
			ps.setString(8, tabDisplay);
			ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}
}
