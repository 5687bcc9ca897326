/*
 * Lists the business-object, attribute and service classes that each installed product declares,
 * and records where the database uses other classes. main reads the command-line options and opens
 * a connection and a log. It orders the products from their descriptor XML files and builds each
 * product's class and service maps, trying the .dat source first and falling back to the product
 * XML. It merges the maps into chains joined by ">", reconciles them against the maxobject,
 * maxattribute and maxservice rows, and writes .ext and .xml reports under the root's en
 * directory. The clean methods set the counter and percentage fields that the writers print, and
 * getProductHierarchy fills productList, which getProducts later reads, so the steps must run in
 * the order main uses.
 */
package psdi.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.configure.ConfigXMLFactory;
import psdi.server.VersionXML;

/**
 * Holds state shared across one run: the log stream opened by setupLogfile, the statistics set by
 * the clean methods, and productList filled by getProductHierarchy.
 */
public class ListCustomMetaDataClasses extends AddOnListMetaDataClasses {
	FileOutputStream fo = null;
	Properties properties = null;
	/**
	 * Percentages, customized counts and totals for services, objects and attributes; the clean
	 * methods set them as doubles, and the writers print them as attributes of the root
	 * customization element.
	 */
	double custServcesPercent = 0.0;
	double custObjectsPercent = 0.0;
	double custAttributesPercent = 0.0;
	double custServces = 0.0;
	double custObjects = 0.0;
	double custAttributes = 0.0;
	double totalServces = 0.0;
	double totalObjects = 0.0;
	double totalAttributes = 0.0;
	String errorTxt = "";
	int dbType = 0;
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
	 * Fixed capacity of 100 slots. Slot 0 is "script", install-ordered products follow it, and the
	 * first null slot ends the list for main and getProducts, so at most 99 products fit.
	 */
	String[] productList = new String[100];

	/**
	 * Builds the log name from local time, zero-padding each field to two digits; Calendar months
	 * start at 0, hence the +1. For 5 March at 09:07:03 in year Y the result is
	 * listmetadataclassY0305090703.log.
	 */
	@Override
	public String getScriptErrorFileName() throws Exception {
		String newFileName = null;
		try {
			GregorianCalendar cal = new GregorianCalendar();
			newFileName = "listmetadataclass" + cal.get(Calendar.YEAR)
					+ ((new Integer(cal.get(Calendar.MONTH)).intValue() + 1) < 10 ? "0" + new Integer(cal.get(Calendar.MONTH) + 1)
							: "" + new Integer(cal.get(Calendar.MONTH) + 1))
							+ ((new Integer(cal.get(Calendar.DAY_OF_MONTH)).intValue() < 10) ? "0" + cal.get(Calendar.DAY_OF_MONTH)
									: "" + cal.get(Calendar.DAY_OF_MONTH))
									+ ((new Integer(cal.get(Calendar.HOUR_OF_DAY)).intValue() < 10) ? "0" + cal.get(Calendar.HOUR_OF_DAY)
											: "" + cal.get(Calendar.HOUR_OF_DAY))
											+ ((new Integer(cal.get(Calendar.MINUTE)).intValue() < 10) ? "0" + cal.get(Calendar.MINUTE) : ""
													+ cal.get(Calendar.MINUTE))
													+ ((new Integer(cal.get(Calendar.SECOND)).intValue() < 10) ? "0" + cal.get(Calendar.SECOND)
															: "" + cal.get(Calendar.SECOND)) + ".log";

		} catch (Exception e) {
			throw e; // throw e to get meaningful Exception
		}
		return newFileName;
	}

	/**
	 * Looks up propfile at the classpath root and returns its directory, turning %20 into spaces;
	 * it returns null when the resource is not found. propfile must hold a name before the call.
	 */
	@Override
	public String getMaximoPropDirectory() throws Exception {
		String rootDir = null;
		try {
			// Look for the property file on the CLASSPATH
			URL   u = getClass().getResource("/" + propfile);
			if (u != null) {
				rootDir = u.getPath();
				// the path may have spaces encoded as %20, we'll replace them with real spaces
				rootDir = rootDir.replaceAll("%20", " ");
			}
			// strip the property file name part of the path
			if (rootDir != null) {
				int ind = rootDir.lastIndexOf(propfile);
				// Cuts the name and the one separator before it, so ".../props/a.properties" gives
				// ".../props". The ind > 0 test skips the cut when the name starts at position 0.
				if (ind > 0)
					rootDir = rootDir.substring(0, ind - 1);
			}
		} catch (Exception e) {
			throw e; // throw e to get meaningful Exception
		}
		return rootDir;
	}

	/**
	 * Opens the log under getRootDirectory()/log, truncating any existing file, and replaces the
	 * inherited out stream with it. It must run before any method here that writes to out.
	 */
	@Override
	public void setupLogfile(String filename) throws Exception {
		try {
			String rootDir = getRootDirectory();
			String temp = rootDir + File.separator + "log";
			File testdir = new File(temp);
			if (!testdir.exists() || !testdir.isDirectory()) {
				testdir.mkdir();
			}
			// mkdir creates only the last directory level, so a missing parent leaves no log
			// directory; the message is printed, and the FileOutputStream below then throws.
			if (!testdir.exists() || !testdir.isDirectory()) {
				System.out.println(super.getLabelEn("couldnotcreatelogdir") + " " + temp);
			}

			temp = temp + File.separator + filename;
			fo = new FileOutputStream(temp, false);
			out = new PrintStream(fo);
		} catch (Exception e) {
			throw e; // throw e to get meaningful Exception
		}
	}

	/**
	 * Gives the ordered product list as determined by the dependencies in the product XML files.
	 */
	public String[] getProductHierarchy() throws Exception {
		String[] productListXml = getProductHierarchyFromPropertiesProductDir();
		return productListXml;
	}

	/**
	 * Reads the properties in the "product" directory to determine the list of known products and
	 * their dependencies. Products will be ordered based on their dependencies.
	 */
	public String[] getProductHierarchyFromPropertiesProductDir() throws Exception {
		// Prefix put in front of the dependency and install-order lines written to the log.
		String commentFlag = "-- ";
		String productDir = null;
		// The path is relative to the working directory, so the tool must be started two levels
		// below the folder that holds applications.
		productDir    =  ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties" + File.separator + "product";
		File f = null;

		f  = new File(productDir);
		// If the directory is missing or holds no .xml file, productList comes back untouched with
		// slot 0 still null, and main reports that no product is installed.
		if (f.isDirectory()) {
			File[] allFiles         = f.listFiles();
			Vector<File> allowedFileV  = new Vector<File>();

			if (allFiles != null ) {
				for (int k = 0; k < allFiles.length; k++) {
					File productFile = allFiles[k];
					if ((productFile != null) && (productFile.getName().toLowerCase().endsWith(".xml"))) {
						allowedFileV.add(productFile);
					}
				}
			}
			if (allowedFileV.size() > 0) {
				File[] files  = new File[ allowedFileV.size() ];
				files = allowedFileV.toArray( files );
				if (files != null) {
					List<File> l = Arrays.asList(files);
					if (l != null) {
						// Arrays.asList is backed by the array, so sorting l orders the files by
						// path; this order fixes how product IDs and dependency strings line up by
						// index below.
						Collections.sort(l);
						files = l.toArray(new File[0]);
					}
				}
				Vector<File> productVector  = new Vector<File>();
				for (int k = 0; k < files.length; k++) {
					File productFile = files[k];
					// a_customer.xml goes to the front; the other files keep their sorted order.
					if ((productFile != null) && (productFile.getName().equalsIgnoreCase("a_customer.xml"))) {
						productVector.add(0, productFile); // put the a_customer.xml as the first file in the vector
					} else {
						productVector.add(productFile);
					}
				}

				HashMap<String, HashMap<String, Object>> productXmlMap = new HashMap<String, HashMap<String, Object>>();
				List<String> productIdList    = new ArrayList<String>(); //  need a list, for sortable
				List<String> productDependsList    = new ArrayList<String>(); // depends on what

				for (int i=0; i < productVector.size(); ++i) {
					File xmlFile = productVector.elementAt( i );
					String productFileName = xmlFile.getName().toLowerCase();
					String xmlext = ".xml";
					if (productFileName.endsWith(xmlext)) {
						int length = productFileName.length() - xmlext.length();
						// Skips a file named just ".xml", which would give an empty product ID.
						if (length > 0) { // make sure there is a real name. not just .xml raw file name with out the '.xml' extension
							FileInputStream fis = new FileInputStream( xmlFile );
							try {
								// isOKToGo parses the descriptor into a map. Only its "depends"
								// entry is read here, and the whole map is kept under the product
								// ID.
								HashMap<String, Object> map = VersionXML.isOKToGo( fis );
								String productID = productFileName.substring(0, length);
								productIdList.add(productID);
								String dependsXml  = (String)map.get("depends");
								// Splits the depends value on commas, sorts it, rejoins it and
								// lower-cases it, so "b,A" becomes "a,b"; tokens are not trimmed.
								// A product without dependencies gets "", which keeps
								// productDependsList aligned by index with productIdList.
								if (dependsXml != null && dependsXml.trim().length()>0){
									List<String> dependList    = new ArrayList<String>();
									StringTokenizer st = new StringTokenizer(dependsXml, ",");
									while (st.hasMoreTokens()) {
										dependList.add(st.nextToken());
									}
									Collections.sort(dependList);
									StringBuffer dependsb = new StringBuffer();
									for (int k =0; k< dependList.size(); k++){
										if (k >0)
											dependsb.append(",");
										dependsb.append(dependList.get(k));
									}
									productDependsList.add(dependsb.toString().toLowerCase());
								}else{
									productDependsList.add("");
								}
								productXmlMap.put(productID, map);
							} catch ( Exception xe ) {
								// A descriptor that fails to parse stops the whole run. The
								// finally closes the stream either way.
								System.out.println(super.getLabelEn("errorreadingproddescfile") + " " + xmlFile.getName());
								throw xe; // throw xe to get meaningful Exception
							} finally {
								fis.close();
							}
						}
					}
				}

				DependencyCheck checker = new DependencyCheck();
				for(int i =0; i< productIdList.size(); i++ ){
					String dependStr = productDependsList.get(i);
					if ((dependStr !=null) && (dependStr.trim().length()>0)){
						out.println(commentFlag + "Product \"" + productIdList.get(i) + "\" depends on \"" + dependStr + "\"");
					}
				}
				// computeInstallOrder takes the two index-aligned lists. Its result sets the order
				// in which main merges the class maps, so a later product's class is appended
				// after an earlier one's.
				List<String> installOrder = checker.computeInstallOrder(productIdList, productDependsList);

				System.out.println(super.getLabelEn("productinstallorder") + " " + installOrder);
				out.println(commentFlag + super.getLabelEn("productinstallorder") + " " + installOrder);

				// ---- set the productList array elements
				productList[0] = "script";
				// Products fill slots from 1 on, after "script" in slot 0. The loop writes no
				// terminator and relies on the array's remaining null slots.
				int i=0;
				for(Iterator iterator = installOrder.iterator(); iterator.hasNext();) {
					i++;
					productList[i] = (String) iterator.next();
				}
				// Dependency errors are only printed to the console and the log; the order
				// computed so far is still returned.
				if (checker.hasErrors()) {
					checker.printErrors(System.out);
					checker.printErrors(out);
				}
			}
		}
		return productList;
	}

	/**
	 * Returns the root directory derived from the CLASSPATH root, or the working directory if that is not
	 * available. A trailing "classes" directory is cut off.
	 */
	public String getRootDirName() throws Exception {

		// Works from the URL of the classpath root and falls back to the user.dir property when no
		// root URL is available.
		String rootDirName = null;

		URL u = getClass().getResource( "/" ); //  started with "/" from getClass().getResource() call.
		if (u != null) {
			String s = u.getFile();
			s = s.replaceAll("%20", " ");
			if ((s != null) && (s.length() > 1)) {
				// Drops the leading "/" of a URL file path such as "/C:/work/classes/". The next
				// block restores it where the file separator is "/".
				rootDirName = s.substring (1); // skip the leading "/"
			}
		}

		if ((rootDirName == null) || (rootDirName.length() <= 0)) {
			rootDirName = System.getProperty("user.dir");
			rootDirName = rootDirName.replaceAll("%20", " ");
		}

		// For slash-style paths, restores the leading "/" on systems whose separator is "/" and
		// trims one trailing "/".
		if (rootDirName.indexOf("/") > -1) {
			if (!rootDirName.startsWith("/") && File.separatorChar == '/') {
				rootDirName = "/" + rootDirName;
			}
			if (rootDirName.endsWith("/"))
				rootDirName = rootDirName.substring(0, rootDirName.length()-1);
		}

		// Uses the platform separator only if the path contains it; a Windows path built from a
		// URL keeps "/" separators.
		String separator = "/";
		if (rootDirName.indexOf(File.separator) >= 0)
			separator = File.separator;

		// Example: "/opt/app/classes/" loses its trailing slash above, then "/classes" is cut
		// here, giving "/opt/app".
		if (rootDirName.endsWith("classes")  || rootDirName.endsWith("classes" + separator) ) {
			if (rootDirName.endsWith(separator))
				rootDirName = rootDirName.substring (0, rootDirName.length()-1);
			// determine last separator and cut off the last path element
			int pos = rootDirName.lastIndexOf(separator);
			rootDirName = rootDirName.substring (0, pos);
		}

		return rootDirName;
	}
	//  =============================================================================================
	//  Opens a XML File using psdi.configure.ConfigXMLFactory.
	//
	public Element openXML(String directoryPath, String fileName) throws Exception {
		// Resolves fileName against directoryPath and delegates to the File overload.
		File  xmlFile = new File( directoryPath, fileName );
		Element root = openXML( directoryPath, xmlFile );
		return root;
	}

	public Element openXML(String directoryPath, File xmlFile) throws Exception {
		// Parses without validation and uses a ConfigXMLFactory, built with the directory, as the
		// JDOM node factory.
		SAXBuilder builder = new SAXBuilder(false);
		builder.setFactory( new ConfigXMLFactory(directoryPath) );
		Document document = builder.build( xmlFile );
		Element root = document.getRootElement();
		return root;
	}

	/**
	 * create a hashmap of product classes that use the format and locations from the built product .xml file
	 * instead of the prepopulated standard ListRemoteMetaClasses .dat files
	 *
	 */
	public HashMap<String, String> createClassesHashMapXml(String product, String source) throws Exception {
		// Reads product.xml from the descriptor directory. Each extensions/mboset maps objectname
		// to its text plus source, and each extensions/field maps "objectname;attributename" to
		// its text plus source; with source "[xml](p1)", a field can give "WO;STATUS" mapped to
		// "x.Status[xml](p1)". A later element with the same key overwrites an earlier one.
		String   productXml      = product + ".xml";
		String   prodDir         = ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties" + File.separator + "product";
		// Runs outside the try, so a missing or unparsable file throws without printing the label
		// message.
		Element root = openXML(prodDir, productXml);
		HashMap<String, String> baseClasses  = new HashMap<String, String>();;
		try {
			// get every extension from the xml file
			List extensions = root.getChildren("extensions");
			for(Iterator i = extensions.iterator(); i.hasNext(); ) {
				Element extension = (Element) i.next();
				// get every mboset
				List mbosets = extension.getChildren("mboset");
				for(Iterator j = mbosets.iterator(); j.hasNext(); ) {
					Element mboset = (Element) j.next();
					String objectName = mboset.getAttributeValue("objectname");
					String className = mboset.getText();
					baseClasses.put(objectName, className + source);
				}
				List fields = extension.getChildren("field");
				for(Iterator j = fields.iterator(); j.hasNext(); ) {
					Element field = (Element) j.next();
					String objectName = field.getAttributeValue("objectname");
					String attrName = field.getAttributeValue("attributename");
					String className = field.getText();
					baseClasses.put(objectName + ";" + attrName, className + source);
				}
			}
		} catch (Exception e) {
			System.out.println(super.getLabelEn("problemcreateclasshashmap"));
			out.println(super.getLabelEn("problemcreateclasshashmap"));
			throw e; // throw e to get meaningful Exception
		}
		return baseClasses;
	}

	/**
	 * Uses the same lookup as createClassesHashMapXml but collects extensions/service elements
	 * keyed by servicename.
	 */
	public HashMap<String, String> createServicesHashMapXml(String product, String source) throws Exception {
		String   productXml      = product + ".xml";
		String   prodDir         = ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties" + File.separator + "product";
		Element root = openXML(prodDir, productXml);
		HashMap<String, String> baseClasses  = new HashMap<String, String>();;
		try {
			// get every extension from the xml file
			List extensions = root.getChildren("extensions");
			for(Iterator i = extensions.iterator(); i.hasNext(); ) {
				Element extension = (Element) i.next();
				// get every service
				List mbosets = extension.getChildren("service");
				for(Iterator j = mbosets.iterator(); j.hasNext(); ) {
					Element mboset = (Element) j.next();
					String serviceName = mboset.getAttributeValue("servicename");
					String className = mboset.getText();
					baseClasses.put(serviceName, className + source);
				}
			}
		} catch (Exception e) {
			System.out.println(super.getLabelEn("problemcreateservicehashmap"));
			out.println(super.getLabelEn("problemcreateservicehashmap"));
			throw e; // throw e to get meaningful Exception
		}
		return baseClasses;
	}

	/**
	 * Merges the per-product maps in list order into one chain per key. A new key takes the value
	 * as given, a value equal to the whole current chain is skipped, and any other value is
	 * appended after ">". With {WO=A[dat](p1)} and then {WO=B[xml](p2)}, WO ends as
	 * "A[dat](p1)>B[xml](p2)".
	 */
	public HashMap<String, String> createClassesExtensionHashMap(
			List<HashMap<String, String>> listOfClassesHashMaps) throws Exception {
		HashMap<String, String> classesExtension = new HashMap<String, String>();
		String objectName = "";
		String className = "";
		String extensionClassName = "";
		try {
			for (HashMap<String, String> map : listOfClassesHashMaps) {
				Iterator it = map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry) it.next();
					objectName = pairs.getKey().toString();
					className = pairs.getValue().toString();
					// Entries with an empty key are dropped.
					if (objectName.equals("")) {
						continue;
					}
					// Only an exact match with the whole current chain is skipped, so a value that
					// already sits inside a longer chain is appended again.
					if (classesExtension.get(objectName) == null) {
						classesExtension.put(objectName, className);
					} else if (classesExtension.get(objectName).equals(className)) {
					} else {
						extensionClassName = classesExtension.get(objectName);
						classesExtension.put(objectName, classesExtension.get(objectName) + ">" + className);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(super.getLabelEn("problemcreateclassexthashmap"));
			out.println(super.getLabelEn("problemcreateclassexthashmap"));
			throw e; // throw e to get meaningful Exception
		}
		return classesExtension;
	}

	/**
	 * Services are merged with the same chain rule as classes.
	 */
	public HashMap<String, String> createServicesExtensionHashMap(List<HashMap<String, String>> listOfServicesHashMaps) throws Exception {
		return createClassesExtensionHashMap(listOfServicesHashMaps);
	}

	/**
	 * Reconciles the merged chains with the class names stored in the database, changes classesExt
	 * in place and returns it. maxobject rows are checked under the object name as key, then
	 * maxattribute rows under "object;attribute" keys, and each pass stores its totals, customized
	 * counts and percentage in the fields.
	 */
	public HashMap<String, String> cleanClassesExtensionHashMap(
			HashMap<String, String> classesExt, Connection con) throws Exception {

		Statement s = null;
		Statement s2 = null;
		int objCount = 0;
		int objExtendedCount = 0;
		int clsCount = 0;
		int clsExtendedCount = 0;
		try {
			String classSQL = "select objectname,classname from maxobject order by objectname asc";
			String classSQL2 = "select objectname,attributename,classname from maxattribute order by objectname,attributename asc";
			s = con.createStatement();
			s2 = con.createStatement();
			// Both queries are open at once and read one after the other; finally closes both
			// statements, even after a failure.
			ResultSet rs = s.executeQuery(classSQL);
			ResultSet rs2 = s2.executeQuery(classSQL2);
			String tableName = "";
			String className = "";
			String hashMapClassName = "";
			int index = 0;
			while (rs.next()) {
				objCount++;
				tableName = rs.getString(1);
				className = rs.getString(2);
				// Rows with a null class still count toward objCount but leave the map unchanged.
				if (className == null) {
					continue;
				}
				hashMapClassName = classesExt.get(tableName);
				if (hashMapClassName == null) // OBJECT entry not in HashMap so add start and end default custom tag
				{
					// A key absent from the map counts as a customized object. A chain starting
					// with "[" is also replaced outright, but is not counted.
					index = -2;
					objExtendedCount++;
				} else if (hashMapClassName.startsWith("[")) {
					index = -2;
				} else {
					// indexOf finds only the first occurrence; -1 means the database class is not
					// in the chain, which leads to the append branch.
					index = hashMapClassName.indexOf(className);
				}

				// Example with database class a.Wo: the chain "a.Wo[dat](p1)" is removed,
				// "a.Wo[xml](p1)" is kept, "b.Wo[xml](p1)" becomes "b.Wo[xml](p1)>a.Wo[no
				// xml](custom_no_xml)" and is counted, and a missing key gets "a.Wo[no
				// xml](custom_no_xml)".
				if (index == -2) // OBJECT entry not in HashMap
				{
					classesExt.put(tableName, className + "[no xml](custom_no_xml)");
				} else if ((index != -1) && hashMapClassName.substring(index + className.length(), index + className.length() + 1).equals("[")) {
					// OBJECT entry in HashMap

					// if object.cls file entry is [dat] entry in HashMap then remove it
					if ((index != -1) && hashMapClassName.substring(index + className.length(), index + className.length() + 5).equals("[dat]")) {
						// class found entry so remove it
						classesExt.remove(tableName);
					}
				} else {
					// OBJECT extends
					classesExt.put(tableName,classesExt.get(tableName) + ">" + className + "[no xml](custom_no_xml)");
					objExtendedCount++;
				}

			}
			// The percentage uses double math over all maxobject rows, including those with a null
			// class; with no rows, 0*100.0/0 gives NaN.
			custObjectsPercent = objExtendedCount*100.0/objCount;
			totalObjects = objCount;
			custObjects = objExtendedCount;


			// COLUMNS
			while (rs2.next()) {
				clsCount++;
				tableName = rs2.getString(1);
				String attributeName = rs2.getString(2);
				className = rs2.getString(3);
				if (className == null) {
					continue;
				}
				// Attribute keys use the "object;attribute" form built by createClassesHashMapXml;
				// the branches then follow the object rules.
				hashMapClassName = classesExt.get(tableName + ";" + attributeName);

				if (hashMapClassName == null) // COLUMN entry not in HashMap so add start and end default custom tag
				{
					index = -2;
					clsExtendedCount++;
				} else if (hashMapClassName.startsWith("[")) {
					index = -2;
				} else {
					index = hashMapClassName.indexOf(className);
				}

				if (index == -2) // COLUMN entry not in HashMap
				{
					classesExt.put(tableName + ";" + attributeName,className + "[no xml](custom_no_xml)");
				} else if ((index != -1) && hashMapClassName.substring(index + className.length(),
						index + className.length() + 1).equals("[")) {
					// COLUMN entry in HashMap

					// if COLUMN.cls file entry is [dat] entry in HashMap then remove it
					if ((index != -1) && hashMapClassName.substring(index + className.length(), index + className.length() + 5).equals("[dat]")) {
						// class found entry so remove it
						classesExt.remove(tableName + ";" + attributeName);
					}
				} else {
					// COLUMN extends
					classesExt.put(tableName + ";" + attributeName,classesExt.get(tableName + ";" + attributeName) + ">" + className + "[no xml](custom_no_xml)");
					clsExtendedCount++;
				}
			}
			// clsCount includes attribute rows with a null class, as objCount does for objects.
			custAttributesPercent = clsExtendedCount*100.0/clsCount;
			totalAttributes = clsCount;
			custAttributes = clsExtendedCount;
		} catch (Exception e) {
			System.out.println("Problem  creating addon classes hash map");
			out.println("Problem  creating addon classes hash map");
			throw e; // throw e to get meaningful Exception
		} finally {
			if (s != null) {
				s.close();
			}
			if (s2 != null) {
				s2.close();
			}
		}
		return classesExt;
	}

	/**
	 * Applies the object rules to maxservice rows. Unlike objects and attributes, a service
	 * missing from the map gets its custom_no_xml entry but is not counted; only services appended
	 * to a chain raise srvExtendedCount.
	 */
	public HashMap<String, String> cleanServicesExtensionHashMap(
			HashMap<String, String> servicesExt, Connection con) throws Exception {

		Statement s = null;
		Statement s2 = null;
		int srvCount = 0;
		int srvExtendedCount = 0;
		try {
			String servicesSQL = "select servicename,classname from maxservice order by servicename asc";
			s = con.createStatement();
			ResultSet rs = s.executeQuery(servicesSQL);
			String serviceName = "";
			String className = "";
			String hashMapClassName = "";
			int index = 0;
			while (rs.next()) {
				srvCount++;
				serviceName = rs.getString(1);
				className = rs.getString(2);
				if (className == null) {
					continue;
				}
				hashMapClassName = servicesExt.get(serviceName);

				if (hashMapClassName == null) // SERVICE entry not in HashMap
				{
					index = -2;
				} else if (hashMapClassName.startsWith("[")) {
					index = -2;
				} else {
					index = hashMapClassName.indexOf(className);
				}

				if (index == -2) // SERVICE entry not in HashMap
				{
					servicesExt.put(serviceName, className + "[no xml](custom_no_xml)");
				} else if ((index != -1) && hashMapClassName.substring(index
						+ className.length(), index + className.length() + 1).equals("[")) {
					// SERVICE entry in HashMap

					// if the entry is a [dat] entry in HashMap then remove it
					if ((index != -1) && hashMapClassName.substring(index
							+ className.length(), index + className.length() + 5).equals("[dat]")) {
						// class found entry so remove it
						servicesExt.remove(serviceName);
					}
				} else {
					// SERVICE extends
					servicesExt.put(serviceName, servicesExt.get(serviceName) + ">" + className + "[no xml](custom_no_xml)");
					srvExtendedCount++;
				}

			}
			// The customized share of all maxservice rows, which writeServicesExtension prints.
			custServcesPercent = srvExtendedCount*100.0/srvCount;
			totalServces = srvCount;
			custServces = srvExtendedCount;
		} catch (Exception e) {
			System.out.println("Problem  creating addon classes hash map");
			out.println("Problem  creating addon classes hash map");
			throw e; // throw e to get meaningful Exception
		} finally {
			if (s != null) {
				s.close();
			}
			if (s2 != null) {
				s2.close();
			}
		}
		return servicesExt;
	}

	String custToolVersion = "7.5.0.2 for Maximo 7.5.0.5";
	HashMap<String, String> labels = new HashMap<String, String>();

	/**
	 * Exits with status 0 on success and status 1 on any failure.
	 */
	public static void main( String[] argv ) {

		ListCustomMetaDataClasses rm = null;
		String  inputDir   = null;
		Connection con         = null;
		String newMSFileName = null;
		String  langCode      = "";

		try {
			// ---- parse input parameters
			for (int i=0; i < argv.length; i++){
				// Options are a two-character prefix with the value attached, as in -lfr, so each
				// argument must be at least two characters long. -h prints usage and exits, and
				// any other prefix aborts with an exception.
				String paramName = argv[i].substring(0,2);
				String paramValue = argv[i].substring(2);
				if ((paramValue == null) || (paramValue.length() <= 0))
					paramValue = "";

				if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help") ){
					System.out.println("Usage : -l<language code> -h<help>\n");
					System.exit(0);
				} else {
					if (paramName.equalsIgnoreCase("-l")){
						if (paramValue.equals(""))
							throw new Exception("-l parameter was specified but no language code was specified.");
						langCode = paramValue;
					} else {
						throw new Exception("Invalid parameter: " + paramName);
					}
				}
			}

			rm = new ListCustomMetaDataClasses();
			String version = rm.getVersion();
			// With no -l option, the language defaults to "en".
			if ((langCode == null) || (langCode == "")){
				langCode = "en";
			}
			rm.setLanguage(langCode);
			System.out.println();
			System.out.println("------------------------------------------------------------------------------");
			System.out.println("     " + rm.getLabelEn("maximoversion") + " " + version);
			System.out.println("     " + rm.getLabelEn("toolversion") + " " + version);
			System.out.println("------------------------------------------------------------------------------");

			// inputDir is always null at this point, so the input directory is "script".
			if ((inputDir == null) || (inputDir.length() <= 0)){  // not passed in as parameter
				inputDir = "script";
			}
			rm.setInputDir(inputDir);

			// A connection failure exits with status 1 before any log file is created.
			try {
				con = rm.getConnection();
			} catch (Exception ee) {
				ee.printStackTrace();
				System.out.println(rm.getLabelEn("connectionerror"));
				System.exit(1);
			}

			// The log must be open before getProductHierarchy, which writes the dependency lines
			// to out.
			newMSFileName = rm.getScriptErrorFileName();
			System.out.println(rm.getLabelEn("logfile") + " " + newMSFileName);
			rm.setupLogfile(newMSFileName);



			String[] productList = rm.getProductHierarchy();
			// Slot 0 stays null only when no descriptor directory or .xml descriptor was found.
			if (productList[0] == null) {
				System.out.println(rm.getLabelEn("noproductinstalled"));
				System.exit(1);
			}

			List<HashMap<String, String>> listOfClassesHashMaps = new ArrayList<HashMap<String, String>>();
			List<HashMap<String, String>> listOfServicesHashMaps = new ArrayList<HashMap<String, String>>();
			String product = null;
			// Stops at the first null slot; slot 0, "script", is processed like a product.
			for (int i=0; i < productList.length; i++) {
				product = productList[i];
				if (product == null) {
					break;
				}
				System.out.print("/" + product );
				HashMap<String, String>  classes = new HashMap<String, String>();
				HashMap<String, String> services = new HashMap<String, String>();
				// The .dat-based maps come first, tagged "[dat](product)". Only when no classes
				// come back are both maps rebuilt from the product XML with "[xml](product)" tags,
				// and the .dat services are then replaced too.
				classes = rm.createClassesHashMap(product, "[dat](" + product + ")");
				services = rm.createServicesHashMap(product, "[dat](" + product + ")");
				if (classes.size() == 0) {
					classes = rm.createClassesHashMapXml(product, "[xml](" + product + ")");
					services = rm.createServicesHashMapXml(product, "[xml](" + product + ")");
				}
				// Adding at index i keeps the maps in install order, which sets the link order of
				// each chain when they are merged.
				listOfClassesHashMaps.add(i, classes);
				listOfServicesHashMaps.add(i, services);
			}
			System.out.println();

			HashMap<String, String>  classesExtUnsorted = new HashMap<String, String>();
			HashMap<String, String>  classesExt = new HashMap<String, String>();

			classesExtUnsorted = rm.createClassesExtensionHashMap(listOfClassesHashMaps);
			HashMap<String, String>  servicesExtUnsorted = new HashMap<String, String>();
			HashMap<String, String>  servicesExt = new HashMap<String, String>();
			servicesExtUnsorted = rm.createServicesExtensionHashMap(listOfServicesHashMaps);
			// Cleaning must follow merging and come before writing, because it fills the
			// statistics that the writers print.
			classesExtUnsorted = rm.cleanClassesExtensionHashMap(classesExtUnsorted, con);
			servicesExtUnsorted = rm.cleanServicesExtensionHashMap(servicesExtUnsorted, con);

			// The writers walk the returned maps in their iteration order; the attribute grouping
			// in writeClassesExtension is correct only when keys of one object come out next to
			// each other.
			classesExt = rm.sortHashMap(classesExtUnsorted);
			servicesExt = rm.sortHashMap(servicesExtUnsorted);

			rm.writeServicesExtension(servicesExt);

			rm.writeClassesExtension(classesExt);

			// Commits only after both reports are written. Any exception above rolls back, closes
			// the connection, ignores errors from those two calls and exits with status 1.
			if (con != null) {
				con.commit();
				con.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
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

	@Override
	public void setInputDir(String dirName) {
		inDir = dirName;
	}

	/**
	 * Two spaces per level, used for XML indentation.
	 */
	private String spaces(int level){
		String spaces = "";
		for (int i=0;i<level;i++) spaces=spaces + "  ";
		return spaces;
	}

	/**
	 * Text before the first "[", so "a.Wo[dat](p1)>b.Wo[xml](p2)" gives "a.Wo"; this and the next
	 * two helpers read only the first link of a chain.
	 */
	private String getClass(String value){
		return value.substring(0, value.indexOf("["));
	}

	/**
	 * Joins productList up to its first null or empty slot, for example "script,p1,p2".
	 */
	private String getProducts(){
		String comma="";
		String products="";
		for( int i=0; i<productList.length && productList[i]!=null && productList[i]!="";i++){
			products = products + comma + productList[i];
			comma=",";
		}
		return products;
	}

	/**
	 * Text inside the first brackets, "dat" in the example above.
	 */
	private String getSource(String value){
		return value.substring(value.indexOf("[") + 1, value.indexOf("]"));
	}

	/**
	 * Text inside the first parentheses, "p1" in the example above.
	 */
	private String getProduct(String value){
		return value.substring(value.indexOf("(") + 1, value.indexOf(")"));
	}

	/**
	 * Object part of an "object;attribute" key.
	 */
	private String getObjectName(String key){
		return key.substring(0, key.indexOf(";"));
	}

	/**
	 * Attribute part after the first ";" of the key.
	 */
	private String getAttributeName(String key){
		return key.substring(key.indexOf(";")+1, key.length());
	}

	/**
	 * Writes one extension element for each ">" link after the first, each nested inside the one
	 * before. For "A[dat](p1)>B[xml](p2)>C[no xml](custom_no_xml)", B is written and C is nested
	 * inside it by the recursive call on the remainder.
	 */
	private void writeExtensions(FileWriter writerXml, String value,
			int index, int spaces) throws IOException {
		int ind = value.indexOf(">");
		int i = 0;
		String extValue="";
		// Make rest of string an object to search and recurse
		if (ind != -1){
			extValue = value.substring(ind+1);
			writerXml.write(spaces(spaces)+"<extension classname=\""+getClass(extValue)+"\" source=\""+getSource(extValue)+"\" product=\""+getProduct(extValue)+"\">\r\n");
			writeExtensions(writerXml,extValue,ind+1,i++);
			writerXml.write(spaces(spaces)+"</extension>\r\n");
		}
	}

	/**
	 * Writes classnames.ext and classnames.xml under root/en, overwriting both. The map is walked
	 * twice: entries for which isTable(key) holds go to [TABLES] and objects, and the rest go to
	 * [COLUMNS] and attributes.
	 */
	public void writeClassesExtension(HashMap<String, String> classesExt) throws Exception
	{
		String fnClassNames = "classnames.ext";
		String fnClassNamesXml = "classnames.xml";
		FileWriter writer = null;
		FileWriter writerXml = null;
		File outputFile = null;
		File outputFileXml = null;
		try
		{
			String rootDir = getRootDirectory();
			String scriptDir = rootDir + File.separator + "en";
			outputFile = new File(scriptDir, fnClassNames);
			outputFileXml = new File(scriptDir, fnClassNamesXml);
			writer = new FileWriter(outputFile);
			writerXml = new FileWriter(outputFileXml);
			System.out.println(super.getLabelEn("writingextclassesfile") + " " + outputFile.getName());
			out.println(super.getLabelEn("writingextclassesfile") + " " + outputFile.getName());
			Set<Map.Entry<String, String>> extOnTableSet = classesExt.entrySet();
			Iterator it1 = extOnTableSet.iterator();
			String key = null, value = null;
			DecimalFormat df = new DecimalFormat("###.####");
			// The root element carries the product list and the object and attribute statistics,
			// so cleanClassesExtensionHashMap must run first.
			writerXml.write("<customization products=\""+ getProducts()+"\" percentobj=\""+df.format(custObjectsPercent)+"\" totalobj=\""+df.format(totalObjects)+"\" custobj=\""+df.format(custObjects)+"\" percentattr=\""+df.format(custAttributesPercent)+"\" totalattr=\""+df.format(totalAttributes)+"\" custattr=\""+df.format(custAttributes)+"\">\r\n");
			writer.write("[TABLES]\r\n\r\n");

			writerXml.write(spaces(1)+"<objects>\r\n");
			while (it1.hasNext())
			{
				Map.Entry me = (Map.Entry) it1.next();
				key = me.getKey().toString();
				value = me.getValue().toString();
				// Write XML file output
				if (isTable(key)){
					writer.write(key + ";" + value + "\r\n");
					// The object element shows the first link of the chain; the later links nest
					// inside it through writeExtensions.
					writerXml.write(spaces(2)+"<object name=\""+key+"\" classname=\""+getClass(value)+"\" source=\""+getSource(value)+"\" product=\""+getProduct(value)+"\">\r\n");
					writeExtensions(writerXml,value,-1,3);
					writerXml.write(spaces(2)+"</object>\r\n");
				}
			}
			writerXml.write(spaces(1)+"</objects>\r\n");

			Set<Map.Entry<String, String>> extOnColSet = classesExt.entrySet();
			Iterator it2 = extOnColSet.iterator();
			writer.write("\r\n[COLUMNS]\r\n\r\n");
			writerXml.write(spaces(1)+"<attributes>\r\n");
			String objectNamePrev = "";
			while (it2.hasNext())
			{
				Map.Entry me = (Map.Entry) it2.next();
				key = me.getKey().toString();
				value = me.getValue().toString();
				// Write XML file output
				if (!isTable(key))
				{
					writer.write(key + ";" + value + "\r\n");

					// Attributes are grouped under one object element for each run of equal object
					// names. The previous element is closed when the name changes, so a name that
					// comes back after another object opens a second element.
					String objectNameCurr = getObjectName(key);
					// Close the previous object tag and open a new one when the object name changes
					if (!objectNamePrev.equalsIgnoreCase("") && !objectNamePrev.equalsIgnoreCase(objectNameCurr)) {writerXml.write(spaces(2)+"</object>\r\n");}
					if (!objectNamePrev.equalsIgnoreCase(objectNameCurr)){
						writerXml.write(spaces(2)+"<object name=\""+objectNameCurr+"\">\r\n");
					}
					writerXml.write(spaces(3)+"<attribute name=\""+getAttributeName(key)+"\" classname=\""+getClass(value)+"\" source=\""+getSource(value)+"\" product=\""+getProduct(value)+"\">\r\n");
					writeExtensions(writerXml,value,-1,4);
					writerXml.write(spaces(3)+"</attribute>\r\n");
					objectNamePrev=objectNameCurr;
				}
			}
			// Closes the object element that the loop leaves open.
			writerXml.write(spaces(2)+"</object>\r\n");
			writerXml.write(spaces(1)+"</attributes>\r\n");
			writerXml.write("</customization>");
		} catch (Exception e) {
			System.out.println(super.getLabelEn("problemwritingextclassesfile") + " " + fnClassNames);
			out.println(super.getLabelEn("problemwritingextclassesfile") + " " + fnClassNames);
			throw e;
		}
		finally {
			if (writer != null) {
				writer.close();
			}
			if (writerXml != null) {
				writerXml.close();
			}
		}
	}

	/**
	 * Writes services.ext and services.xml under root/en. Every entry goes under [Services] and
	 * gets one service element with its chain nested by writeExtensions; there is no table/column
	 * split.
	 */
	public void writeServicesExtension(HashMap<String, String> classesExt) throws Exception
	{
		String fnClassNames = "services.ext";
		String fnClassNamesXml = "services.xml";
		FileWriter writer = null;
		File outputFile = null;
		FileWriter writerXml = null;
		File outputFileXml = null;
		try
		{
			String rootDir = getRootDirectory();
			String scriptDir = rootDir + File.separator + "en";
			outputFile = new File(scriptDir, fnClassNames);
			outputFileXml = new File(scriptDir, fnClassNamesXml);
			writer = new FileWriter(outputFile);
			writerXml = new FileWriter(outputFileXml);
			System.out.println(super.getLabelEn("writingextservicesfile") + " " + outputFile.getName());
			out.println(super.getLabelEn("writingextservicesfile") + " " + outputFile.getName());
			Set<Map.Entry<String, String>> extOnTableSet = classesExt.entrySet();
			Iterator it1 = extOnTableSet.iterator();
			String key = null, value = null;


			DecimalFormat df = new DecimalFormat("###.####");
			// The root carries the service statistics set by cleanServicesExtensionHashMap.
			writerXml.write("<customization products=\""+ getProducts()+
					"\" percentsrv=\"" + df.format(custServcesPercent) +
					"\" totalsrv=\"" + df.format(totalServces) +
					"\" custsrv=\"" + df.format(custServces) + "\">\r\n");

			writer.write("[Services]\r\n\r\n");

			writerXml.write(spaces(1)+"<services>\r\n");
			while (it1.hasNext())
			{
				Map.Entry me = (Map.Entry) it1.next();
				key = me.getKey().toString();
				value = me.getValue().toString();
				writer.write(key + ";" + value + "\r\n");

				// Write XML file output
				writerXml.write(spaces(2)+"<service name=\""+key+"\" classname=\""+getClass(value)+"\" source=\"" + getSource(value)+"\" product=\"" + getProduct(value) + "\">\r\n");
				writeExtensions(writerXml,value,-1,3);
				writerXml.write(spaces(2)+"</service>\r\n");

			}
			writerXml.write(spaces(1)+"</services>\r\n");
			writerXml.write("</customization>");
		} catch (Exception e) {
			System.out.println( super.getLabelEn("problemwritingextservicesfile") + " " + fnClassNames);
			out.println(super.getLabelEn("problemwritingextservicesfile") + " " + fnClassNames);
			throw e;
		}
		finally {
			// Both writers are closed even after a failure; an exception thrown by close would
			// replace the one rethrown above.
			if (writer != null) {
				writer.close();
			}
			if (writerXml != null) {
				writerXml.close();
			}
		}
	}
}
