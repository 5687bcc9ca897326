/*
 * Command-line tool that exports translated report labels from the database into per-language
 * properties files under the BIRT libraries folder. main turns the arguments into a flag map.
 * setup resolves the file, folder, database and log settings and opens a timestamped log.
 * getConnection builds the JDBC connection, and loadReportProperties runs two label queries and
 * writes each result with writePropertiesFile. The calls must come in that order, because later
 * methods read the properties, rootDir and log stream that setup fills in, and
 * loadReportProperties closes the log when it finishes.
 */
package psdi.tools;

import com.ibm.tivoli.maximo.dbmanage.ScriptDBConnect;
import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import psdi.util.MXProperties;

public class WriteReportProperties {
	/**
	 * Log file and its streams, created by setupLogfile; once msFile is set, setup does not open a
	 * second log, and fo and out are closed when loadReportProperties ends.
	 */
	File msFile = null;
	FileOutputStream fo = null;
	PrintStream out = null;
	/**
	 * Settings loaded from the properties file; getConnection writes the resolved database values
	 * back into it.
	 */
	Properties properties = null;
	String propfile = null;
	String propDir = null;
	/**
	 * Database settings from -u, -p and -a; setup fills any that are blank from the properties
	 * file, with built-in fallbacks for user and password.
	 */
	String user = null;
	String password = null;
	String dbUrl = null;
	/**
	 * Root folder from -r; the BIRT library and log paths are built under it, and loading fails if
	 * it is unset.
	 */
	String rootDir = null;
	
	/**
	 * loadReportProperties
	 *
	 * @param Connection con
	 * @throws Exception
	 */	
	
	public void loadReportProperties(Connection con) throws Exception {
		try{
                    // Checked before any query, so nothing is read or written when no output root
                    // is known.
                    if ( rootDir == null ) {
                        throw new Exception("Maximo root folder name must be specified." );
                    }
			// Base labels come from reportlabel, and the second query takes translated values from
			// l_reportlabel joined by ownerid. Both queries keep only languages enabled in the
			// language table, and each result set is written separately.
			String baseStr="select labelkey,labelvalue,langcode,resourcename   from reportlabel a,language c where a.langcode = c.maxlangcode and c.enabled = 1";
			loadReportProperties(con,baseStr);
			String extraStr = "select labelkey,b.labelvalue,b.langcode,resourcename   from reportlabel a,l_reportlabel b,language c where b.ownerid = a.reportlabelid and b.langcode = c.maxlangcode and c.enabled = 1"; 
			loadReportProperties(con,extraStr);			
			System.out.println("Writereportprop process ends : successful");
		}catch(Exception e){
			System.out.println("Writereportprop process ends : error");
			System.out.println("Please check the log file.");
			System.out.println(e);
			ByteArrayOutputStream stackOut = new ByteArrayOutputStream();
			e.printStackTrace(new PrintWriter(stackOut, true));
			out.println(stackOut.toString());
			throw e;
		} finally {
			if (fo != null) {
				fo.flush();
				fo.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}
	
	/**
	 * Runs one query, groups the rows by target file name into a map of Properties, then writes
	 * all of them in one pass. Columns are read by position: key, value, language code, resource
	 * name. With a null connection nothing is read or written.
	 */
	public void loadReportProperties(Connection con, String query) throws Exception {
		Statement s = null;
		ResultSet rs = null;
		String labelKey = null;
		String labelValue = null;
		String langCode = null;
		String resourceName = null;
		try{
			if(con != null){
				s = con.createStatement();
				rs = s.executeQuery(query);
				HashMap<String, Properties> map = new HashMap<String, Properties>();
				while(rs.next()){
					labelKey = rs.getString(1);
					labelValue = rs.getString(2);
					// Properties rejects null values, so rows without a value are skipped.
					if(labelValue==null){
						continue;
					}
					langCode = rs.getString(3);
					resourceName = rs.getString(4);
					// English rows are left out, so only other languages get files; rows without a
					// resource name are dropped too.
					if((langCode == null||!langCode.equalsIgnoreCase("EN"))
							&&resourceName != null){
						// The language code goes before the extension, so resource
						// common/labels.properties with code DE becomes
						// common/labels_de.properties. Resource names without .properties are
						// ignored.
						int i = resourceName.indexOf(".properties");
						if(i>-1){
							String fileName = resourceName.substring(0,i)+"_"+langCode.toLowerCase()+".properties";
							// A later row with the same key for the same file replaces the earlier
							// value.
							if(map.containsKey(fileName)){
								Properties existP = map.get(fileName);
								if (existP != null) {
									existP.put(labelKey, labelValue);
								}
							}else{
								Properties p = new Properties();
								p.put(labelKey, labelValue);
								map.put(fileName, p);
							}
						}
					}
				}
				writePropertiesFile(map);
			}
		}catch(Exception e){
			// Rollback is attempted and its own failure ignored, so the original exception is the
			// one that reaches the caller.
			try{if(con != null)con.rollback();}catch(Exception e1){};
			throw e;
		}finally{
			try{if(rs !=null)rs.close();}catch(Exception e){}
			try{if(s !=null)s.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Each map key is a file path relative to rootDir/reports/birt/libraries. Only the first slash
	 * splits it into a subfolder and a file name, and no folders are created, so opening the
	 * output throws when the subfolder is missing.
	 */
	public void writePropertiesFile(HashMap<String, Properties> map) throws Exception{
            String birtDir = rootDir+File.separator+"reports"+ File.separator+"birt"+ File.separator+"libraries";
		Iterator newSetIter = map.keySet().iterator();
		while(newSetIter != null&& newSetIter.hasNext()){
			String rptName = (String)newSetIter.next();
			int k = rptName.indexOf("/");
			File rptFiles = null;
			if(k>-1){
				String dirName = rptName.substring(0,k);
				String fileName = rptName.substring(k+1);
                rptFiles = new File(birtDir +File.separator+dirName+File.separator+fileName);
			}else{
                rptFiles = new File(birtDir +File.separator+rptName);
			}
			out.println("Writing properties file: "+rptName);
			FileInputStream rptis = null;
			FileOutputStream rptout = null;
			try{
				Properties p = map.get(rptName);
				// For an existing file the old entries are read and then cleared, so the file ends
				// up holding only this map's entries; a missing file is created.
				if(rptFiles != null&& rptFiles.exists()){
					rptis = new FileInputStream(rptFiles);
					if(rptis != null){
						Properties existP = new Properties();
						existP.load(rptis);
						existP.clear();
						existP.putAll(p);
						rptout = new FileOutputStream(rptFiles);
						// store writes a timestamp comment line and escapes keys and values in the
						// standard properties format; entry order is not kept.
						existP.store(rptout, null);
					}
				}else{
					rptout = new FileOutputStream(rptFiles);
					Properties newP = new Properties();
					newP.putAll(p);
					newP.store(rptout,null);
				}
			}catch(Exception ee){
				throw ee;
			}finally{
				// Streams are closed even when loading or storing fails; the first failure stops
				// all remaining files.
				if(rptout != null){
					rptout.flush();
					rptout.close();
				}
				if(rptis != null){
					rptis.close();
				}
			}
		}
	}
	
	/**
	 * Needs setup to have run, since the properties and the log stream are used. The resolved URL,
	 * user and password are copied into the properties that ScriptDBConnect reads.
	 */
	public Connection getConnection() throws Exception {
		properties.setProperty("mxe.db.url", dbUrl);
		properties.setProperty("mxe.db.user", user);
		properties.setProperty("mxe.db.password", password);
		Connection con = ScriptDBConnect.getConnection(properties);
		// When the connection is an MTConnection, its target context is set to MASTER before it is
		// returned, as the log line states.
		if(con instanceof MTConnection){
			out.println("Using Master context to obtain reportlabel values");
			MTConnection mtc = con.unwrap(MTConnection.class);
			mtc.setTargetContext(MTContext.MASTER);
			return mtc;
		}else{
			return con;
		}
	}
	
	/**
	 * Method used to set up the log file for messages to get sent to
	 */
	public void setupLogfile() throws Exception {
		try {
			// mkdir creates only the last folder of rootDir/tools/maximo/log, so a missing parent
			// leaves it absent; that is only reported here, and opening the file below then
			// throws.
			String temp = rootDir + File.separator+ "tools" + File.separator+"maximo"+ File.separator+"log";
			File testdir = new File(temp);
			if (!testdir.exists() || !testdir.isDirectory()) {
				testdir.mkdir();
			}
			if (!testdir.exists() || !testdir.isDirectory()) {
				System.out.println("Could not create log directory " + temp);
			}
			String fileName = getErrorFileName();
			temp = temp + File.separator + fileName;
			msFile = new File(temp);

			// false truncates any existing file of the same name; the timestamp down to the second
			// keeps names apart between runs.
			fo = new FileOutputStream(temp, false);
			out = new PrintStream(fo);

			System.out.println("Log File: " + fileName);

		}catch (Exception e) {
			System.out.println("Could not create log file " + e);
			throw e;
		}
	}
	
	/**
	 * Method to build the log file name with a date/time stamp appended.
	 */
	public String getErrorFileName() throws Exception{
		String newFileName = null;
		try {

			GregorianCalendar cal = new GregorianCalendar();

			// Builds writereportproperties followed by year, month, day, hour, minute and second,
			// each value below 10 padded with a zero, then .log. MONTH counts from 0, so a raw
			// value of 2 becomes 3 and is written as 03.
			newFileName = "writereportproperties" + cal.get(Calendar.YEAR)
					+ (((new Integer(cal.get(Calendar.MONTH))).intValue() + 1 < 10) ? ("0" + (new Integer(
							cal.get(Calendar.MONTH) + 1)))
							: ("" + (new Integer(cal.get(Calendar.MONTH) + 1))))
					+ (((new Integer(cal.get(Calendar.DAY_OF_MONTH)))
							.intValue() < 10) ? ("0" + cal
							.get(Calendar.DAY_OF_MONTH)) : ""
							+ cal.get(Calendar.DAY_OF_MONTH))
					+ (((new Integer(cal.get(Calendar.HOUR_OF_DAY)))
							.intValue() < 10) ? ("0" + cal
							.get(Calendar.HOUR_OF_DAY)) : ""
							+ cal.get(Calendar.HOUR_OF_DAY))
					+ (((new Integer(cal.get(Calendar.MINUTE))).intValue() < 10) ? ("0" + cal
							.get(Calendar.MINUTE))
							: ("" + cal.get(Calendar.MINUTE)))
					+ (((new Integer(cal.get(Calendar.SECOND))).intValue() < 10) ? ("0" + cal
							.get(Calendar.SECOND))
							: ("" + cal.get(Calendar.SECOND))) + ".log";

			return newFileName;
		}catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Method to return the property directory.
	 *
	 * @return String
	 * @throws Exception
	 */
	public String getMaximoPropDirectory() throws Exception {
		// Shadows the rootDir field, which is not changed here.
		String rootDir = null;
		try {
			// The properties file is looked up at the classpath root; when it is not found, u is
			// null and null is returned.
			URL u = getClass().getResource("/" + this.propfile);
			if (u != null) {
				rootDir = u.getPath();
				// Only encoded spaces are decoded; other percent escapes stay as they are.
				rootDir = rootDir.replaceAll("%20", " ");
			}
			if (rootDir != null) {
				// Cuts off the file name and the separator before it, so /a/b/maximo.properties
				// becomes /a/b. If the name starts the path, ind is 0 and the path is returned
				// whole.
				int ind = rootDir.lastIndexOf(propfile);
				if (ind > 0) {
					rootDir = rootDir.substring(0, ind - 1);
				}
			}
			return rootDir;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Method to process input parameters
	 *
	 * @param HashMap
	 * @throws Exception
	 */
	public void setup(HashMap params) throws Exception {
		
		// Keys are two-character flags lowercased by main, and the comparisons ignore case anyway.
		// A known flag with an empty value throws; unknown flags are ignored.
		Iterator i = params.keySet().iterator();
		while (i.hasNext()) {
			String paramName = (String) i.next();
			String paramValue = (String) params.get(paramName);

			if (paramName.equalsIgnoreCase("-f")) {
				if (paramValue.equals("")) {
					throw new Exception(
							"-f parameter was specified but no properties filename was provided.");
				}
				propfile = paramValue;
				
			} else if (paramName.equalsIgnoreCase("-k")) {
				if (paramValue.equals("")) {
					throw new Exception(
							"-k parameter was specified but no properties directory was provided.");
				}
				propDir = paramValue;
				
			} else if (paramName.equalsIgnoreCase("-u")) {
				if (paramValue.equals("")) {
					throw new Exception(
							"-u parameter was specified but no username was provided.");
				}

				 user = paramValue;
			} else if (paramName.equalsIgnoreCase("-p")) {
				if (paramValue.equals("")) {
					throw new Exception(
							"-p parameter was specified but no password was provided.");
				}
				 password = paramValue;
			} else if (paramName.equalsIgnoreCase("-a")) {
				if (paramValue.equals("")) {
					throw new Exception(
							"-a parameter was specified but no database alias was provided.");
				}
				 dbUrl = paramValue;
			}else if (paramName.equalsIgnoreCase("-r")) {
				if (paramValue.equals("")) {
					throw new Exception(
							"-r parameter was specified but no maximo root directory was provided.");
				}
				 rootDir = paramValue;
			}
		}
		// Blank or missing values fall back: the file name to maximo.properties and the folder to
		// where that file sits on the classpath.
		if(propfile == null || propfile.trim().length() == 0){
			propfile = "maximo.properties";
		}
		
		if(propDir == null || propDir.trim().length()==0){
			propDir=getMaximoPropDirectory();
		}
		
		// The properties file must exist here; otherwise opening it throws before any log file is
		// created.
		FileInputStream fis = new FileInputStream(propDir+File.separator+propfile);
		properties = MXProperties.loadProperties(fis, false);
		
		// Values given as flags win; the properties file supplies the rest.
		if(dbUrl == null || dbUrl.trim().length() == 0){
			dbUrl =  properties.getProperty("mxe.db.url", "");
		}
		if(user == null || user.trim().length() == 0){
			user =  properties.getProperty("mxe.db.user", "maximo");
		}
		if(password == null || password.trim().length() == 0){
			password =  properties.getProperty("mxe.db.password", "maximo");
		}
		
		// Only one log file is opened per object, even if setup runs again.
		if(msFile == null){
			setupLogfile();
		}
	}
	
	/**
	 * main Method
	 *
	 * @param String[] argv
	 */
	public static void main(String[] argv) {
		
		WriteReportProperties wrp = null;
		Connection con = null;
		HashMap<String,String> params = new HashMap<String,String>();
		
		try{
			// Each argument is a two-character flag with its value attached, as -uNAME; an
			// argument shorter than two characters makes substring throw, which ends in exit code
			// 1.
			for (int i = 0; i < argv.length; i++) {
				String paramName = argv[i].substring(0, 2);
				String paramValue = argv[i].substring(2);
				if (paramValue == null || paramValue.length() <= 0) {
					paramValue = "";
				}
				
				// -help also matches, since only its first two characters are compared.
				if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help")) {
					System.out.println("Usage : -f<properties filename> -a<db alias> -u<username> -p<password>  -r<maximo root folder> -h<help>\n");
					System.exit(0);
				}else{
					params.put(paramName.toLowerCase(), paramValue);
				}	
			}
			
			wrp = new WriteReportProperties();
			wrp.setup(params);
			
			// A connection failure prints a stack trace on the console and exits 1 without writing
			// to the log file.
			try{
				con = wrp.getConnection();
			}catch(Exception ee){
				ee.printStackTrace();
				System.out.println("Error getting connection from the database.");
				System.exit(1);
			}
			wrp.loadReportProperties(con);
			
		} catch (Exception e) {
			// Errors from loadReportProperties have already been logged; the error is also printed
			// here so that failures during setup are shown on the console.
			System.out.println(e);
			System.exit(1);
		}
		System.exit(0);
	}
       
}
