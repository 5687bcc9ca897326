/*
 * Exports class metadata from the maxobject, maxattribute and maxservice tables into two
 * semicolon-delimited text files, classnames.dat and services.dat, under <root>/en/<input dir>.
 * main parses the -c argument and opens a JDBC connection from a properties file at a fixed
 * relative path. It then creates a time-stamped log file in <root>/log and calls writeDATFile,
 * which runs both writers on the same connection. The log stream in the out field is shared by
 * both writers and closed by writeDATFile, so setupLogfile must run first, once per run. The root
 * directory is the class path root, or the working directory when that cannot be found.
 */
package psdi.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.Properties;

import psdi.util.DBConnect;
import psdi.util.MXProperties;

/**
 * The ListMetaDataClasses tool lists the Maximo object, attribute and service classes
 * into DAT files.
 */
public class ListMetaDataClasses {

	/**
	 * Set by setupLogfile; out is the log stream both writers print to, and writeDATFile closes it
	 * in its finally block.
	 */
	FileOutputStream fo = null;
    PrintStream out = null;
    /**
     * Filled by getConnection with the loaded database settings.
     */
    Properties properties = null;
    String errorTxt = "";

    // Database type
    int dbType = 0;

    /**
     * Subdirectory under en that receives the DAT files; set through setInputDir from -c, or
     * "script" by default.
     */
    String inDir = null;
    String propfile = null;
    String propdir = null;
    String outfile = null;
    String outdir = null;
    String user = null;
    String password = null;
    String dbUrl = null;
    String classDir = null;

	/**
	 * The properties path is relative to the current working directory, not to getRootDirectory.
	 * Any failure is printed and swallowed, so the caller gets null rather than an exception; main
	 * turns null into a fatal error.
	 */
	public Connection getConnection() {
		// Indicates the Maximo Property Filename to pull the following parms from
		String propFileName = "maximo.properties";
		// Indicates the directory holding the Maximo property file.
		String propDir = ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties";
		Connection conDB = null;
		  try {
				FileInputStream fis = new FileInputStream(propDir + File.separator + propFileName);
                properties = MXProperties.loadProperties(fis, false);
				String url = properties.getProperty("mxe.db.url", "");
				String user = properties.getProperty("mxe.db.user", "maximo");
				String password = properties.getProperty("mxe.db.password", "maximo");
				// The driver class named by mxe.db.driver is instantiated and registered with
				// DriverManager before DBConnect opens the connection.
				Driver driver = (Driver)Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
				DriverManager.registerDriver(driver);
				// The schema owner falls back to MAXIMO when mxe.db.schemaowner is absent.
				conDB = DBConnect.getConnection(url, user, password, properties.getProperty("mxe.db.schemaowner", "MAXIMO"));

		} catch (Exception e) {e.printStackTrace();}

		return conDB;

	}


    public String getScriptErrorFileName()
    throws Exception {
        String newFileName = null;
        try {
            GregorianCalendar cal = new GregorianCalendar();
            // Produces listmetadataclass + yyyyMMddHHmmss + .log from the local clock, for example
            // month field 2 becomes 03 and hour 9 becomes 09.
            newFileName = "listmetadataclass" +
                    cal.get(GregorianCalendar.YEAR) +
                    ((new Integer(cal.get(GregorianCalendar.MONTH)).intValue() + 1 < 10) ? "0" + new Integer(cal.get(GregorianCalendar.MONTH) + 1) : "" + new Integer(cal.get(GregorianCalendar.MONTH) + 1)) +
                    ((new Integer(cal.get(GregorianCalendar.DAY_OF_MONTH)).intValue() < 10) ? "0" + cal.get(GregorianCalendar.DAY_OF_MONTH) : "" + cal.get(GregorianCalendar.DAY_OF_MONTH)) +
                    ((new Integer(cal.get(GregorianCalendar.HOUR_OF_DAY)).intValue() < 10) ? "0" + cal.get(GregorianCalendar.HOUR_OF_DAY) : "" + cal.get(GregorianCalendar.HOUR_OF_DAY)) +
                    ((new Integer(cal.get(GregorianCalendar.MINUTE)).intValue() < 10) ? "0" + cal.get(GregorianCalendar.MINUTE) : "" + cal.get(GregorianCalendar.MINUTE)) +
                    ((new Integer(cal.get(GregorianCalendar.SECOND)).intValue() < 10) ? "0" + cal.get(GregorianCalendar.SECOND) : "" + cal.get(GregorianCalendar.SECOND)) +
                    ".log";
            return newFileName;
        } catch (Exception e) {
            throw e;
        }
    }


    public String getRootDirectory()
    throws Exception {
        String rootDirName = null;

        try {
            // The URL's file part is used; on Unix "/opt/tools/classes/" becomes
            // "opt/tools/classes/" after the first character is dropped, then
            // "/opt/tools/classes/" after the separator is restored, then "/opt/tools/classes"
            // after the trailing slash is stripped.
            URL u = getClass().getResource("/");
            if (u != null) {
                String s = u.getFile();
                // replace any %20 in the name with spaces
                s = s.replaceAll("%20", " ");
                // drop the leading character of the path
                if (s != null && s.length() > 1) {
                    rootDirName = s.substring(1);
                }
            }
            // If the root directory couldn't be read from the class path...
            if (rootDirName == null) {
                // Fallback when the class path root resource is not found.
                rootDirName = System.getProperty("user.dir");
            }
        }
        catch (Exception e) {
            throw e;
        }

        // Prepend the separator if missing and strip a trailing one
        if (rootDirName.indexOf(("/")) > -1) {
            // On Windows the separator is a backslash, so neither branch fires:
            // "/C:/tools/classes/" ends as "C:/tools/classes/" with its trailing slash kept.
            if (File.separatorChar == '/' && !rootDirName.startsWith(File.separator)) {
                rootDirName = File.separator + rootDirName;
            }
            if (rootDirName.endsWith(File.separator)) {
                rootDirName = rootDirName.substring(0, rootDirName.length() - 1);
            }
        }

        return rootDirName;
    }

    /**
     * Returns the directory that holds propfile on the class path, without the trailing separator,
     * or null when the resource is not found.
     */
    public String getMaximoPropDirectory()
            throws Exception {
        String rootDir = null;

        try {
            URL u = getClass().getResource("/" + propfile);
            if (u != null) {
                rootDir = u.getPath();
                // replace any %20 in the name with spaces
                rootDir = rootDir.replaceAll("%20", " ");
            }

            if (rootDir != null) {
                // This code finds the index of the file name...
                int ind = rootDir.lastIndexOf(propfile);
                if (ind > 0) {
                    // ind - 1 also drops the separator before the file name, for example
                    // "/app/props/maximo.properties" gives ind 11 and "/app/props"; if the name
                    // sits at index 0 the path is returned unchanged.
                    rootDir = rootDir.substring(0, ind - 1);
                }
            }
            return rootDir;
        }
        catch (Exception e) {
            throw e;
        }

    }

    public void setupLogfile(String filename)
    throws Exception {
        try {
            String rootDir = getRootDirectory();
            String temp = rootDir +
                          File.separator + "log";
            File testdir = new File(temp);
            if (!testdir.exists() ||
                !testdir.isDirectory()) {
                // mkdir creates only the last level, so the root directory itself must already
                // exist.
                testdir.mkdir();
            }
            
            // A failed mkdir is only reported; opening the file below then throws, and main exits
            // with 1.
            if (!testdir.exists() ||
                    !testdir.isDirectory()) {
                    System.out.println("Could not create log directory " +  temp);
            }

            // Points to the location of the log file.
            temp = temp + File.separator + filename;
            // append is false, so an existing log of the same name is overwritten.
            fo = new FileOutputStream(temp, false);
            out = new PrintStream(fo);

        } catch (Exception e) {
            throw e;
        }
    }
 
	public static void main(String[] argv) {
		ListMetaDataClasses rm = null;
		String inputDir = null;
		Connection con = null;
        String newMSFileName = null;

		// Parse out parameters
        try {
            for (int i = 0; i < argv.length; i++) {
                // Every argument is split into a two-character prefix and a value; an argument
                // shorter than two characters throws here, and main exits with 1. Because only two
                // characters are compared, "-help" and any other "-h..." argument match the help
                // branch.
                String paramName = argv[i].substring(0, 2);
                String paramValue = argv[i].substring(2);
                if (paramValue == null || paramValue.length() <= 0) {
                	paramValue = "";
                }
                // User help was requested...
                if (paramName.equalsIgnoreCase("-h") ||
                    paramName.equalsIgnoreCase("-help")) {
                    System.out.println("Usage : -c<input directory name> -h<help>\n");
                    System.exit(0);
                
                } else if (paramName.equalsIgnoreCase("-c")) {

                    // An empty -c value is rejected; if -c is repeated, the last value wins.
                    if (paramValue.equals("")) {
                        throw new Exception("-c parameter was specified but no output subdirectory was specified.");
                    }

                    inputDir= paramValue;

                } else {
                    // ERROR - Unsupported parameter
                    throw new Exception("Invalid parameter: " + paramName);
                }
            }
            
            rm = new ListMetaDataClasses();            
            
            // Set the input directory
            if (inputDir == null || inputDir.length() <= 0) {
                inputDir = "script";
            }
            rm.setInputDir(inputDir);

            // Get a database connection.
            try {
           		con = rm.getConnection();
           		// A null connection is turned into an exception so that the inner catch exits with
           		// 1 before any log file exists.
           		if (con == null) {
           		    throw new Exception("No database connection.");
           		}
            }
            catch (Exception ee) {
                ee.printStackTrace();
          		System.out.println("Error getting connection from the database.");
                System.exit(1);
            }

            // Builds a time-stamped log file name.
            newMSFileName = rm.getScriptErrorFileName();

            // Creates log directory and log file.
            System.out.println("Log file: " + newMSFileName);
            // Must precede writeDATFile, because both writers print to the out stream this sets.
            rm.setupLogfile(newMSFileName);
   
            // Write the output classes file.
            rm.writeDATFile(con);

            if (con != null) {
                // The shown statements only query, so the commit ends the transaction before the
                // connection is closed.
                con.commit();
                con.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (con != null) {
                    // Rollback and close failures are ignored so that the exit code stays 1.
                    con.rollback();
                    con.close();
                }
            }catch (Exception e1) {}
            System.exit(1);
        }

        System.exit(0);
    }


    /**
     * Only stores the name; it is resolved against the root directory when each DAT file is
     * written.
     */
    public void setInputDir(String dirName) {
        this.inDir = dirName;
    }

    /**
     * Writes the class names and services DAT files
     * @param con
     * @throws Exception
     */
    public void writeDATFile(Connection con) throws Exception
    {
        try { 
            String rootDir = getRootDirectory();
            
            // services.dat is written only if classnames.dat succeeded, since an exception skips
            // the second call.
            writeMaxObjDATFile(con, rootDir);
            writeServicesDATFile(con, rootDir);
        
        } catch (Exception e) {
            // Errors are written to the log as stack traces and then rethrown, so main rolls
            // back and exits with 1.
            ByteArrayOutputStream stackOut = new ByteArrayOutputStream();
            // The trace is rendered into a byte buffer so that it reaches the log in one println
            // before the exception is rethrown.
            e.printStackTrace(new PrintWriter(stackOut, true));
            out.println(stackOut.toString());
            throw e;
        } finally {
            // Flush and close the message log file
            if (out != null) {
                out.flush();
                // Once closed, the log cannot be reused, so setupLogfile must run again before
                // another writeDATFile on this instance.
                out.close();
            }
        }

    }

    
    /**
     * Writes a [TABLES] section of objectname;classname lines and then a [COLUMNS] section of
     * objectname;attributename;classname lines, each ending in CRLF. An existing file is
     * overwritten, and a missing target directory makes FileWriter throw.
     */
    public void  writeMaxObjDATFile(Connection con, String rootDir) throws Exception {
        
        String fnClassNames = "classnames.dat";
        Statement s = null;
        Statement s2 = null;
        FileWriter writer = null;
        File outputFile = null;

        try {
              
            String classSQL = "select objectname,classname from maxobject order by objectname asc";
            String classSQL2 = "select objectname,attributename,classname from maxattribute order by objectname,attributename asc";

            
            // Get the list of classes
            s = con.createStatement();
            // A second Statement is needed because running a new query on a JDBC Statement closes
            // its current ResultSet, and both result sets are read here.
            s2 = con.createStatement();
            // Both queries run before the file is opened, so an SQL error leaves any existing
            // classnames.dat untouched.
            ResultSet rs  = s.executeQuery(classSQL); 
            ResultSet rs2  = s2.executeQuery(classSQL2); 

            // Build the output file in the script directory
            String scriptDir = rootDir + File.separator + "en" + File.separator + this.inDir;
            outputFile = new File(scriptDir, fnClassNames);
            writer = new FileWriter(outputFile);
            System.out.println("Writing DAT file " + outputFile.getName() );
            out.println("Writing DAT file " + outputFile.getName());
            
            // Objects to write
            String tableName = null;
            String className = null;
            String attributeName = null;
            
            writer.write("[TABLES]\r\n\r\n");
            while (rs.next()) {
                tableName = rs.getString(1);
                className = rs.getString(2);
                // A null class is written as an empty field, so an object without a class still
                // yields "NAME;".
                if (className == null) {
                    className = "";
                }
                writer.write(tableName + ";" + className + "\r\n");
            }
            
            writer.write("\r\n[COLUMNS]\r\n\r\n");
            while (rs2.next()) {
                tableName = rs2.getString(1);
                attributeName = rs2.getString(2);
                className = rs2.getString(3);
                if (className == null) {
                    className = "";
                }
                writer.write(tableName + ";" + attributeName + ";" + className + "\r\n");
            }
               
            

        } catch (Exception e) {
            System.out.println("Problem writing File " +  fnClassNames);
            out.println("Problem writing File " +  fnClassNames);
            throw e;

        } finally {
            // Close any open resources.
            if (s != null) {
                // Closing each Statement also closes its ResultSet.
                s.close();
            }
            if (s2!= null) {
                s2.close();
            }
            if (writer!= null) {
                writer.close();
            }
        }
    }
    
    /**
     * Writes a [Services] header and then one servicename;classname; line per row, sorted by
     * service name, into the same en/<input dir> directory as classnames.dat.
     */
    public void writeServicesDATFile(Connection con, String rootDir) throws Exception {

        String fnClassNames = "services.dat";
        Statement s = null;
        FileWriter writer = null;
        File outputFile = null;

        try {
              
            String servicesSQL = "select servicename,classname from maxservice order by servicename asc";

            
            // Get the list of services
            s = con.createStatement();
            // The query runs before the file is opened, so an SQL error leaves any existing
            // services.dat untouched.
            ResultSet rs  = s.executeQuery(servicesSQL); 

            // Build the output file in the script directory
            String scriptDir = rootDir + File.separator + "en" + File.separator + this.inDir;
            outputFile = new File(scriptDir, fnClassNames);
            writer = new FileWriter(outputFile);
            System.out.println("Writing DAT file " + outputFile.getName() );
            out.println("Writing DAT file " + outputFile.getName());
            
            // Objects to write
            String serviceName = null;
            String className = null;

            writer.write("[Services]\r\n\r\n");
            while (rs.next()) {
                serviceName = rs.getString(1);
                className = rs.getString(2);
                // Each line ends with a semicolon after the class name; unlike classnames.dat, a
                // null class name is not replaced, so string concatenation writes it as null.
                writer.write(serviceName + ";" + className + ";" + "\r\n");
            }
               
            

        } catch (Exception e) {
            System.out.println("Problem writing File " +  fnClassNames);
            out.println("Problem writing File " +  fnClassNames);
            throw e;

        } finally {
            // Close any open resources.
            if (s != null) {
                s.close();
            }
            if (writer!= null) {
                writer.close();
            }
        }
        
    }

}
