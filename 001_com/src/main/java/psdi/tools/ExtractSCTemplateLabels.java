/*
 * Scans every Start Center template row in the sctemplate table, parses its presentation XML and
 * gives the startcenter root, each listed portlet and certain portlet child elements a contentuid,
 * then queues a maxlabels insert for each such id that has no label yet. main reads connection
 * settings from a properties file, detects the database platform, builds the object and calls
 * process. For each template, process resets per-template state, calls fetchExistingLabels before
 * processNewLabels or processExistingLabels so ids that already have labels are skipped, and turns
 * changed documents back into chunked UPDATE statements. All presentation updates run first, then
 * the label inserts, then one commit, on a connection with auto-commit off. processCleanup
 * reverses this for one template, stripping its contentuids and deleting its labels, and most
 * failures print an error line and end the JVM with status 1.
 */
package psdi.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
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

import psdi.server.MXServer;
import psdi.util.DBConnect;
import psdi.util.MXProperties;

/**
 * Holds the state one run shares: the connection and platform, the queued update, insert and
 * label-id lists, the per-template portlet counter and change flag, and the log stream. One
 * instance serves the whole run, and process and processCleanup each open the log and close it
 * when they finish.
 */
public class ExtractSCTemplateLabels {


     	/**
     	 * Base folder under which setupLogfile creates tools/maximo/log; main sets it from -r or
     	 * derives it before process runs.
     	 */
     	private String maximoRootFolderName = null;

    	/**
    	 * Set by the label methods whenever they alter the parsed XML; process resets it per
    	 * template and queues a presentation update only when it is true.
    	 */
    	private boolean templateChanged = false;
    	/**
    	 * UPDATE statements for changed presentations, accumulated across all templates and
    	 * executed in order after the row loop, before the label inserts.
    	 */
    	ArrayList<String> updates = new ArrayList<>(); 

    	/**
    	 * Largest chunk, in characters, written by one presentation update on platforms other than
    	 * MSSQL.
    	 */
    	private static final int CHUNKSIZE = 2000;	
		/**
		 * Portlet element names that receive contentuids; the array order fixes the order in which
		 * portlet numbers are handed out within a template.
		 */
		private static final String[] PORTLET_LIST = {"bulletinboard","reportlist","kpilist","kpigraph","favoriteapplications","quickinsert","resultset","inbox"}; 

        //used to generate portlet contentuid
        private int portletNumber = 0;

        //last timestamp handed out as a template contentuid
        private String lastTemplateNumber = null;

        /**
         * INSERT statements for new maxlabels rows, queued by insertMaxlabel and run after all
         * presentation updates.
         */
        private ArrayList<String> maxLabelsSQLList = new ArrayList<>();
		/**
		 * Every label id queued during this run, across all templates, so that the same id is
		 * inserted at most once.
		 */
		private ArrayList<String> labelIds = null;
        /**
         * Prefix written before console debug lines.
         */
        private String commentFlag = "-- ";
        /**
         * Log stream opened by setupLogfile; queries, statements and debug output go here, and it
         * is closed at the end of process or processCleanup.
         */
        private PrintStream log = null;
        private PrintStream console = null;
        /**
         * ORA, DB2 or MSSQL as detected in main, otherwise the lower-cased product name; it
         * chooses the SQL form of the presentation updates and of the sequence handling.
         */
        private String platform = null;

        private static final String SCTEMPLATE_TABLE_NAME = "sctemplate";
        private static final String MAXLABELS_TABLE_NAME = "maxlabels";

        // the JDBC Connection
        private Connection con = null;

        // are we in debug mode?
        boolean debugMode = false;


        //label ids already present in MAXLABELS for the current template
        private ArrayList<String> existingLabels = null;
        

        //Constructor that sets the parameters class variables
        private ExtractSCTemplateLabels(Connection con,PrintStream console,String platform) {
        	
        	this.con = con;
        	this.console = console;
        	this.platform = platform;
        }        

        /**
	     * set the debug status of this object.
	     *
	     * @param debug The classes debug status.
		 */
		public void setDebug(boolean debug) {
		    debugMode = debug;
		}


		/** 
		 * Here we process Start Center Templates.
		 */
		protected void process() throws Exception {
		
			Element rootElement = null;

			String templateContentUID = "";
			
			BufferedWriter out = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			// Opens the log before the try block, because the queries below and the error handler
			// both write to it.
			setupLogfile();
			
			try {
  		   		  // Both lists outlive a single call, so they are created only when missing;
  		   		  // labelIds then spans every template in this run.
  		   		  if (maxLabelsSQLList == null) { maxLabelsSQLList = new ArrayList(); }
				  if (labelIds == null) { labelIds = new ArrayList(); }

  		   		  stmt = con.createStatement();

				  // Reads every template with no filter, so each run revisits all rows and depends
				  // on the existing-label checks to skip ids that already have labels.
				  String selectQuery = "select sctemplateid,presentation,contentuid from " + SCTEMPLATE_TABLE_NAME;

				  log.println(selectQuery);
				  log.println();

				  rs = stmt.executeQuery(selectQuery);

				  while (rs.next()) {

						// Portlet numbers restart at 1 for each template, because each portlet id
						// is prefixed with its own template's uid.
						portletNumber = 0;
						templateChanged = false;

						String templateId = rs.getString("sctemplateid");

						String presentationString = rs.getString("presentation");

                                            presentationString = presentationString.trim();

		 			    templateContentUID = rs.getString("contentuid");

		 			    

		 			    // A null or empty contentuid column value is treated as no stored id.
		 			    if(templateContentUID == null || templateContentUID.equals("")){

		 			  		// A template with no stored contentuid gets a yyyyMMddHHmmss
		 			  		// timestamp. Generation repeats until the value differs from the
		 			  		// one given to the previous template.
		 			  		do {
		 			  			// generateUniqueTemplateNumber has one-second resolution, so when
		 			  			// two templates without a uid are reached in the same second this
		 			  			// loop spins until the clock moves on; a null result from a failed
		 			  			// generation also ends the loop.
		 			  			templateContentUID = generateUniqueTemplateNumber();
		 			  		} while (templateContentUID != null && templateContentUID.equals(lastTemplateNumber));
		 			  		lastTemplateNumber = templateContentUID;
		 			  		if(debugMode) System.out.println("Contentuid not found in SCTEMPLATE record. Using timestamp : " + templateContentUID);

		 			   }else{
		 			   		if(debugMode) System.out.println("Contentuid found in SCTEMPLATE record as : " + templateContentUID);
		 			   }

						Document doc = null;

						InputSource input = new InputSource(new StringReader(presentationString));
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						// Parses the trimmed presentation text into a DOM; a parse error reaches
						// the catch below and ends the run.
						doc = builder.parse(input);

						NodeList portletNodes = doc.getElementsByTagName("startcenter");
		
						// The portlet searches run beneath this first startcenter element.
						rootElement = (Element) portletNodes.item(0);

						String contentUIDinXML = rootElement.getAttribute("contentuid");


						boolean CUIDinXML = false;

						// A non-empty contentuid on the root overrides the column value or
						// timestamp chosen above, so ids already written into the XML stay the
						// same across runs.
						if(!contentUIDinXML.trim().equals("")){

							templateContentUID=contentUIDinXML;
							CUIDinXML = true;

							if(debugMode) System.out.println("Contentuid found in SCTEMPLATE record. Using contentuid as : " + templateContentUID);

						}

	               		if(debugMode){
	               			if(CUIDinXML){
	               				System.out.println("Contentuid found in XML. Finally using contentuid :" + contentUIDinXML);
	               			}else{
	               				System.out.println("Contentuid not found in XML. Finally using contentuid as :" + templateContentUID);
	               			}
	               		}

						// Loads labels for the final uid before either branch, because both
						// branches and insertMaxlabel consult existingLabels to skip ids that
						// already have a label.
						fetchExistingLabels(templateContentUID);

						// Without a uid in the XML every portlet id is assigned afresh; with one,
						// ids that already carry the template prefix are kept and only the missing
						// ones are filled in.
						if(!CUIDinXML){

							processNewLabels(doc,templateContentUID);

							if (debugMode){
								console.println(commentFlag + "***** Start Center Template " + templateContentUID + " to be processed. MAXLABELS found:" + existingLabels.size());
							}
						
						}else	
							processExistingLabels(doc, templateContentUID);
						
						//logging
						if (debugMode){
							console.println();
							if(!templateChanged){	  				    
								console.println(commentFlag + "***** Processed Start Center Template " + templateContentUID + " : No change ******");
							}else{
								console.println(commentFlag + "***** Processed Start Center Template " + templateContentUID + " : Updated ******");
					    }
				    }

					// The document is serialized even when unchanged; the string is used only when
					// templateChanged is set.
					presentationString = writeXML(doc);
					
					if (templateChanged) {
						if (debugMode) { log.println(presentationString); }
							makePresentationUpdates(presentationString,templateId);
						}		
	        }
			// Order matters here: presentation updates, then label inserts, then one commit;
			// auto-commit is off, so nothing is stored before that commit.
			if (updates != null && !updates.isEmpty()) {
	        	executeSql(updates);
	    	}
			if (maxLabelsSQLList != null && !maxLabelsSQLList.isEmpty()) {
	        	executeSql(maxLabelsSQLList);
	    	}

	        executeSql("commit");			

	        console.println("Extractsctemplatelabels process ends: successful");

		} catch (Exception e) {
		    // Any failure in the loop ends the JVM with status 1 before the commit below is
		    // reached.
		    console.println("Extractsctemplatelabels process ends: error");
		    log.println(e.getMessage());
		    e.printStackTrace();
		    System.exit(1);
			
		} finally {
            if (rs != null) { rs.close(); }
            if (stmt != null) { stmt.close(); }
            if (out != null) { out.close(); }
            if (log != null) { log.close(); }
          }
    }

	/**
	 * Turns one serialized presentation into UPDATE statements appended to updates for later
	 * execution. MSSQL gets a single statement holding the whole text; other platforms get a first
	 * statement that overwrites the column with the first chunk, and on ORA and DB2 follow-up
	 * statements append later chunks with the || operator. Single quotes are doubled so each chunk
	 * fits in an SQL literal.
	 */
	private void makePresentationUpdates(String presentationString,String templateId) {

	   		//instructions to be put in chunks of 2K
			int presentationLen = presentationString.length() + 1;
			int startchunk = 0;
			// Chunk bounds use presentationLen, which is the string length plus one, so every end
			// index is decremented by one. For a 4500-character string presentationLen is 4501,
			// and the chunks are [0,1999), [1999,3998) and [3998,4500).
			int endchunk = ( presentationLen > CHUNKSIZE ? CHUNKSIZE : presentationLen ) - 1;

	  		String updatesql = "";
            if (platform.equalsIgnoreCase("MSSQL")) {
          		updatesql = "update " + SCTEMPLATE_TABLE_NAME + " set presentation='" + doubleUpQuotes(presentationString) + "' where sctemplateid=" + templateId + "";
    			updates.add(updatesql);
    			return;
            } 

            updatesql = "update " + SCTEMPLATE_TABLE_NAME + " set presentation=";
   			// The first chunk overwrites the stored value, so the later appends build on the new
   			// text rather than the old presentation.
   			updatesql = updatesql + "'" + doubleUpQuotes(presentationString.substring(startchunk, endchunk)) + "' where sctemplateid=" + templateId;
   			updates.add(updatesql);
            startchunk = endchunk;
   			// Loops until the end index reaches the string length. A 1999-character string gives a
   			// first end of 1999 and no appends, while 2000 characters gives a first end of 1999
   			// and a one-character second chunk.
   			while (startchunk < (presentationLen-1)) {
   				updatesql = "";

                    endchunk = endchunk + CHUNKSIZE;
                    // Clamps to presentationLen before the shared decrement, so the last chunk
                    // ends exactly at the string length.
                    if (endchunk > presentationLen) { endchunk = presentationLen; }
                    endchunk--;


                if (startchunk != 0) {
                	if (platform.equalsIgnoreCase("ORA") || platform.equalsIgnoreCase("DB2")) {
                	    updatesql = "update " + SCTEMPLATE_TABLE_NAME + " set presentation=" + "presentation || ";
                	}
                } else {
                  updatesql = "update " + SCTEMPLATE_TABLE_NAME + " set presentation=";
                }

                updatesql = updatesql + "'" + doubleUpQuotes(presentationString.substring(startchunk, endchunk)) + "' where sctemplateid=" + templateId;
                
                startchunk = endchunk;
                updates.add(updatesql);
            }

	  		
	}


	/**
	 * Assigns new ids to the whole template and overwrites any portlet contentuid: the root gets
	 * the template uid, and each portlet, in PORTLET_LIST order and then document order, gets the
	 * uid plus P plus the next number. For template uid T, two bulletinboard portlets become TP1
	 * and TP2 and a later resultset becomes TP3. setIdAttribute then derives ids for the children
	 * of quickinsert, resultset and inbox portlets, and the template is always marked changed.
	 */
	private void processNewLabels(Document doc,String templateContentUID) throws Exception {

			templateChanged = true;

			Element rootElement = null;
			Element portletElement = null;

			String portletContentUID = "";

			int nodeLength = -1;

			NodeList portletNodes = doc.getElementsByTagName("startcenter");
		
			rootElement = (Element) portletNodes.item(0);

					rootElement.setAttribute("contentuid", templateContentUID);

					// The label value is the element's description attribute; an absent attribute
					// yields an empty string, which insertMaxlabel turns into a single space.
					insertMaxlabel(templateContentUID, rootElement.getAttribute("description"));

					ArrayList portlets = new ArrayList(Arrays.asList(PORTLET_LIST));

					int len = portlets.size();
					for (int i = 0;i < len; i++) {

						String portletName = portlets.get(i).toString();

						// getElementsByTagName matches descendants at any depth, so nested
						// portlets with a listed name are numbered too.
						portletNodes = rootElement.getElementsByTagName(portletName);
						nodeLength = portletNodes.getLength();

						for (int j = 0; j < nodeLength; j++) {
				
							portletElement = (Element) portletNodes.item(j);
					
							portletContentUID = templateContentUID + "P" + popPortletNumber();					

							//allocate unique id for each portlet
							portletElement.setAttribute("contentuid", portletContentUID);
						
							insertMaxlabel(portletContentUID, portletElement.getAttribute("description"));
												
						// Only these three portlet kinds have child elements that get their own
						// ids; the comma list names the attributes whose values build each child's
						// key.
						if (portletName.equals("quickinsert")) {
							setIdAttribute (portletContentUID,portletElement,"action","app,optionname,templateid");
						}

						if (portletName.equals("resultset")) {
							setIdAttribute (portletContentUID,portletElement,"attribute","querycolumn");
						}

						if (portletName.equals("inbox")) {
							setIdAttribute (portletContentUID,portletElement,"attribute","inbxcolumn");
						}

						}
							
				}    	
	}

	/**
	 * Refills existingLabels with the STARTCNTR label ids for one template: the root id itself and
	 * every id that begins with the uid plus P, which covers portlet and child ids. Ids are
	 * trimmed, and blanks and duplicates are dropped; an SQLException ends the run with status 1.
	 */
	private void fetchExistingLabels(String templateContentUID) throws Exception {


			// Cleared rather than replaced, so the list holds only the current template's ids.
			if (existingLabels == null) {
					existingLabels = new ArrayList();
			} else {
				existingLabels.clear();
			}



		Statement s = null;
        ResultSet rs = null;

	    // For template uid T the LIKE pattern matches ids such as TP1 or TP1WOINSERT as well as
	    // the root id T.
	    String sql = "select id from maxlabels where app='STARTCNTR' and (id='" + doubleUpQuotes(templateContentUID) + "' or id like '" + doubleUpQuotes(templateContentUID) + "P%')";

	    try {
	    		log.println(sql);

	    		s = con.createStatement();
	    		rs = s.executeQuery(sql);

				while (rs.next()) {

					String id = rs.getString("id");

					if (id == null) {continue;}

					id = id.trim();

					if (!id.equals("") && !existingLabels.contains(id)) {	
			 			existingLabels.add(id);
			 		}			
			 	}

		 	if (debugMode) {log.println("**RESULT OF :" + sql + " :       " + existingLabels); log.println();}

	    } catch (SQLException e) {
	    	console.println("Extractsctemplatelabels process ends: error");
		    log.println(e.getMessage());
		    e.printStackTrace();
		    System.exit(1);
		} finally {
            if (rs != null) { rs.close(); }
            if (s != null) { s.close(); }
        }	
	}

	/**
	 * Keeps ids the XML already carries and fills only the gaps. A portlet whose contentuid starts
	 * with the uid plus P keeps it, and any other portlet gets the next number whose id has no
	 * label. Labels are queued only for ids missing from maxlabels, and templateChanged is set
	 * only when a portlet or child id is written.
	 */
	private void processExistingLabels(Document doc,String templateContentUID) throws Exception {

			Element rootElement = null;
			Element portletElement = null;

			String portletContentUID = "";

			int nodeLength = -1;

			NodeList portletNodes = doc.getElementsByTagName("startcenter");
		
			rootElement = (Element) portletNodes.item(0);

			//if master is not in MAXLABELS, insert it
			if (!existingLabels.contains(templateContentUID)) {
					insertMaxlabel(templateContentUID, rootElement.getAttribute("description"));
			}

			ArrayList portlets = new ArrayList(Arrays.asList(PORTLET_LIST));

			int len = portlets.size();
			for (int i = 0;i < len; i++) {

				String portletName = portlets.get(i).toString();


				portletNodes = rootElement.getElementsByTagName(portletName);
				nodeLength = portletNodes.getLength();

				for (int j = 0; j < nodeLength; j++) {
		
					portletElement = (Element) portletNodes.item(j);
			
				// An id with any other prefix is treated as absent and replaced.
				if(portletElement.hasAttribute("contentuid") &&  portletElement.getAttribute("contentuid").startsWith(templateContentUID + "P")){
					portletContentUID = portletElement.getAttribute("contentuid");
				}else{
					// Skips numbers whose ids already have labels: with TP1 and TP2 present, the
					// counter yields 1 and 2, both rejected, and then TP3 is assigned.
					do{
						portletContentUID = templateContentUID + "P" + popPortletNumber();
					}while(existingLabels.contains(portletContentUID));

					//allocate unique id for each portlet
					portletElement.setAttribute("contentuid", portletContentUID);
					templateChanged = true;
				}

				if (!existingLabels.contains(portletContentUID)) {
				insertMaxlabel(portletContentUID, portletElement.getAttribute("description"));
				}
									
			if (portletName.equals("quickinsert")) {
				setIdAttribute (portletContentUID,portletElement,"action","app,optionname,templateid");
			}

			if (portletName.equals("resultset")) {
				setIdAttribute (portletContentUID,portletElement,"attribute","querycolumn");
			}

			if (portletName.equals("inbox")) {
				setIdAttribute (portletContentUID,portletElement,"attribute","inbxcolumn");
			}

		}
				
	}
	
    	}

		/** 
		 * main method of ExtractSCTemplateLabels.
		 */
		public static void main(String[] argv) {

	   		PrintStream console = new PrintStream(System.out);
			Connection con = null;
			ExtractSCTemplateLabels patch = null;

			try {

				Properties properties = null;

				String url = null;
				String user = null;
				String password = null;
			   		
			    String propDir = null;		    
			    String propFileName = null;
			    String rootFolderName = null;

			    String platform = "ORA";

			    boolean debug = false;

			    // With no arguments only the usage text is printed, and the method returns without
			    // touching the database.
			    if (argv.length <= 0) {
			    	printOptions(console);
			    	return;
			    }

			    for (int i=0;i<argv.length; i++)  {

	                // Each argument is a dash, one option letter and its value with no space, so
	                // -kprops gives option k and value props; an argument shorter than two
	                // characters throws here and is reported by the catch below.
	                String param = argv[i].substring(2);

	                // The first character is not checked, and any letter not handled, h included,
	                // prints usage and returns.
	                switch (argv[i].substring(1, 2).toLowerCase().charAt(0)) {

					// property file directory
			       	case 'k': {
			       		propDir = param;
			         	break;
			        }

			       	// property file name
			          	case 'f': {
			        		propFileName = param;
			        		break;
			        }

					// maximo root folder name
			        case 'r': {
			        		rootFolderName = param;
			        		break;
			        }

					// debug
			        case 'v': {
			        		debug = true;
			          		break;
			        }

			         // help options
			         default: {
			           	     printOptions(console);
			                 return;
			            }
			         }
			    }

					// The property directory is the one required option; a missing value stops the
					// run here with usage text.
					if (propDir == null || propDir.trim().equals("")) {
				   			System.out.println("Please specify the directory that contains properties file.");
				   			System.out.println("Extractsctemplatelabels process ends : ERROR.");
			   			    printOptions(console);
			   			    return;
			        }

			        if (!propDir.endsWith(File.separator)) {
			        	propDir = propDir + File.separator;
			        }

			        // Defaults the file name, so the properties load below always runs.
			        if (propFileName == null || propFileName.trim().length() == 0) {
			        	propFileName = "maximo.properties";
			        }

			        console.println("Extractsctemplatelabels process starts...");

			        if (debug) {
			                System.out.println("Property Directory : " + propDir);
			                System.out.println("Property  : " + propFileName);
			                System.out.println("Root Folder : " + rootFolderName);
			        }


			        if (propFileName != null) {

						FileInputStream fis = new FileInputStream(propDir + propFileName);
						properties = MXProperties.loadProperties(fis,false);

						// read the JDBC URL, user, password information
						url = properties.getProperty("mxe.db.url", "");
						user = properties.getProperty("mxe.db.user", "maximo");
						password = properties.getProperty("mxe.db.password", "maximo");

						System.out.println("Connecting to:  " + url);

						// we'll use the properties for connection information
						Driver driver = (Driver)Class.forName(properties.getProperty("mxe.db.driver", "sun.jdbc.odbc.JdbcOdbcDriver")).newInstance();
						DriverManager.registerDriver(driver);

						con = DBConnect.getConnection(url, user, password, properties.getProperty("mxe.db.schemaowner", "MAXIMO"));
						// Auto-commit is off, so every executed statement waits for the explicit
						// commit.
						con.setAutoCommit(false);

						if (debug) {
							if (con != null) {
                            System.out.println("Extractsctemplatelabels is now connected to the database."); }
                        }

						// Maps the product name to one of the three platform codes the SQL
						// builders test; an unrecognised name stays lower-cased and matches none
						// of them.
						platform = con.getMetaData().getDatabaseProductName();
						platform = platform.toLowerCase();

						if (platform.indexOf("microsoft") > -1 || platform.indexOf("sql server") > -1)  {
							  platform = "MSSQL";
						} else {
							  if (platform.toLowerCase().indexOf("db2")>-1) {
								platform = "DB2";

							} else {
								if (platform.indexOf("oracle") > -1) { platform = "ORA"; }
							}
						}
					}

               		patch = new ExtractSCTemplateLabels(con,console,platform);

			   		// Without -r the root is taken as three levels above the directory found by
			   		// getMaximoRootDirectory; setupLogfile builds the log path from it.
			   		if (rootFolderName != null && !rootFolderName.equals("")) {
			                patch.setMaximoRootFolderName(rootFolderName);
			        	} else {
			                patch.setMaximoRootFolderName(patch.getMaximoRootDirectory() + "" + File.separator + ".." + File.separator + ".."  + File.separator + "..");
						}

					patch.setDebug(debug);
					// process ends the JVM itself when it catches an error, so control returns
					// here after a completed run.
					patch.process();

			} catch (Exception e) {
				console.println("Extractsctemplatelabels process ends : ERROR.");
				console.println("SQLException: " + e.getMessage());
				e.printStackTrace();
				System.exit(1);

			} catch (Throwable t) {
				console.println("Extractsctemplatelabels process ends : ERROR.");
				console.println("Exception: " + t.getMessage());
				t.printStackTrace();
				System.exit(1);
			} 

		try {

			 	// A second commit after process; the console and connection are then closed, and
			 	// the JVM ends with status 0.
			 	patch.executeSql("commit"); 

				if (console != null) {
					console.close();
				}
				if (con != null) {
					con.close();
				}

			} catch (Exception e) {
				console.println("Extractsctemplatelabels process ends : ERROR.");
				e.printStackTrace();
				System.exit(1);
    		}

    		System.exit(0);
		}
		
	    /**
	     * Replaces every occurrence of pattern and returns str unchanged when any argument is
	     * null. The search resumes after the inserted replacement so that a replacement containing
	     * the pattern is not matched again: with ' replaced by '', the quote at index 2 of it's
	     * gives it''s, and scanning restarts at index 4.
	     */
	    private String replaceString(String str, String pattern, String replacement) {
    	    int i = -1;
            int j = 0;
    	
	        if (str == null || replacement == null || pattern == null) { return str; }
	
    	    while ( (i=str.indexOf(pattern,j)) >= 0) {
          	String t = str.substring(0,i) + replacement + str.substring(i+pattern.length());
    	    	    		str = t;
    	        	j = i + replacement.length();       	
       	}
	   
       	return str;
    }

     /**
      * Prepares text for a single-quoted SQL literal by doubling each quote.
      */
     public String doubleUpQuotes(String inputData) { return replaceString(inputData, "'", "''"); }


    /**
     * Serializes the DOM into a string with an identity Transformer, as XML version 1.0 with UTF-8
     * encoding declared; a transform failure ends the run with status 1.
     */
    private String writeXML(Document document) {

        try {

			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();

			transformer.setOutputProperty("version","1.0");
			transformer.setOutputProperty("encoding", "UTF-8");

			Source source = new DOMSource(document);

			StringWriter out = new StringWriter();

			Result result = new StreamResult(out);
			transformer.transform(source,result);

			return out.toString();

		} catch (Exception ex) {
				console.println("Extractsctemplatelabels process ends: error");
    			log.println(ex.getMessage());
    			ex.printStackTrace();
	    		System.exit(1);
    	}
  		
		return "";

  }

        /**
         * Pre-increments, so the first portlet of a template gets 1; process resets the counter to
         * 0 for each template.
         */
        private int popPortletNumber() {
                return ++portletNumber;
        }

        /**
         * Gives each descendant element named nodename an id made of portletContentUID followed by
         * the concatenated values of the attributes listed in keyAttributes, and queues a label
         * from its description. A missing attribute adds nothing: for portlet TP3 and an action
         * with app WO, optionname INSERT and no templateid, the key is TP3WOINSERT. A child whose
         * contentuid already starts with the portlet id keeps it; otherwise the id is overwritten
         * and the template is marked changed.
         */
        private void setIdAttribute(String portletContentUID, Element portlet, String nodename,String keyAttributes) {

		try {
  		
                NodeList portletDataNodes = portlet.getElementsByTagName(nodename);

				int childNodeLength = portletDataNodes.getLength();

				for (int k = 0;k < childNodeLength; k ++) {

					Element childElement = (Element) portletDataNodes.item(k);

					//can be one attribute or more
					StringTokenizer st = new StringTokenizer(keyAttributes,",");

					String key = "";
					while(st.hasMoreTokens()){
						key+= childElement.getAttribute(st.nextToken());
					}

					key= portletContentUID + key;

               		// Keeping an id that already has the prefix means a later change to the key
               		// attributes does not rename an existing child.
               		if(childElement.hasAttribute("contentuid") && childElement.getAttribute("contentuid").startsWith(portletContentUID)){
               			key = childElement.getAttribute("contentuid");
               		}else{
	               		childElement.setAttribute("contentuid", key);
	               		templateChanged = true;
               		}

               		if (!existingLabels.contains(key)) {
						insertMaxlabel(key, childElement.getAttribute("description"));
					}					
				}
			    } catch (Exception e) {
    				console.println("Extractsctemplatelabels process ends : ERROR.");
					console.println("Exception: " + e.getMessage());
    				e.printStackTrace();
    				System.exit(1);
	    	}
        }


		/**
		 * Queues one INSERT for a STARTCNTR label, with the element's description as its value. It
		 * skips ids already queued in this run, null or empty ids, and ids already in maxlabels
		 * for the current template.
		 */
		private void insertMaxlabel(String id,String value) throws Exception {
			
			// The id is recorded before the emptiness check, so a null id is added to labelIds
			// once and is then rejected below.
			if (!labelIds.contains(id)) {
				labelIds.add(id);
			} else {
				return;
			}

			if (id == null || id.equals("")) { return; }

			if (existingLabels != null && existingLabels.contains(id)) {
				return;
			}
			// The value's quotes are doubled here and the id's below; a null or empty value
			// becomes a single space.
			value = replaceString(value,"'","''");
			if ((value == null) || (value != null && value.length() == 0)) {
				value = " ";
			}

			// The maxlabelsseq.nextval form is Oracle sequence syntax; it is rewritten below for
			// DB2 and MSSQL.
			String sql = "insert into maxlabels (value,app,id,property,maxlabelsid) values ('" + value + "','STARTCNTR','" + doubleUpQuotes(id) + "','label',maxlabelsseq.nextval)";

			if (platform.equalsIgnoreCase("DB2"))	{
				sql = reformatForDB2(sql);
			} else if (platform.equalsIgnoreCase("MSSQL"))	{
				// On MSSQL the rewrite reserves a number in maxsequence at once, so that update
				// runs while labels are still being queued, not when the insert itself runs.
				sql = reformatForSqlsvr(sql);
			}

			maxLabelsSQLList.add(sql);
		}

	  /**
	   * Replaces each sequence.nextval with a literal number taken from maxsequence. It walks back
	   * from the match to the nearest comma, parenthesis or space to find the name, reads
	   * maxreserved for the upper-cased name, uses that value plus one and writes it back as the
	   * new maxreserved. For ,maxlabelsseq.nextval) with maxreserved 41, the text becomes ,42) and
	   * maxreserved becomes 42; a missing sequence throws with a message from the message cache or
	   * a fixed fallback.
	   */
	  private String reformatForSqlsvr(String sql) throws Exception {
			char oParen = '(';
			char cParen = ')';
			char comma = ',';
			char space = ' ';
			int index = -1;
			Statement stmt = con.createStatement();

			while ((index = sql.toLowerCase().indexOf(".nextval")) != -1) {
				int startIndex = index - 1;
				char startChar = sql.charAt(startIndex);
				while (startChar != comma && startChar != oParen && startChar != space && startChar != cParen) {
						startIndex--;
						startChar = sql.charAt(startIndex);
				}
				String seqName = sql.substring(startIndex + 1, index).trim();
				String query = "select maxreserved from " + "maxsequence" + " where sequencename='" + seqName.toUpperCase() + "'";
				ResultSet rs = stmt.executeQuery(query);
				if (rs.next()) {
						int nextVal = rs.getInt(1) + 1;
						StringBuffer strBuf = new StringBuffer();
						strBuf.append(sql.substring(0, startIndex + 1));
						strBuf.append(nextVal);
						// index + 8 skips the eight characters of .nextval.
						strBuf.append(sql.substring(index + 8));
						query = "update " + "maxsequence" + " set maxreserved=" + nextVal + " where sequencename='" + seqName.toUpperCase() + "'";
						stmt.executeUpdate(query);
						sql = strBuf.toString();
				}
				else {
						if (stmt != null)  {	stmt.close();	}
						String msg_from_maxmessages = null;
						Object[] params_msg = { seqName };
						try {
								if (MXServer.getMXServer().getMaxMessageCache() != null) {
										msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage("system", "commonshell01").getMessage(params_msg);
								}
						}
						catch (Exception e) {
						}
						finally	{
								if (msg_from_maxmessages == null) {	msg_from_maxmessages = "BMXAA6803E - The sequence " + seqName + " was not found."; }
						}

						throw new Exception(msg_from_maxmessages);
				}
	  		}
			stmt.close();
			return sql;
  		}

		/**
		 * Rewrites each name.nextval, all lower or all upper case, into DB2's nextval for name
		 * expression, finding the name the same way as reformatForSqlsvr. So
		 * ,maxlabelsseq.nextval) becomes , nextval for maxlabelsseq).
		 */
		private String reformatForDB2(String sql) throws Exception { 
			char oParen = '(';
			char cParen = ')';
			char comma = ',';
			char space = ' ';
			int index = -1;
			String seqName;
			String seqStr;
			String replacedStr;


        while(((index = sql.indexOf(".nextval")) != -1) || ((index = sql.indexOf(".NEXTVAL")) != -1) ){
				int startIndex = index - 1;
				char startChar = sql.charAt(startIndex);
				while (startChar != comma && startChar != oParen && startChar != space && startChar != cParen) {
					startIndex--;
					startChar = sql.charAt(startIndex);
				}
				seqName = sql.substring(startIndex + 1, index).trim();
				seqStr = seqName + ".nextval";
				// Uses the upper-case spelling when it is present, so the replacement pattern
				// matches the text actually in the statement.
				if (sql.indexOf(seqStr.toUpperCase()) > -1) {
					seqStr = seqName + ".NEXTVAL";
				}
				replacedStr = " nextval for " + seqName;

				// replaceAll treats seqStr as a regular expression; its dot matches any character,
				// including the literal dot.
				sql = sql.replaceAll(seqStr, replacedStr);

        }
        return sql;
    	}

		//execute each statement in the list
		protected void executeSql(ArrayList<String> versionlist) throws Exception {

			// Runs the statements in list order through executeSql(String), which ends the run at
			// the first SQLException.
			if(versionlist.isEmpty()) return;

			int len = versionlist.size();
			for (int xx = 0;xx < len; xx++) {
				String sql = versionlist.get(xx);
				executeSql(sql);
       		}
		}

		/**
		 * Runs one statement, or commits when the text is COMMIT in any case. Null, empty and the
		 * literal text null are ignored, each statement is logged first, and an SQLException
		 * prints the error and ends the JVM with status 1.
		 */
		protected void executeSql(String sql) throws Exception {

			if ( sql == null || sql.equals("") || sql.trim().equalsIgnoreCase("null") ) { return; }

			if ( log != null ) {log.println(sql + "\r\n");}

			Statement s = null;

			try {

					sql = sql.trim();

					if (sql.equalsIgnoreCase("COMMIT")) {

						con.commit();

					} else {
						s = con.createStatement();
						s.execute(sql);
					}

			} catch (SQLException e) {
				console.println("Extractsctemplatelabels process ends : ERROR.");
				console.println("Exception: " + e.getMessage());
				e.printStackTrace();
				System.exit(1);

			} finally {
				if (s != null){s.close();}
			}
		}

	    /**
	     * Prints the usage text; -k is the only required option.
	     */
	    private static void printOptions(PrintStream console) { 

            console.println("ExtractSCTemplateLabels Usage:");
    	   	System.out.println("       -k<Property File Directory> ");

            System.out.println("       [-f<Property File Name>] ");
            System.out.println("       [-r<maximo root folder>] [-v] [-h] " );    	

	    	console.println("----------------------------+------------------------------------------------");
	    	console.println("");
	   	System.out.println("-k<Property File Directory>     |folder containing maximo properties file. this must be provided. e.g ..\\..\\..\\applications\\maximo\\properties\\");
	    	System.out.println("-f<Property File Name>     \t\t|maximo properties file name, default maximo.properties");
        System.out.println("-r<maximo root folder>     \t\t|maximo root folder");
        System.out.println("-v                         \t\t|Output debug messages");
        System.out.println("-h                         \t\t|show usage help");
	    	console.println("");

    }

	  /**
	   * Builds extractsctemplatelabels followed by a zero-padded yyyyMMddHHmmss local time and
	   * .log. Calendar.MONTH is zero-based, hence the plus one: month index 2 prints as 03.
	   */
	  private static String getLogFileName() throws Exception {

        String newFileName = null;

		try {

			GregorianCalendar cal = new GregorianCalendar();

			newFileName = "extractsctemplatelabels" + cal.get(Calendar.YEAR) 
								+ (new Integer(cal.get(Calendar.MONTH)).intValue() + 1 < 10 ? "0" + new Integer(cal.get(Calendar.MONTH) + 1) : "" + new Integer(cal.get(Calendar.MONTH) + 1))
                                + (new Integer(cal.get(Calendar.DATE)).intValue() < 10 ? "0" + cal.get(Calendar.DATE) : "" + cal.get(Calendar.DATE))
                                + (new Integer(cal.get(Calendar.HOUR_OF_DAY)).intValue() < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY))
                                + (new Integer(cal.get(Calendar.MINUTE)).intValue() < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE))
                                + (new Integer(cal.get(Calendar.SECOND)).intValue() < 10 ? "0" + cal.get(Calendar.SECOND) : "" + cal.get(Calendar.SECOND))
                                + ".log" ;

		} catch (Exception e) {
			throw e;
		}

		return newFileName;
   }

   /**
    * Opens the timestamped log file under root/tools/maximo/log for writing, creating only the
    * last directory level when it is absent. Failures print a notice and leave log unset.
    */
   private void setupLogfile() {

		try {

				String temp = getMaximoRootFolderName() + File.separator + "tools" + File.separator 
									+ "maximo" + File.separator + "log";

				File testdir = new File(temp);

				if (!testdir.exists() || !testdir.isDirectory()) { testdir.mkdir(); }
				if (!testdir.exists() || !testdir.isDirectory()) {
					System.out.println("Could not create log directory " + temp);
				}

				String fileName = getLogFileName();

				temp += File.separator + fileName;

                FileOutputStream fo = new FileOutputStream(temp,false);

				// Auto-flush pushes each println through, so the log holds everything written
				// before a System.exit.
				log = new PrintStream(fo,true,"UTF-8");

				console.println("Log File: " + fileName);

		} catch (Exception e) {e.printStackTrace(); console.println("Log File could not be setup.");}
   }

   /**
    * Derives a directory from the classpath root URL and falls back to user.dir when there is
    * none. %20 becomes a space and the first character is dropped, turning /C:/app/classes/ into
    * C:/app/classes/. When the path contains a slash, a separator is put back in front on
    * slash-separator systems and a trailing one is removed, so /opt/app/classes/ ends as
    * /opt/app/classes.
    */
   private String getMaximoRootDirectory() throws Exception {

		String rootDirName = null;

   		try {

				URL u = getClass().getResource("/");
				if ( u != null ) {

                String s = u.getFile();

                s = s.replaceAll("%20", " ");

                if ( s != null && s.length() > 1 ) { rootDirName = s.substring(1); }

                    }

					if (rootDirName == null) {
					    rootDirName = System.getProperty("user.dir");
              }

   		} catch (Exception e) {
			throw e;
   		}

		if (rootDirName.indexOf("/") > -1) {
			
            if (File.separatorChar == '/' && !rootDirName.startsWith(File.separator)) { rootDirName = File.separator + rootDirName;  }
			if (rootDirName.endsWith(File.separator)) { rootDirName = rootDirName.substring(0,rootDirName.length()-1);  	}
		}

		return rootDirName;
	}

	
	public String getMaximoRootFolderName() {
		return maximoRootFolderName;
	}

	public void setMaximoRootFolderName(String maximoRootFolderName) {
		this.maximoRootFolderName = maximoRootFolderName;
	}
	
	//generate a yyyyMMddHHmmss timestamp used as unique number of a start center template
	private String generateUniqueTemplateNumber() {

		String uniqueTemplateNumber = null;

		try {
			GregorianCalendar cal = new GregorianCalendar();

			// Uses the same zero-padded fields as the log name, without prefix or extension,
			// giving 14 digits at one-second resolution; a failure leaves the result null.
			uniqueTemplateNumber = "" + cal.get(Calendar.YEAR) 
											  + (new Integer(cal.get(Calendar.MONTH)).intValue() + 1 < 10 ? "0" + new Integer(cal.get(Calendar.MONTH) + 1) : "" + new Integer(cal.get(Calendar.MONTH) + 1))
											  + (new Integer(cal.get(Calendar.DATE)).intValue() < 10 ? "0" + cal.get(Calendar.DATE) : "" + cal.get(Calendar.DATE))
											  + (new Integer(cal.get(Calendar.HOUR_OF_DAY)).intValue() < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : "" + cal.get(Calendar.HOUR_OF_DAY))
											  + (new Integer(cal.get(Calendar.MINUTE)).intValue() < 10 ? "0" + cal.get(Calendar.MINUTE) : "" + cal.get(Calendar.MINUTE))
											  + (new Integer(cal.get(Calendar.SECOND)).intValue() < 10 ? "0" + cal.get(Calendar.SECOND) : "" + cal.get(Calendar.SECOND));

		} catch (Exception e) {
				e.printStackTrace();
		}
		return uniqueTemplateNumber;
    }


		/**
		 * Strips contentuid from the startcenter root, from every listed portlet, and from the
		 * action or attribute children of quickinsert, resultset and inbox portlets, and always
		 * marks the template changed. It changes only the XML; processCleanup removes the label
		 * rows.
		 */
		private void cleanContentUIDs(Document doc) {

			templateChanged = true;

			Element rootElement = null;
			Element portletElement = null;

			int nodeLength = -1;

			NodeList portletNodes = doc.getElementsByTagName("startcenter");
		
			rootElement = (Element) portletNodes.item(0);

					rootElement.removeAttribute("contentuid");

					ArrayList portlets = new ArrayList(Arrays.asList(PORTLET_LIST));

					int len = portlets.size();
					for (int i = 0;i < len; i++) {

						String portletName = portlets.get(i).toString();

						portletNodes = rootElement.getElementsByTagName(portletName);
						nodeLength = portletNodes.getLength();

						for (int j = 0; j < nodeLength; j++) {
				
							portletElement = (Element) portletNodes.item(j);
					
							//remove the portlet's contentuid
							portletElement.removeAttribute("contentuid");
												
						if (portletName.equals("quickinsert")) {
							removeIdAttribute(portletElement,"action");
						}

						if (portletName.equals("resultset")) {
							// resultset and inbox both clear every attribute child, whatever key
							// attributes were used when the ids were set.
							removeIdAttribute(portletElement,"attribute");
						}

						if (portletName.equals("inbox")) {
							removeIdAttribute(portletElement,"attribute");
						}
					}
				}    	
			}

        /**
         * Removes contentuid from every descendant element with the given tag name and marks the
         * template changed; any error ends the run with status 1.
         */
        private void removeIdAttribute(Element portlet, String nodename) {

		try {
  		
                NodeList portletDataNodes = portlet.getElementsByTagName(nodename);

				int childNodeLength = portletDataNodes.getLength();

				for (int k = 0;k < childNodeLength; k ++) {

					Element childElement = (Element) portletDataNodes.item(k);

					childElement.removeAttribute("contentuid");
					templateChanged = true;
				}
			    } catch (Exception e) {
    				console.println("Extractsctemplatelabels process ends : ERROR.");
					console.println("Exception: " + e.getMessage());
    				e.printStackTrace();
    				System.exit(1);
	    	}
        }

		/** 
		 * Removes the contentuids from the given Start Center Template and deletes its labels.
		 */
		protected void processCleanup(String deltemplateId) throws Exception {
		
			Element rootElement = null;

            // Receives the root contentuid before cleanContentUIDs removes it, so the delete below
            // can still target that template's labels; it keeps this initial value when no row
            // matches.
            String contentUIDinXML = "XXXXXXX";			
			
			BufferedWriter out = null;
			Statement stmt = null;
			ResultSet rs = null;
			
			setupLogfile();
			
			try {
  		   		  if (maxLabelsSQLList == null) { maxLabelsSQLList = new ArrayList(); }
				  if (labelIds == null) { labelIds = new ArrayList(); }

  		   		  stmt = con.createStatement();

				  // Selects only rows with the given sctemplateid.
				  String selectQuery = "select sctemplateid,presentation,contentuid from " + SCTEMPLATE_TABLE_NAME + " where sctemplateid=" + deltemplateId;

				  log.println(selectQuery);
				  log.println();

				  rs = stmt.executeQuery(selectQuery);

				  while (rs.next()) {

						templateChanged = false;

						String templateId = rs.getString("sctemplateid");

						String presentationString = rs.getString("presentation");

                        presentationString = presentationString.trim();

						Document doc = null;

						InputSource input = new InputSource(new StringReader(presentationString));
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						doc = builder.parse(input);

						NodeList portletNodes = doc.getElementsByTagName("startcenter");
		
						rootElement = (Element) portletNodes.item(0);

						contentUIDinXML = rootElement.getAttribute("contentuid");

						cleanContentUIDs(doc);

						presentationString = writeXML(doc);
					
						if (templateChanged) {
							if (debugMode) { log.println(presentationString); }
								makePresentationUpdates(presentationString,templateId);
							}		
	        }
			if (updates != null && !updates.isEmpty()) {
	        	executeSql(updates);
	    	}

				//delete the template's labels from MAXLABELS
				maxLabelsSQLList.clear();
				// Clearing the queue drops any label inserts left from earlier calls and leaves
				// only this delete, which matches the root id and every id that begins with it
				// plus P.
				maxLabelsSQLList.add("delete from maxlabels where app='STARTCNTR' and (id='" + doubleUpQuotes(contentUIDinXML) + "' or id like '" + doubleUpQuotes(contentUIDinXML) + "P%')");

			if (maxLabelsSQLList != null && !maxLabelsSQLList.isEmpty()) {
	        	executeSql(maxLabelsSQLList);
	    	}

	        // Updates run first, then the delete, then one commit, in the same order as process.
	        executeSql("commit");			

	        console.println("Extractsctemplatelabels process ends: successful");

		} catch (Exception e) {
		    console.println("Extractsctemplatelabels process ends: error");
		    log.println(e.getMessage());
		    e.printStackTrace();
		    System.exit(1);
			
		} finally {
            if (rs != null) { rs.close(); }
            if (stmt != null) { stmt.close(); }
            if (out != null) { out.close(); }
            if (log != null) { log.close(); }
          }
    }


}
