/*
 * Runs database upgrade scripts from the command line, one script per instance of the class. main
 * parses the arguments, reads the last applied x-file name from the maxvars row X_MAXUPG (running
 * the maxupg_x script first when the row has no value), then runs every x-prefixed .dbc script
 * numbered at or past the start point in ascending order, followed by each .mxs and .msg file in
 * the script directory. Each script goes through loadScriptInfo, which connects, opens a
 * per-script log and calls runScript. runScript resolves the name to a class or a text file,
 * dispatches to the matching runner, records x-files in X_MAXUPG and commits, rolling back on
 * failure. setInputDir and setFileName must be called before loadScriptInfo, because path building
 * and the log name read inDir and inFile.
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
import java.util.StringTokenizer;

import psdi.dbmanage.ScriptRun;
import psdi.dbmanage.statement.ChangeStatement;
import psdi.dbmanage.statement.Script;
import psdi.dbmanage.statement.StatementElement;
import psdi.dbmanage.taglog.LoggerSetup;
import psdi.dbmanage.taglog.TaggedLogger;
import psdi.util.DBConnect;
import psdi.util.MXProperties;
import psdi.webclient.upgrade.MXApplyTransactions;

public class UpdateDBtoDate
{
  /**
   * Log streams created by setupLogfile and closed at the end of loadScriptInfo; out is the sink
   * that every runner writes its progress to.
   */
  FileOutputStream fo = null;
  PrintStream out = null;
  String inDir = null;
  String inFile = null;
  /**
   * Filled by getConnection from the properties file; loadScriptInfo reads mxe.name from it only
   * after connecting.
   */
  Properties properties = null;
  String errorTxt = "";

  /**
   * Set by getX_MAXUPG: the flag turns true only when maxvars holds a non-null X_MAXUPG value, and
   * lastXFile then holds that value.
   */
  boolean x_maxupg = false;
  String lastXFile = "";

  /**
   * Type codes returned by getFileType and used by getScriptFileStream and runScript to pick an
   * extension and a runner; 0 means no file matched.
   */
  public static final int SQLFILE = 1;
  public static final int ORAFILE = 2;
  public static final int SQSFILE = 3;
  public static final int MXSFILE = 4;
  public static final int CLASSFILE = 5;
  public static final int MSGFILE = 6;
  public static final int DB2FILE = 7;
  public static final int DBCFILE = 8;
  

  /**
   * Runs the script named by inFile on its own connection. The log is opened before runScript
   * because every runner writes to out. On failure the stack trace goes to the log and a summary
   * exception naming the log file is thrown for main to print.
   */
  public void loadScriptInfo() throws Exception
  {
    String newMSFileName = null;
    Connection con = null;
    
    try
    {
      con = getConnection();

      if (con != null)
      {


        String mxserverName = properties.getProperty("mxe.name", "MXServer");
        newMSFileName = getScriptErrorFileName( mxserverName );
        
        System.out.println("Log file: " + newMSFileName );
        setupLogfile(newMSFileName);
      	runScript(con);
        System.out.println("RunScript complete: Successful");
      }
      else
      {
        System.out.println("Error getting connection from the database.");
      }
    }
    catch(Exception e)
    {
      System.out.println( "RunScript complete: Error" );
      errorTxt = "RUNNING SCRIPT FILE " +  inFile + " COMPLETED WITH ERROR. CHECK ERRORS IN  LOG FILE -" + newMSFileName + "\r\n" + e.getMessage();

      ByteArrayOutputStream outStack = new ByteArrayOutputStream();
      PrintWriter errorPrintWriter = new PrintWriter(outStack, true);
      e.printStackTrace(errorPrintWriter);
      out.println(outStack.toString( ));

      throw new Exception(errorTxt);
    }
    finally
    {
      // The connection is closed whether or not the script succeeded; runScript has already
      // committed or rolled back by then.
      if (con != null)
        try { con.close(); } catch (Exception e1) {}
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
   * Loads the properties file from a path relative to the working directory, registers the
   * configured JDBC driver and opens a connection. Any failure is printed and yields null, which
   * loadScriptInfo and main both check.
   */
  public Connection getConnection()
  {
    String propFileName = "maximo.properties";
    String propDir = ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties";
    Connection conDB = null;
    
    try
    {
      FileInputStream fis = new FileInputStream(propDir + File.separator + propFileName);

      properties = MXProperties.loadProperties(fis, false);

      String url = properties.getProperty("mxe.db.url", "");
      String user = properties.getProperty("mxe.db.user", "maximo");
      String password = properties.getProperty("mxe.db.password", "maximo");

      // Create an instance of the JDBC driver.

      Driver driver = (Driver) Class.forName(
          properties.getProperty("mxe.db.driver",
                                 "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();

      // Register the JDBC driver.

      DriverManager.registerDriver(driver);

      // The schema owner property, default MAXIMO, is passed along with the URL and credentials.
      conDB = DBConnect.getConnection(url, user, password,
                                      properties.getProperty(
          "mxe.db.schemaowner", "MAXIMO"));
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return conDB;
  }


  
  /**
   * Stores the current script name in maxvars X_MAXUPG, but only for names whose first letter is x
   * or X; inFile must be non-empty for the substring check. It runs inside runScript's
   * transaction, so the marker commits or rolls back together with the script's own changes.
   */
  public void setX_MAXUPG(Connection tempCon) throws Exception
  {
      if (!inFile.substring(0,1).equalsIgnoreCase("x"))
          return;

      System.out.println("Setting X_MAXUPG..." + inFile);
      PreparedStatement s = null;
      ResultSet rs = null;      
      try
      {
        if(tempCon != null )
        {
          s = tempCon.prepareStatement( "update maxvars set varvalue = ? where varname = 'X_MAXUPG'" );
          s.setString(1, inFile);
          s.execute();
        }
      } 
      catch (Exception e)
      {
        e.printStackTrace();
        throw e;
      }
      finally
      {
        try {if (rs != null) rs.close();} catch (Exception e) {}
        try {if (s != null) s.close();} catch (Exception e){} 
      }
      return;
      
  }

  
  /**
   * Reads X_MAXUPG from maxvars into lastXFile. With no row, lastXFile stays empty and x_maxupg
   * stays false, which makes main run the maxupg_x setup script first.
   */
  public void getX_MAXUPG(Connection tempCon) throws Exception
  {
      System.out.println("Getting X_MAXUPG...");
      Statement s = null;
      ResultSet rs = null;      
      try
      {
        if(tempCon != null )
        {
          s = tempCon.createStatement();
          rs = s.executeQuery( "select varvalue from maxvars where varname = 'X_MAXUPG'" );

          if(rs.next())
          {
            lastXFile = rs.getString(1);
            if (lastXFile != null)
              x_maxupg = true;
          }
        }
      } 
      catch (Exception e)
      {
        e.printStackTrace();
        throw e;
      }
      finally
      {
        try {if (rs != null) rs.close();} catch (Exception e) {}
        try {if (s != null) s.close();} catch (Exception e){} 
      }
      return;
  }

  
  /**
   * Resolves inFile to something runnable and runs it in one transaction. A class named
   * psdi.<inDir>.en.<inFile> wins; for example inDir script and inFile x_105 try
   * psdi.script.en.x_105. Otherwise the file type is chosen by getFileType and opened from disk.
   */
  public void runScript(Connection tempCon) throws Exception
  {
    System.out.println( "RUNSCRIPT" );
    
    InputStream fileStrm = null;
    Class scriptClass = null;
    int fileType = 0;
    try
    {  System.out.println( "TRY MAIN.......psdi." + inDir + ".en." + inFile + "/fileType = " + fileType );
       scriptClass = Class.forName("psdi." + inDir + ".en." + inFile);
       fileType = CLASSFILE;
    }
    catch(ClassNotFoundException ce)
    {
      try
      {
        System.out.println( "TRY IN.......psdi." + inDir + ".en." + inFile + "/fileType = " + fileType );        
        fileType = getFileType( tempCon, inFile);
        fileStrm = getScriptFileStream( tempCon, inFile, fileType);
      }
      catch(Exception e)
      {
        System.out.println( "CATCH IN.......psdi." + inDir + ".en." + inFile );
        // Any failure in finding or opening the text file is reported as a missing script, and
        // runScript stops before anything is run.
        String msg = "Script class or text file for " + inFile + " does not exist.  Please contact system administrator.";
        throw new Exception(msg);
      }
    }


    try
    {
      // The four SQL dialect types share one runner because getFileType has already chosen the
      // dialect that matches the connected database.
      if ((fileType == SQLFILE) || 
          (fileType == ORAFILE) || 
          (fileType == SQSFILE) || 
          (fileType == DB2FILE))
      {
        runScriptFileInfo(tempCon, fileStrm, inFile);
      }
      else if (fileType == CLASSFILE)
      {
        runScriptClass(tempCon, scriptClass, out);
      }
      else if (fileType == MXSFILE)
      {
        runMxsFileInfo(tempCon, fileStrm, out, inFile);
      }
      else if (fileType == MSGFILE)
      {
        runMsgFileInfo(tempCon, fileStrm, out, inFile);
      }
      else if (fileType == DBCFILE)
      {
        runDbcFileInfo(tempCon, out, inFile);
      }

      // The marker is written before commit so a failed script leaves X_MAXUPG at the previous
      // x-file, and main resumes from there on the next run.
      setX_MAXUPG(tempCon);

      tempCon.commit();
    }
    catch(SQLException e)
    {
      // Rollback errors are swallowed so the original exception is what propagates.
      try
      {
        if (tempCon != null)
          tempCon.rollback();
      }
      catch(Exception e1)
      {}
      throw e;
    }
    catch(Exception e)
    {
      try
      {
        if (tempCon != null)
          tempCon.rollback();
      }
      catch(Exception e1)
      {}
      throw e;
    }
  }
  /**
   * Builds the log name from the server name and script, for example MXServer plus x_105 gives
   * MXServer_RUNSCRIPT_x_105.log.
   */
  public String getScriptErrorFileName(String mxserverName) throws Exception
  {
    String newFileName = null;
    try
    {
      newFileName = mxserverName + "_RUNSCRIPT_" + inFile + ".log";
    }
    catch (Exception e)
    {
      throw(e);
    }
    return newFileName;
  }

  
  /**
   * Finds the classpath root from the URL of resource "/", falling back to the user.dir system
   * property when there is no URL or its path is one character or shorter.
   */
  public String getRootDirectory() throws Exception
  {
    String rootDirName = null;
    try
    {
      URL u = getClass().getResource("/");

      if (u != null)
      {
        String s = u.getFile();

        if (s != null)
        {

          // The first character is dropped, so a URL path /opt/app/classes/ becomes
          // opt/app/classes/; the block below restores the leading slash on Unix and trims the
          // trailing one, giving /opt/app/classes.
          if (s.length() > 1)

            rootDirName = s.substring(1);
        }
      }


      if (rootDirName == null)

        rootDirName = System.getProperty("user.dir");
    }

    catch (Exception e)
    {
      throw(e);
    }

    // A path containing "/" is treated as Unix-style. On Unix it gets its leading separator back and
    // loses a trailing one, so callers can append File.separator without doubling it.
    if (rootDirName.indexOf("/") > -1)

    {

        //use file separator only for nix environment
        if (File.separatorChar == '/' && !rootDirName.startsWith(File.separator))

          rootDirName = File.separator + rootDirName;
        
        if (rootDirName.endsWith(File.separator))
        {
          rootDirName = rootDirName.substring(0, rootDirName.length() - 1);
        }
     }

    return rootDirName;

  }


  /**
   * Opens <root>/log/<filename> for writing, replacing any earlier log of the same name. mkdir
   * creates one level only; if the directory is still missing the message is printed and the
   * FileOutputStream open then throws.
   */
  public void setupLogfile(String filename) throws Exception
  {
    try
    {
      String rootDir = getRootDirectory();
      String temp = rootDir + File.separator + "log";
      File testdir = new File(temp);
      if (!testdir.exists() || !testdir.isDirectory())
      {
        testdir.mkdir();
      }
      if (!testdir.exists() || !testdir.isDirectory())
      {
        System.out.println("Could not create log directory " + temp);
      }
      temp = temp + File.separator + filename;
      fo = new FileOutputStream(temp, false);
      out = new PrintStream(fo);
    }
    catch (Exception e)
    {
      throw(e);
    }
  }
  /**
   * Maps the type code to its extension and opens <root>/en/<inDir>/<name>.<ext>. The caller
   * dispatches on the same type code, so the stream and the runner always agree.
   */
  private InputStream getScriptFileStream(Connection con,
                                          String name, int type) throws Exception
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
      throw(e);
    }
    return fis;
  }


  /**
   * Wraps the whole file text as a single freeform SQL statement targeted at all databases and
   * runs it through ScriptRun, with logger output sent to the log stream.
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

      // A blank or whitespace-only file returns without running anything; runScript still writes
      // the x-file marker and commits.
      if (sqlScriptText.trim().length() == 0)
      {
        return;
      }
      else
      {
        sql.setText(sqlScriptText);
      }
      ScriptRun run = new ScriptRun();
      TaggedLogger logger = new TaggedLogger();

      LoggerSetup.scriptOutput(logger, out);
      run.setLogger(logger);
      run.setConnection(con);
      run.setScript(script);
      run.setDevelopmentMode(false);
      run.run();
    }
    catch(Exception e)
    {
      try
      {
        if (con != null)
          con.rollback();
      }
      catch(Exception e1)
      {}
      throw e;
    }
  }


  /**
   * Reads the stream line by line with the platform default charset and joins lines with \n,
   * dropping the final terminator; for example a\r\nb\n yields a\nb, and an empty stream yields an
   * empty string.
   */
  public String getFileText(InputStream fileStrm) throws IOException
  {
    StringBuffer buf = new StringBuffer();

    LineNumberReader lnr = new LineNumberReader(new InputStreamReader(
        fileStrm));
    String line = lnr.readLine();

    if (line == null)
    {
      return "";
    }
    buf.append(line);
    while ((line = lnr.readLine()) != null)
    {
      buf.append("\n").append(line);
    }
    return buf.toString();
  }


  /**
   * Subdirectory under <root>/en used for file lookups and part of the class name tried by
   * runScript.
   */
  public void setInputDir(String dirName)
  {
    inDir = dirName;
  }


  /**
   * Base script name without extension; it also names the log file and is the value stored in
   * X_MAXUPG.
   */
  public void setFileName(String fileName)
  {
    inFile = fileName;
  }



  /**
   * Picks the script type by probing files under <root>/en/<inDir> in a fixed order: .sql, then
   * .dbc, then the dialect file for the connected database, then .mxs, then .msg. The first hit
   * wins, so when x_105.sql and x_105.dbc both exist, SQLFILE is returned.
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
      if ((f != null) && (f.exists()))
      {
        return SQLFILE;
      }
      
      fileName = name + ".dbc";
      f = new File(scriptDir + File.separator + fileName);
      if ((f != null) && (f.exists()))
      {
        return DBCFILE;
      }

      int dbType = 0;

      try
      {
        // The product name is upper-cased, so the substring checks below are case-insensitive; a
        // product matching none of them skips straight to the .mxs probe.
        String dbProductName = con.getMetaData().getDatabaseProductName().toUpperCase();

        if ((dbProductName != null) && 
            (dbProductName.toUpperCase().indexOf("ORACLE") >= 0))
        {
          dbType = 1;
        }
        else if ((dbProductName != null) && 
                 (dbProductName.indexOf("MICROSOFT") >= 0))
        {
          dbType = 2;
        }
        else if ((dbProductName != null) && 
                 (dbProductName.indexOf("DB2") >= 0))
        {
          dbType = 3;
        }
        
      }
      catch (Exception e)
      {
        throw(e);
      }
      // Only the dialect file matching the database is probed; for example an .sqs file is ignored
      // on a database whose name contains ORACLE.
      if (dbType == 1)
      {
        fileName = name + ".ora";
        f = new File(scriptDir + File.separator + fileName);
        if ((f != null) && (f.exists()))
        {
          return ORAFILE;
        }
      }
      else if (dbType == 2)
      {
        fileName = name + ".sqs";
        f = new File(scriptDir + File.separator + fileName);
        if ((f != null) && (f.exists()))
        {
          return SQSFILE;
        }
      }
      else if (dbType == 3)
      {
        fileName = name + ".db2";
        f = new File(scriptDir + File.separator + fileName);
        if ((f != null) && (f.exists()))
        {
          return DB2FILE;
        }
      }

      fileName = name + ".mxs";
      f = new File(scriptDir + File.separator + fileName);
      if ((f != null) && (f.exists()))
      {
        return MXSFILE;
      }

      fileName = name + ".msg";
      f = new File(scriptDir + File.separator + fileName);
      if ((f != null) && (f.exists()))
      {
        return MSGFILE;
      }
    }
    catch (Exception ce)
    {
      throw(ce);
    }
    // No matching file leaves type at 0.
    return type;
  }

  /**
   * Hands the .mxs stream and log stream to MXApplyTransactions.applyScreenUpdates after writing a
   * header to the log.
   */
  private void runMxsFileInfo(Connection con, InputStream fileStrm,
                              PrintStream tmpOut, String fileName) throws Exception
  {
    out.println("              Calling the mxs file :  " + fileName);
    out.println("	-------------------------------------------------------------------");
    try
    {
      MXApplyTransactions.applyScreenUpdates(con, fileStrm, tmpOut);
    }
    catch (Exception e)
    {
      throw(e);
    }
  }

  /**
   * Hands the .msg stream and log stream to MessageLoader.writeMessages after writing a header to
   * the log.
   */
  private void runMsgFileInfo(Connection con, InputStream fileStrm,
                              PrintStream tmpOut, String fileName) throws Exception
  {
    out.println("              Calling the Msg file :  " + fileName);
    out.println("	-------------------------------------------------------------------");
    try
    {
      MessageLoader.writeMessages(con, fileStrm, tmpOut);
    }
    catch (Exception e)
    {
      throw(e);
    }
  }

  /**
   * Runs a script class by constructing it, so the class does its work in its constructor. A
   * (Connection, PrintStream) constructor is tried first and a (Connection) constructor only if
   * that one is absent.
   */
  private void runScriptClass(Connection con, Class c, PrintStream tmpOut) throws Exception
  {
    out.println("              Calling the class :  " + c.getName());
    out.println("	-------------------------------------------------------------------");
    try
    {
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
        Class[] paramType =
            {
            Class.forName("java.sql.Connection")};
        Constructor ctr = c.getConstructor(paramType);
        Object[] param =
            {
            con};

        ctr.newInstance(param);
      }
    }
    catch (Exception e)
    {
      // An exception from the constructor arrives wrapped in InvocationTargetException; the
      // wrapped exception is what is rethrown.
      Throwable realError = ((InvocationTargetException)e).getTargetException();

      throw (Exception)realError;
    }
  }

  /**
   * Unlike the other text runners, this passes ScriptRun the full path
   * <root>/en/<inDir>/<name>.dbc instead of an open stream; scriptDir holds that file path.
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
      TaggedLogger logger = new TaggedLogger();
      
      LoggerSetup.scriptOutput(logger, out);
      run.setLogger(logger);
      run.setConnection(con);
      run.giveScriptFile( scriptDir );
      run.setDevelopmentMode(false);
      run.run();
    }
    catch (Exception e)
    {
      throw(e);
    }
  }

  /**
   * Command-line entry point. Each argument splits into its first two characters and the rest, so
   * -fx_105 gives name -f and value x_105. An argument shorter than two characters fails in
   * substring and is reported as ErrorOne. Both -f and -d set the starting file name.
   */
  public static void main(String[] argv)
  {
    String paramName = null;
    String paramValue = null;

    UpdateDBtoDate rsfZero = null;
    UpdateDBtoDate rsf = null;
    
    String inputDir = null;
    String fileName = null;

    try
    {
      for (int i = 0; i < argv.length; i++)
      {
        paramName = argv[i].substring(0, 2);
        paramValue = argv[i].substring(2);

        if ((paramValue == null) || (paramValue.length() <= 0))
          paramValue = "";

        if (paramName.equalsIgnoreCase("-h") ||
            paramName.equalsIgnoreCase("-help"))
        {
          System.out.println(
              "Usage : -c<input directory name> -f<script file name> -h<help>\n");
          System.exit(0);
        }
        else if (paramName.equalsIgnoreCase("-c"))
        {
          if (paramValue.equals(""))
          {
            throw new Exception(
                "-c parameter was specified but no input subdirectory was specified.");
          }
          inputDir = paramValue;
        }
        else if (paramName.equalsIgnoreCase("-f"))
        {
          if (paramValue.equals(""))
          {
            throw new Exception(
                "-f parameter was specified but no script file was specified.");
          }
          fileName = paramValue;
        }
        else if (paramName.equalsIgnoreCase("-d"))
        {
          if (paramValue.equals(""))
          {
            throw new Exception(
                "-d parameter was specified but no date was specified.");
          }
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
      rsfZero = new UpdateDBtoDate();
      String rootDir = rsfZero.getRootDirectory();
      String scriptDir = rootDir + File.separator + "en";
      System.out.println("DIR: " + scriptDir );
      Connection con = rsfZero.getConnection();

      if (con == null)
      {
        System.out.println("Error getting ZERO connection from the database.");
        return;
      }

      int startNumberPlus;
      // A stored marker means resume after it (startNumberPlus 1). Without one, the maxupg_x setup
      // script runs first and the -f file itself is included (startNumberPlus 0).
      rsfZero.getX_MAXUPG(con);

      if (rsfZero.x_maxupg)
      {
        fileName = rsfZero.lastXFile;
        startNumberPlus = 1;
      }
      else
      {
        // === check if we have loaded the maximo-x-files
        
        // input directory not specified, use default
        if ((inputDir == null) || (inputDir.length() <= 0))
            inputDir = "script";
        
        rsfZero.setInputDir(inputDir);
        rsfZero.setFileName("maxupg_x");

        // run x-files loader
        rsfZero.loadScriptInfo();
        rsfZero.x_maxupg = true;

        startNumberPlus = 0;
      }


      // This is reached only when no marker exists and no -f or -d argument was given.
      if (fileName == null)
      {
          System.out.println("You are running X-Files the first time. Please set -f parameter (the first X-File to run).");
          return;
      }

      System.out.println("PARAM: " + fileName);
      
      if ((inputDir == null) || (inputDir.length() <= 0))
          inputDir = "script";
      File dir = new File(scriptDir + File.separator + inputDir);
      String[] children = dir.list();

      String filesToRun = "";
      
      // The number starts at the third character; for example a marker of x_105 gives 105, plus 1
      // when resuming, so x-files from 106 upward run.
      int firstXNumber = Integer.parseInt(fileName.substring(2, fileName.length())) + startNumberPlus;

      HashMap<Integer, String> xFiles = new HashMap<Integer, String>();
      List<Integer> xLs = new ArrayList<Integer>();
      String fileN;
      int currentXNumber;

      String mxsFilesToRun = "";
      String comma1 = "";
      
      String msgFilesToRun = "";
      String comma2 = "";
      
      if (children != null)
      {
        for (int i = 0; i < children.length; i++)
        {
            fileN = children[i];
            
            if (fileN.substring(0,1).equalsIgnoreCase("x"))
            {
                if (fileN.indexOf(".dbc") != -1)
                {
                    // The number lies between the two-character prefix and the four-character .dbc
                    // suffix; for example x_107.dbc gives 107.
                    currentXNumber = Integer.parseInt(fileN.substring(2, fileN.length() - 4));

                    if (currentXNumber >= firstXNumber)
                    {
                        xFiles.put(currentXNumber, fileN);
                        xLs.add(currentXNumber);
                    }
                }
            }
            // === process MXS files
            else if (fileN.substring(fileN.length() - 3).equalsIgnoreCase("mxs"))
            {
                // Names starting with x never reach these branches, so only non-x .mxs and .msg
                // files are collected, with their extension removed; for example screens.mxs
                // becomes screens.
                mxsFilesToRun = mxsFilesToRun + comma1 + fileN.substring(0, fileN.length() - 4);
                comma1 = ",";
            }
            else if (fileN.substring(fileN.length() - 3).equalsIgnoreCase("msg"))
            {
                msgFilesToRun = msgFilesToRun + comma2 + fileN.substring(0, fileN.length() - 4);
                comma2 = ",";
            }

        }
      }

      // Sorting the numbers makes x_9 run before x_10, which plain name order would reverse.
      Collections.sort(xLs);
      
      Iterator<Integer> it = xLs.iterator();
      String comma = "";
      
      while (it.hasNext() == true) 
      {
          filesToRun = filesToRun + comma + xFiles.get(it.next());
          comma = ",";
      }

      // === process X-files
      filesToRun = filesToRun.replace(".dbc", "");
      // Removing the extensions leaves base names, which runScript resolves again through
      // getFileType; a same-named .sql file would therefore be picked over the .dbc.
      filesToRun = filesToRun.replace(".sql", "");
      System.out.println("X-Files to run: " + filesToRun );

      StringTokenizer st = new StringTokenizer(filesToRun, ",");
      
      while (st.hasMoreTokens()) 
      {
          // Each x-file gets a fresh instance with its own connection and log. An exception leaves
          // the loop and exits with status 1, so later x-files do not run and X_MAXUPG still names
          // the last committed one.
          rsf = new UpdateDBtoDate();

          // input directory not specified, use default
          if ((inputDir == null) || (inputDir.length() <= 0))
              inputDir = "script";
          
          rsf.setInputDir(inputDir);
          rsf.setFileName(st.nextToken());

          rsf.loadScriptInfo();
      }

      // When one list is empty the joined string has a leading or trailing comma; StringTokenizer
      // skips the empty token.
      filesToRun = mxsFilesToRun + "," + msgFilesToRun;
      
      filesToRun = filesToRun.replace(".mxs", "");
      filesToRun = filesToRun.replace(".msg", "");
      System.out.println("MXS-MSG-Files to run: " + filesToRun );

      st = new StringTokenizer(filesToRun, ",");
      
      while (st.hasMoreTokens()) 
      {
          rsf = new UpdateDBtoDate();

          // input directory not specified, use default
          if ((inputDir == null) || (inputDir.length() <= 0))
              inputDir = "script";
          
          rsf.setInputDir(inputDir);
          rsf.setFileName(st.nextToken());

          // A failing .mxs or .msg file is only reported, and the loop goes on to the next one.
          try
          {
              rsf.loadScriptInfo();
          }
          catch (Exception e)
          {
              System.out.println("______________________BAD file but continue________________________");
          }          
      }

    }
    catch (Exception e)
    {
      // Exit status 1 marks a failed x-file or setup step; the run reaches the final exit status 0
      // only when no exception escaped.
      System.out.println("Error: " + e.getMessage());
      System.exit(1);
    }

    System.out.println("Ok: _______");
    System.exit(0);
  }

  
  
}
