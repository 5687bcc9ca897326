/*
 * Builds a reference UI presentation and a matching attribute-definition script from a control
 * registry and a values file, and registers presentations and menus in the database. main reads
 * switches and opens one JDBC connection through the constructor. It then runs either generateApp,
 * which fills XML templates, or loadAndRegisterPresentation, which loads existing presentation
 * files into maxpresentation; updateMenusXML follows in both cases, and close runs last.
 * Generation walks each registry control that has a dataattribute property, looks up candidate
 * values through getPropertyValues, and emits one control element and one attrdef per value, tied
 * together by a running-count attribute name. Database writes go through
 * createChunkedPresentationInserts and executeSql, are committed once per operation and rolled
 * back on failure, and topDir, set by -t, prefixes every file path.
 */
package psdi.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.jaxen.jdom.JDOMXPath;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import psdi.util.DBConnect;
import psdi.util.MXProperties;

/**
 * Instance state is one connection plus the database type and schema detected from it, all set
 * once by the constructor; the static topDir and debug flags are set by main before construction
 * and read by the file and SQL helpers.
 */
public class GenerateReferenceApplication {

	/**
	 * Global Static Variables
	 * 
	 *  Note: These control where various resources (DBC or XML Files) are located.
	 */
	private static final String REFAPP_INSTALL_PATH = "applications/maximo/referenceapp/resources/";
	/**
	 * These paths are relative and always used with topDir prepended, so the -t switch relocates
	 * all of them at once.
	 */
	private static final String DEFAULT_PROPERTIES_PATH = "applications/maximo/properties/";
	private static final String SCRIPTS_PATH = "tools/maximo/en/script/";
	private static final String AUTO_XML_NAME = "refauto.xml";
	private static final String AUTO_DBC_NAME = "installrefautoapp.dbc";
	private static final String TEMPLATE_FOLDER = "resources/";
	/**
	 * Scratch outputs: each generated control and attrdef is also written here as one flat line,
	 * alongside being placed into the templates; the names resolve to ref_.xml and ref_.dbc under
	 * the resources folder.
	 */
	private static final String TEMP_REF_XML = REFAPP_INSTALL_PATH + TEMPLATE_FOLDER + "ref_" + ".xml";
	private static final String TEMP_REF_DBC = REFAPP_INSTALL_PATH + TEMPLATE_FOLDER + "ref_" + ".dbc";
	
	private static final String AUTO_REFAPP_TEMPLATE_XML = REFAPP_INSTALL_PATH + TEMPLATE_FOLDER + "auto_template_ref.xml";
	private static final String AUTO_REFAPP_TEMPLATE_DBC = REFAPP_INSTALL_PATH + TEMPLATE_FOLDER + "refauto.dbc";
	private static final String MENUS_XML_NAME = REFAPP_INSTALL_PATH + "menus.xml";	
	private static final String MXID_PREFIX = "mx";
	/**
	 * Fixed column flags appended to every generated attrdef, after its per-attribute attribute,
	 * maxtype, title and remarks values.
	 */
	private static final String ATTRIB_DEF_STMT = "length=\"30\" scale=\"0\" persistent=\"true\" haslongdesc=\"false\" " +
	"required=\"false\" mustbe=\"false\" ispositive=\"false\" canautonum=\"false\" restricted=\"false\"";
	/**
	 * Maximum characters per piece when a presentation is split into an insert plus follow-up
	 * appends on the DB2 and ORA paths.
	 */
	private static final int CHUNKSIZE = 2000;
	private static final String MENU_PRESENTATION = "MENUS";
	
	/**
	 * Global Variables
	 */
	private static String topDir = "../../../";
	private static boolean debug = false;
	/**
	 * Counts control/property pairs with no values in either the control's own section or the
	 * default section; getPropertyValues bumps it and main prints it after generation.
	 */
	private int warnings;
	private Connection connection;
	/**
	 * Holds "MSSQL", "DB2" or "ORA" after setupDBConnection, chosen from the driver's product
	 * name; it is null when none of those names match.
	 */
	private String dbType;
	private String dbSchema;
	
	/**
	 * The connection is opened here, so every instance holds a live connection that the caller
	 * must release with close.
	 */
	public GenerateReferenceApplication(String propertiesFilename) throws Exception
	{
		try
		{	
			// Failures are reported and rethrown, so construction never yields an object without a
			// connection.
			setupDBConnection(propertiesFilename);	
		}
		catch (Exception e)
		{
			System.out.println("Error: Failed to create DB connection");
			throw e;
		}
	}
	
	/**
	 * Utility entry point
	 * 
	 * @param argv command line arguments
	 */
	public static void main(String argv[]) throws Exception {
		String propertiesFilename = null;
		String controlRegistryFilename = null;
		String valuesFilename = null;
		String apptype = null;
		
		System.out.println("Tpae Reference Application Generator Utility - v1.0");
		
		// Process Arguments When Provided
		for (int i = 0; i < argv.length; i++) {
			// Each switch is one argument with its value glued on, e.g. "-pfoo.properties" gives
			// cmd 'p' and param "foo.properties"; the first character is not checked, so
			// "/pfoo.properties" acts the same.
			char cmd = argv[i].charAt(1);
			String param = argv[i].substring(2);
			switch (cmd) {
			case 'p':
				propertiesFilename = param;
				break;
			case 'r':
				controlRegistryFilename = param;
				break;
			case 'v':
				valuesFilename = param;
				break;
			case 't':
				// The defaults below are computed after this loop, so -t changes them whatever its
				// position on the command line.
				topDir = param + '/';
				break;
			case 'd':
				debug = true;
				break;
			case 'l':
				apptype = param;
				break;
			case 'g':
				// Accepted but ignored
				break;
			// Any unknown switch prints usage and exits the JVM before a connection is opened.
			default:
				System.out.println("Usage :");
				System.out.println("\t -p<property file> (applications/maximo/properties/maximo.properties)");
				System.out.println("\t -r<control-registry file> (applications/maximo/properties/control-registry.xml)");
				System.out.println("\t -v<values file> (genRefAppValues.xml)");
				System.out.println("\t -l<static|auto|basic> Flag to only register and load the generated reference app presentation. Content will not be generated.");
				System.out.println("\t -d Turn on debug messages");
				System.out.println();
				System.exit(0);
			}
		}
		
		// Set Path For Optional Arguments Not Provided (Defaults)
		if (propertiesFilename == null) {
			propertiesFilename = topDir + DEFAULT_PROPERTIES_PATH + "maximo.properties";
		}
		
		if (controlRegistryFilename == null) {
			controlRegistryFilename = topDir + DEFAULT_PROPERTIES_PATH + "control-registry.xml";
		}
		
		if (valuesFilename == null) {
			valuesFilename = topDir + REFAPP_INSTALL_PATH + TEMPLATE_FOLDER + "genRefAppValues.xml";
		}
		
		// Generate Reference Application & Deploy to DB
		GenerateReferenceApplication generator = new GenerateReferenceApplication(propertiesFilename);
		
		try {			
			// -l selects load-only mode: existing presentation files are registered and nothing is
			// generated.
			if (apptype != null)
			{
				generator.loadAndRegisterPresentation(apptype);
			}
			else
			{
				generator.generateApp(controlRegistryFilename, valuesFilename);
				System.out.println("Generation completed with " + generator.warnings + " warnings.");
			}
			// The menu merge runs in both modes, after generation or loading has finished.
			generator.updateMenusXML();
			}
		finally
		{
			// Runs even when a step threw, so the connection is rolled back and closed on every
			// path out of main.
			generator.close();
		}
	}
	
	private void close() 
	{
		try {
			// Rolling back first discards any statements not already committed by updateMenusXML
			// or loadAndRegisterPresentation, e.g. after one of them failed part-way.
			connection.rollback();
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Main Method To Generate A Reference Application.
	 * 
	 * @param controlRegistryFilename
	 * @param valuesFilename
	 * @throws Exception
	 */
	public void generateApp(String controlRegistryFilename, String valuesFilename) throws Exception {
		
		// Suffix for each generated attribute name; it rises once per emitted value across all
		// controls, so names like ALN0, INTEGER1, ALN2 never repeat within one run.
		int controlRunningCount;
		// MAXTYPE domain values sorted by value; the first of them is the fallback data type in
		// the loop below.
		List<String> mTypes = getDomainValues("MAXTYPE");
		
		// Build Objects To Proceess
		SAXBuilder builder = new SAXBuilder(false);
		// Entity expansion from outside files is switched off for every document this builder
		// parses.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document controlRegistryDoc = builder.build(new File(controlRegistryFilename));
		Document valuesDoc = builder.build(new File(valuesFilename));
		Document presentation = builder.build(new FileInputStream(topDir + AUTO_REFAPP_TEMPLATE_XML));
		
		JDOMXPath presentationXPATH = new JDOMXPath("/presentation/page/clientarea/tabgroup/tab[2]");
		// Generated sections go into the second tab of the template's tabgroup, since XPath
		// positions start at 1.
		Element mainAppElement = (Element)presentationXPATH.selectNodes(presentation).get(0);
	
		
		Document dbc = builder.build(new FileInputStream(topDir + AUTO_REFAPP_TEMPLATE_DBC));
		JDOMXPath dbcXPATH = new JDOMXPath("/script/statements/define_table[1]");
		// Every generated attrdef element ends up in the first define_table of the script
		// template.
		Element mainDBCElement = (Element)dbcXPATH.selectNodes(dbc).get(0);
		
		OutputStreamWriter presWriter = null;
		OutputStreamWriter dbcWriter = null;

		try
		{
			// Get Writers
			presWriter = new OutputStreamWriter(new FileOutputStream(topDir + TEMP_REF_XML), "UTF-8");
			dbcWriter = new OutputStreamWriter(new FileOutputStream(topDir + TEMP_REF_DBC), "UTF-8");
			
			/**
			 * Process Each "leaf" control and create an Output Object Structure.
			 * 
			 * For Each Leaf Element generate a Presentation XML object and write it to temporary presentation file.
			 *
			 */		
			controlRunningCount = 0;
			Map<String, String> props = new HashMap<String, String>();
			StringBuilder xmlContent = new StringBuilder();
			List<Element> controlConstructSet = new ArrayList<Element>();
			List<Element> dbcConstructSet = new ArrayList<Element>();
			// getLeafControls drops descriptors whose property list lacks a dataattribute
			// property; descriptors with no property-list at all survive it and are skipped by the
			// check below.
			List<Element> leafControls = getLeafControls(controlRegistryDoc.getRootElement());
			
			for (Element leafControl : leafControls) {
				
				Element plElement = leafControl.getChild("property-list");
				if(plElement == null)
					continue;
				
				String controlName = leafControl.getAttribute("name").getValue();
	
				List<Element> propertyList = plElement.getChildren("property");
				
				for (Element property : propertyList) {
					String propertyName = property.getAttribute("name").getValue();
					// Null means the control is excluded or the property has no values anywhere,
					// so the property is skipped.
					List<String> propertyValues = getPropertyValues(valuesDoc.getRootElement(), controlName, propertyName);
					if (propertyValues != null)
						for (String propertyValue : propertyValues) {
	
							// LONGALN values never produce a control or an attribute.
							if (propertyValue.equals("LONGALN"))
								continue;
							
							if (propertyName.equals("dataattribute"))
							{																
								// Example: value ALN at running count 3 gives ALN3, which is both
								// the control's dataattribute and the attrdef's attribute, tying
								// the presentation and the script together.
								String dataAttribute = propertyValue+controlRunningCount;	
								// The id hashes the control tag and attribute text, so rerunning
								// with the same inputs reproduces the same ids.
								String id = createMXId('<' + controlName + " dataattribute=\"" + dataAttribute + "\" ");
								
								// Presentation Creation Logic
								xmlContent.setLength(0);
								xmlContent.append("dataattribute=\"" + dataAttribute + "\" id=\"" + id + "\"");									
								presWriter.write("<" + controlName + " " + xmlContent + " />" + '\n');
								presWriter.flush();
																
								// Presentation (Inner) Construct Logic
								props.clear();
								// The same name/value string is parsed back into a map to build
								// the JDOM element, so the scratch line and the template element
								// carry the same attributes.
								addPropsFromNameValuePairs(xmlContent.toString(), props);
								controlConstructSet.add(createElement(controlName, props));								
								
	
								// Dbc Creation Logic
								xmlContent.setLength(0);
								xmlContent.append("attribute=\"" + dataAttribute + 
										"\" maxtype=\"" + propertyValue + 
										"\" title=\"" + propertyValue+"("+controlRunningCount+")" + 
										"\" remarks=\"" + propertyValue+"("+controlRunningCount+")" + "\"  " +
										ATTRIB_DEF_STMT);
								dbcWriter.write("<attrdef " + xmlContent + " />" + '\n');							
								dbcWriter.flush();

								// DBC Construct Creation
								props.clear();
								addPropsFromNameValuePairs(xmlContent.toString(), props);
								dbcConstructSet.add(createElement("attrdef", props));								
							}
							else {
								/**
								 * For each non data attribute property associated with the control, get the currently associated data attribute
								 */
								String dataType = getPropertyValues(valuesDoc.getRootElement(), controlName, "dataattribute").get(0);		
								
								/**
								 * In case there are no data types for the given attribute, just fetch the first data type 
								 */
								if (dataType == null)
									dataType = mTypes.get(0);
								
								// Example: a property inputmode with value readonly, on a control
								// whose first configured dataattribute is ALN, at count 5 gives
								// attribute ALN5 and a control carrying both dataattribute="ALN5"
								// and inputmode="readonly".
								String dataAttribute = dataType+controlRunningCount;
								String id = createMXId('<' + controlName + " dataattribute=\"" + dataAttribute + "\" " + propertyName + "=\"" + propertyValue + "\" ");
								
								// Presentation Creation Logic
								xmlContent.setLength(0);
								xmlContent.append("dataattribute=\"" + dataAttribute + "\" " + propertyName + "=\"" + propertyValue + "\" id=\"" + id + "\"");									
								presWriter.write("<" + controlName + " " + xmlContent + " />" + '\n');
								presWriter.flush();
																
								// Presentation (Inner) Construct Logic
								props.clear();
								addPropsFromNameValuePairs(xmlContent.toString(), props);
								controlConstructSet.add(createElement(controlName, props));							
								
								
								// Dbc Creation Logic
								xmlContent.setLength(0);
								// Unlike the dataattribute branch, maxtype and title come from the
								// control's data type, while remarks records the property value
								// and count.
								xmlContent.append("attribute=\"" + dataAttribute + 
										"\" maxtype=\"" + dataType + 
										"\" title=\"" + dataType+"("+controlRunningCount+")" + 
										"\" remarks=\"" + propertyValue+"("+controlRunningCount+")" + "\" " +
										ATTRIB_DEF_STMT);
								dbcWriter.write("<attrdef " + xmlContent + " />" + '\n');							
								dbcWriter.flush();
								
								// DBC Construct Creation
								props.clear();
								addPropsFromNameValuePairs(xmlContent.toString(), props);
								dbcConstructSet.add(createElement("attrdef", props));	
	
							}
							// Incremented once per emitted value in both branches; this is what
							// keeps every attribute name distinct.
							controlRunningCount++;
						}
				}
				// One collapsed section per control groups all constructs generated for it;
				// clearing the list afterwards starts the next control's section empty.
				if (!controlConstructSet.isEmpty()) {
					Element section = new Element("section"); 
					section.setAttribute("id", createMXId(controlName + "constructs"));
					section.setAttribute("label", "Constructs for '" + controlName.toUpperCase() + "'");
					section.setAttribute("collapsed", "true");
					section.addContent(controlConstructSet);	
					mainAppElement.addContent(section);	
					controlConstructSet.clear();
				}	
				
			}		
			
			// Unlike controls, attrdefs from every control accumulate and are added to the
			// define_table once, after the loop.
			if (!dbcConstructSet.isEmpty()) {
				mainDBCElement.addContent(dbcConstructSet);	
				dbcConstructSet.clear();
			}			
			
			/**
			 * Now write out the presentations xml and dbc content to a proper xml file that can be consumed by maximo.
			 */
			XMLOutputter appoutputter = new XMLOutputter(Format.getPrettyFormat());
			Writer writer = new FileWriter(topDir + REFAPP_INSTALL_PATH + "/presentations/" + AUTO_XML_NAME);
			try {
				appoutputter.output(presentation, writer);
			} finally {
				writer.close();
			}	
			
			XMLOutputter dbcoutputter = new XMLOutputter(Format.getPrettyFormat());
			writer = new FileWriter(topDir + SCRIPTS_PATH + AUTO_DBC_NAME);
			try {
				dbcoutputter.output(dbc, writer);
			} finally {
				writer.close();
			}
		} 
		catch (Exception e) 
		{
			// Errors are printed and not rethrown, so main still reports the warning count and
			// goes on to the menu merge.
			e.printStackTrace();
		} 
		finally 
		{			
			// The scratch writers are closed here, before the script file is reread below.
			if (presWriter != null)
				presWriter.close();
			
			if (dbcWriter != null)
				dbcWriter.close();	
			
			/**
			 *  Remove Comment Markers from DBC Content So It Gets Picked Up By Db Tools.
			 */
			String dbcXMLStr = readFileAsString(topDir + SCRIPTS_PATH + AUTO_DBC_NAME);
			// Removing both markers turns any commented-out content carried over from the template
			// script into live statements.
			dbcXMLStr = dbcXMLStr.replace("-->", "").replace("<!--", "");		
			writeStringToFile(dbcXMLStr, topDir + SCRIPTS_PATH + AUTO_DBC_NAME);	
			
		}
	}
	
	/**
	 * Parses text such as dataattribute="ALN0" id="mx1f" into the map: tokens are split on single
	 * spaces, then each is split at '=' into name and value with quotes stripped. Every token must
	 * contain '=', and values must hold no spaces or '=', because only the text up to the next
	 * such character is kept.
	 */
	private void addPropsFromNameValuePairs(String nameValues, Map<String, String> props)
	{
		Scanner spc = new Scanner(nameValues);
		spc.useDelimiter(" ");
		
		while(spc.hasNext())
		{
			String pair = spc.next();
			Scanner scan = new Scanner(pair);
			scan.useDelimiter("=");
			if(scan.hasNext())
			{
				String name = scan.next();
				String value = scan.next();
				value = value.trim().replaceAll("\"", "");
				props.put(name, value);
			}
			scan.close();
		}
		spc.close();
	}
	
	/*
	 * This method will merge the menu element contained in the refapp resources
	 * with the database menu element. The merge will occur by removing any elements
	 * from the database menu that share the same key with the one coming from the refapp
	 * and then adding all menu elements from the refapp to the database resultset.
	 */
	private void updateMenusXML()
	{
		// The read, merge, delete and reinsert share the connection's transaction, committed at
		// the end; any failure prints the trace and rolls back the delete and inserts.
		try
		{			
			// Load menus XML from database.
			String sqlStatement = "select * from maxpresentation where APP = '" + MENU_PRESENTATION + "'";
			
			String menuPresentation;
			
			Statement st = connection.createStatement();
		    try 
		    {
			    ResultSet rs = st.executeQuery(sqlStatement);
			    try 
			    {
			    	// Without a MENUS row the method returns before changing anything, so nothing
			    	// is inserted or committed.
			    	if(rs.next())
			    		menuPresentation = rs.getString("presentation");    
			    	else
			    		return;
			    }
			    finally 
			    {
			      rs.close();
			    }
		    }
		    finally 
		    {
		      st.close();
		    }

		    // Parse the DB's menu document
			SAXBuilder docBuilder = new SAXBuilder(false);
			docBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document dbMenusDoc = docBuilder.build(new StringReader(menuPresentation));
			Element sysLib = dbMenusDoc.getRootElement();
			
			//Parse the refapp's menus.xml
			Document menuInsertPresentation = docBuilder.build(new File(topDir + MENUS_XML_NAME));
			Element newMenus = menuInsertPresentation.getRootElement();
			
			// Remove conflicting IDs from the system menu document
			Map<String, Element> existingMenus = new HashMap<String, Element>();
			List<Element> duplicates = new ArrayList<Element>();
			List<Element> children = sysLib.getChildren("menu");
			for (Element menu : children)
			{
				String id = menu.getAttribute("id").getValue();				 
				// Only the first menu with a given id becomes the merge key; later ones with the
				// same id are collected and removed, so each id appears once.
				if (existingMenus.containsKey(id))
					duplicates.add(menu);
				else
					existingMenus.put(id, menu);										
			}
			
			for(Element element : duplicates)
			{
				// Removal happens after the scan because children is JDOM's live child list, and
				// removing from it while iterating would break that iteration.
				sysLib.removeContent(element);
			}
			
			//Merge the two menu lists by using the id attribute as a key for updates
			List<Element> menus = newMenus.getChildren("menu");
			for (Element menu : menus)
			{
				// Example: a menu with id X in the refapp file replaces the database's X, which is
				// removed and the new copy appended at the end; ids not yet present are simply
				// appended.
				Element existingMenu = existingMenus.get(menu.getAttribute("id").getValue());
				if (existingMenu != null)
				{
					sysLib.removeContent(existingMenu);
				}
				// The clone is needed because the menu still belongs to the refapp document, and
				// JDOM does not allow an element to have two parents.
				sysLib.addContent((Element)menu.clone());
			}
			
			XMLOutputter xmlOut = new XMLOutputter();
			
			//delete menu presentation in table
			System.out.println("Deleting menus.xml from database.");
			String deleteSql = "delete from maxpresentation where APP = '" + MENU_PRESENTATION + "'";
			// Delete then insert rather than update, because the chunked inserts start with an
			// insert and then append with updates keyed on app.
			executeSql(deleteSql);
			
			//Insert merged menu presentation
			List<String> sqls = createChunkedPresentationInserts(MENU_PRESENTATION, xmlOut.outputString(dbMenusDoc));

			System.out.println("Inserting updated menus.xml with reference app additions");
			executeSql(sqls);

			System.out.println("Process complete.");
			connection.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (SQLException e1) {
			}
		}
	}
	
	/**
	 * Each matching file's prior row is deleted and its presentation inserted, all on the shared
	 * connection and committed once at the end; any failure prints the trace and rolls back.
	 */
	private void loadAndRegisterPresentation(String appType)
	{
		try
		{
			// Checking the type matters because it is used below as a filename substring.
			if(!appType.equals("static") && !appType.equals("auto") && !appType.equals("basic"))
			{
				System.err.println("The type of applications to load was not defined. Please use -l switch with one of the following option {static|auto|basic}");
				return;
			}
			
			FilenameFilter filter = new FilenameFilter() 
			{
				public boolean accept(File dir, String name) 
				{
					// Example: type "auto" accepts refauto.xml and also any other .xml file whose
					// name contains "auto"; the match is case-sensitive.
					return name.endsWith(".xml") && name.contains(appType);
				}
			};
			
			File file = new File(topDir + REFAPP_INSTALL_PATH + "/presentations/");
			
			for(File presentationFile : file.listFiles(filter))
			{
				String appName = presentationFile.getName().toUpperCase();
				// refauto.xml becomes app REFAUTO; the upper-cased name holds ".XML" here because
				// the filter requires the .xml ending.
				appName = appName.substring(0, appName.indexOf(".XML"));
								
				System.out.println("Reading the presentation for app \"" + appName + "\"");
				String data = readFileAsString(presentationFile);
				
				System.out.println("Deleting previous version of \"" + appName + "\"");				
				executeSql("delete from maxpresentation where app='" + appName + "'");
				
				System.out.println("Loading presentation for \"" + appName + "\"");
				List<String> sqls = createChunkedPresentationInserts(appName, data);
				executeSql(sqls);
			}
			
			// basic also registers REFMOBILE from refbasic.xml, with every id="refbasic" and
			// ismobile="false" rewritten.
			if(appType.equals("basic"))
			{
				System.out.println("Reading the presentation for app \"REFMOBILE\"");
				String data =  readFileAsString(new File(file, "refbasic.xml"))
						.replace("id=\"refbasic\"", "id=\"refmobile\"")
						.replace("ismobile=\"false\"", "ismobile=\"true\"");
				
				System.out.println("Deleting previous version of \"REFMOBILE\"");				
				executeSql("delete from maxpresentation where app='REFMOBILE'");
				
				System.out.println("Loading presentation for \"REFMOBILE\"");
				List<String> sqls = createChunkedPresentationInserts("REFMOBILE", data);
				executeSql(sqls);
			}
			
			connection.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (SQLException e1) {
			}
		}
	}
	
	/**
	 * This method will parse the presentation xml string and generate the inserts/updates
	 * statements that will install the presentation records in the database
	 * 
	 * @param appName - the app name as should appear in the database
	 * @param presentationXML - the xml content
	 * @return A list of sql statements to install the presentation in the database
	 */
	private List<String> createChunkedPresentationInserts(String appName, String presentationXML)
	{
		List<String> sqls = new ArrayList<String>();
		
		// The MSSQL path sends the whole presentation in a single insert; only DB2 and ORA are
		// split into chunks.
		if (dbType.equals("MSSQL"))
		{
			sqls.add
			(
				" insert into maxpresentation (app, presentation, maxpresentationid) " + 
					"values " + 
					"('" + appName.toUpperCase() + "', " +
					"'" + doubleUpQuotes(presentationXML) + "', " + 
			 		"maxpresentationseq.nextval)"
			);
		}
		else if (dbType.equals("DB2") || dbType.equals("ORA"))
		{
			// The +1 and the decrements below make each chunk end one char before its nominal end;
			// e.g. length 4500 gives 4501, first chunk [0,1999), then [1999,3998), then
			// [3998,4500), so every character is covered exactly once and no chunk exceeds
			// CHUNKSIZE characters.
			int presentationLen = presentationXML.length()+1;
			int startchunk = 0;
			int endchunk = presentationLen > CHUNKSIZE ? CHUNKSIZE : presentationLen;
			endchunk--;
			// DB2 uses the "nextval for" form of the sequence call; ORA uses the dotted form.
			String sequenceCall =  dbType.equals("DB2") ? "nextval for maxpresentationseq" : "maxpresentationseq.nextval";
			sqls.add
			(
				" insert into maxpresentation (" +
				" app, presentation, maxpresentationid) " + 
					"values " + 
					"('" + appName.toUpperCase() + "', " +
					"'" + doubleUpQuotes(presentationXML.substring(startchunk, endchunk)) + "', " + 
			 		sequenceCall + ")"				
			);
			
			startchunk = endchunk;
			
			// Append the remaining content chunk by chunk
			while (startchunk < (presentationLen - 1)) {
				
				String updatesql = "";
				// Each pass advances by CHUNKSIZE, clamps to presentationLen and applies the same
				// decrement, so the final chunk ends at the true string length.
				endchunk = endchunk + CHUNKSIZE;			
				if (endchunk > presentationLen)
					endchunk = presentationLen;

				endchunk--;
				
				// Appends use the || operator and match on app alone, so they assume exactly one
				// row for the app, which the caller's prior delete and this method's insert
				// provide.
				updatesql = "update maxpresentation set presentation=presentation || ";
				
				updatesql += "'" + doubleUpQuotes(presentationXML.substring(startchunk, endchunk))+"' where app='"+appName.toUpperCase()+"'";

				startchunk = endchunk;
				sqls.add(updatesql);
			}
		}
				
		return sqls;
	}
	
	private void executeSql(String sql) throws SQLException
	{
		// Besides null and empty input, the literal text "null" in any case is skipped.
		if ((sql == null) || (sql.length() == 0) || (sql.trim().equalsIgnoreCase("null")))
			return;
		if(debug)
			System.out.println(sql);
		
		// A fresh statement is used per SQL and closed even on failure; the first failing
		// statement throws and stops the list overload.
		Statement s = connection.createStatement();
		try {
			s.execute(sql);
		} finally {
			s.close();
		}
	}
	
	private void executeSql(List<String> list) throws SQLException
	{
		for(String sql : list)
		{
			executeSql(sql);
		}
	}
	
	/**
	 * Adds one attribute per map entry, so attribute order follows the map's iteration order.
	 */
	private Element createElement(String tag, Map<String, String> props)
	{
		Element element = new Element(tag);
		for (Map.Entry<String, String> attribute: props.entrySet()) {
			element.setAttribute(attribute.getKey(), attribute.getValue());
		}
		return element;
	}
	
	/**
	 * Get a list of domain values from DB
	 */
	private List<String> getDomainValues(String domainId) throws SQLException {
		// The table is schema-qualified, and ordering by value makes the first entry fixed, which
		// generateApp's fallback type depends on.
		String sqlStatement = "select * from " + dbSchema + ".alndomain where domainid = '"+domainId+"' order by value";
		Statement st = connection.createStatement();

	    try 
	    {
		    ResultSet rs = st.executeQuery(sqlStatement);
		    try 
		    {
		      List<String> result = new ArrayList<String>();
		      while (rs.next()) 
		      {
		        result.add(rs.getString("VALUE"));
		      }
		      return result;
		    }
		    finally 
		    {
		      try {
		        rs.close();
		      } catch (Exception e) {
		      }
		    }
	    }
	    finally 
	    {
	      try {
	        st.close();
	      } catch (Exception e) {
	      }
	    }
	}
	
	private void setupDBConnection(String propertiesFilename) throws Exception
	{
		// url defaults to an empty string; the other keys fall back to the defaults given here
		// when absent.
		FileInputStream fis = new FileInputStream(propertiesFilename);
		Properties properties = MXProperties.loadProperties(fis, false);
		
		String url = properties.getProperty("mxe.db.url", "");
		String user = properties.getProperty("mxe.db.user", "maximo");
		String password = properties.getProperty("mxe.db.password", "maximo");
		dbSchema = properties.getProperty("mxe.db.schemaowner", "MAXIMO");

		// The driver class named in mxe.db.driver is instantiated and registered with
		// DriverManager before DBConnect opens the connection.
		Driver driver = (Driver) Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
		DriverManager.registerDriver(driver);
		connection = DBConnect.getConnection(url, user, password, dbSchema);

		// Matching is on lower-cased substrings of the product name, with the SQL Server tests
		// checked first.
		String platform = connection.getMetaData().getDatabaseProductName().toLowerCase();
		if (platform.contains("microsoft") || platform.contains("sql server"))
			dbType = "MSSQL";    	
		else if (platform.contains("db2"))
			dbType = "DB2";  
		else if	(platform.contains("oracle"))
			dbType = "ORA";  
		
		System.out.println("Database platform: " + dbType);
	}

	/**
	 * Filter Out Controls Whose Property List Lacks A 'Dataattribute' Property & Return The Remaining Leaf Controls
	 */
	private static List<Element> getLeafControls(Element root) {
		// Filters in place: remove(i--) keeps the index on the next unvisited element, e.g. after
		// removing index 2 the element that moved into index 2 is examined next. Removal goes
		// through JDOM's live list, so the descriptors also leave the registry document.
		List<Element> controls = root.getChildren("control-descriptor");
		
		for(int i = 0; i < controls.size(); i++) {
			
			Element control = controls.get(i);
			Element propertyList = control.getChild("property-list");
			
			if (propertyList != null) {
				@SuppressWarnings("unchecked")
				List<Element> properties = propertyList.getChildren("property");
				
				boolean foundDataAttribute = false;
				
				if(properties != null) {
					for(int j = 0; j < properties.size(); j++) {
						Element propertyElement = properties.get(j);
						String attributeName = propertyElement.getAttribute("name").getValue();
						
						if(attributeName.equals("dataattribute")) {
							foundDataAttribute = true;
							break;
						} else {
							continue;
						}
					}					
					
			
					// A descriptor whose property-list has no dataattribute property, including an
					// empty list, is removed; one with no property-list is kept.
					if(!foundDataAttribute) {
						controls.remove(i--);
					}
				}
			}
		}
		
		return controls;
	}
	
	/**
	 * Returns the list of possible values for a property.
	 * values can be either a direct list or from the database using a domain name
	 */
	private List<String> getPropertyValues(Element root, String control, String property) throws SQLException {

		// getControlElement has already fallen back to the default section when the control has no
		// entry; an exclude child on the chosen element skips every property of the control.
		Element controlElement = getControlElement(root, control);
		Element controlExclude = controlElement.getChild("exclude");
		if(controlExclude != null)
			return null;
			
		Element propertyElement = controlElement.getChild(property);
		
		// No values for the property exist for the control.  Check the default section.
		if(propertyElement == null) 
		{
			// Example: a control with its own section but no inputmode entry takes
			// default/inputmode; when neither has it, a warning is printed and counted.
			controlElement = root.getChild("default");
			propertyElement = controlElement.getChild(property);
			if (propertyElement == null)
			{
				System.out.println("Warning: " + control + "." + property + " has no values defined in genRefAppValues.xml and will be skipped.  Please update.");
				warnings++;
				return null;
			}
		}
		
		Element domain = propertyElement.getChild("domain");
		// A domain child wins over value children; its text is the domain id whose values are read
		// from alndomain.
		if (domain != null) {
			return getDomainValues(domain.getValue());
		}
		
		List<Element> valuesList = propertyElement.getChildren("value");
		
		// JDOM returns an empty list rather than null, so a property element with neither domain
		// nor value children yields an empty list and no output.
		if(valuesList != null) {
			List<String> values = new ArrayList<String>();
			for (Element element : valuesList) {
				values.add(element.getValue());
			}
			return values;
		}
		
		return null;
	}		
	
	/**
	 * Return The Defined Genration Values For The Provided Control
	 */
	private static Element getControlElement(Element root, String control) {
		Element controlElement = root.getChild(control);
		
		if(controlElement == null) {
			controlElement = root.getChild("default");
		}
		
		return controlElement;
	}
	
	/**
	 * Generate an MXID
	 */
	private static String createMXId(String idString) {
		// The same input always gives the same id; a negative hash prints as eight hex digits,
		// e.g. hashCode -1 gives "mxffffffff".
		return MXID_PREFIX + Integer.toHexString(idString.hashCode());
	}
	
	/**
	 * Doubles single quotes so they can be embedded in a SQL string literal,
	 * e.g.  <text>'</text> will appear as '<text>''</text>' 
	 */	
	private static String doubleUpQuotes(String inputData)
	{
		return inputData.replace("\'", "\'\'");
	}
	
	/**
	 * Will Read The File Contents And Return It As A String
	 */
	private static String readFileAsString(String filePath) throws IOException {
		return readFileAsString(new File(filePath));
	}    
	
	/**
	 * Will Read The File Contents And Return It As A String
	 */
	private static String readFileAsString(File file) throws IOException {
		// FileReader decodes with the platform default charset.
		Reader reader = new FileReader(file);
		try {
		    return readFileAsString(reader);
		} finally {
		    reader.close();
		}
	}   
	
	/**
	 * Will Read The File Contents And Return It As A String
	 */
	private static String readFileAsString(Reader reader) throws IOException {
		
	    StringBuffer fileData = new StringBuffer();
	    char[] buffer = new char[1024];
	    int len = 0;
	    // Reads in 1024-character blocks until end of stream, so a file of any length is read
	    // whole.
	    while ((len = reader.read(buffer)) != -1) {
	    	fileData.append(buffer, 0, len);
	    }
	    
	    return fileData.toString();
	} 	
	
	/**
	 * Will Write The File Contents From A String To File
	 */
    private static void writeStringToFile(String data, String filePath) throws IOException {
        // Write failures are printed and not rethrown, so callers such as generateApp's finally
        // block carry on.
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
            out.write(data);
            out.close();
        } catch (IOException e) {
        	System.out.println("Exception: " + e.getMessage());
        }
    }
}
