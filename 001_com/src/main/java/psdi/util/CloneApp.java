/*
 * Copies an existing application under a new name in two parts: its page and help folders on disk,
 * and its rows in the application, signature-option and menu tables. main parses one-letter
 * switches into the instance, then calls init, which must run before the other steps: it resolves
 * connection settings, validates the folder names, opens the connection and, in script mode, opens
 * the .sql file. generateAppFiles copies folders only when no script file was requested, and
 * updateDB either runs the inserts or prints them to that file. Status and error lines are looked
 * up by tag in the server message cache, with hard-coded text used when the lookup fails.
 */
package psdi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Properties;

import psdi.server.MXServer;

/**
 * @class CloneApp
 * This program clones an existing application.
 */

public class CloneApp {
  /**
   * Fallbacks used by init when neither a switch nor the properties file supplies a value.
   */
  private static final String defaultUsername = "maximo";
  private static final String defaultPassword = "maximo";
  private static final String defaultDriver = "oracle.jdbc.OracleDriver";
  private static final String defaultURL = "jdbc:oracle:thin:";
  
  /**
   * Connection settings stay null until set by a switch; init fills only those still null, so a
   * switch always wins over the properties file whatever the switch order.
   */
  private String username = null;
  private String password = null;
  private String driver = null;
  private String url = null;
  private Connection con = null;
  /**
   * Replaced in init by the value stored under the YES variable in maxvars when that row exists.
   */
  private String YES = "Y";
  /**
   * Root under which the app and help subfolders are copied; a relative path resolves against the
   * working directory.
   */
  private String jspRoot = "jsp";
  /**
   * Folder names are lowercased by their setters; updateDB uppercases them again for the table
   * keys.
   */
  private String appNewFolder = null;
  private String appOrigFolder = null;
  private String module = null;
  private String position = null;
  /**
   * Set by -f; null when no file was given or loading failed, and init then uses only switches and
   * defaults.
   */
  private Properties properties = null;
  /**
   * When true, updateDB writes SQL to scriptStream instead of executing it, and main skips copying
   * files.
   */
  private boolean outputFile = false;
  private String outputFileName = null;
  private FileOutputStream out;
  private PrintStream scriptStream;

  public static void main(String argv[]) {
    System.out.println("\nClone Application Program - v1.0");
    System.out.println("For use with Java JDK 1.3 or higher");
    System.out.println("Copyright (c) Acme Corp 1998-2001.  All rights reserved.\n");

    CloneApp cloneapp = new CloneApp();

    // Each argument is a dash, one switch letter and its value with no space, e.g. -nmyasset gives
    // switch n with value myasset; the case of the letter is ignored.
    for (int i = 0; i < argv.length; i++) {
      String param = argv[i].substring(2); // do it here once
      switch (argv[i].substring(1, 2).toLowerCase().charAt(0)) {
        case 'u':
          cloneapp.setUsername(param);
          break;
        case 'p':
          cloneapp.setPassword(param);
          break;
        case 'd':
          cloneapp.setDriver(param);
          break;
        case 'c':
          cloneapp.setUrl(param);
          break;
        case 'r':
          cloneapp.setJspRoot(param);
          break;
        case 'n':
          cloneapp.setNewAppFolder(param);
          break;
        case 'o':
          cloneapp.setOrigAppFolder(param);
          break;
        case 'm':
          cloneapp.setModule(param);
          break;
        case 's':
          cloneapp.setPosition(param);
          break;
        case 'f':
          cloneapp.loadProperties(param);
          break;
        case 'q':
          cloneapp.setOutputFile(param);
          break;
        // An unrecognised letter prints the usage and exits before any folder or table is touched.
        default:
          System.out.println("CloneApp - Clone MAXIMO Applications\n");
          System.out.println("\tSwitches:");
          System.out.println("\t\t-fPROPERTY FILENAME");
          System.out.println("\t\t-dDATABASEDRIVER");
          System.out.println("\t\t-cCONNECTSTRING");
          System.out.println("\t\t-uUSERNAME ");
          System.out.println("\t\t-pPASSWORD ");
          System.out.println("\t\t-nNEWAPPNAME (REQUIRED) ");
          System.out.println("\t\t-oORIGAPPNAME (REQUIRED) ");
          System.out.println("\t\t-rJSPROOT ");
          System.out.println("\t\t-mMODULE");
          System.out.println("\t\t-sSTARTCENTERPOSITION");
          System.out.println("\t\t-qOUTPUTFILENAME");
          
          System.out.println("\n");
          System.exit(0);
      }

    }
    
    // Each message uses the same pattern: fetch the tagged text from the server cache, ignore any
    // failure, and let the finally block supply fixed text when nothing was found.
    String msg_from_maxmessages = null;
    try {
    	if (MXServer.getMXServer().getMaxMessageCache() != null) {
    		msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    		getTaggedMessage("system","cloneapp01").getMessage();
    	}
    }
    catch(Exception e) {        
    }
    finally {
    	if (msg_from_maxmessages == null) {
    		msg_from_maxmessages = "BMXAA6859I - " + "Initializing the clone application program.";
    	}
    }
    System.out.print(msg_from_maxmessages);
    
    // Must come before every other step, since it opens con and, in script mode, scriptStream,
    // both of which updateDB uses.
    cloneapp.init();
    
    msg_from_maxmessages = null;
    try {
    	if (MXServer.getMXServer().getMaxMessageCache() != null) {
    		msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    		getTaggedMessage("system","cloneapp02").getMessage();
    	}
    }
    catch(Exception e) {        
    }
    finally {
    	if (msg_from_maxmessages == null) {
    		msg_from_maxmessages = "BMXAA6860I - " + "The clone application program is done.";
    	}
    }
    System.out.println(msg_from_maxmessages);
    
    // Without -q the folders are copied before the rows are inserted; with -q no files are copied
    // and only the script is written.
    if (cloneapp.outputFile == false) {
    	msg_from_maxmessages = null;
    	try {
    		if (MXServer.getMXServer().getMaxMessageCache() != null) {
    			msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    			getTaggedMessage("system","cloneapp03").getMessage();
    		}
    	}
    	catch(Exception e) {        
    	}
    	finally {
    		if (msg_from_maxmessages == null) {
    			msg_from_maxmessages = "BMXAA6861I - " + "The cloned application files are being created.";
    		}
    	}
    	System.out.print(msg_from_maxmessages);
    	
    	cloneapp.generateAppFiles();
    	
    	msg_from_maxmessages = null;
    	try {
    		if (MXServer.getMXServer().getMaxMessageCache() != null) {
    			msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    			getTaggedMessage("system","cloneapp02").getMessage();
    		}
    	}
    	catch(Exception e) {        
    	}
    	finally {
    		if (msg_from_maxmessages == null) {
    			msg_from_maxmessages = "BMXAA6860I - " + "The clone application program is done.";
    		}
    	}
    	System.out.println(msg_from_maxmessages);
    	
    	msg_from_maxmessages = null;
    	try {
    		if (MXServer.getMXServer().getMaxMessageCache() != null) {
    			msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    			getTaggedMessage("system","cloneapp04").getMessage();
    		}
    	}
    	catch(Exception e) {        
    	}
    	finally {
    		if (msg_from_maxmessages == null) {
    			msg_from_maxmessages = "BMXAA6862I - " + "The database tables are being updated.";
    		}
    	}
    	System.out.print(msg_from_maxmessages);
    	cloneapp.updateDB();
    }
    else { 
    	msg_from_maxmessages = null;
    	// The output name fills the message placeholder; the .sql suffix matches the file opened
    	// in init.
    	Object param_msg[] = {cloneapp.outputFileName};
    	try {
    		if (MXServer.getMXServer().getMaxMessageCache() != null) {
    			msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    			getTaggedMessage("system","cloneapp05").getMessage(param_msg);
    		}
    	}
    	catch(Exception e) {        
    	}
    	finally {
    		if (msg_from_maxmessages == null) {
    			msg_from_maxmessages = "BMXAA6863I - " + "Script file " + cloneapp.outputFileName + ".sql is being generated.";
    		}
    	}
    	System.out.print(msg_from_maxmessages);
    	cloneapp.updateDB();
    }
    
    msg_from_maxmessages = null;
    try {
    	if (MXServer.getMXServer().getMaxMessageCache() != null) {
    		msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    		getTaggedMessage("system","cloneapp02").getMessage();
    	}
    }
    catch(Exception e) {        
    }
    finally {
    	if (msg_from_maxmessages == null) {
    		msg_from_maxmessages = "BMXAA6860I - " + "The clone application program is done.";
    	}
    }
    System.out.println(msg_from_maxmessages);
	
    msg_from_maxmessages = null;
    try {
      if (MXServer.getMXServer().getMaxMessageCache() != null) {
          msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
              getTaggedMessage("system","cloneapp06").getMessage();
      }
    }
    catch(Exception e) {
    }
    finally {
        if (msg_from_maxmessages == null) {
            msg_from_maxmessages = "BMXAA6864I - " + "The Clone application program finished.";
        }
    }
    System.out.println(msg_from_maxmessages);
  }
  /**
   * Failures are only printed; properties is then null, so init ignores the file entirely.
   */
  private void loadProperties(String propFileName) {
    try {
      FileInputStream fis = new FileInputStream(propFileName);
      properties = MXProperties.loadProperties(fis, false);
    }
    catch (Exception e) {
      properties = null;
      e.printStackTrace();
    }
  }

  public void setUsername(String s) {
    username = s;
  }

  public void setPassword(String s) {
    password = s;
  }

  public void setDriver(String s) {
    driver = s;
  }

  public void setUrl(String s) {
    url = s;
  }

  /**
   * Folder and file names are lowercased, so -nMyAsset and -nmyasset give the same folder; module
   * and position are uppercased instead.
   */
  public void setJspRoot(String s) {
    jspRoot = s.toLowerCase();
  }

  public void setNewAppFolder(String s) {
    appNewFolder = s.toLowerCase();
  }

  public void setOrigAppFolder(String s) {
    appOrigFolder = s.toLowerCase();
  }

  public void setModule(String s) {
    module = s.toUpperCase();
  }

  public void setPosition(String s) {
    position = s.toUpperCase();
  }
  
  /**
   * Any -q switch, even one with an empty name, turns on script mode.
   */
  public void setOutputFile(String s) {
	  outputFile = true;
	  outputFileName = s.toLowerCase();
  }

  /**
   * Resolves each connection value in the order switch, properties key, default; then validates
   * the folders, connects, checks the module and opens the script file. A failure at any of these
   * steps prints a message and ends the JVM.
   */
  public void init() {
    if (properties != null) {
      if (driver == null) {
        driver = properties.getProperty("mxe.db.driver", defaultDriver);
      }
      if (url == null) {
        url = properties.getProperty("mxe.db.url", defaultURL);
      }

      if (username == null) {
        username = properties.getProperty("mxe.db.user", defaultUsername);
      }

      if (password == null) {
        password = properties.getProperty("mxe.db.password", defaultPassword);
      }
    }
    else {
      if (driver == null) {
        driver = defaultDriver;
      }

      if (url == null) {
        url = defaultURL;
      }

      if (username == null) {
        username = defaultUsername;
      }

      if (password == null) {
        password = defaultPassword;
      }
    }

    // The original folder is required; without it the program prints the message and stops.
    if (appOrigFolder == null) {
    	String msg_from_maxmessages = null;
    	try {
    		if (MXServer.getMXServer().getMaxMessageCache() != null) {
    			msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    			getTaggedMessage("system","cloneapp07").getMessage();
    		}
    	}
    	catch(Exception e) {        
    	}
    	finally {
    		if (msg_from_maxmessages == null) {
    			msg_from_maxmessages = "BMXAA6865E - " + "The folder that contains the original application to clone is not specified.";
    		}
    	}
    	System.out.println(msg_from_maxmessages);
    	System.exit(0);
    }

    if (appNewFolder == null) {
    	String msg_from_maxmessages = null;
    	try {
    		if (MXServer.getMXServer().getMaxMessageCache() != null) {
    			msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    			getTaggedMessage("system","cloneapp08").getMessage();
    		}
    	}
    	catch(Exception e) {        
    	}
    	finally {
    		if (msg_from_maxmessages == null) {
    			msg_from_maxmessages = "BMXAA6866E - " + "The folder in which to clone the application is not specified.";
    		}
    	}
    	System.out.println(msg_from_maxmessages);
    	System.exit(0);
    }

    // Length is counted after lowercasing, so a new name of nine or more characters, e.g.
    // myassetxx, is rejected.
    if (appNewFolder.length() > 8) {
    	String msg_from_maxmessages = null;
    	try {
    		if (MXServer.getMXServer().getMaxMessageCache() != null) {
    			msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    			getTaggedMessage("system","cloneapp09").getMessage();
    		}
    	}
    	catch(Exception e) {        
    	}
    	finally {
    		if (msg_from_maxmessages == null) {
    			msg_from_maxmessages = "BMXAA6867E - " + "The new application folder name must be 8 characters or fewer.";
    		}
    	}
    	System.out.println(msg_from_maxmessages);
    	System.exit(0);
    }
    
    // An empty or missing -q name falls back to the new folder name, e.g. an empty -q with
    // -nmyasset writes myasset.sql.
    if (outputFileName == null || outputFileName.equals("")) {
    	outputFileName = appNewFolder;
    }
    try {
      // Loading the driver class registers it with DriverManager before DBConnect asks for a
      // connection; the schema owner comes from the properties file or a fixed default.
      Class.forName(driver).newInstance();
      con = DBConnect.getConnection(url, username, password,
    		  (properties == null)
    		  ? "MAXIMO"
    		  : properties.getProperty("mxe.db.schemaowner", "MAXIMO"));
      Statement s = con.createStatement();
      s.execute("select varvalue from maxvars where varname = 'YES'");
      ResultSet rs = s.getResultSet();
      // Only the first row is read; with no row the field keeps its initial value.
      if (rs.next()) {
        YES = rs.getString(1);
      }
      rs.close();
      s.close();
    }
    catch (Throwable t) {
      t.printStackTrace();
      System.exit(0);
    }

    try {
      PreparedStatement s = con.prepareStatement("select module from maxmodules where module = ?");
      // Without -m the fixed literal is looked up instead of a module name; a missing row stops
      // the program.
      String mod = (module == null)
          ? "module"
          : module;
      s.setString(1, mod);
      ResultSet rs = s.executeQuery();
      if (!rs.next()) {
    	  Object param_msg[] = {mod};
    	  String msg_from_maxmessages = null;
    	  try {
    		  if (MXServer.getMXServer().getMaxMessageCache() != null) {
    			  msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    			  getTaggedMessage("system","cloneapp10").getMessage(param_msg);
    		  }
    	  }
    	  catch(Exception e) {        
    	  }
    	  finally {
    		  if (msg_from_maxmessages == null) {
    			  msg_from_maxmessages = "BMXAA6868E - " + "Module " + mod + " does not exist.";
    		  }
    	  }
    	  System.out.println(msg_from_maxmessages);
          System.exit(0);
      }
      rs.close();
      s.close();

    }
    catch (Throwable t) {
      t.printStackTrace();
      System.exit(0);
    }
    
    // Opening the script file here, before any SQL is built, means a bad path stops the program
    // before anything is written.
    if (outputFile) {
    	try {
    		out = new FileOutputStream(outputFileName + ".sql");
    	}
    	catch (FileNotFoundException fnf) {
    		fnf.printStackTrace();
    		System.exit(0);
    	}
    	scriptStream = new PrintStream(out );
    }
  }

  /**
   * Builds each insert from a template and either executes it on con or prints it to scriptStream,
   * so the same SQL text serves both modes.
   */
  public void updateDB() {
    String currentStatement = null;
    try {
      Statement s = con.createStatement();
      // Both names are uppercased for the key columns: with -oasset -nmyasset, {0} becomes MYASSET
      // and {1} becomes ASSET.
      String params[] = {appNewFolder.toUpperCase(),
                         appOrigFolder.toUpperCase()};

      // In MessageFormat a doubled single quote yields one literal quote, so ''{0}'' becomes
      // 'MYASSET'. The second and third statements split the signature options: the one named
      // after the original app is copied under the new app's name, and all others keep their
      // names. The menu copy takes only rows of the two listed menu types.
      final String STMNTS[] = {
          "insert into maxapps ( app, description, apptype, docenabled, maintbname, keycolumn, isjava ) select ''{0}'', description, apptype, docenabled, maintbname, keycolumn, isjava from maxapps where app = ''{1}'' ",
          "insert into sigoption( app, optionname, description,  image,  esigenabled ) select ''{0}'', optionname, description,  image, esigenabled from sigoption where app = ''{1}'' and optionname != ''{1}'' ",
          "insert into sigoption( app, optionname, description,  image,  esigenabled ) select ''{0}'', ''{0}'', description,  image, esigenabled from sigoption where app = ''{1}'' and optionname = ''{1}''",
          "insert into maxmenu( menutype, moduleapp, position, subposition, elementtype, key, headerdescription, url, visible, image, accesskey) select menutype, ''{0}'', position, subposition, elementtype, key, headerdescription, url, visible, image, accesskey from maxmenu where moduleapp = ''{1}'' and menutype in (''APPMENU'',''APPTOOL'')"
      };

      for (int xx = 0; xx < STMNTS.length; xx++) {
        currentStatement = new MessageFormat(STMNTS[xx]).format(params);
        if (!this.outputFile) {
        	s.execute(currentStatement);
        }
        else {
        	scriptStream.println(currentStatement);
        	// The stream is closed after the last statement, so one run writes exactly one script.
        	if (xx == (STMNTS.length - 1)) {
        		scriptStream.close();
        	}
        }
      }

      s.close();
      // DBConnect turns auto-commit off, so the inserts become permanent only at this commit; in
      // script mode nothing was executed, so there is nothing to save.
      con.commit();
    }
    catch (SQLException e) {
    	// currentStatement holds the formatted text that failed, so the message shows which insert
    	// broke.
    	Object param_msg[] = {currentStatement};
    	String msg_from_maxmessages = null;
    	try {
    		if (MXServer.getMXServer().getMaxMessageCache() != null) {
    			msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    			getTaggedMessage("system","cloneapp11").getMessage(param_msg);
    		}
    	}
    	catch(Exception err) {        
    	}
    	finally {
    		if (msg_from_maxmessages == null) {
    			msg_from_maxmessages = "BMXAA6869E - " + "The database cannot be updated with the current statement: " + currentStatement;
    		}
    	}
    	System.out.println(msg_from_maxmessages);
      e.printStackTrace();
      System.exit(0);
    }
  }

  /**
   * Copies the app folder unchanged, then the help folder, where the original's .htm file, e.g.
   * asset.htm, is written as myasset.htm.
   */
  public void generateAppFiles() {
	  String ps = File.separator;
    generateFiles(jspRoot + ps + "app" + ps + appOrigFolder,
                  jspRoot + ps + "app" + ps + appNewFolder, null, null);
    generateFiles(jspRoot + ps + "help" + ps + appOrigFolder,
    		jspRoot + ps + "help" + ps + appNewFolder,
                  appNewFolder + ".htm", appOrigFolder + ".htm");
  }

  /**
   * Recursively copies sourceFolderName into destinationFolderName; when renameFile is given, the
   * first file with that name in this folder is written under filename instead.
   */
  private void generateFiles(String sourceFolderName,
                             String destinationFolderName,
                             String filename,
                             String renameFile) {
    try {
      File sourceFolder = new File(sourceFolderName);
      String ps = File.separator;
      if (!sourceFolder.exists()) {
    	  Object param_msg[] = {sourceFolderName};
    	  String msg_from_maxmessages = null;
    	  try {
    		  if (MXServer.getMXServer().getMaxMessageCache() != null) {
    			  msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
    			  getTaggedMessage("system","cloneapp12").getMessage(param_msg);
    		  }
    	  }
    	  catch(Exception e) {        
    	  }
    	  finally {
    		  if (msg_from_maxmessages == null) {
    			  msg_from_maxmessages = "BMXAA6870E - " + "Folder " + sourceFolderName + " does not exist.";
    		  }
    	  }
    	  System.out.println(msg_from_maxmessages);
    	  System.exit(0);
      }
      File destinationFolder = new File(destinationFolderName);
      if (!destinationFolder.exists()) {
        // mkdirs also creates missing parent folders, so the whole jspRoot/app/name path can be
        // built in one call.
        destinationFolder.mkdirs();
      }
      // Subfolders recurse with null names, so renaming applies only to files directly in the top
      // folder.
      String[] list = sourceFolder.list();
      for (int xx = 0; xx < list.length; xx++) {
        File sourceFile = new File(sourceFolderName, list[xx]);
        if (sourceFile.isDirectory()) {
          generateFiles(sourceFolderName + ps + list[xx],
                        destinationFolderName + ps + list[xx], null, null);
        }
        else {

          FileInputStream fis = new FileInputStream(sourceFile);

          // Each file is read whole into one array sized from its length.
          byte buffer[] = new byte[(int) sourceFile.length()];
          fis.read(buffer);
          File destinationFile = null;
          // After a match both names are cleared, so later files in the same loop take the last
          // branch and keep their own names.
          if (renameFile != null) {
            if (list[xx].equals(renameFile) == true) {
              destinationFile = new File(destinationFolderName,
                                         (filename == null)
                                         ? (list[xx])
                                         : (filename));
              renameFile = null;
              filename = null;
            }
            else {
              destinationFile = new File(destinationFolderName, list[xx]);
            }
          }
          else {
            // In the shown calls filename is null whenever renameFile is, so here each file keeps
            // its name.
            destinationFile = new File(destinationFolderName,
                                       (filename == null)
                                       ? (list[xx])
                                       : (filename));
          }
          FileOutputStream fos = new FileOutputStream(destinationFile);

          fos.write(buffer);
        }

      }
    }
    catch (Throwable t) {
      // An I/O failure prints the trace and ends the program, leaving files already copied in
      // place.
      t.printStackTrace();
      System.exit(0);
    }
  }
}
