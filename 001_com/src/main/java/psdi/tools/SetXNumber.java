/*
 * Brings a database up to its X-file level from the command line: main reads the X_MAXUPG row of
 * maxvars and stops if it already holds a value; otherwise it runs maxupg_x, finds the
 * highest-numbered X*.dbc file in the script directory and runs a second pass named after it. Each
 * pass goes through loadScriptInfo, which opens a connection from maximo.properties, opens a log
 * file, then calls runScript. runScript checks that a script class or file of that name exists,
 * runs a .dbc change script through ScriptRun, records an X-prefixed name in X_MAXUPG and commits.
 * Every path is built from getRootDirectory plus "en" and the input subdirectory, so setInputDir
 * and setFileName must be called before loadScriptInfo.
 */
package psdi.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import psdi.dbmanage.ScriptRun;
import psdi.dbmanage.statement.ChangeStatement;
import psdi.dbmanage.statement.Script;
import psdi.dbmanage.statement.StatementElement;
import psdi.util.DBConnect;
import psdi.util.MXProperties;
import psdi.webclient.upgrade.MXApplyTransactions;

public class SetXNumber
{
	/**
	 * Log stream opened by setupLogfile; closed at the end of a successful loadScriptInfo.
	 */
	FileOutputStream fo = null;
	/**
	 * Log writer wrapping fo; the run* helpers print their headers to it, so it must be set before
	 * runScript is called.
	 */
	PrintStream out = null;
	String inDir = null;
	String inFile = null;
	/**
	 * Loaded by getConnection; loadScriptInfo reads mxe.name from it, so getConnection has to run
	 * first.
	 */
	Properties properties = null;
	String errorTxt = "";
	/**
	 * Set by getX_MAXUPG when maxvars already holds a non-null X_MAXUPG value, meaning an X-file
	 * has been applied before.
	 */
	boolean x_maxupg = false;
	/**
	 * The X_MAXUPG value read by getX_MAXUPG, reported by main when it stops early.
	 */
	String lastXFile = "";
	/**
	 * Codes returned by getFileType and mapped to extensions by getScriptFileStream; getFileType
	 * returns 0 when no file matches.
	 */
	public static final int SQLFILE = 1;
	public static final int ORAFILE = 2;
	public static final int SQSFILE = 3;
	public static final int MXSFILE = 4;
	public static final int CLASSFILE = 5;
	public static final int MSGFILE = 6;
	public static final int DB2FILE = 7;
	public static final int DBCFILE = 8;

	public void loadScriptInfo() throws Exception
	{
		Connection con = null;
		String newMSFileName = null;

		try
		{
			// Opening the connection also loads properties, which the next lines depend on.
			con = getConnection();
			if (con == null)
			{
				System.out.println("Error getting connection from the database.");
				return;
			}

			String mxserverName = properties.getProperty("mxe.name", "MXServer");
			// For example, inFile "maxupg_x" with the default server name gives
			// "MXServer_RUNSCRIPT_maxupg_x.log".
			newMSFileName = getScriptErrorFileName(mxserverName);
			System.out.println("Log file: " + newMSFileName);
			setupLogfile(newMSFileName);
			runScript(con);
			System.out.println("RunScript complete: Successful");
		}
		catch (Exception e)
		{
			System.out.println("RunScript complete: Error");
			// The log is not closed on this path; the stack trace is written to it and the caller
			// gets only errorTxt.
			errorTxt = "RUNNING SCRIPT FILE " + inFile + " COMPLETED WITH ERROR. CHECK ERRORS IN  LOG FILE -" + newMSFileName + "\r\n" + e.getMessage();
			ByteArrayOutputStream outStack = new ByteArrayOutputStream();
            e.printStackTrace(new PrintWriter (outStack, true));
            if (out != null)
            	out.println (outStack.toString());
			throw new Exception(errorTxt);
		}

		if (fo != null)
		{
			fo.flush();
			fo.close();
		}

		if (out != null)
		{
			out.flush();
			out.close();
		}
	}

	/**
	 * Reads ../../applications/maximo/properties/maximo.properties relative to the working
	 * directory, registers the configured JDBC driver and connects as the schema owner. Any
	 * failure prints a stack trace and returns null, which every caller checks for.
	 */
	public Connection getConnection()
	{
		Connection conDB = null;

		String propFileName = "maximo.properties";
		String propDir = ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties";

		String url = "";
		String password = "";
		String user = "";

		try
		{
			FileInputStream fis = new FileInputStream(propDir + File.separator + propFileName);
			properties = MXProperties.loadProperties(fis, false);

			url = properties.getProperty("mxe.db.url", "");
			user = properties.getProperty("mxe.db.user", "maximo");
			password = properties.getProperty("mxe.db.password", "maximo");
			Driver driver = (Driver) Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
			DriverManager.registerDriver(driver);
			// open the connection
			conDB = DBConnect.getConnection(url, user, password, properties.getProperty("mxe.db.schemaowner", "MAXIMO"));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return conDB;
	}

	/**
	 * Only names whose first letter is x or X are recorded, so running maxupg_x or X_12 stores
	 * that name while other names leave maxvars unchanged. The update runs inside the caller's
	 * transaction and is committed by runScript.
	 */
	public void setX_MAXUPG(Connection tempCon) throws Exception
	{
		//check if the inFile starts with an X
	    if(!inFile.substring(0, 1).equalsIgnoreCase("x")){
		    return;
		}
		System.out.println("Setting X_MAXUPG..." + inFile );

		PreparedStatement s = null;
		ResultSet rs = null;

		try
		{
			if (tempCon != null)
			{	
				s = tempCon.prepareStatement("update maxvars set varvalue = ? where varname = 'X_MAXUPG'");
				s.setString(1, inFile);
				s.execute();
				
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			try { rs.close(); } catch(Exception X) {}
			try { s.close(); } catch(Exception X) {}
		}
	}

	/**
	 * Sets x_maxupg only when the X_MAXUPG row exists and its value is not null; an absent row or
	 * a null value leaves both fields at their defaults.
	 */
	public void getX_MAXUPG(Connection tempCon) throws Exception
	{
		System.out.println("Getting X_MAXUPG..." );

		Statement s = null;
		ResultSet rs = null;

		try
		{
			if (tempCon != null)
			{
				s = tempCon.createStatement();
				rs = s.executeQuery("select varvalue from maxvars where varname = 'X_MAXUPG'");
				if (rs.next())
				{
					lastXFile = rs.getString(1);
					if(lastXFile != null)
					{
							x_maxupg = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			try { rs.close(); } catch(Exception X) {}
			try { s.close(); } catch(Exception X) {}
		}
	}

	/**
	 * Whatever name is given, the script actually run is maxupg_x.dbc when inFile is maxupg_x and
	 * X_0.dbc otherwise. Afterwards setX_MAXUPG records inFile, and the unit is committed or
	 * rolled back as a whole.
	 */
	public void runScript(Connection tempCon) throws Exception
	{
		System.out.println("RUNSCRIPT");
		InputStream fileStrm = null;
		Class scriptClass = null;
		int fileType = 0;

		try
		{
			System.out.println("TRY MAIN.......psdi." + inDir + ".en." + inFile + "/fileType = " + fileType);
			// A class psdi.<inDir>.en.<inFile> on the classpath counts as the script; otherwise a
			// matching file must exist on disk.
			scriptClass = Class.forName("psdi." + inDir + ".en." + inFile);
			fileType = CLASSFILE;
		}
		catch (ClassNotFoundException ce)
		{
			try
			{
				System.out.println("TRY IN.......psdi." + inDir + ".en." + inFile + "/fileType = " + fileType);
				// If neither a class nor a matching file is found, the failure becomes the "does
				// not exist" message below.
				fileType = getFileType(tempCon, inFile);
				fileStrm = getScriptFileStream(tempCon, inFile, fileType);
			}
			catch (Exception e)
			{
				System.out.println("CATCH IN.......psdi." + inDir + ".en." + inFile);
				String msg = "Script class or text file for " + inFile + " does not exist.  Please contact system administrator.";
				throw new Exception(msg);
			}
		}

		try
		{
			if(inFile.equalsIgnoreCase("maxupg_x")){
				runDbcFileInfo(tempCon, out, inFile); //run maxupg_x.dbc
			}
			else{
				runDbcFileInfo(tempCon, out, "X_0"); //run X_0.dbc
			}
					
			setX_MAXUPG(tempCon);

			// ScriptRun and the maxvars update share this connection, so a single commit covers
			// both.
			tempCon.commit();
			//runScript handles a single file, so commit here
		}
		catch (SQLException e)
		{
			try { if (tempCon != null) tempCon.rollback(); } catch(Exception X) {}
			throw e;
		}
		catch (Exception e)
		{
			try { if (tempCon != null) tempCon.rollback(); } catch(Exception X) {}
			throw e;
		}
	}

	public String getScriptErrorFileName(String mxserverName) throws Exception
	{
		String newFileName = null;
		try
		{
			newFileName = mxserverName + "_RUNSCRIPT_" + inFile + ".log";
			return newFileName;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Takes the classpath root from the "/" resource, falling back to user.dir. substring(1) drops
	 * the URL's leading slash. On a '/' platform the slash is put back and a trailing one is
	 * removed, for example "/opt/app/classes/" becomes "opt/app/classes/", then
	 * "/opt/app/classes/", then "/opt/app/classes".
	 */
	public String getRootDirectory() throws Exception
	{
		String rootDirName = null;
		URL u = null;
		try
		{
			u = this.getClass().getResource("/");
			if (u != null)
			{
				String s = u.getFile();
				if (s != null && s.length() > 1)
				{
					rootDirName = s.substring(1);
				}
			}
			if (rootDirName == null)
			{
				rootDirName = System.getProperty("user.dir");
			}
		}
		catch (Exception e)
		{
			throw e;
		}

		// The leading and trailing separator adjustments apply only to paths that contain a '/'.
		if (rootDirName.indexOf("/") > -1)
		{
			if (File.separatorChar == '/' && !rootDirName.startsWith(File.separator))
			{
				rootDirName = File.separator + rootDirName;
			}
			if (rootDirName.endsWith(File.separator))
			{
				rootDirName = rootDirName.substring(0, rootDirName.length() - 1);
			}
		}
		return rootDirName;
	}

	/**
	 * Creates <root>/log if it is missing, with one mkdir attempt. It only prints a message if
	 * creation fails, so the FileOutputStream then throws. An existing log of the same name is
	 * overwritten.
	 */
	public void setupLogfile(String filename) throws Exception
	{
		try
		{
			String rootDir = getRootDirectory();
			String temp = rootDir + File.separator + "log";
			File testdir = new File(temp);
			if(!testdir.exists()||!testdir.isDirectory()){
				testdir.mkdir();
			}
			if(!testdir.exists()||!testdir.isDirectory()){
				System.out.println("Could not create log directory " + temp);
			}
			temp += File.separator + filename;
			fo = new FileOutputStream(temp, false);
			out = new PrintStream(fo);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Resolves <root>/en/<inDir>/<name>.<ext> for the given type code and returns an open stream;
	 * closing it is left to the caller.
	 */
	private InputStream getScriptFileStream(Connection con, String name, int type) throws Exception
	{
		String fileName = null;
		if (type == SQLFILE)
		{
			fileName = name + ".sql";
		}
		else if (type == ORAFILE)
		{
			fileName = name + ".ora";
		}
		else if (type == SQSFILE)
		{
			fileName = name + ".sqs";
		}
		else if (type == DB2FILE)
		{
			fileName = name + ".db2";
		}
		else if (type == MXSFILE)
		{
			fileName = name + ".mxs";
		}
		else if (type == MSGFILE)
		{
			fileName = name + ".msg";
		}
		else if (type == DBCFILE)
		{
			fileName = name + ".dbc";
		}

		String rootDir = getRootDirectory();
		String scriptDir = rootDir + File.separator + "en" + File.separator + inDir;

		FileInputStream fis = null;
		try
		{
				fis = new FileInputStream(scriptDir + File.separator + fileName);
		}
		catch (Exception e)
		{
			throw e;
		}
		return fis;
	}

	/**
	 * Wraps the whole file text as one freeform SQL statement targeting all databases and runs it
	 * through ScriptRun. A blank file returns before ScriptRun is created; any failure rolls the
	 * connection back before rethrowing.
	 */
	private void runScriptFileInfo(Connection con, InputStream fileStrm, String fileName) throws Exception
	{
		try
		{
			out.println("              Reading script file :  " + fileName);
			out.println("	-------------------------------------------------------------------");
			Script script = new Script(null);
			script.getChild("description").setText("script file" + fileName);

			ChangeStatement freeformStatement = script.addStatement("freeform");
			StatementElement sql = freeformStatement.addChild("sql");
			sql.set("target", "all");
			String sqlScriptText = getFileText(fileStrm);
			if (sqlScriptText.trim().length() == 0)
			{
				// This could happen if the file is empty. just return
				return;
			}
			sql.setText(sqlScriptText);
			ScriptRun run = new ScriptRun();
			run.setConnection(con);
			run.setScript(script);
			run.setDevelopmentMode(false);
			run.run();

		}
		catch (Exception e)
		{
			try { if (con != null) con.rollback(); } catch(Exception X) {}
			throw e;
		}

	}

	/**
	 * Rejoins lines with "\n" and no trailing newline, so "a\r\nb\n" becomes "a\nb"; an empty
	 * stream gives "".
	 */
	public String getFileText(InputStream fileStrm) throws IOException
	{
		StringBuffer buf = new StringBuffer();
		LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fileStrm));
		String line = lnr.readLine();
		if (line == null)
			return "";
		buf.append(line);
		while ((line = lnr.readLine()) != null)
		{
			buf.append("\n").append(line);
		}
		return buf.toString();
	}

	public void setInputDir(String dirName)
	{
		inDir = dirName;
	}

	public void setFileName(String fileName)
	{
		inFile = fileName;
	}

	/**
	 * Checks files in a fixed order: .sql, then .dbc, then the extension for the connected
	 * database, then .mxs, then .msg. The first one that exists wins, and 0 is returned when none
	 * do.
	 */
	public int getFileType(Connection con, String name) throws Exception
	{
		int type = 0;
		try
		{
			String fileName = name + ".sql";
			String rootDir = getRootDirectory();
			String scriptDir = rootDir + File.separator + "en" + File.separator + inDir;
			File f = null;
			f = new File(scriptDir + File.separator + fileName);
			if (f != null && f.exists())
			{
				return SQLFILE;
			}
			fileName = name + ".dbc";

			f = new File(scriptDir + File.separator + fileName);
			if (f != null && f.exists())
			{
				return DBCFILE;
			}
			else
			{
				// The database product name picks the vendor file: ORACLE maps to .ora, MICROSOFT
				// to .sqs, DB2 to .db2. Any other product skips straight to .mxs.
				int dbType = 0; // base name will do
				try
				{
					DatabaseMetaData dmd = con.getMetaData();
					String dbProductName = dmd.getDatabaseProductName().toUpperCase();
					if (dbProductName != null && dbProductName.toUpperCase().indexOf("ORACLE") >= 0)
					{
						dbType = 1;
					}
					else if (dbProductName != null && dbProductName.indexOf("MICROSOFT") >= 0)
					{
						dbType = 2;
					}
					else if (dbProductName != null && dbProductName.indexOf("DB2") >= 0)
					{
						dbType = 3;
					}
				}
				catch (Exception e)
				{
					throw e;
				}
				if (dbType == 1)
				{
					fileName = name + ".ora";
					f = new File(scriptDir + File.separator + fileName);
					if (f != null && f.exists())
					{
						return ORAFILE;
					}
				}
				else if (dbType == 2)
				{
					fileName = name + ".sqs";
					f = new File(scriptDir + File.separator + fileName);
					if (f != null && f.exists())
					{
						return SQSFILE;
					}
				}
				else if (dbType == 3)
				{
					fileName = name + ".db2";
					f = new File(scriptDir + File.separator + fileName);
					if (f != null && f.exists())
					{
						return DB2FILE;
					}
				}

				fileName = name + ".mxs";
				f = new File(scriptDir + File.separator + fileName);
				if (f != null && f.exists())
				{
					return MXSFILE;
				}

				fileName = name + ".msg";
				f = new File(scriptDir + File.separator + fileName);
				if (f != null && f.exists())
				{
					return MSGFILE;
				}

				return type;
			}
		}
		catch (Exception ce)
		{
			throw ce;
		}
	}

	/**
	 * Prints a header to the log field, then hands the stream to MXApplyTransactions, which writes
	 * to tmpOut.
	 */
	private void runMxsFileInfo(Connection con, InputStream fileStrm, PrintStream tmpOut, String fileName) throws Exception
	{
		out.println("              Calling the mxs file :  " + fileName);
		out.println("	-------------------------------------------------------------------");
		try
		{
			MXApplyTransactions.applyScreenUpdates(con, fileStrm, tmpOut);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Prints a header to the log field, then hands the stream to MessageLoader, which writes to
	 * tmpOut.
	 */
	private void runMsgFileInfo(Connection con, InputStream fileStrm, PrintStream tmpOut, String fileName) throws Exception
	{
		out.println("              Calling the Msg file :  " + fileName);
		out.println("	-------------------------------------------------------------------");
		try
		{
			MessageLoader.writeMessages(con, fileStrm, tmpOut);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	//instantiate the script class with (Connection, PrintStream) or, failing that, (Connection)
	private void runScriptClass(Connection con, Class c, PrintStream tmpOut) throws Exception
	{
		out.println("              Calling the class :  " + c.getName());
		out.println("	-------------------------------------------------------------------");
		try
		{
			// The script's work happens in its constructor, so building the instance is the run.
			Object[] params = new Object[2];
			Class[] paramTypes = new Class[2];
			paramTypes[0] = Class.forName("java.sql.Connection");
			paramTypes[1] = Class.forName("java.io.PrintStream");
			params[0] = con;
			params[1] = tmpOut;

			try
			{
				Constructor ctor = c.getConstructor(paramTypes);
				ctor.newInstance(params);
			}
			catch (NoSuchMethodException ce)
			{
				// Ok the constructor isn't there. Let's try single arg
				Class[] paramType = { Class.forName("java.sql.Connection") };
				Constructor ctr = c.getConstructor(paramType);
				Object[] param = { con };
				ctr.newInstance(param);
			}
		}
		catch (Exception e)
		{
			// Rethrows the exception raised inside the constructor rather than the reflection
			// wrapper.
			Throwable realError = ((InvocationTargetException) e).getTargetException();
			throw(Exception) realError;
		}
	}

	/**
	 * Runs <root>/en/<inDir>/<fileName>.dbc with development mode off. It does not commit;
	 * runScript commits or rolls back afterwards.
	 */
	private void runDbcFileInfo(Connection con, PrintStream tmpOut, String fileName) throws Exception
	{
		out.println("              Calling the dbchange file :  " + fileName);
		out.println("	-------------------------------------------------------------------");
		try
		{
			String rootDir = getRootDirectory();
			String scriptDir = rootDir + File.separator + "en" + File.separator + inDir + File.separator + fileName + ".dbc";
			ScriptRun run = new ScriptRun();
			run.setConnection(con);
			run.giveScriptFile(scriptDir);
			run.setDevelopmentMode(false);
			run.run();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public static void main(String[] argv)
	{
		SetXNumber rsfZero = null;
		SetXNumber rsf = null;
		String inputDir = null;
		String fileName = null;

		try
		{
			String paramName;
			String paramValue;
			for (int i = 0; i < argv.length; i++)
			{
				// Each argument is a two-character switch followed directly by its value, e.g.
				// "-cscript". An argument shorter than two characters makes substring throw, which
				// ends in the ErrorOne exit.
				paramName = argv[i].substring(0, 2);
				paramValue = argv[i].substring(2);
				if (paramValue == null || paramValue.length() <= 0)
				{
					paramValue = "";
				}
				if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help"))
				{
					System.out.println("Usage : -c<input directory name> -f<script file name> -h<help>\n");
					System.exit(0);
				}
				else if (paramName.equalsIgnoreCase("-c"))
				{
					if (paramValue.equals(""))
						throw new Exception("-c parameter was specified but no input subdirectory was specified.");
					inputDir = paramValue;
				}
				else if (paramName.equalsIgnoreCase("-f"))
				{
					if (paramValue.equals(""))
						throw new Exception("-f parameter was specified but no script file was specified.");
					fileName = paramValue;
				}
					else if (paramName.equalsIgnoreCase("-d"))
				{
					if (paramValue.equals(""))
						throw new Exception("-d parameter was specified but no date was specified.");
					fileName = paramValue;
				}
				else
				{
					throw new Exception("Invalid parameter: " + paramName);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("ErrorOne: " + e.getMessage());
			System.exit(1);
		}

		try
		{
			rsfZero = new SetXNumber();
			String rootDir = rsfZero.getRootDirectory();
			String scriptDir = rootDir + File.separator + "en";
			System.out.println("DIR: " + scriptDir);
			// This connection serves only the X_MAXUPG check; each loadScriptInfo call opens its
			// own connection.
			Connection con = rsfZero.getConnection();
			if (con == null)
			{
				System.out.println("Error getting ZERO connection from the database.");
				return;
			}
							
			//get lastXFile ran			
			rsfZero.getX_MAXUPG(con);
			
			//check if an X-File already ran and exit if it did
			if(rsfZero.x_maxupg)
			{
				fileName = rsfZero.lastXFile;
				System.out.println("Your Db is X-File'd Db. Last X-File ran - " + fileName);
				// Returns without System.exit, so the final "Ok" line is not printed on this path.
				return;
			}
			else
			{
				//legacy DB
				if (inputDir == null || inputDir.length() <= 0)
				{
					// Defaults to the "script" subdirectory; the X-file scan below reads the same
					// directory under en.
					inputDir = "script";
				}
				
				//run maxupg_x
				rsfZero.setInputDir(inputDir);
				rsfZero.setFileName("maxupg_x");
				// Runs maxupg_x.dbc and records "maxupg_x" in X_MAXUPG. A failure throws and exits
				// with status 1 before any X-file scan.
				rsfZero.loadScriptInfo();				

				//since we are here, maxupg_x ran.. set that rsfZero.x_maxupg = true
				rsfZero.x_maxupg = true;
							
				//read the script folder and get the list of X_files in that
				File dir = new File(scriptDir + File.separator + inputDir);
				String[] children = dir.list();
				HashMap<Integer,String> xFiles = new HashMap<Integer,String>();
				List<Integer> ls = new ArrayList<Integer>();
				if (children != null) 
				{
					for (int i=0; i<children.length; i++) 
					{
						String fileN = children[i];
						// filter x*.dbc files	
						if(fileN.substring(0, 1).equalsIgnoreCase("x") && fileN.indexOf(".dbc") != -1)
						{
							int currentXNumber = Integer.parseInt(fileN.substring(2, fileN.length() - 4));
							xFiles.put(currentXNumber,fileN);
							ls.add(currentXNumber);
						}												
					}
				} 
				
				// Sorting numbers instead of names puts X_12 after X_9.
				Collections.sort(ls);//sort the X-file numbers numerically
				Iterator<Integer> it = ls.iterator();
				String comma = "";
				String lastXFile = "";
				//get the last X-File				
				while (it.hasNext()) 
				{					
					// After the loop this holds the file with the largest number, or "" when none
					// were found.
					lastXFile = xFiles.get(it.next());
				}
				lastXFile =lastXFile.replaceAll(".dbc", "");
				System.out.println("Last X-File in the build: " + lastXFile);
				
				//run lastXFile
				rsf = new SetXNumber();
				if (inputDir == null || inputDir.length() <= 0)
				{
					inputDir = "script";
				}
				rsf.setInputDir(inputDir);
				rsf.setFileName(lastXFile);
				// A second instance gets its own connection and log. In runScript this name
				// selects X_0.dbc, and then the name, such as "X_12", is stored in X_MAXUPG.
				rsf.loadScriptInfo();				
			}
		}
		catch (Exception e)
		{
			System.out.println("Error: " + e.getMessage());
			System.exit(1);
		}
		System.out.println("Ok: _______");
		System.exit(0);
	}
}
