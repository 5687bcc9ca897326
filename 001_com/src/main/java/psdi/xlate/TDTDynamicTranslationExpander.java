/*
 * Expands database attribute and domain lengths so that translated text from XLIFF files fits into
 * the columns that will hold it. main parses the command line into static batch fields, then
 * analyzeAndExpand connects, builds one expandParams entry per language and PMP, and for each one
 * runs analyzeTable or analyzeDomain over every table named by DBhandler.getXMLtables. Those
 * methods compare the longest qualifying translation per column or domain with the configured
 * length and record increases through reconfigure into newExpandedLength and newDomainLength. The
 * buffers behind getMaxCfgLength, getDomainMaxLength and getMaximoMessage are loaded lazily on
 * first use and kept for the whole run, across languages. At the end the recorded changes are
 * written as an XML script of modify_domain_type and modify_attribute statements, which
 * RunScriptFile executes unless no-configuration was requested.
 */
package psdi.xlate;

import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;
import com.ibm.tivoli.maximo.dbmanage.connection.MTStorageType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import psdi.tools.RunScriptFile;

/**
 * 
 * The DynamicTranslationExpander expands attribute and domain lengths so that translated values fit.
 *
 */
public class TDTDynamicTranslationExpander
{
	// DB parameter values
	private TDTDBHandler DBhandler = new TDTDBHandler();
	/**
	 * "1" makes autoLogon connect through DBhandler.connectToMaximoDatabase; any -MXE.DB.*
	 * argument switches it to "0" so the explicit driver, URL, user, password and schema are used
	 * instead.
	 */
	private static String batchLMP = "1";
	private static String batchMXE_DB_DRIVER = "driver";
	private static String batchMXE_DB_URL = "url";
	private static String batchMXE_DB_USER = "user";
	private static String batchMXE_DB_PASSWORD = "pass";
	/**
	 * While this still reads "[Use_Default]" when -MXE.DB.USER is parsed, the schema is taken from
	 * the mxe.db.schemaowner system property, then the environment variable of that name, then the
	 * user name itself.
	 */
	private static String batchMXE_DB_SCHEMA = "[Use_Default]";
	
	// Command line parameter values
	private static String batchTL = "en";
	/**
	 * The flags below hold "0" or "1" as strings and are always tested with equals, never parsed
	 * as numbers.
	 */
	private static String batchNOCONFIGURATION = "0";
	private static String batchVERSION = "None";
	/**
	 * "1" marks the language being analyzed as a base language; it is set by -TL, cleared by
	 * -ADDLANG, and overwritten for each entry in the language loop of analyzeAndExpand.
	 */
	private static String batchANALYZE_ALL = "0";
	/**
	 * PMP whose XLIFF directory is read; "CORE" (any case) selects
	 * TDTConstants.getDefaultImportDir, any other name selects TDTConstants.getPMPDir.
	 */
	private static String batchUPDATEPMP = "CORE";
	/**
	 * "1" once -PMPUPDATE was given; it selects the update branch in analyzeAndExpand unless
	 * install parameters are present.
	 */
	private static String batchUPDATEPMPFLAG = "0";
	/**
	 * "ALL" means every language DBhandler.getLanguagesEnabled returns; otherwise a comma
	 * separated list given by -LANG.
	 */
	private static String batchPMPLANG = "ALL";
	/**
	 * When this stays "0", main ends the JVM with System.exit(0) after the run.
	 */
	private static String batchUSEEXPANDER = "0";
	/**
	 * Becomes true on the first non-"NULL" -BASELANG, -SECONDLANGS or -PMPS, and is also forced to
	 * true in analyzeAndExpand when neither those nor -PMPUPDATE were given.
	 */
	private static boolean isInstallParameter = false;
	/**
	 * Base language, second languages and PMP list for install mode; "NONE" tells addLangsToPMP to
	 * add nothing for that slot.
	 */
	private static String batchBASELANG = "NONE";
	private static String batchSECONDLANGS = "NONE";
	private static String batchPMPS = "CORE";
	
	// Log file definitions
	private static String commandLine = ""; //Command line used to run this utility
	private String logDir = "."+File.separator+"log"; 
	private File logFile;
	private OutputStreamWriter logFileWriter;
	/**
	 * Message text cache keyed "msgkey:msggroup" with values "msgid - value", filled by
	 * getMaximoMessage.
	 */
	private HashMap<String,String> messageBuffer = null;
	private TDTLogAppender TDToolkitAppender = null;
	
	//Expander variables
	private HashMap<String,Integer> newExpandedLength = null;
	/**
	 * Lengths from maxattribute keyed "OBJECT:ATTRIBUTE"; newExpandedLength holds the planned
	 * lengths, seeded from maxattributecfg and raised by reconfigure. Both maps are created
	 * together on the first getMaxCfgLength call.
	 */
	private HashMap<String,Integer> originalLength = null;
	
	/**
	 * Counts the mode-selecting arguments seen by parseArguments; main only proceeds when the
	 * count is exactly 1.
	 */
	private static int count_illegal_params = 0;
	/**
	 * All maxdomain lengths keyed by domain ID, read once on the first getDomainMaxLength call
	 * with a non-null ID.
	 */
	private HashMap<String,Integer> domainLengthBuffer = null;
	/**
	 * Domain ID to new domain length; each entry becomes one modify_domain_type statement in the
	 * script.
	 */
	private HashMap<String,Integer> newDomainLength = new HashMap<String,Integer>();
	/**
	 * Domain IDs listed here are never enlarged by analyzeDomain, however long their translations
	 * are.
	 */
	private static String[] doNotConfigureDomains = {"{Dummy}"};
	/**
	 * Column names with a " E" suffix for the table being analyzed; analyzeDomain and analyzeTable
	 * both overwrite it before reading it, so it only describes the most recent table.
	 */
	private ArrayList<String> translatableColumnsForTable = null;
	/**
	 * Decides in analyzeTable whether translatable columns come from the XML column list or from
	 * the multi-language columns in maxattribute, and in analyzeDomain whether domain lengths are
	 * examined at all.
	 */
	private boolean isBaseLanguage = false;
	/**
	 * Script path relative to the working directory; runScriptFileUtility locates the same script
	 * through the input directory and file name "expander".
	 */
	private static final String DBSCRIPTFILE = ".."+File.separator+".."+File.separator+"tools"+File.separator+"maximo"
  		+File.separator+"en"+File.separator+"expander"+File.separator+"expander.dbc";
	/**
	 * Directory that analyzeAndExpand creates before any analysis so the script can be written
	 * there later.
	 */
	private static final String DBSCRIPTFILE_ROOT = ".."+File.separator+".."+File.separator+"tools"+File.separator+"maximo"
  		+File.separator+"en"+File.separator+"expander";
	private static final String DBSCRIPTFILE_SHORT = "expander";
	private static final String DBSCRIPTFILE_ROOT_SHORT = "expander";
	
	/**
	 * Script writer chain opened by openScriptAndWriteHeader, written to by analyzeAndExpand and
	 * closed by writeFooterAndCloseScript, so these calls must happen in that order.
	 */
	private FileOutputStream fos = null;
	private OutputStreamWriter osw = null;
	private PrintWriter pWriter = null;
	
	/**
	 * True when the connection is an MTConnection; excludeTenants then holds a ready-made
	 * excludetenants="..." attribute or an empty string.
	 */
	private boolean mtEnabled = false;
	private String excludeTenants = "";
	
	// Trimming handling
	private boolean tableInDoNotTranslateList;
	/**
	 * Per-table results of looking the current table up in the two do-not-translate lists,
	 * recomputed at the start of every analyzeTable call.
	 */
	private boolean tableInDoNotTranslateList_Maxdemo;
	/**
	 * Do-not-translate lists keyed by upper-case table name; each list holds database IDs or
	 * "COLUMN.databaseID" keys. They are read once and reused for every table and language.
	 */
	private HashMap<String,ArrayList<String>> doNotTranslateList = null;
	private HashMap<String,ArrayList<String>> doNotTranslateList_Maxdemo = null;
	
	/**
	 * Entry point: analysis runs only for a valid argument combination, and the process exits
	 * afterwards unless -USEEXPANDER was passed.
	 */
	public static void main(String[] args)
	{
		// The return value is the number of mode arguments; for example "-TLde" gives 1 and runs,
		// while "-TLde -ADDLANGfr" gives 2 and is rejected. A -BASELANG/-SECONDLANGS/-PMPS group
		// counts only once.
		if (parseArguments(args) == 1)
		{
			TDTDynamicTranslationExpander expander = new TDTDynamicTranslationExpander();
			expander.analyzeAndExpand();
		}
		else
		{
			// Write invalid arguments message
			System.out.println("Please pass a valid combinations of arguments for the TDTDynamicTranslationExpander.");
		}

		if ("0".equals(batchUSEEXPANDER) == true)
		{
			//When executing the batch script of the toolkit
			//just end everything since there are no interactions
			System.exit(0);
		}
	}
	
	/**
	 * Drives the whole run: opens the log, connects, builds the list of languages to analyze,
	 * analyzes every table per language, then writes and runs the configuration script. Every
	 * early return closes the connection (when it was opened) and the log first.
	 */
	private void analyzeAndExpand()
	{
		String tableToAnalyze = "";
		
		//Initialize log file
		initLogFile();
		
		//Print command line arguments as given by user
		writeToLogInternally("Command line: "+commandLine);
		
		// Define the basics
		boolean needConfiguring = false;
		boolean needConfiguringMasterFlag = false;
		
		// Connect to the database using Maximo.properties or the command line parameters
		if (autoLogon() == false)
		{
			// The log is already open here, so the failure is recorded before closeLog; no
			// connection exists to close.
			writeToLogInternally("Unable to connect to the database, check the parameters passed on the command line.");
			closeLog();
			return;
		}
		
		// Tenant exclusion is computed once up front because each modify_attribute line may need
		// it.
		mtEnabled = isMTEnabled();
		
		if (mtEnabled == true)
		{
			excludeTenants = getUseMTTranslationForTenant();
		}
		
		//No reconfiguring needed
		String noNeedConfigure = getMaximoMessage("expander7", "tdtoolkit");
		
		//Done message
		String done = getMaximoMessage("addlang16", "tdtoolkit");
		
		// A user-supplied version must pass TDToolkit.checkVersion; an unreadable one stops the
		// run before any analysis.
		if (batchVERSION.equals("None") == false && TDToolkit.checkVersion(batchVERSION) == false)
		{
			//Incorrect TDT version parameter passed, writing warning and return
			writeToLog("tdtoolkit3", "tdtoolkit");
			DBhandler.closeConnection();
			closeLog();
			return;
		}
		
		ArrayList<expandParams> languagesToAnalyze = new ArrayList<expandParams>();
		expandParams parameters = null;
		
		// Create if needed
		File checkDir=new File(DBSCRIPTFILE_ROOT); 
		// The script directory is created before analysis so that a failure is reported without
		// doing any work.
		if (checkDir.exists() == false)
		{
			if (checkDir.mkdirs() == false)
			{
			  writeToLog("expander10", "tdtoolkit");
			  DBhandler.closeConnection();
			  closeLog();
			  return;
			}
		}
				
		//Without -BASELANG, -SECONDLANGS, -PMPS and without -PMPUPDATE
		//the target language is handled as base language of the CORE PMP
		if (isInstallParameter==false && batchUPDATEPMPFLAG.equals("1")==false)
		{
			// With neither install parameters nor -PMPUPDATE, the target language becomes the base
			// language of the CORE PMP; for example "-TLde" behaves like "-BASELANGde -PMPSCORE".
			isInstallParameter = true;
			batchBASELANG = batchTL;
			batchSECONDLANGS = "NONE";
			batchPMPS = "CORE";
		}
		
		if (isInstallParameter) //Configure for all languages after "install"
		{
			// Upper-casing lets "core" match the CORE checks below and keeps language codes
			// consistent.
			batchBASELANG = batchBASELANG.toUpperCase();
			batchSECONDLANGS = batchSECONDLANGS.toUpperCase();
			batchPMPS = batchPMPS.toUpperCase();
			
			//Adds CORE to the list of PMPs automatically at the end
			if (!batchPMPS.equals("CORE") && batchPMPS.indexOf("CORE") < 0) //Add CORE PMP by default
			{
				// CORE is appended unless the list already contains the text CORE anywhere; for
				// example "-PMPSmypmp" becomes "MYPMP,CORE".
				batchPMPS = batchPMPS+",CORE";			
			}
			
			//Adds the default PMPs to the list of PMPs
			ArrayList <String> defaultPMPs = null;
			// Each default PMP entry may carry extra data after ":" that is cut off, so
			// "NAME:extra" adds ",NAME" to batchPMPS.
			defaultPMPs = TDToolkit.readTDTDefaultPMP(TDToolkit.defaultPMP); 
			Iterator<String> itPMPs = defaultPMPs.iterator();
			String pmp = "";
			while (itPMPs.hasNext())
			{
				pmp = itPMPs.next();
				//Keep only the part before ":"
				if (pmp.indexOf(":")>-1)
				{
					pmp = pmp.substring(0, pmp.indexOf(":"));
				}
				
				batchPMPS = batchPMPS+","+pmp;
			}

			//For each PMP run -BASELANG
			//For each PMP run -SECONDLANGS
			if (batchPMPS.indexOf(",")>1) //More than one PMP
			{
				// Each PMP receives the same base and second languages; "MYPMP,CORE" with base DE
				// and second FR yields DE and FR for MYPMP followed by DE and FR for CORE.
				StringTokenizer stPMPs = new StringTokenizer(batchPMPS, ",");
				while (stPMPs.hasMoreTokens())
				{
					addLangsToPMP(stPMPs.nextToken(), batchBASELANG, batchSECONDLANGS, languagesToAnalyze);
				}
			}
			else //Simple PMP case
			{
				// A single PMP name without a comma past position 1 is passed unchanged.
				addLangsToPMP(batchPMPS, batchBASELANG, batchSECONDLANGS, languagesToAnalyze);
			}
		} //if (isInstallParameter)
		else if (batchUPDATEPMPFLAG.equals("1"))
		{
			// Build a list of languages that need to be processed for the PMP.
			if (batchPMPLANG.equals("ALL")) //Run all Langs
			{
				// Every enabled language is analyzed for the PMP named by -PMPUPDATE, each one
				// with the base flag given by -TL or -ADDLANG.
				ArrayList<String> langs = DBhandler.getLanguagesEnabled();
				
				for (String langToAnalyze : langs)
				{
					parameters = new expandParams(this, langToAnalyze, batchANALYZE_ALL.equals("1"), batchUPDATEPMP);
					languagesToAnalyze.add(parameters);

				}
			}
			else // Run the specified languages
			{
				// Explicit -LANG list; each comma separated token becomes one entry for the same
				// PMP.
				StringTokenizer stLangs = new StringTokenizer(batchPMPLANG, ",");
				while (stLangs.hasMoreTokens()) 
				{
					parameters = new expandParams(this, stLangs.nextToken(), batchANALYZE_ALL.equals("1"), batchUPDATEPMP);
					languagesToAnalyze.add(parameters);					
				}
			}
		}
		else //Install or add a language, do the same
		{
			// Add the new language to the list of languages to run for the PMP and create a collection of parameter objects.
			parameters = new expandParams(this, batchTL, batchANALYZE_ALL.equals("1"), batchUPDATEPMP);
			// Single language from -TL or -ADDLANG, with its base flag taken from
			// batchANALYZE_ALL.
			languagesToAnalyze.add(parameters);
		}
				
		// Kept aside because batchVERSION is overwritten per language when no version was given,
		// and the next language must again read its own version.
		String givenVersion = batchVERSION;
		for (expandParams langToAnalyze : languagesToAnalyze)
		{
			//Change Language
			batchTL = langToAnalyze.getLang();
			//Base languages are analyzed completely
			if(langToAnalyze.isBaseLang())
			{
				// The loop rewrites the static batch fields for each entry, so the analyze methods
				// read the current language, PMP and base flag from them.
				batchANALYZE_ALL = "1";
			}
			else //For Second Languages analyze only based on base Lang
			{
				batchANALYZE_ALL = "0";
			}
			
			//Set PMP Name
			batchUPDATEPMP = langToAnalyze.getPmpName();

			//TL has changed
			batchTL = batchTL.toUpperCase();
			
			// Check if we can get a valid language
			if (DBhandler.isLangValid(batchTL) == false)
			{
				// An invalid language stops the whole run, including the languages not yet
				// processed and any script that would have been written.
				writeToLog("addlang1", "tdtoolkit", batchTL);
				DBhandler.closeConnection();
				closeLog();
				return;
			}
			
			//Check if this is the base language
			if (batchANALYZE_ALL.equals("1"))
			{
				isBaseLanguage = true;
				writeToLog("expander1", "tdtoolkit");
			}
			else
			{
				// Even without the base flag, a language equal to the database base language is
				// treated as base.
				isBaseLanguage = DBhandler.getBaseLang().equalsIgnoreCase(batchTL);
				if (isBaseLanguage)
				{
					writeToLog("expander1", "tdtoolkit");
				}
				else
				{
					writeToLog("expander2", "tdtoolkit");				
				}
			}
		
			//set the version, if we could not read it correctly, get it from the admin tables
			if (givenVersion.equals("None"))
			{
				// Version comes from the admin tables for this PMP and language; the
				// "Insert_Version_Here" result falls back to V7100-00 and is logged with addlang3.
				batchVERSION = DBhandler.getXLIFFVersion(batchUPDATEPMP, batchTL.toUpperCase());
				if (batchVERSION.equals("Insert_Version_Here"))
				{
					batchVERSION = "V7100-00";
					writeToLog("addlang3", "tdtoolkit");				
				}
				else
				{
					writeToLog("addlang4", "tdtoolkit", batchVERSION);
				}
			}
			else //otherwise use the version the user has specified
			{
				writeToLog("addlang5", "tdtoolkit", batchVERSION);
			}

			// read list of tables from the db
			HashMap<String,ArrayList<String>> XMLtables = DBhandler.getXMLtables();
			
			// First pass: SYNONYMDOMAIN and ALNDOMAIN go through analyzeDomain, every other table
			// through analyzeTable.
			Iterator<String> itTabList = XMLtables.keySet().iterator();
			while (itTabList.hasNext()) 
			{
				tableToAnalyze = itTabList.next().toUpperCase();
				if (tableToAnalyze.equals("SYNONYMDOMAIN") || tableToAnalyze.equals("ALNDOMAIN"))
				{
					if (analyzeDomain(tableToAnalyze)) // <-- Analyze each domain, add config if needed
					{
						needConfiguring = true;
					}
				}
				else
				{
					if (analyzeTable(tableToAnalyze)) // <-- Analyze each table, add config if needed
					{
						needConfiguring = true;
					}
				}
			}
			
			//There is a configuration needed, make note				
			if (needConfiguring)
			{
				// Remembers that at least one language needed changes, because needConfiguring is
				// cleared by the repeat loop below.
				needConfiguringMasterFlag = needConfiguring; 
			}

			// Repeat passes re-run analyzeTable on every table (domain tables included) until a
			// pass records no change; a pass compares against lengths already raised in
			// newExpandedLength. After the 11th pass that still changes something, expander3 is
			// logged and the loop stops.
			int recursive = 0;
			while (needConfiguring)
			{
				//If we had a configuration than redo, 
				//there might be a new configuration due to that
				needConfiguring = false;
				recursive++;
			
				itTabList = XMLtables.keySet().iterator();
				while (itTabList.hasNext()) 
				{
					tableToAnalyze = itTabList.next();
					if (analyzeTable(tableToAnalyze)) // <-- Analyze each table, add config if needed
					{
						needConfiguring = true;
					}
				}
				
				if (recursive > 10 && needConfiguring == true)
				{
					writeToLog("expander3", "tdtoolkit");
					needConfiguring = false; //Prevent to get in an infinite loop here
				}
			}
		} //for Loop Lang
		
		//General Messages
		String configured = getMaximoMessage("expander4", "tdtoolkit");
		String noConfigur = getMaximoMessage("expander5", "tdtoolkit"); //Reconfiguration not run
		String unableToOpenFile = getMaximoMessage("expander11", "tdtoolkit");
		String unableToCloseFile = getMaximoMessage("expander12", "tdtoolkit");
		String unableToRunScript= getMaximoMessage("expander13", "tdtoolkit");
		
		//Write the configuration script and run it
		if (needConfiguringMasterFlag)
		{
			// The script is only written when some language needed changes; otherwise expander7 is
			// logged.
			if (openScriptAndWriteHeader(DBSCRIPTFILE))
			{
				//configure domains
				if (newDomainLength.size() > 0)
				{
					String domainName = null;
					int newLen = 0;
					Map.Entry<String,Integer> entry = null;
					Iterator<Map.Entry<String,Integer>> itChanges = newDomainLength.entrySet().iterator();
					while (itChanges.hasNext()) 
					{
						// configure the new length
						entry = itChanges.next();
						domainName = entry.getKey();
						newLen = entry.getValue();
						// One statement per recorded domain, written in the iteration order of the
						// HashMap.
						pWriter.println("    <modify_domain_type domain=\""+domainName+"\" length=\""+newLen+"\" />");
						pWriter.flush();
					}
				}
	
				//configure other columns and write to file
				int newLen = 0;
				int oldlen = 0;
				String databaseID = "";
				Map.Entry<String,Integer> entry = null;
				Iterator<Map.Entry<String,Integer>> itChanges = newExpandedLength.entrySet().iterator();
				ArrayList<String> sortedConfig = new ArrayList<String>();
				while (itChanges.hasNext()) 
				{
					// configure the new length
					entry = itChanges.next();
					databaseID = entry.getKey();
					newLen = entry.getValue();
					// oldlen is reset for each entry. A key missing from maxattribute counts
					// as length 0.
					oldlen = 0;
					// Keys come from maxattributecfg or reconfigure, so a column may be missing
					// from maxattribute.
					if (originalLength.containsKey(databaseID))
					{
						oldlen = originalLength.get(databaseID);
					}
					// Every planned length above the maxattribute length is written, including
					// lengths already in maxattributecfg before this run; for example
					// ASSET:DESCRIPTION with original 100 and planned 120 gives length="120".
					if (newLen > oldlen)
					{
						// write the new length
						Object[] args = new Object[] {databaseID, oldlen, newLen};
						// pass pattern and args into formatter
						MessageFormat messFormat = new MessageFormat(configured, Locale.getDefault());					
						// Log lines are collected and sorted so their order does not depend on
						// HashMap iteration; the expander4 pattern receives the key, old length
						// and new length as arguments 0 to 2.
						sortedConfig.add(messFormat.format(args));
						// The key is split at its last colon, so "ASSET:DESCRIPTION" gives object
						// ASSET and attribute DESCRIPTION.
						String tableName = databaseID.substring(0,databaseID.lastIndexOf(":"));
						String columnName = databaseID.substring(databaseID.lastIndexOf(":")+1,databaseID.length());
						
						// The tenant exclusion attribute is added only when some tenant opts out
						// and the object is a tenant or template object.
						if (mtEnabled == true && "".equals(excludeTenants) == false && isStorageTypeForExclude(tableName))
						{
							pWriter.println("    <modify_attribute object=\""+tableName+"\" attribute=\""+columnName+"\" length=\""+newLen+"\" "+excludeTenants+" />");
							pWriter.flush();
						}
						else
						{
							pWriter.println("    <modify_attribute object=\""+tableName+"\" attribute=\""+columnName+"\" length=\""+newLen+"\" />");
							pWriter.flush();
						}
					}
				}
				Collections.sort(sortedConfig);
				for (String reconfig : sortedConfig)
				{
					writeToLogInternally(reconfig);				
				}
				
				if (writeFooterAndCloseScript())
				{
					// With -NOCONFIG the script stays on disk but is not executed; expander5 is
					// logged instead.
					if (batchNOCONFIGURATION.equals("1"))
					{
						writeToLogInternally(noConfigur);
					}
					else
					{
						// Script execution errors are reported through expander13 and do not stop
						// the final logging.
						runScriptFileUtility(unableToRunScript);
					}
				}
				else
				{
					writeToLogInternally(unableToCloseFile);
				}
			}
			else
			{
				writeToLogInternally(unableToOpenFile);
			}

		}
		else //configure flag == false
		{
			writeToLogInternally(noNeedConfigure);
		}
		
		// done
		DBhandler.closeConnection();
		writeToLogInternally(done);
		closeLog();
	}

	
	/**
	 * Returns true when either a value column or a domain length needed enlarging. Value lengths
	 * are checked through analyzeTable for every language; domain lengths only for base languages,
	 * by taking the longest VALUE translation per domain and, when it exceeds maxdomain, raising
	 * the domain and every column linked to it.
	 */
	private boolean analyzeDomain(String typeOfDomain)
	{
		boolean configured = false;
		String fileName = "";
		boolean isLater = false;
		String XLIFFVersion = "V7100-00";
		
		// get xlf file name
		if (batchUPDATEPMP.equalsIgnoreCase("CORE"))
		{
			fileName = TDTConstants.getDefaultImportDir(batchTL)+File.separator+typeOfDomain+".xliff";			
		}
		else
		{
			fileName = TDTConstants.getPMPDir(batchTL,batchUPDATEPMP)+File.separator+typeOfDomain+".xliff";
		}

		// if it is a synonym domain or an alndomain, 
		// it is column ~ value 
		String domainTypeShort = "ALN";
		// The short type is passed to DBhandler.getDomainIDFromValueID to look up the owning
		// domain of each value.
		if (typeOfDomain.equals("SYNONYMDOMAIN"))
		{
			domainTypeShort = "SYNONYM";
		}
			
		// make sure the xlf file name exists
		File xliffFile = new File(fileName);
		// A missing XLIFF file means nothing for this domain type in this language, and false is
		// returned.
		if (xliffFile.exists() && xliffFile.isFile())
		{
			// analyze values in table
			configured = analyzeTable(typeOfDomain);
			
			// analyze max domains
			writeToLog("expander8", "tdtoolkit", typeOfDomain); //Max Domain
						
			//for non-base language values have been taken care of above
			if (!isBaseLanguage)
				return configured;
					
			//get column names for domain
			translatableColumnsForTable = DBhandler.getXMLcolumns(typeOfDomain.toUpperCase());
			
			HashMap<String,TDTXLIFFData> xliffFileData = null;
			TDTXLIFFData XliffData = null;
			// The map from readXLIFF includes a "HEADER" entry that is not a translation unit and
			// is removed before iterating.
			xliffFileData = TDTDBHandler.readXLIFF(fileName,false); //no sorting needed here
			xliffFileData.remove("HEADER");
			HashMap<String,Integer> domainLength = new HashMap<String,Integer>();
			String columnName = "";
			String domainID = "";
			String targetString = "";
			String databaseID = "";
			int translationLength = 0;
			int currentMaxLen = 0;
			Iterator<TDTXLIFFData> itXliff = xliffFileData.values().iterator();
			while (itXliff.hasNext()) 
			{
				XliffData = itXliff.next();
				columnName = XliffData.getDatabaseColumn();
				// Only rows of the VALUE column count toward a domain's length; descriptions and
				// other columns are handled by the analyzeTable call above.
				if (columnName.equals("VALUE"))
				{
					targetString = XliffData.getTargetString();
					databaseID = XliffData.getDatabaseID();
					
					// Check if we need to convert anything
					databaseID = TDTXLIFFData.convertFromXLiff(databaseID);
					
					//Replace {*} with ":"
					while (databaseID.indexOf("{*}") > -1) 
					{
						// Each "{*}" in the database ID becomes ":"; for example "A{*}B{*}C"
						// becomes "A:B:C" before the domain lookup.
						databaseID = databaseID.substring(0,databaseID.indexOf("{*}")) + ":" + databaseID.substring(databaseID.indexOf("{*}") + 3, databaseID.length());
					}
							
					// get the domain ID from the value
					domainID = DBhandler.getDomainIDFromValueID(databaseID, domainTypeShort);
					
					// Rows of columns not marked translatable for the domain table are flagged as
					// do-not-translate before isTranslatable is read below.
					if (translatableColumnsForTable.contains(XliffData.getDatabaseColumn()+" E") == false)
					{
						XliffData.setDoNotTranslate(true);				    
					}
							
					//check if the version contains a value we can read
					XLIFFVersion = XliffData.getDatabaseVersion();
					// Only rows whose version is later than batchVERSION count; an unreadable
					// version is logged with addlang11 and the row counts as length 0.
					if (TDToolkit.checkVersion(XLIFFVersion))
					{
						isLater = TDTConstants.isLater(XLIFFVersion,batchVERSION);
					}
					else //inform about the corrupted version and set mode to ignore version parameter
					{
						Object[] args = new Object[] {XliffData.getTransUnitID(),batchVERSION};
						writeToLog("addlang11", "tdtoolkit", args); 					
						isLater = false;
					}
					
					// Only translatable, not deleted rows newer than the given version count
					if (targetString != null && isLater && XliffData.isTranslatable() && XliffData.isDeleted() == false) 
					{
						// Length is the Java string length in UTF-16 code units of the target
						// text.
						translationLength = targetString.length();
					}
					else
					{ 
						translationLength = 0;
					}
					
					// Add to the hash map to control length
					if ( domainLength.containsKey(domainID) ) 
					{
						// Keeps the maximum per domain; values of lengths 8, 15 and 0 in one
						// domain leave 15.
						currentMaxLen = domainLength.get(domainID);
						if (translationLength > currentMaxLen) 
						{
							domainLength.put(domainID, translationLength);
						}
					}
					else
					{
						domainLength.put(domainID, translationLength);
					}
				}
			}
			String tableName = "";
			String tableColumn = "";
			
			Map.Entry<String,Integer> entry = null;
			Iterator<Map.Entry<String,Integer>> itMaxLength = domainLength.entrySet().iterator();
			// The exclusion array is copied into a set for the lookups in the loop below.
			List<String> dncList = Arrays.asList(doNotConfigureDomains);
			HashSet<String> checkDoNotConfigue = new HashSet<String>(dncList);
			while (itMaxLength.hasNext()) 
			{
				entry = itMaxLength.next();
				domainID = entry.getKey();
				translationLength = entry.getValue();
				// A domain absent from maxdomain (or a null ID) yields 0, so any non-zero
				// translation length exceeds it.
				currentMaxLen = getDomainMaxLength(domainID); // query from db
				
				if (!checkDoNotConfigue.contains(domainID) && translationLength > currentMaxLen) 
				{
					configured = true;
					
					//domain - needs it, too
					newDomainLength.put(domainID, translationLength);
					
					// configure the columns related to the domain to the new value
					ArrayList<String> columnsToConfigure = getRelatedColumnsForDomain(domainID); // query from db
					// Every column bound to the domain through static links, attributes or dynamic
					// domain links is raised to the same translation length via reconfigure, which
					// also follows sameas links.
					Iterator<String> itColumns = columnsToConfigure.iterator();
					while (itColumns.hasNext()) 
					{
						tableColumn = itColumns.next();
						tableName = tableColumn.substring(0,tableColumn.lastIndexOf(":"));
						columnName = tableColumn.substring(tableColumn.lastIndexOf(":")+1,tableColumn.length());
						reconfigure(tableName, columnName, translationLength);
					}
				}
			}
		}
		return configured;
	}
	

	/**
	 * Returns true when any column of the table needs a longer length. The longest qualifying
	 * target string per column in the table's XLIFF file is compared with getMaxCfgLength, and
	 * larger values are recorded by reconfigure.
	 */
	private boolean analyzeTable(String tableName)
	{
		//Reset before each run
		boolean configured = false;
		String fileName = "";
		HashMap<String,TDTXLIFFData> xliffFileData = null;
		TDTXLIFFData XliffData = null;
		boolean isLater = false;
		String XLIFFVersion = "V7100-00";
		ArrayList<String> doNotTranslateKeys = null;
		ArrayList<String> doNotTranslateKeys_Maxdemo = null;
		
		//Read the do-not-translate lists only once
		//Needed for TRIMMING
		if (doNotTranslateList == null)
		{
			// The default list is read on the first call only and reused for every table and
			// language in the run.
			doNotTranslateList = DBhandler.readDefaultDoNotTranslateFile();
		}
		
		if (doNotTranslateList_Maxdemo == null)
		{
			// Read with the PMP current at the first call; later languages with a different PMP
			// reuse the same list.
			doNotTranslateList_Maxdemo = DBhandler.readMaxdemoDoNotTranslateFile(batchUPDATEPMP);
		}
		
		// for TRIMMING
		tableInDoNotTranslateList = doNotTranslateList.containsKey(tableName.toUpperCase());
		// Lookups use the upper-case table name because the lists are keyed that way.
		if (tableInDoNotTranslateList)
		{
			doNotTranslateKeys = doNotTranslateList.get(tableName.toUpperCase());
		}
		
		tableInDoNotTranslateList_Maxdemo = doNotTranslateList_Maxdemo.containsKey(tableName.toUpperCase());
		if (tableInDoNotTranslateList_Maxdemo)
		{
			doNotTranslateKeys_Maxdemo = doNotTranslateList_Maxdemo.get(tableName.toUpperCase());
		}

		// get xlf file name
		if (batchUPDATEPMP.equalsIgnoreCase("CORE"))
		{
			// Same directory choice as analyzeDomain: CORE reads the default import directory, any
			// other PMP its own directory.
			fileName = TDTConstants.getDefaultImportDir(batchTL)+File.separator+tableName+".xliff";			
		}
		else
		{
			fileName = TDTConstants.getPMPDir(batchTL,batchUPDATEPMP)+File.separator+tableName+".xliff";
		}

		// for attributecfg and objectcfg - they are in the same file, so remove the "cfg" from the name
		if (fileName.toUpperCase().indexOf("MAXATTRIBUTECFG") > 0 ||
			fileName.toUpperCase().indexOf("MAXOBJECTCFG") > 0) 
		{
			//Make the attribute/object as same file
			fileName = fileName.substring(0,fileName.length() - 9)+".xliff";
		}
		
		// make sure the xlf file name exists
		File xliffFile = new File(fileName);
		// For MAXATTRIBUTECFG and MAXOBJECTCFG the last 9 characters ("CFG.xliff") have been cut,
		// so ".../MAXATTRIBUTECFG.xliff" reads ".../MAXATTRIBUTE.xliff"; a missing file returns
		// false without analysis.
		if (xliffFile.exists() && xliffFile.isFile())
		{
			// analyze values in table
			writeToLog("expander9", "tdtoolkit", tableName);
			
			//get column names for table
			//Change for BASELANG
			if (isBaseLanguage)
			{
				// Base languages use the toolkit's XML column list; second languages use the
				// columns flagged multi-language in maxattribute. Both lists carry the " E" suffix
				// tested below.
				translatableColumnsForTable = DBhandler.getXMLcolumns(tableName.toUpperCase());				
			}
			else //Change for SECONDLANGS
			{
				translatableColumnsForTable = getMLColumnsForTable(tableName); //Query maxattribute
			}
			
			// The "HEADER" entry of the parsed file is not a translation unit and is removed
			// before iterating.
			xliffFileData = TDTDBHandler.readXLIFF(fileName,false); //no sorting needed here
			xliffFileData.remove("HEADER");
			HashMap<String,Integer> tableColumnLength = new HashMap<String,Integer>();
			String columnName = "";
			String targetString = "";
			int translationLength = 0;
			int currentMaxLen = 0;
			Iterator<TDTXLIFFData> itXliff = xliffFileData.values().iterator();
			while (itXliff.hasNext()) 
			{
				XliffData = itXliff.next();
				columnName = XliffData.getDatabaseColumn();
				targetString = XliffData.getTargetString();
				
				// Columns not in the translatable list are flagged do-not-translate, which must
				// happen before isTranslatable is read below.
				if (translatableColumnsForTable.contains(XliffData.getDatabaseColumn()+" E") == false)
				{
					XliffData.setDoNotTranslate(true);
				}
								
				//check if the version contains a value we can read
				XLIFFVersion = XliffData.getDatabaseVersion();
				// Same version rule as analyzeDomain: rows not later than batchVERSION, or with an
				// unreadable version, count as length 0.
				if (TDToolkit.checkVersion(XLIFFVersion))
				{
					isLater = TDTConstants.isLater(XLIFFVersion,batchVERSION);
				}
				else //inform about the corrupted version and set mode to ignore version parameter
				{
					Object[] args = new Object[] {XliffData.getTransUnitID(),batchVERSION};
					writeToLog("addlang11", "tdtoolkit", args); 
					isLater = false;
				}
				
				// FOR TRIMMING
				if (tableInDoNotTranslateList)
				{
					// A row is trimmed when the list holds either its bare database ID or
					// "COLUMN.databaseID" with the column name upper-cased.
					String databaseID = XliffData.getDatabaseID();
					
					if (doNotTranslateKeys.contains(databaseID))
					{
						XliffData.setDoNotTranslate(true);
					}
					if (doNotTranslateKeys.contains(XliffData.getDatabaseColumn().toUpperCase()+"."+databaseID))
					{
						XliffData.setDoNotTranslate(true);
					}
				}
				
				// FOR TRIMMING
				if (tableInDoNotTranslateList_Maxdemo)
				{
					// Same two key forms, checked against the list read for the PMP.
					String databaseID = XliffData.getDatabaseID();
					
					if (doNotTranslateKeys_Maxdemo.contains(databaseID))
					{
						XliffData.setDoNotTranslate(true);
					}
					if (doNotTranslateKeys_Maxdemo.contains(XliffData.getDatabaseColumn().toUpperCase()+"."+databaseID))
					{
						XliffData.setDoNotTranslate(true);
					}
				}
				
				// Only translatable, not deleted rows newer than the given version count
				if (targetString != null && isLater && XliffData.isTranslatable() && XliffData.isDeleted() == false) 
				{
					// Only this length feeds the column maximum; excluded rows still create a
					// column entry with 0.
					translationLength = targetString.length();
				}
				else
				{
					translationLength = 0;
				}
				
				// Add to the hash map to control length
				if ( tableColumnLength.containsKey(columnName) ) 
				{
					// Keeps the longest translation per column name across all rows of the file.
					currentMaxLen = tableColumnLength.get(columnName);
					if (translationLength > currentMaxLen) 
					{
						tableColumnLength.put(columnName, translationLength);
					}
				}
				else 
				{
					tableColumnLength.put(columnName, translationLength);
				}
			}

			Map.Entry<String,Integer> entry = null;
			Iterator<Map.Entry<String,Integer>> itMaxLength = tableColumnLength.entrySet().iterator();
			while (itMaxLength.hasNext()) 
			{
				entry = itMaxLength.next();
				columnName = entry.getKey();
				translationLength = entry.getValue();
				// The comparison uses the planned length, which starts at the maxattributecfg
				// value and includes earlier increases from this run; an unknown column gives 0.
				currentMaxLen = getMaxCfgLength(tableName, columnName); // query from db
								
				if ( translationLength > currentMaxLen ) 
				{
					configured = true;
					
					reconfigure(tableName, columnName, translationLength);
				}
			}
		}
		return configured;
	}
	
	
	/**
	 * Records newLength for the column and its whole sameas group. The group is grown by
	 * repeatedly adding each member's own sameas target and every column that names the member as
	 * sameas, until a pass adds nothing; each member's key is then set to newLength in
	 * newExpandedLength.
	 */
	private void reconfigure(String tableName, String columnName, int newLength)
	{
		//No need to reconfigure if the newLength is lower than already configured; original is ignored
		if (newLength < getMaxCfgLength(tableName, columnName))
		{
			// A length equal to the current planned length does not return here, so the sameas
			// group is still walked and set.
			return;
		}
			
		//Def
		int toBeConfiguredSize = 0;
		String tableColumn = "";
		String sameas = "";
		HashSet<String> columnsToConfigure = new HashSet<String>();
		HashSet<String> columnsToBeAdded = null;
		
		// configure what was passed first
		columnsToConfigure.add(tableName+":"+columnName);
		
		// get all sameas columns to be configured as well
		// does this column have a sameas?
		sameas = getSameAsForColumn(tableName, columnName);
		// getSameAsForColumn returns null when the column has no sameas target.
		if (sameas != null)
		{
			columnsToConfigure.add(sameas);
		}
		
		// get all columns that have this as sameas
		columnsToConfigure.addAll(getColumnForSameAs(tableName, columnName));
		
		// Fixed-point loop: the set only grows and is bounded by maxattribute rows, so it ends
		// when a pass adds no new column; for example A sameas B and C sameas B start as {A, B},
		// and the next pass adds C.
		while (columnsToConfigure.size() != toBeConfiguredSize)
		{
			toBeConfiguredSize = columnsToConfigure.size();
			columnsToBeAdded = new HashSet<String>();
			Iterator<String> itColumns = columnsToConfigure.iterator();
			while (itColumns.hasNext()) 
			{
				tableColumn = itColumns.next();
				tableName = tableColumn.substring(0,tableColumn.lastIndexOf(":"));
				columnName = tableColumn.substring(tableColumn.lastIndexOf(":")+1,tableColumn.length());
				
				// does this column have a sameas?
				sameas = getSameAsForColumn(tableName, columnName);
				if (sameas != null)
				{
					columnsToBeAdded.add(sameas);
				}
				
				// get all columns that have this as sameas
				columnsToBeAdded.addAll(getColumnForSameAs(tableName, columnName));
			}
			columnsToConfigure.addAll(columnsToBeAdded);
		}
		
		// configure the new length for each column in list
		Iterator<String> itColumns = columnsToConfigure.iterator();
		while (itColumns.hasNext()) 
		{
			tableColumn = itColumns.next();
			tableName = tableColumn.substring(0,tableColumn.lastIndexOf(":"));
			columnName = tableColumn.substring(tableColumn.lastIndexOf(":")+1,tableColumn.length());
			// Keys are upper-cased to the "OBJECT:ATTRIBUTE" form compared by analyzeAndExpand and
			// getMaxCfgLength.
			newExpandedLength.put(tableName.toUpperCase()+":"+columnName.toUpperCase(),newLength);
		}
	}
	
	/**
	 * Values follow their prefix directly with no separator or space, for example "-TLde" or
	 * "-VERSIONv7"; surrounding quotes are stripped by removeQuote. Each argument is tested
	 * against every prefix independently, so "-NOCONFIGURATION" matches both the -NOCONFIGURATION
	 * and the -NOCONFIG checks. Returns the number of mode arguments counted.
	 */
	private static int parseArguments(String args[]) 
	{
		// Static fields survive between calls in the same JVM, so the counters and command line
		// are reset first.
		count_illegal_params = 0; // reset the count, as a precaution.
		int i;

		//Command line parameters to print in log
		commandLine = ""; 
		//reset for multiple runs
		isInstallParameter = false;
		
		for (i = 0; i < args.length; i++) 
		{		
			if (args[i].toUpperCase().startsWith("-MXE.DB.PASSWORD"))
			{
				// The echoed command line replaces the password argument so it never reaches the
				// log.
				commandLine += "-MXE.DB.PASSWORD[Password removed] ";
			}
			else
			{
				commandLine += args[i] + " ";
			}
						
			// Check for mxe.db.driver parameter
			if (args[i].toUpperCase().startsWith("-MXE.DB.DRIVER")) 
			{
				final String lenCount = "-MXE.DB.DRIVER";
				batchMXE_DB_DRIVER = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				batchLMP = "0";
			}

			// Check for mxe.db.url parameter
			if (args[i].toUpperCase().startsWith("-MXE.DB.URL")) 
			{
				final String lenCount = "-MXE.DB.URL";
				batchMXE_DB_URL = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				batchLMP = "0";
			}

			// Check for mxe.db.user parameter
			if (args[i].toUpperCase().startsWith("-MXE.DB.USER")) 
			{
				final String lenCount = "-MXE.DB.USER";
				batchMXE_DB_USER = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				batchLMP = "0";
				
				// The schema default is resolved only once, by the first -MXE.DB.USER argument,
				// and only while no -MXE.DB.SCHEMAOWNER has been applied yet.
				if (batchMXE_DB_SCHEMA.equals("[Use_Default]"))
				{
					if (System.getProperty("mxe.db.schemaowner") != null)
					{
						batchMXE_DB_SCHEMA = System.getProperty("mxe.db.schemaowner");
					} 
					else if (System.getenv("mxe.db.schemaowner") != null)
					{
						batchMXE_DB_SCHEMA = System.getenv("mxe.db.schemaowner");
					}
					else
					{
						batchMXE_DB_SCHEMA = batchMXE_DB_USER;
					}
				}
			}

			// Check for mxe.db.password parameter
			if (args[i].toUpperCase().startsWith("-MXE.DB.PASSWORD")) 
			{
				final String lenCount = "-MXE.DB.PASSWORD";
				batchMXE_DB_PASSWORD = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				batchLMP = "0";
			}

			// Check for mxe.db.schemaowner parameter
			if (args[i].toUpperCase().startsWith("-MXE.DB.SCHEMAOWNER")) 
			{
				final String lenCount = "-MXE.DB.SCHEMAOWNER";
				batchMXE_DB_SCHEMA = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				batchLMP = "0";
			}

			// Check for -noconfiguration parameter
			if (args[i].toUpperCase().startsWith("-NOCONFIGURATION")) 
			{
				batchNOCONFIGURATION = "1";
			}

			// Check for -noconfig parameter
			if (args[i].toUpperCase().startsWith("-NOCONFIG")) 
			{
				batchNOCONFIGURATION = "1";
			}
			
			// Check for -version parameter
			if (args[i].toUpperCase().startsWith("-VERSION"))
			{
				final String lenCount = "-VERSION";
				batchVERSION = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				//ENSURE THAT THE VERSION NUMBER IS ALWAYS UPPERCASE
				batchVERSION = batchVERSION.toUpperCase(); 
			}
			
			// Check for -tl parameter
			if (args[i].toUpperCase().startsWith("-TL"))
			{
				final String lenCount = "-TL";
				batchTL = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				// -TL analyzes the language as base language, -ADDLANG as second language; both
				// count toward the mode count.
				batchANALYZE_ALL = "1";
				count_illegal_params++;
			}

			// Check for -addlang parameter
			if (args[i].toUpperCase().startsWith("-ADDLANG"))
			{
				final String lenCount = "-ADDLANG";
				batchTL = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				batchANALYZE_ALL = "0";
				count_illegal_params++;
			}
						
			// Check for -PMPUPDATE parameter
			if (args[i].toUpperCase().startsWith("-PMPUPDATE"))
			{
				final String lenCount = "-PMPUPDATE";
				batchUPDATEPMP = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				batchUPDATEPMPFLAG = "1";
				count_illegal_params++;
			}

			// Check for -lang parameter
			if (args[i].toUpperCase().startsWith("-LANG"))
			{
				final String lenCount = "-LANG";
				batchPMPLANG = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				// An empty -LANG value means all enabled languages.
				if (batchPMPLANG.equals("")) //ALL LANGS
				{
					batchPMPLANG = "ALL";
				}
			}

			if (args[i].toUpperCase().startsWith("-USEEXPANDER"))
			{
				batchUSEEXPANDER = "1";
			}

			//Only one "-BASELANG, -SECONDLANGS, -PMPS" Sequence is allowed at this Moment
			// Check for -baselang parameter
			if (args[i].toUpperCase().startsWith("-BASELANG"))
			{
				final String lenCount = "-BASELANG";
				batchBASELANG = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				// A value of "NULL" does not count; only the first counted one of -BASELANG,
				// -SECONDLANGS and -PMPS increments the mode count, so the three together count as
				// one.
				if ("NULL".equalsIgnoreCase(batchBASELANG) == false && isInstallParameter == false)
				{
					count_illegal_params++;
					isInstallParameter = true;
				}
			}
			
			// Check for -secondlangs parameter
			if (args[i].toUpperCase().startsWith("-SECONDLANGS"))
			{
				final String lenCount = "-SECONDLANGS";
				batchSECONDLANGS = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				if ("NULL".equalsIgnoreCase(batchSECONDLANGS) == false && isInstallParameter == false)
				{
					count_illegal_params++;
					isInstallParameter = true;
				}
			}			

			// Check for -pmps parameter
			if (args[i].toUpperCase().startsWith("-PMPS"))
			{
				final String lenCount = "-PMPS";
				batchPMPS = removeQuote(args[i].substring(lenCount.length(), args[i].length()));
				if ("NULL".equalsIgnoreCase(batchPMPS) == false && isInstallParameter == false)
				{
					count_illegal_params++;
					isInstallParameter = true;
				}
			}			
			
		}
		return count_illegal_params;
	}
	
	/**
	 * Strips at most one leading and one trailing double quote, each independently; "\"de\"" gives
	 * de and "\"de" gives de.
	 */
	private static String removeQuote(String removeString)
	{
		if (removeString.startsWith("\""))
		{
			removeString = removeString.substring(1, removeString.length());
		}

		if (removeString.endsWith("\""))
		{
			removeString = removeString.substring(0, removeString.length() - 1);
		}
		return removeString;
	}

	/**
	 * Returns true only when DBhandler ends up with a connection. In explicit mode a URL must have
	 * been given; if the URL still reads "url", no connection is attempted and false is returned
	 * without a log line.
	 */
	private boolean autoLogon() 
	{
		boolean bConnected = false;

		if (batchLMP.equals("1")) 
		{
			DBhandler.connectToMaximoDatabase();

			if (DBhandler.getConnection() == null) 
			{
				writeToLogInternally("Unable to connect using Maximo.properties in batch mode, aborting.");
			}
			else 
			{
				bConnected = true;
			}
		}
		else 
		{
			if (batchMXE_DB_URL.equals("url") == false) 
			{
				DBhandler.connectToDatabase(batchMXE_DB_USER, batchMXE_DB_PASSWORD, batchMXE_DB_URL, batchMXE_DB_DRIVER, batchMXE_DB_SCHEMA);
				if (DBhandler.getConnection() == null) 
				{
					writeToLogInternally("Unable to connect using command line parameters in batch mode, aborting.");
				}
				else 
				{
					bConnected = true;
				}
			}
		}

		return bConnected;
	}
	
	/**
	 * Returns "SAMEASOBJECT:SAMEASATTRIBUTE" for the column, taking the last row when several
	 * match, or null when no row exists or the query fails (both parts stay "", giving ":").
	 */
	public String getSameAsForColumn(String table, String col)
	{
		String sameasobject = "";
		String sameasattribute = "";
		String result = "";
		String sql = "select sameasobject, sameasattribute from maxattribute where objectname = ? and attributename = ? and sameasobject is not null";
		Statement stmt = null;
		ResultSet rs = null;
	
		try 
		{
			PreparedStatement ps = DBhandler.getConnection().prepareStatement(sql);
			stmt = ps;
			ps.setString(1, table.toUpperCase());
			ps.setString(2, col.toUpperCase());
			rs = ps.executeQuery();
			while (rs.next())
			{
				sameasobject = rs.getString("sameasobject");
				sameasattribute = rs.getString("sameasattribute");
			}
		} 
		catch (SQLException sqlex) 
		{
		  logSQLError(sqlex, sql);
		}
		finally
		{
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				stmt = null;
			}
		}
		
		result = sameasobject+":"+sameasattribute;
		if (result.equals(":"))
		{
			result = null;
		}
		return result;
	}

	/**
	 * Reverse of getSameAsForColumn: every column whose sameas target is the given column, as
	 * "OBJECT:ATTRIBUTE"; empty on no match or SQL error.
	 */
	public ArrayList<String> getColumnForSameAs(String sameasobject, String sameasattribute)
	{
		String objectname = "";
		String attributename = "";
		ArrayList<String> columns = new ArrayList<String>();
		String sql = "select objectname, attributename from maxattribute where sameasobject = ? and sameasattribute = ? and sameasobject is not null";
		Statement stmt = null;
		ResultSet rs = null;
	
		try 
		{
			PreparedStatement ps = DBhandler.getConnection().prepareStatement(sql);
			stmt = ps;
			ps.setString(1, sameasobject.toUpperCase());
			ps.setString(2, sameasattribute.toUpperCase());
			rs = ps.executeQuery();
			while (rs.next())
			{
				objectname = rs.getString("objectname");
				attributename = rs.getString("attributename");
				columns.add(objectname+":"+attributename);
			}
		} 
		catch (SQLException sqlex) 
		{
		    logSQLError(sqlex, sql);
		}
		finally
		{
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				stmt = null;
			}
		}
		
		return columns;
	}
	
	/**
	 * Returns the maxdomain length of the domain, or 0 for a null or unknown ID. The table is read
	 * once and not refreshed, so lengths recorded in newDomainLength do not appear here.
	 */
	public int getDomainMaxLength(String domainID)
	{
		if (domainID == null)
		{
			return 0;
		}
		
		int len = 0;
		
		if (domainLengthBuffer == null)
		{
			domainLengthBuffer = new HashMap<String,Integer>();
			String sql = "";
			String domainIDTemp = "";
			Integer domLen = 0;
			
			sql = "select length, domainid from maxdomain";
			Statement stmt = null;
			ResultSet rs = null;

			try 
			{
				stmt = DBhandler.getConnection().createStatement();
				rs = stmt.executeQuery(sql);
				while (rs.next()) 
				{
					domLen = rs.getInt("length");
					domainIDTemp = rs.getString("domainid");
					
					domainLengthBuffer.put(domainIDTemp, domLen);
				}
			} 
			catch (SQLException sqlex) 
			{
		      logSQLError(sqlex, sql);
			}
			finally
			{
				if (rs != null) 
				{
					try 
					{
						rs.close();
					} 
					catch (SQLException e) 
					{
						logSQLError(e);
					}
					rs = null;
				}
				
				if (stmt != null) 
				{
					try 
					{
						stmt.close();
					} 
					catch (SQLException e) 
					{
						logSQLError(e);
					}
					stmt = null;
				}
			}
		}
		if (domainLengthBuffer.containsKey(domainID))
		{
			len = domainLengthBuffer.get(domainID);
		}
		else
		{
			len = 0;
		}
		
		return len;
	}

	/**
	 * Collects every column tied to the domain: maxdomainlink rows first, then maxattribute rows
	 * not already present, then columns whose dynamic domain where clause selects this domain.
	 * Each entry is "OBJECT:ATTRIBUTE"; an SQL error in one step only skips that step.
	 */
	public ArrayList<String> getRelatedColumnsForDomain(String domain)
	{
		String objectname = "";
		String attributename = "";
		String domainwhere = "";		
		ArrayList<String> columns = new ArrayList<String>();
		String sql1 = "select objectname, attributename from maxdomainlink where domainid = ?";
		String sql2 = "select objectname, attributename from maxattribute where domainid = ?";
		Statement stmt = null;
		ResultSet rs = null;

		try 
		{
			PreparedStatement ps = DBhandler.getConnection().prepareStatement(sql1);
			stmt = ps;
			ps.setString(1, domain.toUpperCase());
			rs = ps.executeQuery();
			while (rs.next()) 
			{
				objectname = rs.getString("objectname");
				attributename = rs.getString("attributename");
				columns.add(objectname+":"+attributename);
			}
		} 
		catch (SQLException sqlex) 
		{
	    	logSQLError(sqlex, sql1);
		}
		finally
		{
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				stmt = null;
			}
		}
		
		try 
		{
			PreparedStatement ps = DBhandler.getConnection().prepareStatement(sql2);
			stmt = ps;
			ps.setString(1, domain.toUpperCase());
			rs = ps.executeQuery();
			while (rs.next()) 
			{
				objectname = rs.getString("objectname");
				attributename = rs.getString("attributename");
				// Static links and attribute rows can name the same column, so the second query
				// skips duplicates.
				if (columns.contains(objectname+":"+attributename) == false)
				{
					columns.add(objectname+":"+attributename);
				}
			}
		} 
		catch (SQLException sqlex) 
		{
		    logSQLError(sqlex, sql2);
		}
		finally
		{
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				stmt = null;
			}
		}
		
		//dynamic domains
		//STEP 1 collect the where clauses of all dynamic domain links per column
		String sqlDynamic = "select objectname, attributename, domainwhere from maxdynamicdomlink"; 
		// Dynamic links are grouped by column so that each column's where clauses are tested one
		// by one below.
		String whereKey = "";
		HashMap<String,ArrayList<String>> domainInfo = new HashMap<String,ArrayList<String>>();
		ArrayList<String> whereList = null;
		try 
		{
			stmt = DBhandler.getConnection().createStatement();
			rs = stmt.executeQuery(sqlDynamic);
			while (rs.next())
			{
				objectname = rs.getString("objectname");
				attributename = rs.getString("attributename");
				whereKey = objectname+":"+attributename;
				
				domainwhere = rs.getString("domainwhere");
				
				whereList = domainInfo.get(whereKey);
				if (whereList == null)
				{
					whereList = new ArrayList<String>();
					domainInfo.put(whereKey, whereList);
				}
				whereList.add(domainwhere);
			}
		} 
		catch (SQLException sqlex) 
		{
		    logSQLError(sqlex, sqlDynamic);
		}
		finally
		{
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				stmt = null;
			}
		}
		
		//STEP 2 check for each column whether its where clause matches this domain
		String sqlFindDomain = "select domainid from maxdomain where domainid = ? and ";
		// Each stored where clause is appended after "and" to a maxdomain query bound to this
		// domain ID; a returned row means the clause selects the domain.
		Map.Entry<String,ArrayList<String>> entry = null;
		Iterator<Map.Entry<String,ArrayList<String>>> itChanges = domainInfo.entrySet().iterator();
		while (itChanges.hasNext()) 
		{
			//Dependent on Keys
			entry = itChanges.next();
			String key = entry.getKey();
			whereList = entry.getValue();
			
			//STEP 3 check if this could be a dynamic domain, then get the columns
			for (String whereClause : whereList) 
			{
				//STEP 4 Create and run the SQL
				String sqlTestDomain = sqlFindDomain+whereClause;
				// The where clause text comes from maxdynamicdomlink and is placed into the SQL as
				// it is; only the domain ID is bound as a parameter.
				try 
				{
					PreparedStatement ps = DBhandler.getConnection().prepareStatement(sqlTestDomain);
					stmt = ps;
					ps.setString(1, domain.toUpperCase());
					rs = ps.executeQuery();
					if (rs.next())
					{
						columns.add(key); //a column might be added more than once
					}
				} 
				catch (SQLException sqlex) 
				{
				    logSQLError(sqlex, sqlTestDomain);
				}
				finally
				{
					if (rs != null) 
					{
						try 
						{
							rs.close();
						} 
						catch (SQLException e) 
						{
							logSQLError(e);
						}
						rs = null;
					}
					
					if (stmt != null) 
					{
						try 
						{
							stmt.close();
						} 
						catch (SQLException e) 
						{
							logSQLError(e);
						}
						stmt = null;
					}
				}
			}
		}
		
		return columns;
	}
	
	//Multi language enabled columns of a table
	public ArrayList<String> getMLColumnsForTable(String table)
	{
		String attributename = "";
		ArrayList<String> columns = new ArrayList<String>();
		String sql ="select attributename from maxattribute where mlsupported = 1 and mlinuse = 1 and objectname = ?";
		Statement stmt = null;
		ResultSet rs = null;
	
		try 
		{
			PreparedStatement ps = DBhandler.getConnection().prepareStatement(sql);
			stmt = ps;
			ps.setString(1, table.toUpperCase());
			rs = ps.executeQuery();
			while (rs.next()) 
			{
				attributename = rs.getString("attributename");
				// The " E" suffix matches the form of entries in the XML column lists, since the
				// analyzers look up "COLUMN E".
				columns.add(attributename+" E");
			}
		} 
		catch (SQLException sqlex) 
		{
		    logSQLError(sqlex, sql);
		}
		finally
		{
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				rs = null;
			}
			
			if (stmt != null) 
			{
				try 
				{
					stmt.close();
				} 
				catch (SQLException e) 
				{
					logSQLError(e);
				}
				stmt = null;
			}
		}
		
		return columns;
	}
	
	//***********************************************
	// Log interaction
	public boolean initLogFile()
	{
		// Each run writes a new log file named with the start time to the second, for example
		// TDTDynamicTranslationExpander20240101120000.log under ./log.
		boolean status = true;
		Date keyDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
		String fileName = "";
		
		File checkDir=new File(logDir); 
		if (checkDir.exists() == false)
		{
			if (checkDir.mkdirs() == false)
			{
			  System.out.println("Unable to create "+logDir);
			}
		}
		
		fileName = logDir+File.separator+"TDTDynamicTranslationExpander"+sdf.format(keyDate)+".log";
		logFile = new File(fileName);
		try 
		{
			FileOutputStream fos = new FileOutputStream(logFile);
			logFileWriter = new OutputStreamWriter(fos, "UTF-8");
			
			TDToolkitAppender = new TDTLogAppender(logFileWriter);
		} 
		catch (Exception e) 
		{
			status = false;
			logFileWriter = null;
		} 
		// The appender routes log4j messages, including those from writeToLogInternally, into the
		// same UTF-8 writer.
		LogManager.getRootLogger().addAppender(TDToolkitAppender);
		
		// DBhandler writes its own messages through the same writer, so both end up in one file.
		DBhandler.setlogWriter(logFileWriter); //tell the DB handler to use this writer
		
		return status;
	}
	
	/**
	 * Prefixes the message with the current time, prints it to the console and sends it to the
	 * TDToolkit.comment logger, which reaches the file through the root appender added in
	 * initLogFile.
	 */
	public void writeToLogInternally(String message)
	{
		Date keyDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		message = sdf.format(keyDate)+" - "+message;
	
		System.out.println(message);
		Logger.getLogger("TDToolkit.comment").info(message);
	}
	
	/**
	 * A "close" message goes to the TDToolkit.close logger before the writer is closed; any
	 * exception while closing is ignored and the writer reference is always cleared.
	 */
	public void closeLog()
	{
		try 
		{
			Logger.getLogger("TDToolkit.close").info("close");
			
			if (logFileWriter != null)
			{
				logFileWriter.close();				
			}
			logFileWriter = null;
		} 
		catch (Exception e) 
		{
		  //Nothing catch here
		}		
	}

	/**
	 * Returns the planned length for the column: the maxattributecfg value, or a value raised by
	 * reconfigure, or 0 when neither exists. The first call also loads originalLength from
	 * maxattribute; analyzeAndExpand relies on both maps having been created this way.
	 */
	public int getMaxCfgLength(String object, String attribute)
	{
		if (object == null || attribute == null)
		{
			return 0;
		}

		String databaseID = object+":"+attribute;		
		int newLength = 0;
		
		//Reading all values at once and store in a buffer to speed up all readings
		if (newExpandedLength == null)
		{
			newExpandedLength = new HashMap<String,Integer>();
			originalLength = new HashMap<String,Integer>();
			String sql = "";
			String obj = "";
			String att = "";
			Integer len = 0;
			
			//FIRST TIME, read the updated length
			sql = "select length, objectname, attributename from maxattributecfg";
			Statement stmt = null;
			ResultSet rs = null;

			try 
			{
				stmt = DBhandler.getConnection().createStatement();
				rs = stmt.executeQuery(sql);
				while (rs.next()) 
				{
					len = rs.getInt("length");
					obj = rs.getString("objectname");
					att = rs.getString("attributename");
				
					// Keys are built as they come from the database, without upper-casing.
					newExpandedLength.put(obj+":"+att,len);
				}
			} 
			catch (SQLException sqlex) 
			{
		      logSQLError(sqlex, sql);
			}
			finally
			{
				if (rs != null) 
				{
					try 
					{
						rs.close();
					} 
					catch (SQLException e) 
					{
						logSQLError(e);
					}
					rs = null;
				}
				
				if (stmt != null) 
				{
					try 
					{
						stmt.close();
					} 
					catch (SQLException e) 
					{
						logSQLError(e);
					}
					stmt = null;
				}
			}
			
			//SECOND TIME, read the original length in one run
			sql = "select length, objectname, attributename from maxattribute";
			try 
			{
				stmt = DBhandler.getConnection().createStatement();
				rs = stmt.executeQuery(sql);
				while (rs.next()) 
				{
					len = rs.getInt("length");
					obj = rs.getString("objectname");
					att = rs.getString("attributename");
				
					originalLength.put(obj+":"+att,len);
				}
			} 
			catch (SQLException sqlex) 
			{
		      logSQLError(sqlex, sql);
			}
			finally
			{
				if (rs != null) 
				{
					try 
					{
						rs.close();
					} 
					catch (SQLException e) 
					{
						logSQLError(e);
					}
					rs = null;
				}
				
				if (stmt != null) 
				{
					try 
					{
						stmt.close();
					} 
					catch (SQLException e) 
					{
						logSQLError(e);
					}
					stmt = null;
				}
			}
		}
		
		if (newExpandedLength.containsKey(databaseID))
		{
			newLength = newExpandedLength.get(databaseID);
		}
		else
		{
			newLength = 0;
		}
		
		return newLength;
	}
	

	/**
	 * Walks the chained SQL exceptions, logging code, message and the failing statement for each.
	 */
	private void logSQLError(SQLException sqlex, String sql)
	{
		while (sqlex != null) 
		{
			writeToLog("sqlerror", "tdtoolkit", ""+sqlex.getErrorCode());
			writeToLog("sqlerrormessage", "tdtoolkit", ""+sqlex.getMessage());
			writeToLog("sqlerrorstatement", "tdtoolkit", ""+sql);
		   
			sqlex = sqlex.getNextException();
		}
	}
	
	/**
	 * Same chain walk without a statement, used when closing a result set or statement fails.
	 */
	private void logSQLError(SQLException sqlex)
	{
		while (sqlex != null) 
		{
			writeToLog("sqlerror", "tdtoolkit", ""+sqlex.getErrorCode());
			writeToLog("sqlerrormessage", "tdtoolkit", ""+sqlex.getMessage());
			
			sqlex = sqlex.getNextException();
		}
	}
	
	/**
	 * The message text is run through MessageFormat even without arguments, so its quote and brace
	 * rules apply to every message.
	 */
	public void writeToLog(String msgKey, String msgGroup)
	{
		String message = getMaximoMessage(msgKey, msgGroup);
		MessageFormat messFormat = new MessageFormat(message, Locale.getDefault());
		writeToLogInternally(messFormat.format(new Object[0]));
	}
	
	public void writeToLog(String msgKey, String msgGroup, Object arg)
	{
		Object[] args = new Object[] {arg};
		String message = getMaximoMessage(msgKey, msgGroup);
		MessageFormat messFormat = new MessageFormat(message, Locale.getDefault());
		writeToLogInternally(messFormat.format(args));
	}
	
	public void writeToLog(String msgKey, String msgGroup, Object[] args)
	{
		String message = getMaximoMessage(msgKey, msgGroup);
		MessageFormat messFormat = new MessageFormat(message, Locale.getDefault());
		writeToLogInternally(messFormat.format(args));
	}
	
	/**
	 * Returns "msgid - value" for the key and group. The first call loads all tdtoolkit messages;
	 * a key not yet cached causes its whole group to be loaded; a message still missing returns
	 * "No Message found in database.".
	 */
	public String getMaximoMessage(String msgKey, String msgGroup)
	{
		String message = "No Message found in database.";
		
		if (messageBuffer == null)
		{
			messageBuffer = new HashMap<String,String>();
			String sql = "";
			String msgid = "";
			String value = "";
			String msgkey = "";
			String msggroup = "";
			
			sql = "select value, msgid, msgkey, msggroup from maxmessages where msggroup = 'tdtoolkit'";
			Statement stmt = null;
			ResultSet rs = null;

			try 
			{
				stmt = DBhandler.getConnection().createStatement();
				rs = stmt.executeQuery(sql);
				while (rs.next()) 
				{
					msgid = rs.getString("msgid");
					value = rs.getString("value");
					msgkey = rs.getString("msgkey");
					msggroup = rs.getString("msggroup");
					
					messageBuffer.put(msgkey+":"+msggroup, msgid+" - "+value);
				}
			} 
			catch (SQLException sqlex) 
			{
		      logSQLError(sqlex, sql);
			}
			finally
			{
				if (rs != null) 
				{
					try 
					{
						rs.close();
					} 
					catch (SQLException e) 
					{
						logSQLError(e);
					}
					rs = null;
				}
				
				if (stmt != null) 
				{
					try 
					{
						stmt.close();
					} 
					catch (SQLException e) 
					{
						logSQLError(e);
					}
					stmt = null;
				}
			}
		}
		
		if (messageBuffer.containsKey(msgKey+":"+msgGroup) == false)
		{
			String sql = "";
			String msgid = "";
			String value = "";
			String msgkey = "";
			String msggroup = "";
			
			// The group name is placed into the SQL text directly rather than bound as a
			// parameter.
			sql = "select value, msgid, msgkey, msggroup from maxmessages where msggroup = '"+msgGroup+"'";
			Statement stmt = null;
			ResultSet rs = null;

			try 
			{
				stmt = DBhandler.getConnection().createStatement();
				rs = stmt.executeQuery(sql);
				while (rs.next()) 
				{
					msgid = rs.getString("msgid");
					value = rs.getString("value");
					msgkey = rs.getString("msgkey");
					msggroup = rs.getString("msggroup");
					
					messageBuffer.put(msgkey+":"+msggroup, msgid+" - "+value);
				}
			} 
			catch (SQLException sqlex) 
			{
		      logSQLError(sqlex, sql);
			}
			finally
			{
				if (rs != null) 
				{
					try 
					{
						rs.close();
					} 
					catch (SQLException e) 
					{
						logSQLError(e);
					}
					rs = null;
				}
				
				if (stmt != null) 
				{
					try 
					{
						stmt.close();
					} 
					catch (SQLException e) 
					{
						logSQLError(e);
					}
					stmt = null;
				}
			}
		}
		
		message = messageBuffer.get(msgKey+":"+msgGroup);
		
		if (message == null)
		{
			message = "No Message found in database.";
		}
		
		return message;
	}
	
		
	/**
	 * RunScriptFile is pointed at input directory and file name "expander" and loads the script;
	 * any exception is reported as the given message instead of propagating.
	 */
	private void runScriptFileUtility(String errorMessage)
	{
		//Running the scriptfile utility
		RunScriptFile rsf = new RunScriptFile();
		rsf.setInputDir("expander");
		rsf.setFileName("expander");
		try 
		{
			rsf.init();
			rsf.loadScriptInfo();
		} 
		catch (Exception e) 
		{
			writeToLogInternally(errorMessage);
		}	
	}
	
	/**
	 * Appends the base language as a base entry and each second language as a non-base entry, all
	 * for the same PMP; for example DE, "FR,IT", CORE gives three entries DE(base), FR and IT.
	 * "NONE" skips a slot.
	 */
	public void addLangsToPMP(String PMPname, String BaseLang, String secondLangs, ArrayList<expandParams> languagesToAnalyze)
	{
		expandParams parameters = null;
	
		//Add baselang
		if (BaseLang.equals("NONE") == false)
		{
			// Add the new language to the list of languages to run for the PMP and create a collection of parameter objects.
			parameters = new expandParams(this, BaseLang, true, PMPname);
			languagesToAnalyze.add(parameters);
		}
	
		if (secondLangs.equals("NONE") == false)
		{
			//Second languages from the parameter
			if (secondLangs.indexOf(",")>-1) //More than one second Language
			{
				StringTokenizer stLangs = new StringTokenizer(secondLangs, ",");
				while (stLangs.hasMoreTokens())
				{
				    // Add the new language to the list of languages to run for the PMP and create a collection of parameter objects.
					parameters = new expandParams(this, stLangs.nextToken(), false, PMPname);
					languagesToAnalyze.add(parameters);
				}			
			}
			else //Only one second Language
			{
				// Add the new language to the list of languages to run for the PMP and create a collection of parameter objects.
				parameters = new expandParams(this, secondLangs, false, PMPname);
				languagesToAnalyze.add(parameters);
			}
		}
	}
	
	/**
	 * Opens the UTF-8 script file and writes everything up to the opening statements tag; the
	 * matching closing tags are written by writeFooterAndCloseScript. Returns false if the file
	 * cannot be created.
	 */
	private boolean openScriptAndWriteHeader(String fileName)
	{
		boolean suceeded = true;
		
		try 
		{
			fos = new FileOutputStream(fileName);
			osw = new OutputStreamWriter(fos,"UTF-8");
			pWriter = new PrintWriter(osw);
			
			pWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			pWriter.println("<!DOCTYPE script SYSTEM \"script.dtd\">");
			pWriter.println("<script author=\"EXPANDER\" scriptname=\"EXPAND\">");
			pWriter.println("  <description>Automated script to expand attributes for translation length</description>");			
			pWriter.println("  <statements>");
			
			pWriter.flush();
		} 
		catch (FileNotFoundException e) 
		{
			suceeded = false;
		} 
		catch (UnsupportedEncodingException e) 
		{
			suceeded = false;
		}
		return suceeded;
	}
	
	/**
	 * Closes the statements and script elements, then the writer chain. Returns true without
	 * writing anything if no writer was opened.
	 */
	private boolean writeFooterAndCloseScript()
	{
		boolean suceeded = true;
	
		if (pWriter != null)
		{
			try 
			{
				pWriter.println("  </statements>");
				pWriter.println("</script>");
				pWriter.flush();
			
				pWriter.close();
				if (osw != null)
				{
					osw.close();
				}
				if (fos != null)
				{
					fos.close();
				}
			} 
			catch (IOException e) 
			{
				suceeded = false;
			}
		}
		return suceeded;
	}
	
	/**
	 * Multi-tenancy is detected only by the connection type handed out by DBhandler.
	 */
	private boolean isMTEnabled()
	{
		boolean isMT = false;
		
		if (DBhandler.getConnection() instanceof MTConnection)
		{
			isMT = true;
		}		
		return isMT;
	}
	
	/**
	 * Builds the excludetenants attribute for tenants that switch off the translation property.
	 * The master's value is read first and used as the default for tenants without their own row;
	 * for example tenants T1 and T2 reporting false give excludetenants="T1,T2". The connection's
	 * target context is left at "all" afterwards.
	 */
	private String getUseMTTranslationForTenant()
	{
		String excludeTenants = "";
		boolean useMTTranslationforMaster = true;
		boolean somethingAdded = false;
		Connection con = DBhandler.getConnection();
		MTConnection mtCon;
		MTContext mtcont;
				
		if(con instanceof MTConnection)
		{
			mtCon = (MTConnection)con;
	
			//Get a copy of all Tenants
			HashSet<MTContext> fullSet = new HashSet<MTContext>(mtCon.getTenantContexts());
			
			//Start with master
			mtCon.setTargetContext(MTContext.MASTER);
			useMTTranslationforMaster = getUseMTTranslationForTenantID(mtCon, MTContext.MASTER, true);
			
			//Run on each tenant
			Iterator<MTContext> itContext = fullSet.iterator();
			while (itContext.hasNext())
			{
				mtcont = itContext.next();
				mtCon.setTargetContext(mtcont);
				//Default value useMTTranslationforMaster
				if (getUseMTTranslationForTenantID(mtCon, mtcont, useMTTranslationforMaster) == false)
				{
					excludeTenants = excludeTenants + mtcont.getTenantCode()+",";
					somethingAdded = true;
				}
			}
			
			if (somethingAdded)
			{
				excludeTenants = "excludetenants=\""+excludeTenants.substring(0,excludeTenants.length()-1)+"\"";
			}
			else
			{
				excludeTenants = "";
			}
			
			mtCon.setTargetContextByName("all");
		}
		
		return excludeTenants;
	}
	
	/**
	 * Reads the tenant's UseMTTranslationForTenant value; the default is returned when no row
	 * exists or the query fails.
	 */
	public boolean getUseMTTranslationForTenantID(MTConnection con, MTContext mtContext, boolean defaultTranslation)
	{
		// The tenant ID is joined into the SQL text directly.
		String sql = "select propvalue from maxpropvalue where propname = 'UseMTTranslationForTenant' and tenantid = " + mtContext.getTenantID();
		boolean useTranslation = defaultTranslation;
		
		try 
		{
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			
			if (rs.next())
			{
				useTranslation = rs.getBoolean("propvalue");
			}
			stmt.close();
		} 
		catch (SQLException e) 
		{
			SQLException sqlex = e;
			while (sqlex != null)
			{
				writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
				writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
				writeToLog("sqlerrorstatement", "tdtoolkit", "" + sql);
				
				sqlex = sqlex.getNextException();
			}
		}
		return useTranslation;
	}
	
	/**
	 * True only for tenant or template objects on a multi-tenant connection; system objects and
	 * non-MT connections give false, so their modify_attribute lines get no exclusion.
	 */
	private boolean isStorageTypeForExclude(String table)
	{
		Connection con = DBhandler.getConnection();
		MTConnection mtCon;
		MTStorageType testTempalte;
			
		if(con instanceof MTConnection)
		{
			mtCon = (MTConnection)con;
			
			try
			{
				testTempalte = mtCon.getStorageType(table);
			}
			catch (SQLException sqlErr)
			{
				//Something went wrong; treat the table as template
				logSQLError(sqlErr);
				// On an SQL error the object is classed as template, so tenant exclusions still
				// apply to it.
				testTempalte = MTStorageType.TEMPLATE;
			}

			//We want to exclude only TenantObjects and Template Objects; System objects will be changed
			if (testTempalte.isTenant() || testTempalte.isTemplate())
			{
				return true;
			}
		}
		
		return false;
	}
}
