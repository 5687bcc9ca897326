/*
 * Builds a portal deployment tree. It copies a template directory to the build location, reads
 * package XML files through PackageReader, feeds what they describe into the topology and portlet
 * generators, and writes the generated XML and resource files into the copy. main must set the
 * static createLocation, packageFile and application id before the constructor runs, because the
 * constructor copies the template, opens every output writer and loads the properties file from
 * the copied tree. startPackaging then processes every package file, which builds up text in the
 * generators and merges substitution variables into the shared static maxProperties. Only after
 * that does it parse, edit and pretty-print each generated document. Usage errors, a missing
 * properties file or an output file that cannot be opened end the process with status 1, while a
 * generated document that fails to parse only skips that output.
 */
package com.bralaria.packaging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is a main class for creating maximoIntegration topology based on configuration file.
 * This class will create all configuration files.  
 *
 */
public class MaxPackage {
		
	//maximo application values and defaults
	private static String mxApplicationId="defaultappid";
	/**
	 * These defaults, with the application id above, are replaced by any matching key in
	 * packagecontrol.properties in managePackageControl, and are copied into the generators by
	 * setTopologyPackageControl.
	 */
	private  static String mxDefaultApplicationTitile="Maximo Integration";
	private  static String mxDefaultApplicationVersion="1.0";
	private  static String mxDefaultApplicationType="Lead";
	private  static String mxDefaultParentApplicationId="none";
	
	/**
	 * Set from the -p option; it may name a directory of package XML files or a single file, and
	 * processPackageFiles chooses between the two cases.
	 */
	private static String packageFile ="";
	/**
	 * A single static object is shared by several steps: loadProperties fills it from the copied
	 * WEB-INF folder, saveSubstitutionMap merges substitution variables into it, and
	 * startPackaging hands it to the topology generator.
	 */
	public static Properties maxProperties =null;
	private static String propFileNameDefault = "maximo.properties";
	//configuration file names
	public String PORTLET_FILE_NAME="portlet.xml";
	public String TOPOLOGY_FILE_NAME = "ibm-portal-topology.xml";
	public String ISCRESOURCE_FILE_NAME = "IscResource.properties";
	public String ISCRESOURCE_FILE_NAME_EN = "IscResource_en.properties";
	public String SECURITY_FILE_NAME = "ibm-portal-security.xml";
	public String MAXIMOGOTO_FILE_NAME = "maximogoto.xml";
	/**
	 * The same path is read in the constructor and, when a substitution map asks for it,
	 * overwritten in startPackaging.
	 */
	public static String MAXIMOPROP_FILE_NAME = "maximoIntegration.properties";
	
	public String PROP_FILE_NAME=".."+File.separator+"maximoconnection.properties";
	public static boolean defaultUserLogin =false;
	
	//File writers
	BufferedWriter portletFileWriter=null;
	BufferedWriter topologyFileWriter=null;
	BufferedWriter securityFileWriter=null;
	BufferedWriter maximogotoFileWriter=null;
	BufferedWriter iscResourceFileWriter=null;
	BufferedWriter iscResourceFileWriter_en=null;
	/**
	 * This writer is opened only when writeSubVarsToFile is set, so otherwise it stays null.
	 */
	BufferedWriter maxPropFileWriter=null;
	
	//product filters
	private HashMap productFilters = null;
	
	//configuration file generator
	PortletFileGenerator portletFile = null;
	/**
	 * The topology generator also supplies the security, goto, resource and properties text that
	 * startPackaging reads.
	 */
	TopologyFileGenerator topologyFile = null;
	SecurityFileGenerator securityFile = null;
	MaximoGoToFileGenerator gotoFile = null;
	
	//build directory location
	String srcDirectoryName = ".." + File.separator+ "portlet_deployment";
	/**
	 * This default build folder sits under the working directory; main replaces createLocation
	 * with the -l value plus the same folder name before the constructor runs.
	 */
	private static String buildDirectoryName = System.getProperty("user.dir") + File.separator + "MaximoIntegrationBuild";
	/**
	 * Root of the copied template tree; every output path is built by appending webInfLocation or
	 * resourceFileLocation to it.
	 */
	public static String createLocation = buildDirectoryName;

	//define location for config files
	public static String webInfLocation = File.separator + "maximo"+File.separator+"websrc" + 
	File.separator + "WEB-INF" + File.separator;
	/**
	 * The resource property files are written under this folder through FileWriter with the
	 * platform default charset, unlike the XML files, which are written as UTF-8.
	 */
	private String resourceFileLocation = File.separator + "maximo"+File.separator+"javasrc" + File.separator + "isc" + 
	File.separator +"nl" + File.separator;
	
	//flags
	private boolean componentTreeBodyCreated = false;
	/**
	 * Set by the first substitution map whose usePropFile is "true" and never cleared, so one such
	 * package file is enough to make the properties file be rewritten.
	 */
	private boolean writeSubVarsToFile = false;
	/**
	 * Set when a hidden navigation element is forced visible; main then prints a summary line, but
	 * the exit status stays 0.
	 */
	public static boolean warningsExist = false;

	
	/**
	 * Constructor for the MaxPackage object 
	 */
	public MaxPackage()
	{
		// The template must be copied first, because every writer and the properties file point
		// into the copied tree; each FileOutputStream creates or truncates its target.
		try
		{
			System.out.println("Creating Maximo Integration Build Structure \n");
	        createBuildStructure();
	        System.out.println("Build Structure Creation Completed at "+ createLocation+"\n");
	     	        	        	        
	        portletFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(createLocation + webInfLocation + PORTLET_FILE_NAME), "UTF-8"));
	        topologyFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(createLocation + webInfLocation + TOPOLOGY_FILE_NAME), "UTF-8"));
	        securityFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(createLocation + webInfLocation + SECURITY_FILE_NAME), "UTF-8"));
	        maximogotoFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(createLocation + webInfLocation + MAXIMOGOTO_FILE_NAME), "UTF-8"));
	        iscResourceFileWriter= new BufferedWriter(new FileWriter(createLocation + resourceFileLocation + ISCRESOURCE_FILE_NAME));
	        iscResourceFileWriter_en= new BufferedWriter(new FileWriter(createLocation + resourceFileLocation + ISCRESOURCE_FILE_NAME_EN));
	        // Properties are read from the copied WEB-INF folder, so the template must contain
	        // this file or loadProperties ends the run.
	        loadProperties(createLocation + webInfLocation + MAXIMOPROP_FILE_NAME);
	        
	        //initialize portlet file
	        portletFile = new PortletFileGenerator(portletFileWriter);
	        //initialize topology file
	        topologyFile = new TopologyFileGenerator(topologyFileWriter);
		}		
		catch (IOException e)
		{
			// Any failure to open an output file ends the process before packaging starts.
			System.out.println("Build Creation Fail "+ e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
		
	}

	/**
	* Loads the properties file.
	 *
	 * @param fileName
	 *            the properties file to load
	 *
	 * @return the properties contained in the properties file
	 */
	private Properties loadProperties(String fileName)
	{
		// Each call replaces the static object; that same object is later changed in place by
		// saveSubstitutionMap.
		maxProperties = new Properties();
		InputStream propsFile;

		try
		{
			propsFile = new FileInputStream(fileName);
			maxProperties.load(propsFile);
			propsFile.close();
		}
		catch (IOException ioe)
		{
			System.out.println("Error loading Property file:  " +fileName);
			ioe.printStackTrace();
			System.exit(1);
		}
		return maxProperties;
	}
	
	 /**
	  * Copies a tree recursively and overwrites files that already exist. mkdir creates only one
	  * level, so the parent of the top destination must already exist.
	  */
	 public void copyDirectory(File srcDir, File dstDir) throws IOException {
	    if (srcDir.isDirectory()) {
	      if (!dstDir.exists()) {
	        dstDir.mkdir();
	      }

	      String[] children = srcDir.list();
	      for (int i = 0; i < children.length; i++) {
	        copyDirectory(new File(srcDir, children[i]),
	            new File(dstDir, children[i]));
	      }
	    } else {
	      copyFile(srcDir, dstDir);
	    }
	  }
	  /**
	   * Copies one file byte for byte through a 3064-byte buffer, replacing any existing
	   * destination.
	   */
	  public void copyFile(File src, File dst) throws IOException {
	    FileInputStream in = new FileInputStream(src);
	    FileOutputStream out = new FileOutputStream(dst);

	    byte[] buf = new byte[3064];
	    int len;
	    // The loop ends when read returns -1 at end of stream.
	    while ((len = in.read(buf)) > 0) {
	      out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	  }
	  
	 public void createBuildStructure(){
		 try{
			 // The source is "../portlet_deployment" relative to the working directory. A failure
			 // here is only printed; if the tree is missing, the constructor then fails when it
			 // opens the writers.
			 copyDirectory(new File(srcDirectoryName), new File(createLocation));
		 }catch(IOException e){
			 System.out.println("Build Structure Creation Fail ");
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Call various methods to generate the configuration files.
	  */
	public void startPackaging()
	{ 
   		//try to write out configuration files
   		try
   		{
   			//process packages
   			processPackageFiles();
   			//String header for files
   			String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
   			//Portlet config file
   			System.out.println(" ..... Generating Portlet Configuration "+ PORTLET_FILE_NAME+" \n");
	   		// Package files are processed first because the generators build up their text during
	   		// that pass. Each generated string is then reparsed into a DOM, so malformed output is
	   		// reported and yields null, and nothing is written for it.
	   		Document portletDoc = getValidDocument(portletFile.getPortletFile().toString(),"Portlet");	
	   		//write the portlet file
	   		if (portletDoc != null){
	   			// The XML declaration is prepended because writeFormattedDocument emits only
	   			// elements and text, starting at indent level 0.
	   			portletFileWriter.write(xmlHeader + writeFormattedDocument(0,portletDoc.getDocumentElement()).toString());
	   		}
	   		//create property string body for categories including filters and descriptions
	   		topologyFile.createTopologySubstitutionVariablesBody(maxProperties);
	   		//Topology config file
	   		System.out.println(" ..... Generating Topology Configuration "+ TOPOLOGY_FILE_NAME+" \n");
	   		// The substitution variables body is built only after all package files have been
	   		// processed, so it includes every variable merged into maxProperties.
	   		Document topologyDoc = getValidDocument(topologyFile.getTopologyFile().toString(),"Topology");
	   		
	   		//here is where we can do some modification to the produce product/module filtering
	   		HashMap productFilters = topologyFile.getProductFilters();
	   		if (productFilters != null && topologyDoc != null){	   			
	   			// Only the first application-definition is used. getElementsByTagName returns
	   			// descendants at every depth, so nested navigation elements are visited too, and
	   			// the leaf test keeps those with no navigation-element below them.
	   			NodeList apps = topologyDoc.getDocumentElement().getElementsByTagName("application-definition");
	   			Node appNode = apps.item(0);
	   			NodeList navElements = ((Element)appNode).getElementsByTagName("navigation-element");
	   			for (int n=0; n < navElements.getLength(); n++ ){
	   				Node navNode = navElements.item(n);
	   				if (navNode.getNodeType()==Node.ELEMENT_NODE){
	   					Element navElement = (Element)navNode;
	   					NodeList subNavElements = navElement.getElementsByTagName("navigation-element");
	   					//only if it is a leaf (and thus the actual portlet)
	   					if (subNavElements.getLength()==0){
	   						String uName = navElement.getAttribute("uniqueName");
	   						// The filter map links a leaf's uniqueName to a Vector of parent ids,
	   						// and one ProductFilter preference is added per parent.
	   						if (productFilters.containsKey(uName)){
	   							Vector parents = (Vector)productFilters.get(uName);
	   							for (int p=0; p<parents.size(); p++)
	   							{
	   								String parent = (String)parents.get(p);
	   								Element prefElement = topologyDoc.createElement("preference");
	   								prefElement.setAttribute("name", "ProductFilter");
	   								//build it out
	   								 // <preference name="ProductFilter">
	   								Element valueElement = topologyDoc.createElement("base:value");
	   								//<base:value>
	   								Element stringElement = topologyDoc.createElement("base:string");
	   								stringElement.setTextContent(parent);
	   								//<base:string>Contact_Supplier<base:string>
	   								valueElement.appendChild(stringElement);
	   								//</base:value>
	   								prefElement.appendChild(valueElement);
	   								//</preference> 	
	   								//add to the module
	   								navElement.insertBefore(prefElement, navElement.getFirstChild().getNextSibling().getNextSibling());
	   							}
	   						}
	   					}
	   				}
	   			}
	   		}
	   		if (topologyDoc != null){
	   			topologyFileWriter.write(xmlHeader + writeFormattedDocument(0,topologyDoc.getDocumentElement()).toString());
	   		}
	   		//Security file
	   		System.out.println(" ..... Generating Security Configuration "+ SECURITY_FILE_NAME+" \n");
   			// The security and goto documents are both taken from text the topology generator
   			// produced.
   			Document securityDoc = getValidDocument(topologyFile.getSecurityFile().toString(),"Security");	
	   		
	   		//write security
   			if (securityDoc != null){
   				securityFileWriter.write(xmlHeader + writeFormattedDocument(0,securityDoc.getDocumentElement()).toString());
   			}
	   		
	   		System.out.println(" ..... Generating Maximo Integration Configuration "+ MAXIMOGOTO_FILE_NAME+" \n");
   			Document gotoDoc = getValidDocument(topologyFile.getGoToFile().toString(),"MaximoGoTo");	
	   		
	   		//write goto file
   			if (gotoDoc != null){
   				maximogotoFileWriter.write(xmlHeader + writeFormattedDocument(0,gotoDoc.getDocumentElement()).toString());
   			}	   		
   			//write resource file
   			System.out.println(" ..... Generating Resources  "+ ISCRESOURCE_FILE_NAME +","+ISCRESOURCE_FILE_NAME_EN+" \n");
   			// The same resource text is written to both the base file and the _en file.
   			iscResourceFileWriter.write(topologyFile.getResourceFile().toString());
   			iscResourceFileWriter_en.write(topologyFile.getResourceFile().toString());
   			if (writeSubVarsToFile)
   			{
   				// This rewrites the properties file that the constructor loaded, at the same path,
   				// with text from the topology generator.
   				maxPropFileWriter = new BufferedWriter(new FileWriter(createLocation + webInfLocation + MAXIMOPROP_FILE_NAME));
   				maxPropFileWriter.write(topologyFile.getMaxPropFile());
   			}
   			
   			// Closing flushes the buffered writers; until this runs, the output files may be
   			// incomplete.
   			closeWriters();	        
   		}catch (IOException e)
   		{
	        	e.printStackTrace();
		}
	}
	
	/**
	 * parse xml from string
	 * @param section
	 * @param sectionName
	 * @return
	 */
	private Document getValidDocument(String section, String sectionName)
	{
		// Returns null after printing the section to standard error if the parser cannot be
		// configured or the text does not parse.
		Document document = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Dropping comments keeps comment nodes out of the tree, so a lone comment cannot make an
        // element count as having children in writeFormattedDocument.
        dbf.setIgnoringComments(true);
        
        LinkedHashMap<String,String> substituionVars = new LinkedHashMap();

        // build the XML document so we can write it out
        try {
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder parser = dbf.newDocumentBuilder();
            StringReader reader = new StringReader(section);
            InputSource source = new InputSource(reader);
            // The text is parsed from memory through a StringReader, so the parse never opens a
            // file.
            document = parser.parse(source);            
    		
        } catch (ParserConfigurationException e) {
        	 System.out.println("Invalid xml to write "+ sectionName + " file");
        	 System.err.println(section);
        	 e.printStackTrace();
        } catch (SAXException e) {
        	 System.out.println("Invalid xml to write "+ sectionName + " file");
        	 System.err.println(section);
        	 e.printStackTrace();
        } catch (IOException e) {
        	System.out.println("Empty xml for "+ sectionName + " file");
        	System.err.println(section);
        	e.printStackTrace();
       }
		
		return document;			   	
	}
	/**
	 * close the buffered writers when configuration files have been written.
	 */
	private void closeWriters()
	{
		try
		{
			portletFileWriter.close();
			topologyFileWriter.close();
			securityFileWriter.close();
			maximogotoFileWriter.close();
			iscResourceFileWriter.close();
			iscResourceFileWriter_en.close();
			// This guard matches the one in startPackaging, since the writer exists only when the
			// flag is set.
			if (writeSubVarsToFile)
			{
				maxPropFileWriter.close();
			}
		}catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private void processPackageFiles()
	{
		// For a directory, package control is read from that directory. Each listed name that
		// contains ".xml" or ".XML" after its first character is processed in the order File.list
		// returns, so "a.xml" and "a.xml.bak" qualify but ".xml" does not. Any other name is
		// skipped with a message.
		File pkgDirectory = new File(packageFile);
		if (pkgDirectory.isDirectory()){
			if (!pkgDirectory.exists()){
				System.out.println("Package Directory Not Exist, Please Check the directory Name");
				System.exit(1);
			}
			managePackageControl(packageFile, false);
			System.out.println("Processing package files in directory: " + packageFile);
		    String[] children = pkgDirectory.list();	    
	        String path = pkgDirectory.getPath()+File.separator;
		    for (int i=0; i<children.length; i++){   
				if (children[i].indexOf(".xml")> 0 || children[i].indexOf(".XML")> 0){
					getDataUsingPackageFile(path+children[i]);
				}else
				{
					System.out.println("Ignoring Invalid Package File " + children[i]);
				}
		    }
		}else if (pkgDirectory.isFile())
		{
			// For a single file, package control is read from the file's own directory, and a name
			// without ".xml" or ".XML" ends the run.
			managePackageControl(packageFile, true);
			System.out.println("Processing single package file: " + packageFile);
			if (packageFile.indexOf(".xml")> 0 || packageFile.indexOf(".XML")> 0){
				getDataUsingPackageFile(packageFile);
			}else
			{
				System.out.println("Invalid Package File, Please Check the file name");
				System.exit(1);
			}
		}else
		{
			// A path that is neither a directory nor a file ends the run with status 1.
			System.out.println("Invalid Package File, Please Check the file name");
			System.exit(1);
		}
	}

	/*
	 * check if details of package are included in packagecontrol.properties
	 */
	private void managePackageControl(String where, boolean isFile){
		Properties packageControl = new Properties();
		String packageControlFile = new String();
		String packageControlFileName = "packagecontrol.properties";
		
		if (isFile){
			// For a single file the control file sits beside it: "pkgs/a.xml" gives
			// "pkgs/packagecontrol.properties", and a bare "a.xml" gives
			// "packagecontrol.properties" in the working directory. The split uses only
			// File.separator.
			int separatorIndex = where.lastIndexOf(File.separator);
			if (separatorIndex < 0){
				//file given without a directory, look in the current directory
				packageControlFile = packageControlFileName;
			}else
			{
				packageControlFile = where.substring(0, separatorIndex);
				packageControlFile = packageControlFile + File.separator + packageControlFileName;
			}
		}else
		{
			packageControlFile = where + File.separator + packageControlFileName;
		}
		try{
			// A missing or unreadable control file is only printed, and the current values stay in
			// place: the defaults, or the id given by -a.
			InputStream packageControlFileStream= new FileInputStream(packageControlFile);
			if (packageControlFileStream != null){
				packageControl.load(packageControlFileStream);
				packageControlFileStream.close();
				// Only keys present in the file override values, so a control file may set just a
				// title and keep the rest; an application_id here replaces the -a value.
				if (packageControl.getProperty("application_id") != null){
					mxApplicationId = packageControl.getProperty("application_id");
				}
				if (packageControl.getProperty("application_title") != null){
					mxDefaultApplicationTitile = packageControl.getProperty("application_title");
				}
				if (packageControl.getProperty("application_version") != null){
					mxDefaultApplicationVersion = packageControl.getProperty("application_version");
				}
				if (packageControl.getProperty("application_type") != null){
					mxDefaultApplicationType = packageControl.getProperty("application_type");
				}
				if (packageControl.getProperty("parent_application_id") != null){
					mxDefaultParentApplicationId = packageControl.getProperty("parent_application_id");
				}
			}
		}catch (IOException ioe)
		{
			ioe.printStackTrace();
			System.out.println("packageControlFile "+ ioe.getMessage());
		}
		System.out.println(" ..... = Package File Is Using Package Control with = \n");
		System.out.println(" ..... Application Id       :" + mxApplicationId +"\n");
		System.out.println(" ..... Application Title    :" + mxDefaultApplicationTitile +"\n");
		System.out.println(" ..... Application Version  :" + mxDefaultApplicationVersion +"\n");
		System.out.println(" ..... Application Type     :" + mxDefaultApplicationType +"\n");
		System.out.println(" ..... Parent Application Id:" + mxDefaultParentApplicationId+"\n");
	}
	
	/**
	 * Runs before each package file is processed. The topology generator gets trimmed values,
	 * while the portlet generator gets the id untrimmed.
	 */
	private void setTopologyPackageControl(){
		topologyFile.mxAppId = mxApplicationId.trim();
		portletFile.mxAppId = mxApplicationId;
		topologyFile.mxAppTitle = mxDefaultApplicationTitile.trim();
		topologyFile.mxAppVersion = mxDefaultApplicationVersion.trim();
		topologyFile.mxAppType = mxDefaultApplicationType.trim();
		topologyFile.mxParentAppId = mxDefaultParentApplicationId.trim();
	}
	
	/**
	 * The map must contain usePropFile, which is read and then removed so it is not copied into
	 * the properties. "true" turns rewriting of the properties file on, and any other value leaves
	 * the flag as it was.
	 */
	private void saveSubstitutionMap(HashMap map){
			boolean writeProps = ((String)map.get("usePropFile")).equals("true");
			map.remove("usePropFile");
			if (writeProps)
			{
				writeSubVarsToFile = writeProps;
	       	}
		    //just destructively iterate through and add to maximo.properties
			Set keys = map.keySet();
			Iterator keysIterator = keys.iterator();
			while (keysIterator.hasNext())
			{
				String svName = (String)keysIterator.next();
				String svValue = (String)map.get(svName);
				// Entries overwrite same-named keys, so a later package file's value for a
				// variable replaces an earlier one.
				maxProperties.put(svName,svValue);
			}
	}
	
	 /**
	  * Turns one parsed package file into generator calls. Apart from the reserved keys
	  * "parentMenus", "separators" and "substitutionVariables", each key of the reader's map holds
	  * a category map. Each entry of a category map is either an item map describing an
	  * application, added directly, or a String naming a parent, which is resolved through the
	  * subcategory registry and the categories without a direct application. In each category, the
	  * first entry that supplies a header creates it, and the duplicate check's result is kept as
	  * specialCaseConsideration.
	  */
	 private void getDataUsingPackageFile(String packageFileName)
	   {
		   // A new PackageReader is made for each file, so the parent map it builds covers only
		   // that file.
		   System.out.println(" ..... Generate Configuration using Package File: " + packageFileName + "\n");
		    //create a new package reader for every packagefile we read!
		    //this way the parentMap can mark the parent menus by file
		    //and not blow them away
		      PackageReader pR = new PackageReader();
		    //parse package file into structure
		      Map maxPackage = pR.getMaximoPackage(packageFileName);
		    //get subcategory registory
		      HashMap subCategoryRegistory = pR.getSubCategoryRegistory();
		    //add in Package Control
		      setTopologyPackageControl();
		    //pass in the parent applications we should filter on
		    //if there is nothing, it will return null, (and thus don't mess with anything)
		      if (pR.getParentApplIds() != null)
		      {
		    	  // A file without parent ids makes no call here, so the generator's product
		    	  // filters are left untouched.
		    	  topologyFile.setProductFilters(pR.getParentApplIds());
		      }
		    //send in the security roles for special handling
		      topologyFile.setSecurityApplicationMap(pR.getSecurityRoles());
		    //register any common file referances so that we can put them in their own category
		      topologyFile.setCommonFileReferance(pR.getCommonFileReferance());

		    // reuse single instance of component tree body
		     if (!componentTreeBodyCreated) {
		       // The flag is an instance field, so the component tree body is built once for the
		       // whole run, on the first package file.
		       topologyFile.createTopologyComponentTreeBody();
		       componentTreeBodyCreated = true;
		     }

		     HashMap categoryMap = null;
		     HashMap packageItemMap = null;
		     HashMap contextMenusMap = null;
		     boolean specialCaseConsideration = false;
		  
		     Set keys = maxPackage.keySet();
		     Iterator keysIterator = keys.iterator();
		     
		   //Map for all Menu Separators
		     HashMap separatorMap = (HashMap) maxPackage.get("separators");
		     // Separators are handed over before the root separators and any context menu bodies
		     // are created.
		     topologyFile.setSeparatorMap(separatorMap);    
		  
		     // create alternative package elements
		     topologyFile.createTopologyContextMenusRootSeparators();
		    
		     // get the list of special subnavs with no direct apps
		     HashMap catWithNoDirectApp = pR.getCatNoDirectAppMap();
		     
		   //parent context menus
		     HashMap parentMap = (HashMap)maxPackage.get("parentMenus");
		     if (parentMap != null)
		     {
		    	 // Parent menus are generated with null item and application names, before any
		    	 // category entries.
		    	 topologyFile.createTopologyContextMenusBody(null, parentMap, null);
		     }
		   
		     //iterate a line at a time   
		     while (keysIterator.hasNext()) {
		        String appName = (String)keysIterator.next();
		        
		        // The reserved keys were handled above and are not categories.
		        if (appName.equals("parentMenus") || appName.equals("separators"))
		        	continue;
		        // Substitution variables are merged into maxProperties and produce no navigation
		        // header or portlet.
		        if (appName.equals("substitutionVariables")){
		        	//size of maximo.properties will be adjusted
		            HashMap substitutionMap = (HashMap) maxPackage.get(appName);
		            //we don't allow this to be a special case processing
		            //will automatically mask any subnav levels...but you really shouldn't be putting this in a subnav
		            saveSubstitutionMap(substitutionMap);
		        }else
		        {
		        categoryMap = (HashMap) maxPackage.get(appName);
		        // This flag is reset for each category, so each category gets at most one header
		        // from this loop.
		        boolean addNavHeader = true;
		        Set keysCat = categoryMap.keySet();
		        Iterator keysIteratorCat = keysCat.iterator();
		        //iterate through keys/items
		        while (keysIteratorCat.hasNext()) {
		          String catName = (String)keysIteratorCat.next();
		          
		          if(categoryMap.get(catName) instanceof HashMap)
		          {
		        	  packageItemMap = (HashMap) categoryMap.get(catName);
		          
		        	  if(packageItemMap != null){
		            
		        		  // appName is replaced by the item's catId, and that value persists for
		        		  // the category's remaining entries, including the subcategory lookups
		        		  // below.
		        		  appName = (String)packageItemMap.get("catId");
		        		  String appDesc = (String)packageItemMap.get("desc");
		        		  String catDesc = (String)packageItemMap.get("catdesc");
		        		  String ordinal = (String)packageItemMap.get("ordinal");
		        		  String mxCatOrd = (String)packageItemMap.get("mxCatOrd");
		        		  String hidden = (String)packageItemMap.get("hidden");

		        		  
		        		  //create nav header
		        		  if (addNavHeader)
		        		  {
			           		// The generator's duplicate check both stores the header and returns
			           		// whether it is a special case.
			           		specialCaseConsideration = topologyFile.storeTopologyNavigationBodyHeaderDupCheck(appName, catDesc, appName,mxCatOrd,null);
			           		System.out.println("\n Creating Category Module .... " +appName +"  (specialcase is: " + specialCaseConsideration + ")");
			           		addNavHeader = false;
			           	  }
              
			        	  //create the actual portlet
			        	  System.out.print(" ............. Including Application  " +catName +"  " +appDesc + " \n");
			        	 //create the portlet
			        	  topologyFile.createTopologyLayoutBodyTagsFromMap(catName, appDesc,packageItemMap,appName);
              
			        	  contextMenusMap = (HashMap) packageItemMap.get("context-menus");

			        	  // A hidden item whose context menus launch a portalpage is switched to
			        	  // visible and flagged with a warning. Every item map must carry
			        	  // "hidden", since it is read here.
			        	  if (hidden.equalsIgnoreCase("true") && contextMenusContains(contextMenusMap,"portalpage") ){
			        		  warningsExist = true;
			        		  System.err.println("WARNING! " +appName +"."+ catName + " is defined to hide navigation-element, but contains a portalpage context menu launch.\n  Switching to make the navigation element visible\n");
			        		  hidden = "false";
			        	  }
			        	  //add it in the navigation body, if it is not hidden
			        	  if (hidden.equalsIgnoreCase("false")){
			        		  // Only "false", ignoring case, adds a navigation entry, so a value
			        		  // such as "yes" leaves the item out of navigation just like "true".
			        		  topologyFile.storeTopologyNavigationBody(catName, appDesc,appName, ordinal);
			        	  }
              	
			        	  if (contextMenusMap != null && contextMenusMap.size()>0){
			        		  System.out.print(" ...............Including Context Menus \n");
			        		  topologyFile.createTopologyContextMenusBody(catName, contextMenusMap,appName);
			        	  }
			        	  // Every item, hidden or not, gets a portlet mapping.
			        	  portletFile.generatePortletMappingBody( catName,  appDesc, appName);
			          }
		          
		          
		          
		          }else
		          {
		          	  boolean specialCaseOverride = true;
			         //no one has supplied us with info yet
			         if (addNavHeader)
			         {
			        	 // In this branch the entry's value is the name of a parent rather than an
			        	 // item map.
			        	 String parentName = (String)categoryMap.get(catName);

			        	 //see if this parent should be rendered
			        	 HashMap catMap = (HashMap) catWithNoDirectApp.get(parentName);
			        	 // A parent listed among the categories without a direct application gets
			        	 // a header under its own name, at most once per category.
			        	 if (catMap != null){
			        		 String catDesc = (String) catMap.get("catDesc");
			        		 String mxCatOrd = (String) catMap.get("catOrd");
			        		 //create nav header
			        		 specialCaseConsideration = topologyFile.storeTopologyNavigationBodyHeaderDupCheck(parentName, catDesc, parentName,mxCatOrd,null);
			        		 // When this entry created the header, its duplicate-check result
			        		 // decides whether a later subcategory match may force the special
			        		 // case on; otherwise, such a match always forces it on.
			        		 specialCaseOverride = specialCaseConsideration; //override other routines
			        		 System.out.println("\n Creating Category Module .... " +parentName +"  (specialcase is: " + specialCaseConsideration + ")");
						         
			        		 // as we are creating both the tag and text at the same time
	    				        //process first here if this is the case else will happen later
			        		 addNavHeader = false;
			        	 }
			         }
                  
			         //check to see if this is a special case for a subcategory
			         boolean processThis=false;
			         //is appName top highest category?
			         if (subCategoryRegistory.get(appName) != null){
			        	 // The entry is processed when appName, catName or the parent named by the
			        	 // entry is registered as a subcategory; only the third check also
			        	 // replaces appName.
			        	 processThis=true;
			         }
			         //is catName a subcategory?
			         if (subCategoryRegistory.get(catName) != null){
			        	 processThis=true;
			         }
			         //if not, is catName the item we actually want to find?
			         if (!processThis){
			        	 String newAppName = (String)categoryMap.get(catName);
			        	 if (newAppName != null && subCategoryRegistory.get(newAppName) != null){
			        		 processThis=true;
			        		 appName = newAppName;
			        		 //we already might have switched on special case this, so don't override it!
			        		 if (specialCaseOverride)
			        			 specialCaseConsideration=true;
			        	 }
			         }
			         	
			         	if (processThis){
			         	
			        	 // The registry is keyed first by appName and then by catName, and a
			        	 // missing level silently skips the entry.
			        	 Map subCategoryMap = (HashMap)subCategoryRegistory.get(appName);
			        	 if (subCategoryMap != null)
			        		 {
			        		 HashMap actualSubCategory = (HashMap) subCategoryMap.get(catName);
			        		 if (actualSubCategory != null)
			        		 {
			        			 // processSubCategoryMap receives catName as its appName and the
			        			 // current appName as its parentName.
			        			 processSubCategoryMap(actualSubCategory,catName,appName);
			        		 }
			        		
			        		 }
			         }
		          }
		        } //while loop
                    
		          
			  		if (specialCaseConsideration)
			  		{
		  				//reset the special case flag for the next category
		  				specialCaseConsideration=false;
		  				
		  			}	
		        }
		    }        
		    System.out.print(" \n");  	
	   }   
	


	/**
	 * Adds each item of one subcategory in the same way as direct items in
	 * getDataUsingPackageFile: a layout, a navigation entry unless hidden, context menus and a
	 * portlet mapping. The first item creates the subcategory header under parentName, and entries
	 * whose value is null are skipped.
	 */
	private void processSubCategoryMap(HashMap subCat,String appName,String parentName)
	{
		Map maxPackage = subCat;   
	    Map categoryMap = null;
	    Set keys = maxPackage.keySet();
	    Iterator keysIterator = keys.iterator(); 
	    boolean addNavHeader = true;
	    boolean addfooter = false;
	    while (keysIterator.hasNext()) {
	        String catName = (String)keysIterator.next();
	        categoryMap = (HashMap) maxPackage.get(catName);
	    	  if (categoryMap != null){
		      	   
			        String appDesc = (String)categoryMap.get("desc");
			        String catDesc = (String)categoryMap.get("catdesc");
			        String ordinal = (String)categoryMap.get("ordinal");
			        String mxCatOrd = (String)categoryMap.get("mxCatOrd");
			        String hidden = (String)categoryMap.get("hidden");
			        // The appName parameter is overwritten by each item's catId before it is used.
			        appName = (String)categoryMap.get("catId");
		        
		        
			        System.out.print(" ............................Including Subcategory   " +appName + "\n");
			    
			        //might already be in our list - dupCheck
			        if (addNavHeader)
			        {
			        	// The header is nested under parentName and is created only once per call.
			        	addfooter = topologyFile.storeTopologyNavigationBodyHeaderDupCheck(appName, catDesc, appName,mxCatOrd,parentName);
			        	addNavHeader=false;
			        }
			        //create the actual portlet
			        System.out.print(" ................................Subcategory Including Application  " +catName +"  " +appDesc + " \n");
			        topologyFile.createTopologyLayoutBodyTagsFromMap(catName, appDesc,categoryMap,appName);
			        HashMap contextMenusMap = (HashMap) categoryMap.get("context-menus");

		        
		        
			        // Same rule as for direct items: a hidden entry with a portalpage launch is
			        // made visible and a warning is recorded.
			        if (hidden.equalsIgnoreCase("true") && contextMenusContains(contextMenusMap,"portalpage")){
		        	
			        	warningsExist = true;
			        	System.err.println("WARNING! " + parentName + "."+appName +"."+ catName + " is defined to hide navigation-element, but contains a portalpage context menu launch.\n  Switching to make the navigation element visible\n");
			        	hidden = "false";
		        	
			        }
		
			        if (hidden.equalsIgnoreCase("false")){
			        	topologyFile.storeTopologyNavigationBody(catName, appDesc,appName, ordinal);
			        }
		
			        if (contextMenusMap != null && contextMenusMap.size()>0){
			        	System.out.print(" ..................................Including Context Menus \n");
			        	topologyFile.createTopologyContextMenusBody(catName, contextMenusMap,appName);
			        }
		        
			        portletFile.generatePortletMappingBody( catName,  appDesc, appName);
	    	  }
	    }
	    System.out.print(" \n");
	}
	
	/**
	 * Reports whether any context menu's launch-type equals launchType, ignoring case. A null map
	 * gives false, and each value must be a map with a non-null launch-type. The scan visits every
	 * value, even after a match.
	 */
	private boolean contextMenusContains(Map contextMenus, String launchType)
	{
		boolean containsValue = false;
		if (contextMenus != null)
		{
			Collection values = contextMenus.values();
			Iterator it = values.iterator();
			while (it.hasNext())
			{
				HashMap menu = (HashMap) it.next();
				if (((String)menu.get("launch-type")).equalsIgnoreCase(launchType))
				{
					containsValue = true;
				}				
			}

		}
		return containsValue;
	}
	
	
	/**
	 * Builds the indent for one depth: level 3 gives three tabs, and 0 or a negative level gives
	 * an empty string.
	 */
	protected String getTabString(int level) {
		String s = "";
		for (int x = 0; x < level; x++)
			s = s + "\t";
		return s;
	}
	
	/**
	 * Serializes an element tree as tab-indented text. At level 1, an element a with attribute
	 * x="1" and text "hi" becomes a tab, <a x="1">hi</a> and a newline. An element with no child
	 * nodes becomes <a/> on its own line. Any other element ends its opening line, writes each
	 * child one level deeper and closes at its own indent.
	 */
	protected StringBuffer writeFormattedDocument(int level, Element e) {
		StringBuffer outStream = new StringBuffer();
		String nodeName = e.getNodeName();
		NodeList nodeList = e.getChildNodes();
		boolean hasChildren = false;
		boolean onlyHasTextNode = false;
		if (nodeList.getLength() > 0) {
			hasChildren = true;
			onlyHasTextNode = false;
			// A single non-blank text child keeps the text on the tag's line. A single blank text
			// child still counts as having children, so the element becomes an open tag and a
			// close tag on two lines with nothing between them.
			if (nodeList.getLength() == 1
					&& (nodeList.item(0) instanceof Text && nodeList.item(0)
							.getTextContent().trim().length() > 0)) {
				onlyHasTextNode = true;
			}
		}
		NamedNodeMap attrList = e.getAttributes();
		outStream.append(getTabString(level) + "<" + nodeName);

		if (attrList != null) {
			for (int x = 0; x < attrList.getLength(); x++) {
				Node n = attrList.item(x);
				// Attribute values pass through TopologyFileGenerator.xml before they are quoted.
				outStream.append(" " + n.getNodeName() + "=\""
						+ TopologyFileGenerator.xml(n.getNodeValue()) + "\"");
			}
		}
		outStream.append(hasChildren ? ">" : "/>\n");

		if (hasChildren && !onlyHasTextNode) {
			outStream.append("\n");
		}
		for (int x = 0; x < nodeList.getLength(); x++) {

			if (nodeList.item(x) instanceof Element) {
				outStream.append(writeFormattedDocument(level + 1, (Element) nodeList.item(x)));
			} else if (nodeList.item(x) instanceof Text) {
				// Text is trimmed before output, so whitespace between elements adds nothing, and
				// text mixed with elements loses its surrounding spaces; nodes that are neither
				// elements nor text are dropped.
				outStream.append(TopologyFileGenerator.xml(((Text) nodeList.item(x)).getTextContent().trim()));
			}
		}
		if (hasChildren) {
			if (!onlyHasTextNode) {
				outStream.append(getTabString(level));
			}
			outStream.append("</" + nodeName + ">\n");
		}
		return outStream;
	}
	/**
	 * Prints the options and ends with status 1, so every caller stops here.
	 */
	public static void showUsage()
	{
		System.out.println("\nUsage : -l<Location of the Build> -s<database / package > -p<Package filename> -a<application name> -h<help> \n");
		System.out.println("Usage: Maximo / ISC Package <options>\nwhere possible options include:\n"+
				           "  -l Location where you like to create Build e.g -lc:"+File.separator+"temp\n" +
				           "  -s Source of build using (database / package ) e.g -sdatabase , -spackage  \n" +
				           "           if source of the build is database configure maximoconnection.properties file for connecting to the database. \n" +
				           "           if source of the build is package provide location of the package file using -p. \n" +
				           "  -p If source of build is package, provide package files location or name  e.g -pc:"+File.separator+"temp"+File.separator+"MxPackage.xml   OR  ..\\packages \n" +
				           "  -a Provide name of the application for the war creation e.g -achange (spaces are not allowed)\n"); 
		System.exit(1);
	}
	
	public static void main(String[] argv)
	{
		
		if (argv.length < 1)
		{
			showUsage();
		}
		
		HashMap params = new HashMap();
		for (int i=0; i < argv.length; i++)
		{
			// Each argument is a two-character option followed directly by its value, so
			// "-lc:/temp" gives option "-l" with value "c:/temp"; a repeated option keeps its last
			// value.
			String  paramName = argv[i].substring(0,2);
			String   paramValue = argv[i].substring(2);
			if (paramValue==null || paramValue.length()<=0)
			{
				paramValue ="";
			}
			if(paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help"))
			{
				showUsage();
				
			}else
			{
				params.put(paramName,paramValue);
			}
		}
		
		// Because showUsage exits, -l and -s are required, and -p is required when the source is
		// package.
		if (params.get("-l") != null )
		{
			createLocation = (String)params.get("-l")+File.separator+"MaximoIntegrationBuild";
		}else
		{
			showUsage();
		}
		
		if (params.get("-s") != null)
		{
		   // Only the value "package" reads -p; any other -s value leaves packageFile unchanged.
		   if (params.get("-s").equals("package"))
		   {	   
			   if ((params.get("-p") != null))
			   {
				   packageFile =(String)params.get("-p");
			   }else
			   {
				   showUsage();
			   }			}
		}else
		{
			showUsage();
		}
		
		// The -a value becomes the default application id, which an application_id key in
		// packagecontrol.properties can still replace later.
		if (params.get("-a") != null)
		{
		    mxApplicationId = (String)params.get("-a");
		}
		
		//if this is replacing "maximo.properties" then make that the default
		//full filename will be passed in here...we just don't have a default name (will get messed up by direcory names)
		if (params.get("-k") != null){
			propFileNameDefault = params.get("-k")+propFileNameDefault;
		}
		
		System.out.println("=================================================== \n");
		System.out.println("Starting Build Process at " + createLocation +" \n");
		// The constructor copies the template and opens every writer before startPackaging runs.
		// startPackaging handles its own IOExceptions, so this catch sees only unchecked
		// exceptions.
		MaxPackage mxp = new MaxPackage();
		try
		{
			mxp.startPackaging();
			
		}catch (Exception e)
		{
			System.out.println("Fail Creating War File Structure");
			e.printStackTrace();
			System.exit(1);
		}
		// Warnings are reported but do not change the exit status; a completed run ends with
		// status 0.
		if (warningsExist){
			System.err.println("WARNINGS FOUND!!!");
		}
		System.out.println("Successfully Completed Build Process at " + createLocation);
		System.out.println("Run Ant Script at  " + createLocation + " for creating WAR / EAR File");
		System.out.println("=================================================== \n");
		System.exit(0);
	}

	
}
