/*
 * Generates classnames.dat and services.dat for the last product in a comma-separated add-on list,
 * keeping only the class assignments that this last layer adds. main reads the base layer and each
 * earlier product from files under the en subdirectory of the root directory, one map per layer
 * with the base at index 0. It then reads the current assignments from the maxobject, maxattribute
 * and maxservice tables, sorts them by key, and writes each entry that no earlier layer already
 * maps to the same value. The log writer out is set up in main before any map is built and is
 * closed at the end of writeAddOnDATFile, so that call must come last. Labels are loaded lazily
 * from a customdetecttool properties file chosen by language.
 */
package psdi.tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import psdi.util.Version;

public class AddOnListMetaDataClasses extends ListMetaDataClasses {

	public AddOnListMetaDataClasses() {
		super();
	}

	@Override
	public String getScriptErrorFileName() throws Exception {
		String newFileName = null;
		try {
			GregorianCalendar cal = new GregorianCalendar();
			// Builds listmetadataclass followed by year, month, day, hour, minute and second, then
			// .log, with each field after the year padded to two digits so names sort by creation
			// time. Calendar.MONTH counts from 0, hence the +1: a month field of 0 becomes 01, and
			// a minute of 7 becomes 07. The name has one-second resolution, so two runs in the
			// same second get the same name.
			newFileName = "listmetadataclass" + cal.get(Calendar.YEAR)
			        + ((new Integer((cal.get(Calendar.MONTH)))).intValue() + 1 < 10 ? "0" + new Integer((cal
			                .get(Calendar.MONTH) + 1)) : "" + new Integer((cal.get(Calendar.MONTH) + 1)))
			        + ((new Integer((cal.get(Calendar.DAY_OF_MONTH)))).intValue() < 10 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : ""
			                + cal.get(Calendar.DAY_OF_MONTH))
			        + ((new Integer((cal.get(Calendar.HOUR_OF_DAY)))).intValue() < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : ""
			                + cal.get(Calendar.HOUR_OF_DAY))
			        + ((new Integer((cal.get(Calendar.MINUTE)))).intValue() < 10 ? "0" + cal.get(Calendar.MINUTE) : ""
			                + cal.get(Calendar.MINUTE))
			        + ((new Integer((cal.get(Calendar.SECOND)))).intValue() < 10 ? "0"
			                + cal.get(Calendar.SECOND) : "" + cal.get(Calendar.SECOND)) + ".log";
			return newFileName;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the string assigned below, trimmed; checkVersionSupported compares it with the one
	 * release it accepts.
	 */
	public String getVersion() {
		String version = "";
		String patchString = Version.getPatchString();
		String baseName = Version.getBaseProductName();
		version = "7.6.1.0";
		version = version.trim();
		return version;
	}

	public boolean checkVersionSupported() {
		boolean supported = true;
		String version = getVersion();
		if (! version.equalsIgnoreCase("7.5.0.5")) {
			supported = false;
			System.out
			        .println("-------------------------------------------------------------------------------------");
			System.out.println("   UNSUPPORTED VERSION. This tool version supports Maximo 7.5.0.5 only");
			System.out
			        .println("-------------------------------------------------------------------------------------");
		}
		return supported;
	}

	@Override
	public String getRootDirectory() throws Exception {
		String rootDirName = null;
		try {
			// Uses the classpath root seen by this class's loader as the tool's root, so the
			// properties file and the en product directories are looked up next to the classes;
			// without that resource it falls back to the working directory.
			URL u = (this.getClass()).getResource("/");
			if (u != null) {
				String s = u.getFile();
				// URL paths encode spaces as %20; other escapes are left as they are.
				s = s.replaceAll("%20", " ");
				if (s != null && s.length() > 1) {
					// Drops the first character, the leading slash of the URL path; a
					// Windows-style path such as /C:/tool/ becomes C:/tool/.
					rootDirName = s.substring(1);
				}
			}
			if (rootDirName == null) {
				rootDirName = System.getProperty("user.dir");
			}
		} catch (Exception e) {
			throw e;
		} 

		if (rootDirName.indexOf("/") > -1) {
			// On a slash-separator system the dropped slash is put back: /opt/tool/ becomes
			// opt/tool/ above, /opt/tool/ here, and /opt/tool once the trailing separator is cut.
			if (File.separatorChar == '/' && ! rootDirName.startsWith(File.separator)) {
				rootDirName = File.separator + rootDirName;
			}
			if (rootDirName.endsWith(File.separator))
				rootDirName = rootDirName.substring(0, rootDirName.length() - 1);
		}
		return rootDirName;
	}

	/**
	 * Holds translated labels for a non-English language; each createLabels call fills only one of
	 * the two maps, chosen by its language argument.
	 */
	HashMap<String, String> labels = new HashMap<String, String>();
	HashMap<String, String> labelsEn = new HashMap<String, String>();  //always set with English labels
	/**
	 * An empty value means English, as does en.
	 */
	String language = "";

	public void setLanguage(String lang) {
		language = lang;
	}

	public void createLabels(String language) throws Exception {
		String fnLabel = "";
		// English or an empty code selects customdetecttool.properties; any other code selects
		// customdetecttool_ plus the code, for example customdetecttool_fr.properties.
		if ((language.length() == 0) || (language.equalsIgnoreCase("en"))) {
			fnLabel = "customdetecttool.properties";
		} else {
			fnLabel = "customdetecttool_" + language + ".properties";
		}
		String rootDir = getRootDirectory();
		FileReader reader = null;
		File inputFile = null;
		BufferedReader buffReader = null;
		String labelLine = "";

		inputFile = new File(rootDir, fnLabel);
		// A missing file is only reported here; the FileReader below then throws
		// FileNotFoundException, which getLabel and getLabelEn catch and print.
		if (!inputFile.exists()) {
			System.out.println("customdetecttool.properies is not found for language " + language);
			out.println("customdetecttool.properies is not found for language " + language);
		}

		//load the labels from the customdetecttool properties file
		reader = new FileReader(inputFile);
		buffReader = new BufferedReader(reader);

		reader = new FileReader(inputFile);
		StringBuilder sb = new StringBuilder();
		InputStream inStream = new FileInputStream(inputFile);
		// The labels are decoded as UTF-8 from this reader, not from the FileReader ones.
		InputStreamReader streamReader = new InputStreamReader(inStream, "UTF-8");
		BufferedReader bufferedReader = new BufferedReader(streamReader);
		boolean startReadLabels = false;
		// read labels
		while (((labelLine = bufferedReader.readLine()) != null)) {
			if (labelLine.length() < 1)
				continue;

			//take all lines starting with the "maximoversion" label
			if ((labelLine.indexOf("maximoversion") > -1) || (startReadLabels == true)) {
				//add to labels HashMap
				startReadLabels = true;
				// Every non-empty line from the first one containing maximoversion onward is
				// taken. The key is the text before the first = and the value is the text up to
				// any second =, so a=b=c stores b. A line with nothing after = throws
				// ArrayIndexOutOfBoundsException.
				String[] labelAndDesc = labelLine.split("=");
				// Exactly one of these two conditions holds, so a call fills either labels or
				// labelsEn, never both.
				if ((language.length() > 0) && (! language.equalsIgnoreCase("en"))) {
					labels.put(labelAndDesc[0], labelAndDesc[1]);
				}
				if ((language.length() == 0) || (language.equalsIgnoreCase("en"))) {
					labelsEn.put(labelAndDesc[0], labelAndDesc[1]);
				}
			}
		}
		reader.close();
	}

	public String getLabel(String label) {
		String labelDesc = "Label " + label + " is undefined";
		try {
			// Loads on first use for the language given to setLanguage; exceptions are printed and
			// the lookup goes on with whatever the maps hold.
			if (labels.isEmpty()) {
				createLabels(language);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when neither map has the key. labelsEn is filled only by an English load,
		// so the fallback finds nothing unless getLabelEn or an English getLabel ran earlier.
		labelDesc = labels.get(label);
		//fall back to English when no translation is defined
		if (labelDesc == null)
			labelDesc = labelsEn.get(label);

		return labelDesc;

	}

	/**
	 * Loads the English file when labelsEn is empty and returns null for a key it does not hold.
	 */
	public String getLabelEn(String label) {
		String labelDesc = "Label " + label + " is undefined";
		try {
			if (labelsEn.isEmpty()) {
				createLabels("en");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		labelDesc = labelsEn.get(label);
		return labelDesc;
	}

	/**
	 * The method sorts HashMap by keys <br>
	 * 
	 * @param unSortedHashMap where keys are table or attribute names and values are classnames <br>
	 *                   
	 * @return sortedMap  sorted HashMap  <br>
	 */

	public HashMap<String, String> sortHashMap(HashMap<String, String> unSortedHashMap) {
		// Sorts the entries by String key order and copies them into a LinkedHashMap, which keeps
		// that order when iterated even though the return type is HashMap; the write methods rely
		// on this to emit lines sorted by name. Keys compare by char code, so ASSET sorts before
		// ASSET;ASSETNUM, and uppercase before lowercase.
		List<Object> list = new LinkedList(unSortedHashMap.entrySet());
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return ((Map.Entry) o1).getKey().toString().compareTo(((Map.Entry) o2).getKey().toString());
			}
		});
		HashMap<String, String> sortedMap = new LinkedHashMap<String, String>();
		for (Iterator<Object> it = list.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			sortedMap.put(entry.getKey().toString(), entry.getValue().toString());
		}
		return sortedMap;
	}

	public static void main(String[] argv) {
		AddOnListMetaDataClasses rm = null;
		String productList = null;
		String baseDir = null;
		Connection con = null;
		String newMSFileName = null;

		try {
			for (int i = 0; i < argv.length; i++) {
				// Each argument is a two-character switch followed directly by its value, as in
				// -bscript or -cA,B,C, so -help is matched through its first two characters -h. An
				// argument shorter than two characters throws StringIndexOutOfBoundsException,
				// which the outer catch turns into exit status 1.
				String paramName = argv[i].substring(0, 2);
				String paramValue = argv[i].substring(2);

				if (paramValue == null || paramValue.length() <= 0) {
					paramValue = "";
				}

				if ((paramName.equalsIgnoreCase("-h")) || (paramName.equalsIgnoreCase("-help"))) {
					System.out
					        .println("Usage : -b<base classfiles.dat/services.dat directory name> -c<comma delimited list of delivered addon products in a hierarchical order> -h<help>\n");
					System.exit(0);
				} else if (paramName.equalsIgnoreCase("-c")) {
					if (paramValue.equals("")) { throw new Exception(
					        "-c parameter was specified but no output subdirectory was specified."); }
					productList = paramValue;
				} else if (paramName.equalsIgnoreCase("-b")) {
					if (paramValue.equals("")) { throw new Exception(
					        "-b parameter was specified but no subdirectory with base classfiles.dat/services.dat was specified."); }
					baseDir = paramValue;
				} else {
					throw new Exception("Invalid parameter: " + paramName);
				}
			}
			rm = new AddOnListMetaDataClasses();

			if ((productList == null) || (productList.length() <= 0)) { throw new Exception(
			        "-c parameter was not specified."); }

			// Without -b the base layer is read from the script subdirectory under en.
			if ((baseDir == null) || (baseDir.length() <= 0))
				baseDir = "script";

			// Get database connection.
			try {
				// A connection failure exits with status 1 before any log file is named.
				con = rm.getConnection();
			} catch (Exception ee) {
				ee.printStackTrace();
				System.out.println("Error getting connection from the database.");
				System.exit(1);
			}

			// The log file must be set up before the maps are built, because their error paths
			// write to out.
			newMSFileName = rm.getScriptErrorFileName();
			System.out.println("Log file: " + newMSFileName);
			rm.setupLogfile(newMSFileName);

			List<HashMap<String, String>> listOfClassesHashMaps = new ArrayList<HashMap<String, String>>(); //List of HashMaps for addon classes for processed delivered addon products
			List<HashMap<String, String>> listOfServicesHashMaps = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> baseClasses = new HashMap<String, String>();
			HashMap<String, String> baseServices = new HashMap<String, String>();

			baseClasses = rm.createClassesHashMap(baseDir, ""); //Create base classes hash map.
			baseServices = rm.createServicesHashMap(baseDir, ""); //Create base services hash map.
			listOfClassesHashMaps.add(0, baseClasses); //The base Classes (core tables attributes) is the first item in the List
			listOfServicesHashMaps.add(0, baseServices);
			System.out.println("Products : TPAE");
			// Counts the products and keeps the last one; only that product is taken from the
			// database, the others from their files.
			StringTokenizer st = new StringTokenizer(productList, ",");
			int count = 0;
			String lastAddOnProduct = "";
			while (st.hasMoreTokens()) {
				count++;
				lastAddOnProduct = st.nextToken();
			}
			String addOnProduct = "";
			StringTokenizer st1 = new StringTokenizer(productList, ",");
			// Loads the first count-1 products at indexes 1 onward, after the base at 0: for
			// -cA,B,C, A goes to 1, B to 2, and C is the last product. A single product leaves
			// only the base layer.
			for (int i = 1; i < count; i++) {
				addOnProduct = st1.nextToken();
				System.out.print("/" + addOnProduct);
				HashMap<String, String> addOnClasses = new HashMap<String, String>();
				HashMap<String, String> addOnServices = new HashMap<String, String>();
				addOnClasses = rm.createClassesHashMap(addOnProduct, ""); //Create addon classes hash map.
				addOnServices = rm.createServicesHashMap(addOnProduct, ""); //Create addon services hash map.
				listOfClassesHashMaps.add(i, addOnClasses);
				listOfServicesHashMaps.add(i, addOnServices);
			}
			System.out.print("/" + lastAddOnProduct);
			HashMap<String, String> lastAddOnClassesUnsorted = new HashMap<String, String>();
			HashMap<String, String> lastAddOnServicesUnsorted = new HashMap<String, String>();
			HashMap<String, String> lastAddOnClasses = new HashMap<String, String>();
			HashMap<String, String> lastAddOnServices = new HashMap<String, String>();

			// The last product's maps are read from the database tables rather than from a file;
			// entries already held by an earlier layer are dropped when written.
			lastAddOnClassesUnsorted = rm.createAddOnClassesHashMap(con); //Create last addon classes hash map.
			lastAddOnServicesUnsorted = rm.createAddOnServicesHashMap(con); //Create last addon services hash map.

			// Sorting here makes both output files list their entries in key order.
			lastAddOnClasses = rm.sortHashMap(lastAddOnClassesUnsorted);
			lastAddOnServices = rm.sortHashMap(lastAddOnServicesUnsorted);

			rm.writeAddOnDATFile(listOfClassesHashMaps, listOfServicesHashMaps, lastAddOnClasses, lastAddOnServices,
			        lastAddOnProduct);

			// This flow only reads from the database; the commit just ends the transaction before
			// the connection is closed.
			if (con != null) {
				con.commit();
				con.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rollback and close failures are ignored so the exit status stays 1.
			try {
				if (con != null) {
					con.rollback();
					con.close();
				}
			} catch (Exception e1) {
			}
			System.exit(1);
		}

		System.exit(0);
	}

	public void createProductDir(String productDir) throws Exception {

		String rootDir = getRootDirectory();
		// mkdirs creates any missing parent directories and leaves an existing directory as it is.
		String addOnDir = rootDir + File.separator + "en" + File.separator + productDir;

		try {
			new File(addOnDir).mkdirs();
		} catch (Exception e) {
			System.out.println("Problem creating addon directory " + productDir);
			out.println("Problem creating addon directory " + productDir);
			throw e;
		}
	}

	public HashMap<String, String> createClassesHashMap(String product, String source) throws Exception {
		String rootDir = getRootDirectory(); //Get the root directory
		// Reads classnames.dat from the product's directory under en. A missing file gives an
		// empty map, while an existing file with no entries gives a map holding one empty key and
		// value.
		String scriptDir = rootDir + File.separator + "en" + File.separator + product; //Get the directory
		FileReader reader = null;
		File inputFile = null;
		BufferedReader buffReader = null;
		String fnClassNames = "classnames.dat";
		HashMap<String, String> baseClasses = new HashMap<String, String>();

		try {
			inputFile = new File(scriptDir, fnClassNames);
			if (!inputFile.exists()) {
				return baseClasses;
			}
			reader = new FileReader(inputFile);
			buffReader = new BufferedReader(reader);
			int i = 0;
			String tableClassName;
			// The first section runs up to the line [COLUMNS]. Each line with a ; after position 0
			// maps the table name before it to the class after it, so the [TABLES] header and
			// blank lines are skipped. Without a [COLUMNS] line, readLine returns null at end of
			// file and equals throws NullPointerException, which the catch logs and rethrows.
			while (!((tableClassName = buffReader.readLine()).equals("[COLUMNS]"))) {
				i = tableClassName.indexOf(";");
				if (i > 0) {
					// source is appended to each value; main always passes an empty string.
					baseClasses.put(tableClassName.substring(0, i), tableClassName.substring(i + 1,
					        tableClassName.length())
					        + source);
				}
			}
			while ((tableClassName = buffReader.readLine()) != null) {
				i = tableClassName.indexOf(";");
				// Column lines are keyed up to the second ;, so ASSET;ASSETNUM;x.Cls gives key
				// ASSET;ASSETNUM and value x.Cls, the same key form createAddOnClassesHashMap
				// builds. Lines with fewer than two ; get -1 here and are skipped.
				i = tableClassName.indexOf(";", i + 1);
				if (i > 0) {
					baseClasses.put(tableClassName.substring(0, i), tableClassName.substring(i + 1,
					        tableClassName.length())
					        + source);
				}
			}
			reader.close();
			if (baseClasses.size() == 0)
				baseClasses.put("", "");
			return baseClasses;
		} catch (Exception e) {
			System.out.println("Problem creating classes hash map");
			out.println("Problem creating classes hash map");
			throw e;
		}
	}

	public HashMap<String, String> createServicesHashMap(String product, String source) throws Exception {
		String rootDir = getRootDirectory(); //Get the root directory
		String scriptDir = rootDir + File.separator + "en" + File.separator + product;
		FileReader reader = null;
		File inputFile = null;
		BufferedReader buffReader = null;
		String fnClassNames = "services.dat";
		HashMap<String, String> baseServices = new HashMap<String, String>();

		try {
			inputFile = new File(scriptDir, fnClassNames);
			if (!inputFile.exists()) {
				return baseServices;
			}
			reader = new FileReader(inputFile);
			buffReader = new BufferedReader(reader);
			int i = 0;
			String serviceClassName;
			// Each line with a ; after position 0 is an entry keyed by the text before that first
			// ;, so ASSET;x.AssetService; gives key ASSET and value x.AssetService. The [Services]
			// header and blank lines have no ; and are skipped.
			while ((serviceClassName = buffReader.readLine()) != null) {
				i = serviceClassName.indexOf(";");
				if (i > 0) {
					// A trailing semicolon is dropped from the value; writeAddOnServicesDATFile
					// compares the database value without the ";" that createAddOnServicesHashMap
					// appends.
					if (serviceClassName.endsWith(";")) {
						baseServices.put(serviceClassName.substring(0, i), serviceClassName.substring(i + 1,
						        serviceClassName.length() - 1)
						        + source);
					} else {
						baseServices.put(serviceClassName.substring(0, i), serviceClassName.substring(i + 1,
						        serviceClassName.length())
						        + source);
					}
				}
			}
			reader.close();
			return baseServices;
		} catch (Exception e) {
			System.out.println("Problem  creating base services hash map");
			out.println("Problem  creating base services hash map");
			throw e;
		}
	}

	public HashMap<String, String> createAddOnClassesHashMap(Connection con) throws Exception {
		HashMap<String, String> addOnClasses = new HashMap<String, String>();
		Statement s = null;
		Statement s2 = null;
		try {
			String classSQL = "select objectname,classname from maxobject order by objectname asc";
			String classSQL2 = "select objectname,attributename,classname from maxattribute order by objectname,attributename asc";
			// Both queries stay open at once on separate statements. Table rows are keyed by
			// object name and attribute rows by object;attribute, so both kinds share one map and
			// isTable tells them apart by the ;.
			s = con.createStatement();
			s2 = con.createStatement();
			ResultSet rs = s.executeQuery(classSQL);
			ResultSet rs2 = s2.executeQuery(classSQL2);

			while (rs.next()) {
				String tableName = rs.getString(1); //TABLES
				String className = rs.getString(2);
				// A null class becomes an empty string, which equals the value read from a file
				// line such as ASSET; in an earlier layer.
				if (className == null) {
					className = "";
				}
				addOnClasses.put(tableName, className);
			}

			while (rs2.next()) {
				String tableName = rs2.getString(1); //table;attribute
				String attributeName = rs2.getString(2);
				String className = rs2.getString(3);
				if (className == null) {
					className = "";
				}
				addOnClasses.put(tableName + ";" + attributeName, className);
			}
		} catch (Exception e) {
			System.out.println("Problem  creating addon classes hash map");
			out.println("Problem  creating addon classes hash map");
			throw e;
		} finally {
			// Closing each statement also closes its result set, as JDBC requires.
			if (s != null)
				s.close();
			if (s2 != null)
				s2.close();
		}
		return addOnClasses;
	}

	public HashMap<String, String> createAddOnServicesHashMap(Connection con) throws Exception {
		HashMap<String, String> addOnServices = new HashMap<String, String>();
		Statement s = null;
		try {
			String servicesSQL = "select servicename,classname from maxservice order by servicename asc";
			s = con.createStatement();
			ResultSet rs = s.executeQuery(servicesSQL);

			while (rs.next()) {
				String serviceName = rs.getString(1); //SERVICES
				// A null class name becomes the text null; through string concatenation below.
				String className = rs.getString(2); //CLASSNAME
				// The ";" is appended so that the written services line reads "name;class;"; it is
				// left out when the value is compared with the lower layers.
				addOnServices.put(serviceName, className + ";");
			}
		} catch (Exception e) {
			System.out.println("Problem  creating addon classes hash map");
			out.println("Problem  creating addon classes hash map");
			throw e;
		} finally {
			if (s != null)
				s.close();
		}
		return addOnServices;
	}

	public void writeAddOnDATFile(List<HashMap<String, String>> listOfClassesHashMaps,
	        List<HashMap<String, String>> listOfServicesHashMaps, HashMap<String, String> lastAddOnClasses,
	        HashMap<String, String> lastAddOnServices, String lastAddOnProduct) throws Exception {
		try {
			// Creates the last product's directory if needed and overwrites its classnames.dat and
			// services.dat, since FileWriter opens in replace mode.
			String rootDir = getRootDirectory(); //Get the root directory where to write classname files
			createProductDir(lastAddOnProduct); //create Product Dir if it does not exist
			writeAddOnMaxObjDATFile(listOfClassesHashMaps, lastAddOnClasses, rootDir, lastAddOnProduct);
			writeAddOnServicesDATFile(listOfServicesHashMaps, lastAddOnServices, rootDir, lastAddOnProduct);
		} catch (Exception e) {
			// Failures while writing are logged to the log file and then rethrown, so main rolls
			// back and exits with status 1.
			ByteArrayOutputStream stackOut = new ByteArrayOutputStream();
			e.printStackTrace(new PrintWriter(stackOut, true));
			out.println(stackOut.toString());
			throw e;
		} finally {
			// out is closed here on success and on failure, so no step after this can log to it;
			// main only prints to the console afterwards.
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	public void writeAddOnMaxObjDATFile(List<HashMap<String, String>> listOfClassesHashMaps,
	        HashMap<String, String> lastAddOnClasses, String rootDir, String productDir) throws Exception {
		String fnClassNames = "classnames.dat";
		FileWriter writer = null;
		File outputFile = null;

		try {
			//Write classnames.dat
			String scriptDir = rootDir + File.separator + "en" + File.separator + productDir;
			outputFile = new File(scriptDir, fnClassNames);
			writer = new FileWriter(outputFile);
			System.out.println("Writing addon classes file " + outputFile.getName());
			out.println("Writing addon classes file " + outputFile.getName());

			Set<Map.Entry<String, String>> addOnTableSet = lastAddOnClasses.entrySet();
			Iterator it1 = addOnTableSet.iterator();
			String key = null;
			String value = null;
			// Writes the layout that createClassesHashMap reads back: [TABLES], then [COLUMNS] on
			// a line of its own, with CRLF endings, so the output can serve as an earlier layer in
			// a later run.
			writer.write("[TABLES]\r\n\r\n");
			while (it1.hasNext()) {
				Map.Entry me = (Map.Entry) it1.next();
				key = me.getKey().toString();
				value = me.getValue().toString();
				if (isTable(key)) {
					// An entry is left out when any earlier layer maps the same key to the same
					// class, whatever the layer order: with base ASSET mapped to x and product A
					// mapping it to y, a database value x is still left out, while z is written.
					if (!isValueFound(listOfClassesHashMaps, key, value)) {
						writer.write(key + ";" + value + "\r\n");
					}
				}
			}
			// A second pass over the same sorted map writes the column entries, keeping both
			// sections in key order.
			Set<Map.Entry<String, String>> addOnColSet = lastAddOnClasses.entrySet();
			Iterator it2 = addOnColSet.iterator();
			writer.write("\r\n[COLUMNS]\r\n\r\n");
			while (it2.hasNext()) {
				Map.Entry me = (Map.Entry) it2.next();
				key = me.getKey().toString();
				value = me.getValue().toString();
				if (!isTable(key)) {
					if (!isValueFound(listOfClassesHashMaps, key, value)) {
						writer.write(key + ";" + value + "\r\n");
					}
				}
			}

		} catch (Exception e) {
			System.out.println("Problem writing addon classes File " + fnClassNames);
			out.println("Problem writing addon classes File " + fnClassNames);
			throw e;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	public void writeAddOnServicesDATFile(List<HashMap<String, String>> listOfServicesHashMaps,
	        HashMap<String, String> lastAddOnServices, String rootDir, String productDir) throws Exception {

		String fnClassNames = "services.dat";
		FileWriter writer = null;
		File outputFile = null;

		try {
			String scriptDir = rootDir + File.separator + "en" + File.separator + productDir;
			outputFile = new File(scriptDir, fnClassNames);
			writer = new FileWriter(outputFile);
			System.out.println("Writing addon services dat file " + outputFile.getName());
			out.println("Writing addon services dat file " + outputFile.getName());
			Set<Map.Entry<String, String>> addOnSet = lastAddOnServices.entrySet();
			Iterator it1 = addOnSet.iterator();
			String key = null;
			String value = null;
			// The [Services] header has no ; so createServicesHashMap skips it when this output is
			// read as a layer.
			writer.write("[Services]\r\n\r\n");
			while (it1.hasNext()) {
				Map.Entry me = (Map.Entry) it1.next();
				key = me.getKey().toString();
				value = me.getValue().toString();
				// The ; appended by createAddOnServicesHashMap is cut before comparing and kept in
				// the written line, which gives name;class;. The value always holds at least that
				// ; so the substring cannot fail.
				if (!isValueFound(listOfServicesHashMaps, key, value.substring(0, value.length() - 1))) {
					writer.write(key + ";" + value + "\r\n");
				}
			}

		} catch (Exception e) {
			System.out.println("Problem writing addon services File " + fnClassNames);
			out.println("Problem writing addon services File " + fnClassNames);
			throw e;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Sends each key to the [TABLES] or [COLUMNS] section in writeAddOnMaxObjDATFile.
	 */
	public boolean isTable(String key) throws Exception {
		//attribute keys consist of table;attributeName
		return (key.indexOf(";") == -1);
	}

	public boolean isValueFound(List<HashMap<String, String>> listOfClassesHashMaps, String key, String value)
	        throws Exception {
		// Returns true as soon as one map holds the key with an equal value, compared
		// case-sensitively; a map without the key or with another value does not end the search,
		// and an empty list gives false.
		boolean found = false;
		for (HashMap<String, String> map : listOfClassesHashMaps) {
			//check if key exists with the same value
			if (map.get(key) == null) {
				found = false;
				continue;
			} else {
				if (map.get(key).equals(value)) {
					found = true;
					break;
				} else {
					found = false;
				}
			}
		}
		return found;
	}
}
