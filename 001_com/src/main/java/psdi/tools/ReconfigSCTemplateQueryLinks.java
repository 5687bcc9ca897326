/*
 * Upgrade tool that moves start-center result-set query links from numeric query ids to the
 * query's clause name, app and owner. main reads the command line and properties file, opens a
 * connection with auto-commit off, builds an instance and calls processTasks. processTasks first
 * runs processData, which queues LAYOUT updates built from RSCONFIG, and then processTemplates,
 * which rewrites each SCTEMPLATE presentation XML and queues its update statements. All SQL waits
 * in the shared statementsToExecute list and is passed to executeSql only after both phases
 * finish. Template read errors set someException and skip that template; other errors end the
 * process with status 1.
 */
package psdi.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import psdi.configure.UpgConstants;
import psdi.script.AutoUpgradeTemplate;
import psdi.util.DBConnect;
import psdi.util.MXProperties;

public class ReconfigSCTemplateQueryLinks extends AutoUpgradeTemplate  implements UpgConstants
{
	/**
	 * Base folder under which setupLogfile builds the log directory; main sets it before
	 * processTasks runs.
	 */
	private String maximoRootFolderName = null;
	private PrintStream printStream = null;
	/**
	 * Set by setupLogfile; logMessage treats null as meaning the log file has not been opened yet.
	 */
	private File msFile = null;
	private FileOutputStream fo = null;
	/**
	 * Ordered SQL queue filled by processData and createSCTemplateUpdateStmts, with literal
	 * "commit" entries mixed in, and handed to executeSql as one batch.
	 */
	private ArrayList<String> statementsToExecute = new ArrayList<String>();
	/**
	 * Upper bound used to split a template into update pieces; each piece ends up one character
	 * shorter than this (see createSCTemplateUpdateStmts).
	 */
	private static final int CHUNKSIZE = 2000;
	
	private boolean debug = false;
	/**
	 * Resource name searched for on the classpath by the two directory lookups.
	 */
	private String propfile = "maximo.properties";
	/**
	 * Set when a template's XML cannot be parsed or read; it changes only the final console
	 * message, not the exit path.
	 */
	private boolean someException = false;

	/**
	 * main passes a null PrintStream, so logging goes through the inherited out stream once
	 * setupLogfile replaces it.
	 */
	public ReconfigSCTemplateQueryLinks( Connection con, HashMap params, PrintStream ps) throws Exception 
	{
		super(con,params,ps);
	}

	/**
	 * The order matters: the log file is opened first so later logMessage calls land in it, and
	 * both collection phases finish before any queued SQL runs. Any exception prints a console
	 * error, logs it and exits with status 1, which skips the commit.
	 */
	private void processTasks()
	{
		try
		{
			System.out.println("Reconfigsctemplatequerylinks process starts...");
			setupLogfile();
			processData();
			processTemplates();
			if(debug)
				printSql(statementsToExecute);
			// Nothing is executed when neither phase found work.
			if(!(statementsToExecute==null) && !(statementsToExecute.isEmpty()))
				executeSql(statementsToExecute);
			if(someException)
				System.out.println("Reconfigsctemplatequerylinks process ends with some exceptions. Please check the logs.");
			else
				System.out.println("Reconfigsctemplatequerylinks process ends : successful.");
			// main turned auto-commit off, so this commit makes permanent whatever JDBC work is
			// still open after executeSql.
			con.commit();
		}
		catch(Exception e)
		{
			System.out.println("Reconfigsctemplatequerylinks process ends : ERROR.");
			System.out.println("Please check the log file.");
			logMessage("ERROR: " + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Writes each queued statement, commit markers included, to standard output in queue order; an
	 * empty list prints nothing.
	 */
	protected void printSql(AbstractList<String> list) throws Exception
	{
		if(list.isEmpty())
			return;
		
		for(int xx=0;xx<list.size();xx++)
		{
			String sql = list.get(xx);
			System.out.println(sql);
		}
	}
	/**
	 * Precondition: LAYOUT must already have the three new query columns, otherwise the tool logs
	 * the missing script and exits with status 1.
	 */
	private void processData() throws Exception
	{
		if((! util.nativeColumnExists("layout", "queryclausename"))
			|| (! util.nativeColumnExists("layout", "queryapp"))
			|| (! util.nativeColumnExists("layout", "queryowner")))
		{
			logMessage("Database script to add new attributes to LAYOUT table was not run. Please run script 'V7116_72.dbc' first.");
			System.out.println("Reconfigsctemplatequerylinks process ends : ERROR." );
			System.out.println("Please check the log file. Plaese fix the problem and run UPDATEDB again.");
			System.exit(1);
		}

		// Without a queryid column in RSCONFIG there are no old links to carry over, so no LAYOUT
		// updates are queued.
		if(! util.nativeColumnExists("rsconfig", "queryid"))
			return;
		
		String query = "select distinct layoutid,queryid from rsconfig";
		Statement s = con.createStatement();
		ResultSet rs = s.executeQuery(query);

		while(rs.next())
		{
			String queryid = rs.getString("queryid");
			String layoutid = rs.getString("layoutid");
			// Rows missing either id are skipped, because an update cannot be built for them.
			if(queryid==null||
			   queryid.equals("")||
			   layoutid==null||
			   layoutid.equals(""))
				continue;
			// Every non-digit character is dropped so the ids can be pasted into the SQL as bare
			// numbers, e.g. "1,234" becomes "1234".
			layoutid = stringToOnlyNumbers(layoutid);
			queryid = stringToOnlyNumbers(queryid);
			StringBuffer updatesql = new StringBuffer();
			updatesql.append("update layout set ");
			// Example: layoutid 1234 and queryid 57 give "update layout set queryapp=(select app
			// from query where queryid=57), ... where layoutid=1234". Each column is filled by its
			// own subselect on QUERY.
			updatesql.append("queryapp=(select app from query where queryid="+ queryid +"), ");
			updatesql.append("queryowner=(select owner from query where queryid="+ queryid +"), ");
			updatesql.append("queryclausename=(select clausename from query where queryid="+ queryid +") ");
			updatesql.append("where layoutid="+ layoutid+"");
			statementsToExecute.add(updatesql.toString());
			// Each LAYOUT update is followed by its own commit entry in the queue.
			statementsToExecute.add("commit");
		}
	}
	
	/**
	 * Two passes run over each template's result-set portlets. The first pass collects the
	 * distinct query ids still to convert. After one lookup in QUERY, the second pass writes
	 * clause name, app and owner onto the portlet or marks the portlet for removal, and it strips
	 * the old app and queryid attributes. The rewritten XML is logged and queued as update
	 * statements.
	 */
	private void processTemplates() throws Exception
	{
		NodeList scNodes = null;
		NodeList rsPortletNodes = null;
		Element rootElement = null;
		String tempname = "";
		Statement stmt = null;
		ResultSet rs = null;
		Element element = null;
		Element childElement = null;
		NodeList attributeNodes = null;

		try
		{
			stmt = con.createStatement();
			rs = stmt.executeQuery("select name,sctemplateid,presentation from sctemplate");
	
			while(rs.next())
			{
				String templateId = rs.getString("sctemplateid");
				tempname = rs.getString("name");
				String presentationString = rs.getString("presentation");
				Document doc = null;
				// A null presentation makes the StringReader constructor throw
				// NullPointerException, which is not caught here and reaches processTasks.
				InputSource input = new InputSource(new StringReader(presentationString));
				// external entities are never resolved from template XML
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				try
				{
					// On a parse or read failure the template is logged and skipped, no statement
					// is queued for it, and its stored presentation stays as it was.
					doc = builder.parse(input);
				}
				catch (SAXException e)
				{
					logMessage("An exception occured while parsing XML for the Start Center Template '"+tempname+"'. It was not processed.");
					e.printStackTrace();
					someException = true;
					continue;
				}
				catch (IOException e)
				{
					logMessage("An exception occured while reading XML for the Start Center Template '"+tempname+"'. It was not processed.");
					e.printStackTrace();
					someException = true;
					continue;
				}
				
				// The first startcenter element is taken as the root, and the search for resultset
				// portlets is limited to it.
				scNodes = doc.getElementsByTagName("startcenter");
				rootElement = (Element) scNodes.item(0);
				rsPortletNodes = rootElement.getElementsByTagName("resultset");
				
				int numberOfResultSetPortlets = rsPortletNodes.getLength();
				// Templates without result-set portlets get no update statement.
				if(numberOfResultSetPortlets==0)
					continue;
	
				// Holds digit-only ids, at most one per portlet; the contains check keeps an id
				// from being added twice.
				ArrayList<String> queryids = new ArrayList<String>();
				
				for(int i =0;i<numberOfResultSetPortlets;i++)
				{
					element = (Element)rsPortletNodes.item(i);
					attributeNodes = element.getElementsByTagName("attribute");

					// Only the first attribute child of a portlet carries the query link that is
					// read.
					if(attributeNodes.getLength() > 0)
					{
						childElement = (Element)attributeNodes.item(0);
						//if portlet attribute already has new properties in it dont mess with it
						if(element.hasAttribute("queryclausename")&&
							element.hasAttribute("queryowner")&&
							element.hasAttribute("queryapp") &&
							//child element dont keep app,queryid in template
							!childElement.hasAttribute("app") && 
							!childElement.hasAttribute("queryid")   )
								continue;

						// DOM getAttribute returns an empty string, not null, when the attribute
						// is absent, so portlets without a queryid add nothing.
						String queryid = childElement.getAttribute("queryid");
						if(queryid!=null&&!queryid.equals(""))
							if(!queryids.contains(queryid))
								queryids.add(stringToOnlyNumbers(queryid));
					}
				}

				// The template is left untouched when every portlet is already converted or has no
				// query id.
				if(queryids.isEmpty())
					continue;
				
				if(debug)
				{
					System.out.println("*******************************************************************");
					System.out.println("Processing Start Center Template '"+tempname+"' for QUERIES " + queryids.toString());
				}
				
				// Keys are digit-only query ids. If the lookup hit an SQL error the map can be
				// partial or empty, and every unconverted portlet without an entry is then marked
				// for removal below.
				Hashtable<?, ?> queryInfo = getQueryPrimaryKeys(queryids);
				
				//list to store which rsportlets need to be removed from template because query is not in table
				ArrayList<Element> toRemove = new ArrayList<Element>();
				
				for(int i =0;i<numberOfResultSetPortlets;i++)
				{
					element = (Element)rsPortletNodes.item(i);
					
					attributeNodes = element.getElementsByTagName("attribute");

					int len = attributeNodes.getLength();
	
					if(len > 0)
					{
						childElement = (Element)attributeNodes.item(0);
						// The id is stripped the same way as the map keys so the two match; a
						// missing queryid becomes "" and finds no entry.
						String queryid = stringToOnlyNumbers(childElement.getAttribute("queryid"));
						Properties props = (Properties) queryInfo.get(queryid);
						if(props==null)
						{
							//portlets that already carry the new properties are kept as they are
							if(!(element.hasAttribute("queryclausename")&&
								element.hasAttribute("queryowner")&&
								element.hasAttribute("queryapp") &&
								!childElement.hasAttribute("app") &&
								!childElement.hasAttribute("queryid")))
								toRemove.add(element);
						}
						else
						{
							// Copies the QUERY row's values onto the portlet element itself,
							// replacing the numeric link.
							element.setAttribute("queryclausename",props.getProperty("clausename"));
							element.setAttribute("queryapp",props.getProperty("app"));
							element.setAttribute("queryowner",props.getProperty("owner"));
						}
					}
					// Runs for every attribute child of every portlet, including ones that were
					// skipped or marked for removal.
					for(int j =0;j<len;j++)
					{
						childElement = (Element)attributeNodes.item(j);
						childElement.removeAttribute("app");
						childElement.removeAttribute("queryid");
					}
				}
				
				// Removal waits until after the loop because getElementsByTagName returns a live
				// NodeList: removing while iterating would shift the indices and skip portlets.
				int len = toRemove.size();
				for(int i =0;i<len;i++)
				{
					element = toRemove.get(i);
					element.getParentNode().removeChild(element);
				}
	
				// writeXML returns an empty string if serialization fails.
				presentationString = writeXML(doc);
				//Writes out contents of template to log
				logMessage(presentationString);
				// The update is only queued here; it runs later from processTasks.
				createSCTemplateUpdateStmts(presentationString,templateId);
			}
		}
		catch(SQLException e)
		{
			System.out.println("Reconfigsctemplatequerylinks process ends : ERROR.");
			System.out.println("Please check the log file.");
			logMessage("SQLException: " + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
		catch(ParserConfigurationException e)
		{
			logMessage("An exception occured while parsing XML for the Start Center Template '"+tempname+"'. It was not processed.");
			System.out.println("Reconfigsctemplatequerylinks process ends : ERROR.");
			System.out.println("Please check the log file.");
			logMessage("ParserConfigurationException: " + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
		finally {
			try {
				if(rs!=null) rs.close();
				if(stmt!=null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Queues the SQL that replaces one template's presentation text. Without the chunk split, one
	 * literal would have to hold the whole template. Quote doubling is applied per chunk after
	 * splitting, so a doubled quote pair is never cut in two.
	 */
	private void createSCTemplateUpdateStmts(String presentationString,String templateId)
	{
		// Adding 1 here and subtracting 1 below makes each chunk min(CHUNKSIZE - 1, length)
		// characters. For a 10-character template, endchunk is 10, the first statement holds
		// everything and the loop does not run.
		int presentationLen = presentationString.length()+1;
		int startchunk = 0;
		int endchunk = presentationLen>CHUNKSIZE?CHUNKSIZE:presentationLen;
		endchunk--;
		String updatesql = "";
		
		// On the dbMSS platform the whole template goes into one update followed by a commit, and
		// no chunking is done.
		if(util.dbIn==dbMSS)
		{
			//DB2 gets the whole template in a single update statement;
			//other databases get it split into chunks
			updatesql = "update sctemplate set presentation='" + doubleUpQuotes(presentationString) + "' where sctemplateid="+templateId+"";	
			statementsToExecute.add(updatesql);
			statementsToExecute.add("commit");
			return;
		}
			
		updatesql = "update sctemplate set presentation=";
		// The first chunk replaces the column value outright. Trace for 4500 characters: this
		// statement covers [0,1999), the loop adds [1999,3998) and then [3998,4500), and it stops
		// when startchunk reaches 4500.
		updatesql += "'" + doubleUpQuotes(presentationString.substring(startchunk,endchunk)) + "' where sctemplateid="+templateId+"";	
		statementsToExecute.add(updatesql);
	
		startchunk = endchunk;
		while (startchunk<presentationLen-1)
		{
			updatesql = "";
			endchunk += CHUNKSIZE;
			endchunk = endchunk>presentationLen?presentationLen:endchunk;
			endchunk--;

			if(startchunk!=0)
			{
				// On Oracle and DB2, later chunks are appended to the stored value with the ||
				// concatenation operator.
				if(util.dbIn==dbOra || util.dbIn==dbDB2)
					updatesql = "update sctemplate set presentation=presentation || ";
			}
			else
				updatesql = "update sctemplate set presentation=";
			
			updatesql += "'" + doubleUpQuotes(presentationString.substring(startchunk,endchunk)) + "' where sctemplateid="+templateId+"";	
			startchunk = endchunk; 
			statementsToExecute.add(updatesql);
		}
		// one commit once every piece is in, so a failure never leaves a truncated template
		statementsToExecute.add("commit");
	}
	
	/**
	 * Escapes text for a single-quoted SQL literal, e.g. it's becomes it''s.
	 */
	public String doubleUpQuotes(String inputData) 
	{
		return replaceString(inputData, "'", "''");
	}
	
	/**
	 * Returns the input unchanged when any argument is null.
	 */
	private String replaceString(String inputString, String pattern, String replacement)
	{
		int i = -1;
		int j = 0;
		String replaced;

		if(inputString==null||replacement==null||pattern==null)
			return inputString;
		
		do
		{
			i = inputString.indexOf(pattern, j);
			if(i < 0)
				break;

			replaced = inputString.substring(0, i);
			replaced = replaced + replacement;
			replaced = replaced + inputString.substring(i + pattern.length());
			inputString = replaced;
			// The search resumes after the inserted replacement, so a replacement that contains
			// the pattern (as '' contains ') is not scanned again. Without this the loop would
			// never end. Example: a'b' becomes a''b' with j=3, then a''b'' with j=6, and the next
			// search finds nothing.
			j = i + replacement.length();
		}while(true);
		
		return inputString;
	
	}
	
	/** This method serializes a DOM document to a string */
	private static String writeXML(Document document)
	{
		try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            Source source = new DOMSource(document);
            StringWriter out = new StringWriter();
            Result result = new StreamResult( out );
            transformer.transform(source, result);
            
            return out.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } 
	}
	
	public static void main(String[] argv)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		Connection con = null;
		try
		{
			// parse params
			for (int i = 0; i < argv.length; i++)
			{
				// Each argument is a two-character switch followed directly by its value, e.g.
				// -k/opt/props gives key "-k" and value "/opt/props". An argument must be at least
				// two characters long.
				String paramName = argv[i].substring(0, 2);
				String paramValue = argv[i].substring(2);
				if (paramValue == null || paramValue.length() <= 0)
					paramValue = "";
				params.put(paramName, paramValue);
			}
			 
			boolean debug = false;
			String rootFolderName = "";
			String propDir = "";
			String propFileName = "";
			
			// Help is printed and the program exits before any file or database access.
			if(params.containsKey("-h"))
			{
				printHelpFromMain();
				System.exit(0);
			}

			//get property file
			if (params.containsKey("-f"))
				propFileName = params.get("-f").toString();

			//get root folder for log and reports
			if (params.containsKey("-r"))
				rootFolderName = params.get("-r").toString();

			//get folder name that contains property file
			if (params.containsKey("-k"))
				propDir = params.get("-k").toString();
			
			// The properties directory is mandatory; without it the usage text is printed and the
			// exit status is 1.
			if (!params.containsKey("-k") || propDir.equals(""))
			{
				System.out.println("Please specify the directory that contains properties file.");
				System.out.println("Reconfigsctemplatequerylinks process ends : ERROR.");
				ReconfigSCTemplateQueryLinks.printHelpFromMain();
				System.exit(1);
			}

			//make sure property folder ends in '/' or '\'
			if(!propDir.endsWith(File.separator))
				propDir += File.separator;
			
			if (params.containsKey("-v"))
				debug = true;
			
			if(propFileName==null||propFileName.trim().length() == 0)
				propFileName = "maximo.properties";

			if(debug)
			{
				System.out.println("Property Directory : " + propDir);
				System.out.println("Property  : " + propFileName);
				System.out.println("Root Folder : " + rootFolderName);
			}
			
			//read property file and connect to database			 
			InputStream in = new FileInputStream(propDir + propFileName);
			// Connection settings come from the mxe.db.* keys, with built-in defaults when a key
			// is absent.
			Properties properties = MXProperties.loadProperties(in, false);
			String url = properties.getProperty("mxe.db.url", "");
			String user = properties.getProperty("mxe.db.user", "maximo");
			String password = properties.getProperty("mxe.db.password", "maximo");

			System.out.println("Connecting to:  " + url + " as " + user  + "/*****");
			try
			{
				// The JDBC driver class is loaded and registered before DBConnect opens the
				// connection; any failure here exits with status 1.
				Driver driver = (Driver) Class.forName( properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver") ).newInstance();
				DriverManager.registerDriver(driver);
				con = DBConnect.getConnection(url, user, password, properties.getProperty("mxe.db.schemaowner", "MAXIMO"));
			}
			catch(Exception e)
			{
				System.out.println("ERROR :" + e.getMessage());
				System.out.println("\n\nCould not connect to database. Please check connection properties.");
				System.out.println("\n\nProgram failed to complete.\n");
				System.exit(1);
			}
			// With auto-commit off, nothing is permanent until a commit statement or the commit in
			// processTasks.
			con.setAutoCommit(false);
			if(debug)
				if(con!=null)
					System.out.println("Connected to the database.");
	
			ReconfigSCTemplateQueryLinks patch = new ReconfigSCTemplateQueryLinks(con, params,null);
			if(params.containsKey("-h"))
			{
				patch.printHelp();
				try {
					if(con!=null&&!con.isClosed())
						con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				System.exit(0);
			}
			patch.setDebugMode(debug);
			
			// Without -r, the root folder is taken three levels above the directory that holds the
			// properties resource found on the classpath.
			if(rootFolderName.equals(""))
				patch.setMaximoRootFolderName(patch.getMaximoRootDirectory()+""+File.separator+".."+File.separator+".."+File.separator+"..");
			else
				patch.setMaximoRootFolderName(rootFolderName);

			patch.processTasks();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{
			if(con!=null&&!con.isClosed())
				con.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		
		// Reached after a normal run and also after the catch above, so both end with status 0;
		// failures inside processTasks exit earlier with status 1.
		System.exit(0);

	}

	/**
	 * Does the same lookup as getMaximoRootDirectory: it finds the propfile resource on the
	 * classpath, turns %20 back into spaces and drops the file name plus the separator before it.
	 * For example, /opt/x/props/ followed by the file name gives /opt/x/props. It returns null
	 * when the resource is not found.
	 */
	public String getMaximoPropDirectory() throws Exception
	{
		String rootDir = null;
		try
		{
			URL u = this.getClass().getResource("/" + propfile);
			if (u != null)
			{
				rootDir = u.getPath();
				rootDir = rootDir.replaceAll("%20", " ");
			}
			
			if (rootDir != null)
			{
				int ind = rootDir.lastIndexOf(propfile);
				if (ind > 0)
					rootDir = rootDir.substring(0, ind -1);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		return rootDir;
	}

	/**
	 * Finds the propfile resource on the classpath, decodes %20 as a space and cuts off the file
	 * name together with the separator before it. Returns null when the resource is missing, and
	 * leaves the path unchanged if the name sits at index 0.
	 */
	public String getMaximoRootDirectory() throws Exception
	{	
		String rootDir = null;
		try
		{
			URL u = this.getClass().getResource("/" + propfile);
			if (u != null)
			{
				rootDir = u.getPath();
				rootDir = rootDir.replaceAll("%20", " ");
			}
			
			if (rootDir != null)
			{
				int ind = rootDir.lastIndexOf(propfile);
				if (ind > 0)
					rootDir = rootDir.substring(0, ind -1);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		return rootDir;
	}

	@Override
	protected void doMasterScript() throws Exception {
		
	}
	
	public void setMaximoRootFolderName(String folderName)
	{
		maximoRootFolderName = folderName;
	}
	
	public String getMaximoRootFolderName()
	{
		return maximoRootFolderName;
	}
	
	public void setDebugMode(boolean debug) 
	{
		this.debug = debug;
	}
	
	/**
	 * Writes a timestamped line. While printStream is null, the log file is opened on first use
	 * and the inherited out stream receives the text.
	 */
	private void logMessage(String message)
	{
		if(printStream==null)
		{
			//only create it on first use when stream has not been instantiated
			if(msFile==null)
				setupLogfile();
			out.println((new java.util.Date()).toString() + "  " + message);
		}
		else
			printStream.println((new java.util.Date()).toString() + "  " + message);
	}
	
	/*This routine sets up the log directory for the tool's log file and sets up the file handle and printstream*/
	private void setupLogfile()
	{
		try 
		{
			// File.mkdir creates only the last directory in this path, so its parent folders must
			// already exist.
			String temp = getMaximoRootFolderName() + File.separator+ "tools"+File.separator+"maximo"+File.separator + "log";
			///check if directory exists, if not create
			File testdir = new File(temp);
			if (!(testdir.exists() && testdir.isDirectory()))
				testdir.mkdir();
			if (!(testdir.exists() && testdir.isDirectory()))
			{
				System.out.println("Could not create log directory " + temp);
			}
			
			String fileName = getErrorFileName();
			temp = temp + File.separator + fileName;
			msFile = new File(temp);
			// Opens the file with append off, and the new PrintStream replaces the inherited out
			// stream used by logMessage.
			fo = new FileOutputStream(temp, false);
			out = new PrintStream(fo);
			System.out.println("Log File: " + fileName);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			logMessage("Log File could not be setup.");
		}
	}
		
	private String getErrorFileName() throws Exception
	{
		String newFileName = null;
		
		try
		{
			// Builds the file name from a prefix plus a yyyyMMddHHmmss timestamp. Calendar.MONTH
			// is zero-based, so 1 is added, and fields below 10 get a leading zero: month index 2
			// gives "03", and minute 5 gives "05".
			GregorianCalendar cal = new GregorianCalendar();
			//get current timestamp and use as part of filename
			newFileName = "reconfiguretemplatequerylinks" + cal.get(Calendar.YEAR) + (new Integer(cal.get(Calendar.MONTH)).intValue() + 1 < 10 ? "0" + (new Integer(cal.get(Calendar.MONTH)).intValue() + 1) : "" + (new Integer(cal.get(Calendar.MONTH)).intValue() + 1)) + (new Integer(cal.get(Calendar.DAY_OF_MONTH)).intValue() < 10 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : "" + cal.get(Calendar.DAY_OF_MONTH)) + (new Integer(cal.get(Calendar.HOUR_OF_DAY)).intValue() < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY)) + (new Integer(cal.get(Calendar.MINUTE)).intValue() < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE)) + (new Integer(cal.get(Calendar.SECOND)).intValue() < 10 ? "0" + cal.get(Calendar.SECOND) : "" + cal.get(Calendar.SECOND)) + ".log";
			return newFileName;
		}
		catch(Exception e)
		{
			throw e;
		}

	}	


	/**
	 * Keeps only the digit characters, e.g. "Q-0042" gives "0042", and a string with no digits
	 * gives "". A null argument throws NullPointerException.
	 */
	private String stringToOnlyNumbers(String dNumber)
	{
		  int len = dNumber.length();
		  StringBuffer onlyNum = new StringBuffer();
		  
		  for(int i=0;i<len;i++)
		  {
			  char c = dNumber.charAt(i);
			  if(Character.isDigit(c))
				  onlyNum.append(c);
		  }
		  return onlyNum.toString();
	}
	
	
	/**
	 * Runs one IN query for all ids. Callers pass a non-empty list, because an empty list would
	 * give "in ()". Each row is stored under its digit-only id. An SQLException is printed and
	 * whatever rows were read before it are returned.
	 */
	private Hashtable<String, Properties> getQueryPrimaryKeys(ArrayList<String> queryids)
	{
		Hashtable<String, Properties> queryData = new Hashtable<String, Properties>();
		String queryidInList = makeCSVList(queryids);

		String query = "select clausename,app,owner,queryid from query where queryid in ("+ queryidInList +")";
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);

			while(rs.next())
			{
				Properties props = new Properties();
				String clausename = rs.getString("clausename");
				String app = rs.getString("app");
				String owner = rs.getString("owner");
				String queryid = stringToOnlyNumbers(rs.getString("queryid"));
				props.put("clausename", clausename);
				props.put("app", app);
				props.put("owner", owner);
				queryData.put(queryid,props);
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		finally {
			try {
				if(rs!=null) rs.close();
				if(stmt!=null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return queryData;
	}
	
	/* Method to make comma separated list from a list of strings. 
	 * Sample output : apple,orange,banana
	 * */
	private String makeCSVList(ArrayList<String> hs)
	{
		String sList = "";
		Iterator<String> apps = hs.iterator();
	    while (apps.hasNext())
	    {
	    	if(sList.equals(""))
	    		sList = apps.next().toString();
	    	else
	    		sList += "," + apps.next().toString();
	    }
	    return sList;
	}

	public boolean isDebugMode()
	{
		return debug;
	}
	
	/**
	 * Prints the same usage text as printHelpFromMain, but through an instance.
	 */
	private void printHelp()
	{
		System.out.println("ReconfigureSCTemplateQueryLinks Usage:");
		System.out.println("       -k<Property File Directory> ");
		System.out.println("       [-f<Property File Name>] ");
		System.out.println("       [-r<reports root folder>] [-v] [-h] ");
		System.out.println("---------------------------+------------------------------------------------");
		System.out.println("-k<Property File Directory>     |folder containing maximo properties file. this must be provided. e.g ..\\..\\..\\applications\\maximo\\properties\\");
		System.out.println("-f<Property File Name>     \t\t|maximo properties file name, default maximo.properties");
		System.out.println("-r<maximo root folder>     \t\t|maximo root folder");
		System.out.println("-v                         \t\t|Output debug messages");
		System.out.println("-h                         \t\t|show usage help");
		System.out.println("");
	}
	
	private static void printHelpFromMain()
	{
		System.out.println("ReconfigureSCTemplateQueryLinks Usage:");
		System.out.println("       -k<Property File Directory> ");
		System.out.println("       [-f<Property File Name>] ");
		System.out.println("       [-r<reports root folder>] [-v] [-h] ");
		System.out.println("---------------------------+------------------------------------------------");
		System.out.println("-k<Property File Directory>     |folder containing maximo properties file. this must be provided. e.g ..\\..\\..\\applications\\maximo\\properties\\");
		System.out.println("-f<Property File Name>     \t\t|maximo properties file name, default maximo.properties");
		System.out.println("-r<maximo root folder>     \t\t|maximo root folder");
		System.out.println("-v                         \t\t|Output debug messages");
		System.out.println("-h                         \t\t|show usage help");
		System.out.println("");
	}
	
}
