/*
 * Produces a text report of schema differences described by an XML metadata document that compares
 * an old and a new upgrade level. main turns two-character command-line switches into a map, and
 * setup resolves the root and log paths and opens the log and .lis outputs. process then calls
 * validationChecks, which parses the document through a ConfigXMLFactory and walks each TABLE
 * element. validateTable and validateColumns sort tables, views and columns by their OLDONLY,
 * OLDANDNEW or NEWONLY status into shared list fields, which validateMetaData prints section by
 * section through showMsg. endProcess closes the outputs and releases the database connection and
 * session held by the superclass.
 */
package psdi.upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.configure.ColumnElement;
import psdi.configure.CommonShell;
import psdi.configure.ConfigXMLFactory;
import psdi.configure.TableElement;
import psdi.configure.UpgConstants;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

public class DifferenceReport extends CommonShell implements UpgConstants {
	Document doc = null;
	/**
	 * Root of the parsed metadata document; validationChecks sets it, or a caller sets it through
	 * setRoot, and it must be set before validateMetaData reads its TABLE children.
	 */
	Element root = null;
	Document msgdoc = null;
	Element msgroot = null;
	
	/*
	 * added for upgrade process
	 */
	boolean upgrade = false;
	/**
	 * Set from the -s switch; names the subdirectory holding the metadata document and is also the
	 * directory handed to the factory when the document is parsed.
	 */
	String calloutSubdir = null;
	/**
	 * Appended after calloutSubdir to form the metadata directory, so -s v1 reads from
	 * .../upgrade/v1/en.
	 */
	String langSubdir = "en";                    //default to english
	
	protected String inFileNameDefault = "MetaDoc.xml";
	protected File inputFile = null;            // xml input file
	/**
	 * Filled from the -n switch; validationChecks falls back to metadoc.xml when it is null or
	 * empty.
	 */
	protected String xmlfile = null;
	protected File msgFile = null;
	protected File inputMetaFile = null;
	/**
	 * Filled by setup from getRootPath; it stays empty until setup runs, which would make the
	 * metadata path start at the separator.
	 */
	private String rootPath = "";

	
	/**
	 * This constructor is used when invoked from the Java client
	 *
	 */
	public DifferenceReport() {
	}
	
	public DifferenceReport( MXServer inMxs ) {
		super( inMxs );
	}
	
	/**
	 * Processing method for the utility
	 */
	public void process()
	throws Exception {
		// Prints a header and then runs the checks; setup must run first so that rootPath,
		// calloutSubdir and the output streams are in place.
		Date now = new Date();
		showMsg( "--- Difference Report Starting ----" );
		showMsg( "---" );
		showMsg( "--- Created On: " + now.toString() );
		showMsg( "---" );
		
		
		//-- the xml work is done here
		validationChecks();
	}

	/**
	 * Formats the superclass "valerror" display message with msgid as its only argument, then
	 * prints item on a tab-indented line.
	 */
	public void logError( String msgid, String item ) {
		showMsg( getDisplayMessage( "valerror", new String[] { msgid } ) );
		showMsg( "	" + item );
	}
	/**
	 * Abstract method that the calling client implements.  This method is
	 * called and it uses the myLogger, out, and listStream objects to
	 * display a message.
	 * @param str - the string to be sent to the output
	 */
	public void showMsg(String str) {
		// A null message is reported to standard output with a stack trace so the caller can be
		// found, and nothing reaches the logger, out or the .lis stream.
		if (str==null) {
			System.out.println("null passed to showMsg "+new Date());
			new Exception().printStackTrace();
			return;
		}
		// Turns the XML character reference for a tab into a real tab, so texts taken from XML
		// files line up.
		str = str.replaceAll("&#9;","\t");
		str = str + " ";
		// Goes to the logger when one is set and info is enabled, otherwise to standard output;
		// the out and listStream copies below are written in either case.
		if (myLogger!=null && myLogger.isInfoEnabled()) {
			myLogger.info(str);
		} else {
			System.out.println(str);
		}
		if (out!=null) {
			out.println(str);
		}
		if(listStream!=null){
			listStream.println(str);
		}
	}

	/**
	 * The msgid argument is not read; validateMetaData passes an empty one. Each entry, which must
	 * be a String, is printed on its own tab-indented line.
	 */
	public void logError( String msgid, AbstractList info ) {
		int ii = 0;
		for (ii = 0; ii < info.size(); ii++)
		{
			showMsg( "	" + (String)info.get(ii) );
		}
	}

	/**
	 * The first element goes through the formatted valerror message and the rest are printed as
	 * they are; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public void logError( String s[] ) {
		logError( s[0] );
		int ii = 0;
		for (ii = 1; ii < s.length; ii++)
		{
			showMsg( s[ii] );
		}
	}

	/**
	 * Prints only the current time; the str argument is not used.
	 */
	public void showTime(String str) {
		Date now = new Date();
		showMsg(now.toString());
	}
	/**
	 * Writes the current time followed by str through the inherited logSql.
	 */
	public void logTime(String str) {
		Date now = new Date();
		logSql(now + " " + str);
	}

	/**
	 * @param info - list with strings the make up a line of text to show the user
	 */
	public void showMsg( AbstractList info ) {
		// Prints each entry as its own line; entries must be Strings or the cast throws.
		int ii = 0;
		for (ii = 0; ii < info.size(); ii++)
		{
			showMsg( (String)info.get(ii) );
		}
	}

	//messages for the utility/reports
	public String getMessage( String msgid, Object[] parms ) {
		// msgid is used as the MessageFormat pattern itself, not as a key: pattern "Table {0}"
		// with {"A"} gives "Table A". Any failure prints a stack trace and returns the empty
		// string.
		String msg = "";

		try {
			MessageFormat fmt = new MessageFormat( msgid );
			msg = fmt.format( parms );
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

		return msg;
	}
	/**
	 * Parses inputFile, which must already be set, with a factory built on calloutSubdir, and
	 * keeps both the document and its root.
	 */
	public void openXML() throws Exception{
		SAXBuilder builder = new SAXBuilder(false); //without validation
		builder.setFactory(new ConfigXMLFactory(calloutSubdir)); //customized DefaultJdomFactory to code to extend TableElement

		doc = builder.build(inputFile);
		root = doc.getRootElement();
	}
	/**
	 * Drops the references to the parsed document so it can be collected once the report is done.
	 */
	public void closeXML()throws Exception{
		root = null;
		doc= null;
	}
	/**
	 * OLDONLY and NEWONLY tables go into the table or view lists by isView, and OLDANDNEW tables,
	 * views included, go on to the column check. Any other status adds nothing, and a missing
	 * status attribute makes tablestat null so equals throws NullPointerException.
	 */
	public void validateTable(TableElement table)throws Exception {
		String tbname = table.getAttributeValue("tbname");
		String tablestat = table.getAttributeValue("status");
		boolean isview = table.isView();
		if (tablestat.equals("OLDONLY") && !isview)
			droppedTables.add(tbname);
		else if (tablestat.equals("OLDONLY") && isview){
			droppedViews.add(tbname);
		}
		if (tablestat.equals("OLDANDNEW")){
			validateColumns(table);
		}
		if (tablestat.equals("NEWONLY") && !isview)
			newTables.add(tbname);
		else if (tablestat.equals("NEWONLY") && isview){
			newViews.add(tbname);
		}
	}

	/**
	 * Accumulators shared by every table of a run: validateTable and validateColumns append to
	 * them, validateMetaData prints them, and nothing in this class clears them, so they last as
	 * long as the instance.
	 */
	ArrayList<String> modifiedMustbeAttributes = new ArrayList<String>();
	ArrayList<String> modifiedRequiredAttributes = new ArrayList<String>();
	ArrayList<String> modifiedLengthAttributes = new ArrayList<String>();
	ArrayList<String> modifiedScaleAttributes = new ArrayList<String>();
	ArrayList<String> modifiedMaxtypeAttributes = new ArrayList<String>();
	ArrayList<String> droppedTables = new ArrayList<String>();
	ArrayList<String> droppedViews = new ArrayList<String>();
	ArrayList<String> droppedColumns = new ArrayList<String>();
	ArrayList<String> addedColumns = new ArrayList<String>();
	ArrayList<String> newTables = new ArrayList<String>();
	ArrayList<String> newViews = new ArrayList<String>();


	/**
	 * Each column is sorted by status. OLDONLY becomes "TABLE.COLUMN" in droppedColumns. OLDANDNEW
	 * yields one line per changed attribute in the matching list. NEWONLY is reported only when
	 * both PERSISTENT and REQUIRED have a new value of "1".
	 */
	public void validateColumns(TableElement table)throws Exception {
		String tableName = table.getAttributeValue("tbname");

		List columnattr = new ArrayList();
		List columns = new ArrayList();
		// Tables without a COLUMNS child keep the empty list, so the loop below does nothing for
		// them.
		if(table.getChild("COLUMNS") != null)
			columns = table.getColumns();
		//validate adding or changing attributes
		Iterator columnit = columns.iterator();
		while (columnit.hasNext()) {
			ColumnElement column = (ColumnElement)columnit.next();
			String columnName = column.getAttributeValue("name");
			String colstat = column.getStatus();
			if (colstat.equals("OLDONLY"))
				droppedColumns.add(tableName + "." + columnName);
			else if (colstat.equals("OLDANDNEW")){
				columnattr = column.getColumnAttributes();
				Iterator iter2 = columnattr.iterator();
				while(iter2.hasNext()){
					Element ca = (Element) iter2.next();
					// Tabs pad the report into columns. Table names of 17 to 24 characters get one
					// tab, 9 to 16 get two and under 9 get three, while 25 or more keep the
					// default single tab; "ASSET" (5) gets three.
					String tabTab = "\t";
					String colTab = "\t";
					if (tableName.length() < 25 && tableName.length() >= 17){
						tabTab = "\t";
					}

					else if (tableName.length() < 25 && tableName.length() >= 9){
						tabTab = "\t\t";
					}

					else if (tableName.length()<9){
						tabTab = "\t\t\t";
					}

					// Column names of 13 to 20 characters get two tabs, 5 to 12 get three and
					// under 5 get four, and 21 or more keep one; "LOCATION" (8) gets three.
					if (columnName.length() < 21 && columnName.length() >= 13){
						colTab = "\t\t";
					}

					else if (columnName.length() < 13 && columnName.length() >= 5){
						colTab = "\t\t\t";
					}

					else if (columnName.length()<5){
						colTab = "\t\t\t\t";
					}

					// The attribute's name picks the list, and names other than these five are
					// skipped. A MUSTBE change reads "Table: T<tabs>Attribute: C<tabs>OLD VALUE:0
					// NEW VALUE: 1".
					if (ca.getAttributeValue("name").equals("MUSTBE")){
						modifiedMustbeAttributes.add("Table: " + tableName + tabTab + "Attribute: " + columnName + colTab + "OLD VALUE:" + ca.getAttributeValue("old") + "    	NEW VALUE: " + ca.getAttributeValue("new"));
					}
					else if (ca.getAttributeValue("name").equals("REQUIRED")){
						modifiedRequiredAttributes.add("Table: " + tableName + tabTab + "Attribute: " + columnName + colTab + "OLD VALUE:" + ca.getAttributeValue("old") + "    	NEW VALUE: " + ca.getAttributeValue("new"));
					}

					else if (ca.getAttributeValue("name").equals("LENGTH")){
						modifiedLengthAttributes.add("Table: " + tableName + tabTab + "Attribute: " + columnName + colTab + "OLD LENGTH:" + ca.getAttributeValue("old") + "    	NEW LENGTH: " + ca.getAttributeValue("new"));
					}
					else if (ca.getAttributeValue("name").equals("SCALE")){
						modifiedScaleAttributes.add("Table: " + tableName + tabTab + "Attribute: " + columnName + colTab + "OLD SCALE: " + ca.getAttributeValue("old") + "    	NEW SCALE: " + ca.getAttributeValue("new"));
					}
					else if (ca.getAttributeValue("name").equals("MAXTYPE")){
						modifiedMaxtypeAttributes.add("Table: " + tableName + tabTab + "Attribute: " + columnName + colTab + "OLD MAXTYPE:" + ca.getAttributeValue("old") + "   	NEW MAXTYPE: " + ca.getAttributeValue("new"));
					}
				}
			} else if (colstat.equals("NEWONLY")) {
				columnattr = column.getColumnAttributes();
				Iterator iter = columnattr.iterator();
				// New columns take two passes: the first finds PERSISTENT=1 and, only if it is
				// set, the second finds REQUIRED=1.
				boolean required = false;
				boolean persistent = false;

				while(iter.hasNext()){
					Element ca = (Element) iter.next();
					if (ca.getAttributeValue("name").equals("PERSISTENT") && ca.getAttributeValue("new").equals("1")){
						persistent= true;
					}
				}

				if (persistent){
					Iterator iter4 = columnattr.iterator();

					while(iter4.hasNext()){
						Element ca4 = (Element) iter4.next();
						if (ca4.getAttributeValue("name").equals("REQUIRED") && ca4.getAttributeValue("new").equals("1")){
							required = true;
						}
					}

					if (required){
						// collect the new attribute values so the column is reported on one line
						String mustbeString = "";
						String requiredString = "";
						String lengthString = "";
						String scaleString = "";
						String maxtypeString = "";
						String tabtab = "\t";
						String coltab = "\t";

						Iterator iter3 = columnattr.iterator();
						while(iter3.hasNext()){
							Element ca3 = (Element) iter3.next();

							// Padding here depends on the length of "table.column", the +1 being
							// the dot: 31 or more gives one tab, 24 to 30 two, 16 to 23 three and
							// under 16 four. WORKORDER (9) plus WONUM (5) plus 1 is 15, so four
							// tabs.
							if ((tableName.length() + columnName.length()+1) >= 31 ){
								tabtab = "\t";
							}

							else if ( ((tableName.length() + columnName.length()+1)) >= 24){
								tabtab = "\t\t";
							}

							else if ( (tableName.length() + columnName.length()+1) < 24 && (tableName.length() + columnName.length()+1) >= 16){
								tabtab = "\t\t\t";
							}

							else if ((tableName.length() + columnName.length()+1) < 16){
								tabtab = "\t\t\t\t";
							}


							if (columnName.length() < 21 && columnName.length() >= 13){
								coltab = "\t\t";
							}

							else if (columnName.length() < 13 && columnName.length() >= 5){
								coltab = "\t\t\t";
							}

							else if (columnName.length()<5){
								coltab = "\t\t\t\t";
							}


							//iterate over the attrs

							if (ca3.getAttributeValue("name").equals("MUSTBE")){
								mustbeString = ca3.getAttributeValue("new");
							}

							else if (ca3.getAttributeValue("name").equals("REQUIRED")){
								requiredString = ca3.getAttributeValue("new");
							}

							else if (ca3.getAttributeValue("name").equals("LENGTH")){
								lengthString = ca3.getAttributeValue("new");
							}

							else if (ca3.getAttributeValue("name").equals("SCALE")){
								scaleString = ca3.getAttributeValue("new");
							}
							else if (ca3.getAttributeValue("name").equals("MAXTYPE")){
								maxtypeString = ca3.getAttributeValue("new");
							}


						}
						// All five new values go on one line per added column, after the padded
						// "table.column".
						addedColumns.add(tableName + "." + columnName + tabtab + "MUSTBE VALUE: " + mustbeString + "			REQUIRED VALUE: " + requiredString + "		LENGTH VALUE:  " + lengthString + "		SCALE VALUE: " + scaleString + "			MAXTYPE VALUE: " + maxtypeString + "");

					}
				}
			}
		}
	}

	/**
	 * Classifies every TABLE child and then prints the lists in a fixed order: tables, views,
	 * columns, then the changed attributes. Empty lists print no heading, and each heading after
	 * the first starts with a line break to leave a gap.
	 */
	public void validateMetaData() throws Exception {
		List list = root.getChildren("TABLE");
		Iterator i = list.iterator();
		while (i.hasNext()){
			validateTable((TableElement)i.next());
		}


		if (!droppedTables.isEmpty()){
			showMsg("The following tables will be dropped: ");
			// The empty msgid is not read; the list overload only prints the entries, each
			// indented by a tab.
			logError("", droppedTables);

		}

		if (!newTables.isEmpty()){
			showMsg("\r\nThe following tables will be added: ");
			logError("", newTables);
		}

		if (!droppedViews.isEmpty()){
			showMsg("\r\nThe following views will be dropped: ");
			logError("", droppedViews);
		}
		if (!newViews.isEmpty()){
			showMsg("\r\nThe following views will be added: ");
			logError("", newViews);
		}

		if (!droppedColumns.isEmpty()){
			showMsg("\r\nThe following columns will be dropped: ");
			logError("", droppedColumns);
		}

		if (!addedColumns.isEmpty()){
			showMsg("\r\nThe following columns will be added: ");
			logError("", addedColumns);
		}

		if (modifiedMustbeAttributes.size() > 0){
			showMsg("\r\nThe following MUSTBE attributes have changed: ");
			logError("", modifiedMustbeAttributes);
		}

		if (modifiedRequiredAttributes.size() > 0){
			showMsg("\r\nThe following REQUIRED attributes have changed: ");
			logError("", modifiedRequiredAttributes);
		}

		if (modifiedLengthAttributes.size() > 0){
			showMsg("\r\nThe following LENGTH attributes have changed: ");
			logError("", modifiedLengthAttributes);
		}

		if (modifiedScaleAttributes.size() > 0){
			showMsg("\r\nThe following SCALE attributes have changed: ");
			logError("", modifiedScaleAttributes);
		}

		if (modifiedMaxtypeAttributes.size() > 0){
			showMsg("\r\nThe following MAXTYPE attributes have changed: ");
			logError("", modifiedMaxtypeAttributes);
		}




	} //validateMetaData

	/**
	 * Builds rootPath/tools/.../upgrade as the callout directory, then adds calloutSubdir and
	 * langSubdir to find the document. With -s v1 it reads .../upgrade/v1/en/metadoc.xml.
	 */
	public void validationChecks() throws Exception {
		String calloutDir = rootPath + File.separator + "tools" + File.separator + "maximo" + File.separator + "classes"
		+ File.separator + "psdi" + File.separator + "upgrade";
		SAXBuilder builder = new SAXBuilder(false); //without validation by the parser
		builder.setFactory(new ConfigXMLFactory(calloutDir)); //new instance of customized DefaultJdomFactory to code to extend TableElement
		String metaDir = calloutDir + File.separator + calloutSubdir + File.separator + langSubdir;

		//-- xml input file metadoc
		if (xmlfile == null || xmlfile.equals(""))
			xmlfile = "metadoc.xml";
		inputFile = new File(metaDir, xmlfile);
		// The two-argument openXML stores only the returned root; the doc field is left untouched.
		root = openXML(calloutSubdir, inputFile);

		// The root's oldmaxupg and newmaxupg attributes name the two levels compared in the
		// heading; a missing one prints as "null".
		String oldMaxUpg = root.getAttributeValue("oldmaxupg");
		String newMaxUpg = root.getAttributeValue("newmaxupg");


		showMsg("--- Differences between " + oldMaxUpg + " and " + newMaxUpg + ".\n");
		showMsg("---");
		validateMetaData();
		closeXML();
	}

	/**
	 * Set the Element root
	 *
	 * @param root
	 */
	public void setRoot(Element root) throws Exception {
		// Lets a caller supply a parsed root so that validateMetaData can run without
		// validationChecks.
		this.root = root;


	}
	//-- common error message
	public final void logError( String item ) {
		// Formats the superclass "valerror" display message with item as its only argument; final,
		// so subclasses keep this wording.
		showMsg( getDisplayMessage( "valerror", new String[] { item } ) );
	}
	//-- common warning message
	public final void logWarning( String item ) {
		// Same as logError but uses the superclass "warning" display message.
		showMsg( getDisplayMessage( "warning", new String[] { item } ) );
	}
	
	/**
	 * Called from endSetup once the log file exists. It rejects an empty value for -m, -n or -y,
	 * and -n replaces xmlfile; values must be Strings or the cast throws. It ends by opening the
	 * .lis stream.
	 */
	public void endSetupInstance( String outdir, String outfile, HashMap params )
	throws Exception {
		String metafile=null, metaDir=null;
		Iterator e = params.keySet().iterator();
		while (e.hasNext()) {
			String key = (String)e.next();
			String value = (String)params.get( key );
			if (key.equalsIgnoreCase("-m")) { //-- xml file of metadata structure changes
				if (value.equals("")) {
					throw new Exception(
					"-m parameter was specified but no filename for metadata structure " +
					"changes was provided.");
				}
				metafile = value;
			}
			else if (key.equalsIgnoreCase("-n")) { //-- xml file name
				if (value.equals("")) {
					throw new Exception(
					"-n parameter was specified but no XML filename was provided.");
				}
				if (value.equals(""))
					xmlfile = "metadoc.xml";
				xmlfile = value;
			}
			else if (key.equalsIgnoreCase("-y")) { //-- directory for meta file and xml file
				if (value.equals("")) {
					throw new Exception(
					"-y parameter was specified but no directory name was specified for Meta file and xml file.");
				}
				metaDir = value;
			}

		}//while


		// Must come after createOutfile in endSetup, because createLisFile derives its path from
		// outputFile.
		createLisFile();
	}
	
	/**
	 * Flushes and closes the .lis stream opened in createLisFile; the log stream out is closed
	 * separately in endProcess.
	 */
	public void endProcessInstance() throws Exception {
		if(listStream!=null){
			listStream.flush();
			listStream.close();
		}
	}
	/**
	 * Swaps the final ".log" of the log path for ".lis", so report.log gives report.lis. A path
	 * without ".log" makes lastIndexOf return -1 and substring throws.
	 */
	public void createLisFile()throws Exception{
		String logFilePath = outputFile.getPath();
		String lisFilePath = logFilePath.substring(0, logFilePath
				.lastIndexOf(".log"))
				+ ".lis";
		FileOutputStream fo = new FileOutputStream(lisFilePath);
		listStream = new PrintStream(fo);
	}

	/**
	 * Reads -o, -s and -d, works out a log directory when running outside the server, sets the
	 * default log name from the class name, and then calls the superclass setupInstance followed
	 * by endSetup.
	 */
	public void setup( HashMap params)
	throws Exception {
		rootPath = getRootPath();
		String outfile = null;
		String outdir = null;
		String rootDirName= getRootDirName();
		Iterator i = params.keySet().iterator();
		while (i.hasNext()) {
			String key = (String)i.next();
			String value = (String)params.get(key);
			if (key.equalsIgnoreCase("-o")) {
				// An empty -o or -s value stops setup with an exception; any other switch is
				// ignored here.
				if (value.equals(""))
					throw new Exception(
					"-o parameter was specified but no output filename was provided.");
				outfile = value;
			}

			else if (key.equalsIgnoreCase("-s")) { //-- sub directory of the metadoc
				if (value.equals(""))
					throw new Exception(
					"-s parameter was specified but no sub directory was provided.");
				calloutSubdir = value;
			}

			// A separate if rather than else-if, and it accepts any value for -d, the empty one
			// included, as the root directory name.
			if (key.equalsIgnoreCase("-d")) { //-- overrides the root directory

				rootDirName = value;
			}

		}

		// The unbraced if covers the whole block below, and outdir is still null at this point, so
		// the log directory is worked out whenever mxs is null and outdir stays null otherwise.
		if (mxs == null)
			if (outdir == null || outdir.length() <= 0){
				// On Windows the directory is rootDirName\log. Elsewhere a leading separator is
				// forced and "log" is appended, so "opt/app" gives "/opt/app/log".
				String osName = System.getProperty("os.name");
				String temp = rootDirName + File.separator + "log";
				if(!osName.toLowerCase().startsWith("windows")){
					if(!rootDirName.startsWith(File.separator))
						temp = File.separator + rootDirName; 
					else 
						temp = rootDirName;
					if(!temp.endsWith(File.separator))
						temp = temp + File.separator;
					temp = temp + "log";
				}


				// mkdir makes only the last level, so a missing parent leaves it uncreated and the
				// check below throws.
				File testdir = new File(temp);
				if (testdir.exists() && testdir.isDirectory()) {
					//- the directory already exists
				}
				else
					testdir.mkdir();

				if (!testdir.exists() || !testdir.isDirectory()) {
					throw new Exception(
					"Could not create log directory " + temp);
				}
				outdir = temp;
			}

		//-- get running classname & use it as default outfilename
		String classname = this.getClass().getName();
		// "psdi.upgrade.DifferenceReport" becomes "DifferenceReport", so the default name is
		// "DifferenceReport.log".
		classShortName = classname.substring(classname.lastIndexOf(".")+1);
		outFileNameDefault = classShortName + ".log";

		setupInstance(params);

		endSetup(outdir, outfile, params);
	}
	/**
	 * Actual set up work
	 *
	 * @param outdir
	 * @param outfile
	 * @param params
	 */
	public void endSetup(String outdir, String outfile, HashMap params)
	throws Exception {

		// Without -o, a timestamp is put before the extension of the default name. Calendar.MONTH
		// is zero-based, hence the +1, and fields under 10 get a leading zero, so month index 0
		// becomes 01 and 9 seconds becomes 09.
		if (outfile == null || outfile.length() <= 0) { // default name with the date pattern YYYYMMDDHHMMSS
			// outFileNameDefault must contain a period, otherwise lastIndexOf gives -1 and
			// substring throws.
			int lastperiod = outFileNameDefault.lastIndexOf("."); //filename for file without extension
			String precon = outFileNameDefault.substring(0, lastperiod);
			String postcon = outFileNameDefault.substring(lastperiod); //determine extension
			GregorianCalendar cal = new GregorianCalendar();

			outfile = precon
			+ String.valueOf(cal.get(Calendar.YEAR)) //yyyy
			+ String.valueOf(cal.get(Calendar.MONTH) + 1 < 10? "0" + (cal.get(Calendar.MONTH) + 1): "" + (cal.get(Calendar.MONTH) + 1)) //mm
			+ String.valueOf(cal.get(Calendar.DATE) < 10? "0" + cal.get(Calendar.DATE): "" + cal.get(Calendar.DATE)) //dd
			+ String.valueOf(cal.get(Calendar.HOUR_OF_DAY) < 10? "0"+ cal.get(Calendar.HOUR_OF_DAY): "" + cal.get(Calendar.HOUR_OF_DAY)) //hh
			+ String.valueOf(cal.get(Calendar.MINUTE) < 10? "0"+ cal.get(Calendar.MINUTE): "" + cal.get(Calendar.MINUTE)) //mm
			+ String.valueOf(cal.get(Calendar.SECOND) < 10? "0"+ cal.get(Calendar.SECOND): "" + cal.get(Calendar.SECOND)) //ss
			+ postcon; //extension
		}

		// The log file is created only when there is no logger or creation is forced; without it
		// outputFile is not set here for createLisFile to use.
		if ((myLogger == null || forceCreateOutfile)) {
			createOutfile(outdir, outfile);
		}

		endSetupInstance( outdir, outfile, params );
	}

	//-- derives the installation root from the location of Validate.class
	private String getRootPath() {
		String path = "";
		Class tempClass = this.getClass();
		ClassLoader tempLoader = tempClass.getClassLoader();
		URL tempURL = tempLoader.getResource("psdi/configure/Validate.class");
		String temp = tempURL.getPath();
		//check for windows separators
		if(temp.indexOf("applications\\maximo\\businessobjects\\classes\\psdi\\configure") >= 0 ){
			path = temp.substring(0,temp.indexOf("applications\\maximo\\businessobjects\\classes\\psdi\\configure") - 1);
		}
		//check for unix
		else if(temp.indexOf("applications/maximo/businessobjects/classes/psdi/configure") >= 0){
			path = temp.substring(0, temp.indexOf("applications/maximo/businessobjects/classes/psdi/configure") - 1);
		}
		String os = System.getProperty("os.name").toLowerCase();

		// On Windows a URL path such as "/C:/app" loses its leading slash and becomes "C:/app".
		if(os.indexOf("windows") >= 0){
			if(path.startsWith("\\")){
				path = path.substring(1);
			}
			else if(path.startsWith("/")){
				path = path.substring(1);
			}
		}
		return path;

	}
	
	/**
	 * Prints the closing line and closes the .lis stream. It then returns the connection to the
	 * server's AppService when running inside the server, or otherwise closes it and deregisters
	 * the driver, and finally disconnects the session. The errors flag is not read.
	 */
	public void endProcess(boolean errors)
	throws Exception {
		showMsg( "Difference Report Finished." );
		endProcessInstance();
		try {
			//-- do not close the connection when running inside the server

			if (mxs!=null && conKey!=null && conService!=null)
				((AppService) conService).freeDBConnection(conKey);
			else {
				if (con != null)
					con.close();

				if (driver != null)
					DriverManager.deregisterDriver(driver);
			}

			if (session != null)
				session.disconnect();

		} catch (SQLException sex) {

			// An SQLException here is rethrown as MXApplicationException, so out is left unflushed
			// and open.
			throw new MXApplicationException("configdb", "DriverCloseError");
		}
		if (out != null) {
			out.flush();
			out.close();
		}
	}
	/**
	 * Each argument is split after its second character, so "-sv1" gives key "-s" and value "v1";
	 * an argument shorter than two characters makes substring throw, which the catch below
	 * reports.
	 */
	public static void main(String[] argv) {
		HashMap params = new HashMap();
		DifferenceReport dr = null;
		java.util.Date begintime = new java.util.Date();
		System.out.print(begintime);
		System.out.println(" --- Difference Report Starting ----");
		try {
			dr = new DifferenceReport();
			for (int i = 0; i < argv.length; i++) {
				String key = argv[i].substring(0,2);
				String value = argv[i].substring(2);

				if (value == null || value.length() <= 0)
					value = "";

				// The key is only two characters long, so "-help" is matched by its "-h" prefix;
				// the usage text is printed and the program exits before any setup.
				if (key.equalsIgnoreCase("-h") || key.equalsIgnoreCase("-help")) {
					System.out.println(
					"Usage: DiffReport <options>\n" +
					"where possible options include:\n" +
					"  -d<output directory>	" +
					"Name of directory for output log\n" +
					"  -o<output filename>	" +
					"Name of file for output log\n" +
					"  -n<meta doc file>	" +
					"Name of file containing meta doc changes\n" +
					"  -s<subdirectory>	" +
					"Name of subdirectory where metadoc is located\n");
					System.out.println("Also see javadocs.");
					System.exit(0);
				}

				// A repeated switch overwrites the earlier value in the map.
				params.put(key, value);
			}
			dr.setup(params);
			dr.process();

		}
		catch (Exception e) {
			// After a failure endProcess runs here and again in finally, and exceptions from
			// either call are swallowed.
			e.printStackTrace();
			try {
				if (dr != null)
					dr.endProcess(true);
			} catch (Exception e2) {
				/* ignore */
			}
			//-- bad xml or couldn't open
		}
		finally {
			try {
				if (dr != null)
					dr.endProcess(false);
			} catch (Exception e2) {
				/* ignore */
			}
		}
		// Exits with status 0 whether or not the report succeeded.
		System.exit(0);
	}
	
	/**
	 * -- Open xml file and create ConfigXMLFactory
	 */
	public Element openXML(String calloutDir, String xmlFile) throws Exception{
		// Resolves the file name against calloutDir and delegates to the File overload, so the
		// same directory is used both to find the file and to set up the factory.
		File inputFile = new File(calloutDir, xmlFile);
		Element structRoot = openXML(calloutDir, inputFile);
		return structRoot;
	}
	
	/**
	 * -- Open xml file and create ConfigXMLFactory
	 */
	public Element openXML(String calloutDir, File xmlFile) throws Exception{
		// Parses without DTD validation. The factory built on calloutDir creates the element
		// classes, so TABLE elements come back as TableElement, as validateMetaData expects. Only
		// the root is returned.
		SAXBuilder builder = new SAXBuilder(false); //without validation by the parser
		builder.setFactory(new ConfigXMLFactory(calloutDir)); //new instance of customized DefaultJdomFactory to code to extend TableElement
		Document structDoc = builder.build(xmlFile);
		Element structRoot = structDoc.getRootElement();
		return structRoot;
	}
	
}
