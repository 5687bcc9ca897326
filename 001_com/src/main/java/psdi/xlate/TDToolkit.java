/*
 * Runs one translation batch job from the command line and, after an import or an add-language
 * job, follows it with a PMP update pass for each product in a default PMP list. The static
 * parseArguments reads every argument into static batch fields, fills in default directories and
 * returns how many command flags it saw; main goes on only when that count is exactly 1. The
 * instance method runBatch reads the same static fields, connects its own handler either through
 * the handler's no-argument connect or through explicit connection properties, and runs the first
 * command whose flag is "1". Most command flags are set back to "0" after their job, so main can
 * set new values and call runBatch again on the same or a new instance. parseArguments must run
 * before runBatch, because it replaces the directory sentinels and clears the command flags. When
 * -USEEXPANDER is given, main passes a filtered copy of the arguments to
 * TDTDynamicTranslationExpander before the first job and before each PMP pass.
 */
package psdi.xlate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/*
 *  Used for batch processing of TDToolkit.
 */

public class TDToolkit {
	
	/**
	 * Prefixes that decide which of the original arguments go to the expander before the first
	 * batch. Matching upper-cases only the argument and compares its start, so "-tlFR" matches
	 * "-TL" and is forwarded unchanged as "-tlFR".
	 */
	private static final String[] usedByExpander = {"-MXE.DB.PASSWORD",    
													"-MXE.DB.DRIVER",      
													"-MXE.DB.URL",         
													"-MXE.DB.USER",        
													"-MXE.DB.PASSWORD",    
													"-MXE.DB.SCHEMAOWNER", 
													"-LMP",                
													"-VERSION",            
													"-LANG",               
													"-TL",                 
													"-IMPORT",    
                                                    "-ADDLANG",
                                                    "-PMPUPDATE",
                                                    "-NOUPDATE",
                                                    "-ANALYZEALL",
                                                    "-NOCONFIGURATION",
                                                    "-NOCONFIG",
                                                    "-USEEXPANDER"    
													};  
	
	/**
	 * Prefixes for the expander runs made before each PMP pass. This list leaves out -IMPORT, -TL,
	 * -ADDLANG, -VERSION, -LANG and -PMPUPDATE, because main builds its own -PMPUPDATE, -VERSION
	 * and -LANG values for each pass and puts them first in the argument list.
	 */
	private static final String[] addToExpander = {"-MXE.DB.PASSWORD",    
                                                    "-MXE.DB.DRIVER",      
                                                    "-MXE.DB.URL",         
                                                    "-MXE.DB.USER",        
                                                    "-MXE.DB.PASSWORD",    
                                                    "-MXE.DB.SCHEMAOWNER", 
                                                    "-LMP",                
                                                    "-NOUPDATE",
                                                    "-ANALYZEALL",
                                                    "-NOCONFIGURATION",
                                                    "-NOCONFIG"                                                   
                                                    };
    
    
	// Used for data base updating.
	private TDTDBHandler DBhandler = new TDTDBHandler();
    /**
     * Workers for the single job a runBatch call performs. Each one is built fresh from the
     * current static batch values in the matching branch, and the field then keeps only the last
     * one built.
     */
    private TDTExport ExportUpdate;
    private TDTImport ImportXliff;
    private TDTAddLanguage AddLang;
    private TDTUpdatePMP PMPUPDATE;
        
        
    // Used for batch processing.
    // Declare all the values, set a default and them check to see if there
    // is a parameter that needs to override the default.
    private static String batchLMP = "1";  // 1 = use Maximo.properties
    /**
     * Start values for the explicit connection route. construcProperties copies whichever of these
     * were not replaced by a -MXE.DB.* argument, and autoLogon and main compare the URL with "url"
     * to tell that no URL was given.
     */
    private static String batchMXE_DB_DRIVER = "driver";
    private static String batchMXE_DB_URL = "url";
    private static String batchMXE_DB_USER = "user";
    private static String batchMXE_DB_PASSWORD = "pass";
    /**
     * "[Use_Default]" marks a schema owner that has not been set. A -MXE.DB.USER argument replaces
     * it from a system property, then from an environment variable, and otherwise from the user
     * name.
     */
    private static String batchMXE_DB_SCHEMA = "[Use_Default]";
    private static String batchMXE_MT_ENABLED = "0";
    private static String batchMXE_MT_DB_ADMINUSER = "admin";
    /**
     * DB2 SSL settings reach the handler only through construcProperties, so they have effect only
     * on the explicit connection route. The empty defaults are sent when the matching flags are
     * absent.
     */
    private static String batchMXE_DB_DB2SSLCONNECTION = "false";
    private static String batchMXE_DB_DB2SSLTRUSTSTORELOCATION = "";
    private static String batchMXE_DB_DB2SSLTRUSTSTOREPASSWORD = "";
    /**
     * Directory sentinels are swapped for TDTConstants defaults at the end of parseArguments. The
     * import directory is also combined with the target language there, whether it came from -DI
     * or from the default.
     */
    private static String batchDR = "[Use_Default]";  // directory for reference (update process).
    private static String batchDE = "[Use_Default]";
    private static String batchDEE = "[Use_Default]";
    private static String batchDI = "[Use_Default]";
    /**
     * Set by -USEMAXROWSTAMP or -USEMRS. runBatch sets it back to "0" and logs a message before
     * any job starts, so no worker in this class receives it.
     */
    private static String batchUSEMRS = "0"; // use MaxRowStamp = 1 for yes and 0 for no
    private static String batchSL = "en"; // source language(s).
    /**
     * -TL sets this and, while batchLOCALE still holds "NONE", copies it there as well. main also
     * uses it as the language of the PMP passes that follow an import.
     */
    private static String batchTL = "en"; // target language(s), yes it is the same as source but this param holds the language.
    private static String batchADDLANG = "SV"; // language to add.
    /**
     * Replaced by -PMPUPDATE and, in main, by each entry of the default PMP list. The final PMP
     * pass in main uses whatever value this field holds at that point.
     */
    private static String batchUPDATEPMP = "common_pmp"; // PMP to analyze.
    /**
     * Left at "CORE", this makes runBatch log tdtoolkit5 unless the handler's database check
     * returns true. -PMPUPDATE and each PMP pass in main replace it with the PMP name, and a later
     * -PRODUCT argument replaces it again.
     */
    private static String batchPRODUCT = "CORE"; // used to describe a PMP to analyze etc..
    /**
     * "None" turns off the version check in runBatch. Any other value must pass checkVersion, or
     * runBatch logs tdtoolkit3 and ends the process with exit code 100.
     */
    private static String batchVERSION = "None"; // Default is none
    private static String batchSIZEUNIT = "char"; // char or byte.
    /**
     * "1" makes runBatch end the JVM: with 100 when logon fails, or with the handler's error code
     * after a normal run. Several workers also receive this setting as a boolean.
     */
    private static String batchSYSTEMEXIT = "0"; // used with System.exit(n)
    private static String batchCHECKDUP = "0"; // checking files for duplicates.
    private static String batchMAXMESSFIX = "1"; // fixing Maxmessages
    private static String batchREPORTLABFIX = "0"; // fixing Reporbtlabel
    private static String batchEXCLUDEEXPORT = "0"; 
    private static String batchUSEEXCLUDE = "0"; // use exclude files.
    /**
     * Stays null unless -OVERRIDEVERSION gives a value, and is passed unchanged into each
     * TDTExport.
     */
    private static String batchOVERRIDEVERSION = null; // override version value.
    private static String batchOVERRIDEEN = "0"; // used to import english values.
    /**
     * Empty -LANG values also fall back to "ALL". main replaces this with the upper-cased job
     * language before the PMP passes.
     */
    private static String batchPMPLANG = "ALL";  // set from -LANG
    /**
     * "NONE" means no locale has been chosen yet. -TL fills it only while it still holds "NONE",
     * and -LOCALE always overwrites it, so -LOCALE wins in either argument order.
     */
    private static String batchLOCALE = "NONE";  // set from -TL or -LOCALE
    private static String batchEXITONDOMAINERROR = "0"; // set from -EXITONDOMAINERROR
    private static String batchVERBOSE = "0"; // set from -VERBOSE
    /**
     * runBatch raises any value below 100 to 100. A -MAXRECORDS value that cannot be parsed sets
     * it to 0, and main reads a value of 0 or less as the signal to print the -MAXRECORDS format
     * message instead of the usage text.
     */
    private static int batchMAXRECORDS = 1000; // set from MAXRECORDS
    
    /**
     * Each command flag set in parseArguments adds to count_illegal_params. runBatch runs only the
     * first set flag in its fixed order of checks, and for most commands it writes "0" back
     * afterwards so that a later call on the same instance does not repeat the job.
     */
    private static String batchEXPORT = "0"; // 1 for yes and 0 for no (an indicator)
    private static String batchIMPORT = "0"; // 1 for yes and 0 for no (an indicator)
    private static String batchUPDATE = "0"; // 1 for yes and 0 for no (an indicator)
    private static String batchADDLANGFLAG = "0"; // use ADDLANG = 1 for yes and 0 for no (an indicator)
    private static String batchUPDATEPMPFLAG = "0"; // use UPDATEPMP = 1 for yes and 0 for no (an indicator)
    private static String batchCOMPAREFLAG = "0";
    private static String batchCOMPAREFLAGMAXDEMO = "0";
    private static String batchADDMAXIMODATA = "0";
    private static String batchCHECKTRANSLATION = "0"; 
    private static String batchCHECKDOMAINS = "0";
    private static String batchRESETSTARTCENTERS = "0";
    /**
     * "1" unless -DONTESCAPEVARIABLES is given. The export, compare, report-label and add-data
     * workers receive it as a boolean.
     */
    private static String batchESCAPEVARIABLES = "1";
    private static String batchFIXTDTVERSION = "0";
    /**
     * Not a command and not counted. When it is "1", main only adds expander calls around the
     * batch runs.
     */
    private static String batchUSEEXPANDER = "0";
        
    // command line values.
    private static String commandLine = "";
    /**
     * Holds the arguments without -IMPORT, -TL, -ADDLANG and -VERSION, with the two password
     * values masked. main appends it after its own -PMPUPDATE, -VERSION and -LANG text when it
     * builds the command line logged for each PMP pass.
     */
    private static String commandLinePMP = "";
    
    /**
     * Counts the command flags. main accepts only a value of exactly 1, and a -MAXRECORDS value
     * that cannot be parsed forces this to 2.
     */
    private static int count_illegal_params = 0; // used to test for proper command line.

    /**
     * Connects this instance's handler by one of three routes and returns whether a connection
     * exists afterwards. runBatch calls it once per run, so every call to runBatch, including each
     * PMP pass, opens its own connection.
     */
    private boolean autoLogon() {                                                

    	boolean bConnected = false;

		// if using maximo.properties.
		if (batchLMP.equals("1")){
			DBhandler.connectToMaximoDatabase();
			if (DBhandler.getConnection() == null) {
				// With this route a failed connect is only logged, and false goes back to
				// runBatch, which prints its own abort message.
				DBhandler.writeToLogInternally("Unable to connect using Maximo.properties in batch mode, aborting.");
			} else {
				bConnected = true;
			}
		} else if (batchMXE_DB_URL.equals("url")) {
			// Explicit mode without a URL, for example when only -MXE.DB.USER was given, returns
			// false without trying to connect and without writing to the log.
			return bConnected; // no info to connect anyway.
		} else {
            // All ten connection values are sent, including any that still hold their start
            // values, such as "driver" when only URL, user and password were given.
            Properties prop = construcProperties();
            DBhandler.connectToMaximoDatabase(prop);
			if (DBhandler.getConnection() == null) {
				DBhandler.writeToLogInternally("Unable to connect using command line parameters in batch mode, aborting.");
			} else {
				bConnected = true;
			}
		}	        
        
        return bConnected;
    }
    
    /**
     * Builds a new Properties object on each call from the static connection fields, under the
     * lower-case property names the handler is given. Nothing is read back from the handler, so
     * the result reflects only the command line and the start values.
     */
    public Properties construcProperties(){
        Properties prop = new Properties();
        prop.put("mxe.db.driver", batchMXE_DB_DRIVER);
        prop.put("mxe.db.url", batchMXE_DB_URL);
        prop.put("mxe.db.user", batchMXE_DB_USER);
        prop.put("mxe.db.password", batchMXE_DB_PASSWORD);
        prop.put("mxe.db.schemaowner", batchMXE_DB_SCHEMA);
        prop.put("mxe.mt.enabled", batchMXE_MT_ENABLED);
        prop.put("mxe.mt.db.adminuser", batchMXE_MT_DB_ADMINUSER);
        prop.put("mxe.db.DB2sslConnection", batchMXE_DB_DB2SSLCONNECTION);
        prop.put("mxe.db.DB2sslTrustStoreLocation", batchMXE_DB_DB2SSLTRUSTSTORELOCATION);
        prop.put("mxe.db.DB2sslTrustStorePassword", batchMXE_DB_DB2SSLTRUSTSTOREPASSWORD);
        
        return prop;
        
    }
    
    
	/**
	 * Returns a code below 256 as that single character. A larger code becomes a backslash, the
	 * letter u and four lowercase hex digits, made by padding with "00" and keeping the last four.
	 * Example: 300 is hex "12c", padded to "0012c", which keeps "012c"; 20013 is "4e2d", padded to
	 * "004e2d", which keeps "4e2d".
	 */
	public String toUnicode(int daChar) {
		if (daChar<256) {
			return (""+Character.toString((char)daChar));
		}
		String daHex = "00"+Integer.toHexString(daChar);
		daHex = "\\u"+daHex.substring(daHex.length()-4,daHex.length());
		return daHex;
	}    
    
    
    
    // This runs the batch.
    public void runBatch() {   
                            
        // Each run starts the log and sets the error code to 0 before anything else, so the exit
        // code used at the end reflects only this run. The command line written next has its
        // passwords masked.
        DBhandler.initLogFile();
        DBhandler.setErrorCode(0);
		DBhandler.writeToLogInternally("Command line: "+commandLine);
        // If logon fails, the JVM exits with 100 only under -SYSTEMEXIT. Otherwise control skips
        // the job, reaches the close calls at the end and returns, and main carries on.
        if (!autoLogon()){
	        	System.out.println("Unable to connect using connect parameters in batch mode, aborting.");
	            if (batchSYSTEMEXIT.equals("1")) System.exit(100);            
	    } else { 
                try{ 
 
					// Builds the build-information line for the log. The hotfix suffix is added
					// only when the build string is non-blank and is not "0".
					String hotFixStr = "";
					String buildHotfix = "20201118-2044";
					if (buildHotfix != null && buildHotfix.trim().length()>0 && ! buildHotfix.equalsIgnoreCase("0")) {
						hotFixStr = "-LA"+buildHotfix;
					}

					String maximoInfo = "Tivoli's process automation engine 7.6.1.0" + hotFixStr +
						" Build " + "20180718-1141" +
						" DB Build " + "V7610-83";

					DBhandler.writeToLog("tdtoolkit23", "tdtoolkit", maximoInfo);

                    // Logs the base language, the enabled languages and the version PMPs reported
                    // by the handler as context before any job starts. An exception thrown here is
                    // caught by the handler below like one thrown by a job.
                    String thisBaseLang = DBhandler.getBaseLang();
                    DBhandler.writeToLog("tdtoolkit24", "tdtoolkit", thisBaseLang);
                    
                    String enableLanguages = DBhandler.getEnabledLanguages();
                    DBhandler.writeToLog("tdtoolkit25", "tdtoolkit", enableLanguages);

                    String tdtPMPs = DBhandler.getTDTVersionPMPs();
                    DBhandler.writeToLog("tdtoolkit26", "tdtoolkit", tdtPMPs);
                    
                    if (!batchVERSION.equals("None")) {
                        // A bad version stops the whole process with 100 even without -SYSTEMEXIT.
                        // Example: "V7610-83" passes, while "7610-83" fails because it has no
                        // leading V.
                        if (!checkVersion(batchVERSION)) {
                            DBhandler.writeToLog("tdtoolkit3", "tdtoolkit");
                            DBhandler.closeLog();
                            System.exit(100);
                        }
                    }                    
                	
                	// The row-stamp option is switched off here and a log line records that, so
                	// none of the jobs below runs with it set.
                	if (batchUSEMRS.equals("1")) {
                		batchUSEMRS = "0";
                        DBhandler.writeToLog("tdtoolkit22", "tdtoolkit");
                	}
                    
                	// check for maxdemo database
                	if (DBhandler.isDatabaseMaxdemo() || !batchPRODUCT.equals("CORE")) {
                        DBhandler.writeToLog("tdtoolkit6", "tdtoolkit");
                	} else {
                        DBhandler.writeToLog("tdtoolkit5", "tdtoolkit");
                	}
                	
                    // Example: -MAXRECORDS50 is logged and becomes 100. The change is made to the
                    // static field, so later runs in the same process also see 100.
                    if (batchMAXRECORDS < 100) {
                        DBhandler.writeToLog("tdtoolkit7", "tdtoolkit");
                    	batchMAXRECORDS = 100;
                    }
                    
                    // done checking the parameters, now do the work.                                         
                
                	// start here.
                    if (batchEXPORT.equals("1")){
                        // Export and update both build the same TDTExport and differ only in the
                        // method they call. Besides the working directories it receives the
                        // reference directory, languages, product, size unit, record limit,
                        // exclude settings, override version, locale and the two boolean switches.
                        DBhandler.writeToLog("tdtoolkit8", "tdtoolkit");
                        ExportUpdate = new TDTExport(DBhandler,batchDE,batchDR,batchSL,batchTL,batchPRODUCT,batchSIZEUNIT,batchMAXMESSFIX.equals("1"),batchMAXRECORDS,batchDEE,batchUSEEXCLUDE,batchOVERRIDEVERSION,batchLOCALE,batchESCAPEVARIABLES.equals("1"));
                        ExportUpdate.exportXliff();
                        // turn off the flag.
                        batchEXPORT = "0";
                    } else if (batchIMPORT.equals("1")){
                        // batchIMPORT is not cleared in this branch because main reads it after
                        // runBatch returns to decide whether to start the PMP passes, and main
                        // then clears it itself.
                        DBhandler.writeToLog("tdtoolkit9", "tdtoolkit");
                        // The import always passes the product "CORE", whatever -PRODUCT or
                        // -PMPUPDATE set.
                        ImportXliff = new TDTImport(DBhandler,batchDI,batchTL,batchVERSION,batchSYSTEMEXIT.equals("1"),batchMAXMESSFIX.equals("1"),batchOVERRIDEEN.equals("1"), "CORE", batchLOCALE,batchEXITONDOMAINERROR.equals("1"));
                        ImportXliff.importDatabase();
                    } else if (batchUPDATE.equals("1")){
                        DBhandler.writeToLog("tdtoolkit10", "tdtoolkit");
                        ExportUpdate = new TDTExport(DBhandler,batchDE,batchDR,batchSL,batchTL,batchPRODUCT,batchSIZEUNIT,batchMAXMESSFIX.equals("1"),batchMAXRECORDS,batchDEE,batchUSEEXCLUDE,batchOVERRIDEVERSION,batchLOCALE,batchESCAPEVARIABLES.equals("1"));
                        ExportUpdate.updateXliff();
                        // turn off the flag.
                        batchUPDATE = "0";
                    } else if (batchEXCLUDEEXPORT.equals("1")){
                        // Exclude export logs the same message key as update but calls the exclude
                        // export on TDTExport, which then writes to the exclude directory.
                        DBhandler.writeToLog("tdtoolkit10", "tdtoolkit");
                        ExportUpdate = new TDTExport(DBhandler,batchDE,batchDR,batchSL,batchTL,batchPRODUCT,batchSIZEUNIT,batchMAXMESSFIX.equals("1"),batchMAXRECORDS,batchDEE,batchUSEEXCLUDE,batchOVERRIDEVERSION,batchLOCALE,batchESCAPEVARIABLES.equals("1"));
                        ExportUpdate.excludeExportXliff();
                        // turn off the flag.
                        batchEXCLUDEEXPORT = "0";
                    }  else if (batchADDLANGFLAG.equals("1")){
                        DBhandler.writeToLog("tdtoolkit11", "tdtoolkit");
                        // The language comes from the text after -ADDLANG. The flag stays "1"
                        // after this branch so that main can see an add-language run happened, and
                        // main clears it before the PMP passes.
                        AddLang = new TDTAddLanguage(DBhandler,batchADDLANG,batchSYSTEMEXIT.equals("1"),batchMAXMESSFIX.equals("1"),batchLOCALE,batchVERSION);
                        AddLang.addLanguage();
                        // no need to turn off the flag.
                    }  else if (batchUPDATEPMPFLAG.equals("1")){
                        DBhandler.writeToLog("tdtoolkit12", "tdtoolkit");
                        // The PMP update receives the PMP name, the version (which may be "None"),
                        // the language list from -LANG or from main, and the locale. Its flag is
                        // cleared afterwards, which is why main sets it to "1" again before every
                        // pass.
                        PMPUPDATE = new TDTUpdatePMP(DBhandler,batchUPDATEPMP,batchVERSION,batchSYSTEMEXIT.equals("1"),batchMAXMESSFIX.equals("1"),batchOVERRIDEEN.equals("1"),batchPMPLANG,batchLOCALE,batchEXITONDOMAINERROR.equals("1"));
                        PMPUPDATE.updatePMP();
                        // turn off the flag.
                        batchUPDATEPMPFLAG = "0";
                    }  else if (batchCOMPAREFLAG.equals("1")){
                        DBhandler.writeToLog("tdtoolkit13", "tdtoolkit");
                        // The compare branch and the branch after it build different classes from
                        // the same four values: handler, size unit, record limit and escape
                        // setting.
                        TDTDatabaseDiff dbDiff = new TDTDatabaseDiff(DBhandler,batchSIZEUNIT,batchMAXRECORDS,batchESCAPEVARIABLES.equals("1"));

                        dbDiff.compare();
                        // turn off the flag.
                        batchCOMPAREFLAG = "0";
                    } else if (batchCOMPAREFLAGMAXDEMO.equals("1")){
                        DBhandler.writeToLog("tdtoolkit14", "tdtoolkit");
                        TDTMaxdemoDoNotTranslateList dbDiffUpgrade = new TDTMaxdemoDoNotTranslateList(DBhandler,batchSIZEUNIT,batchMAXRECORDS,batchESCAPEVARIABLES.equals("1"));
                        dbDiffUpgrade.compare();
                        // turn off the flag.
                        batchCOMPAREFLAGMAXDEMO = "0";
                    } else if (batchCHECKDUP.equals("1")){
                        DBhandler.writeToLog("tdtoolkit15", "tdtoolkit");
                        TDTDupCheck chkDup = new TDTDupCheck(DBhandler);
                        chkDup.checkDup();
                        // turn off the flag.
                        batchCHECKDUP = "0";
                    } else if (batchREPORTLABFIX.equals("1")){
                        DBhandler.writeToLog("tdtoolkit16", "tdtoolkit");
                        TDTReportLabelFix repFix = new TDTReportLabelFix(DBhandler, batchSIZEUNIT, batchMAXRECORDS, batchESCAPEVARIABLES.equals("1"));
                        repFix.fixLabels();
                        // turn off the flag.
                        batchREPORTLABFIX = "0";
                    } else if (batchADDMAXIMODATA.equals("1")){
                        DBhandler.writeToLog("tdtoolkit17", "tdtoolkit");
                        TDTAddMaximoData addMax = new TDTAddMaximoData(DBhandler,batchSIZEUNIT,batchMAXRECORDS,batchESCAPEVARIABLES.equals("1"));
                        addMax.addData();
                        // turn off the flag.
                        batchADDMAXIMODATA = "0";
                    } else if (batchCHECKTRANSLATION.equals("1")){
	                    DBhandler.writeToLog("tdtoolkit18", "tdtoolkit");
                        // Translation check and domain check use the same class built the same way
                        // with the verbose setting, and differ only in the method they call.
                        TDTCheckTranslation checkDB = new TDTCheckTranslation(DBhandler,batchVERBOSE.equals("1"));
                        checkDB.checkDatabase();
                        // turn off the flag.
                        batchCHECKTRANSLATION = "0";
                    } else if (batchCHECKDOMAINS.equals("1")){
                        DBhandler.writeToLog("tdtoolkit19", "tdtoolkit");
                        TDTCheckTranslation checkDB = new TDTCheckTranslation(DBhandler,batchVERBOSE.equals("1"));
                        checkDB.checkDomains();
                        // turn off the flag.
                        batchCHECKDOMAINS = "0";
                    } else if (batchRESETSTARTCENTERS.equals("1")){
                        DBhandler.writeToLog("tdtoolkit20", "tdtoolkit");
                        // Start-center reset is done directly by the handler, without a separate
                        // worker object.
                        DBhandler.resetStartCenter();
                        // turn off the flag.
                        batchRESETSTARTCENTERS = "0";
                    } else if (batchFIXTDTVERSION.equals("1")){
                        DBhandler.writeToLog("tdtoolkit21", "tdtoolkit");
                        TDTUpdateTDTVersion updateTDTVersion = new TDTUpdateTDTVersion(DBhandler);
                        updateTDTVersion.updateTDTVersion();
                        // turn off the flag.
                        batchFIXTDTVERSION = "0";
                    }                    
                }  catch (Exception e) {
                    // Any exception from the logging steps or from a job is written out with every
                    // stack frame. The connection and log are then closed and the process exits
                    // with 100 whether or not -SYSTEMEXIT was given, so no further PMP passes run.
                    DBhandler.writeToLogInternally(e.toString());
                    for (StackTraceElement stack : e.getStackTrace()){
                        DBhandler.writeToLogInternally(stack.toString());
                    }
                    DBhandler.closeConnection();
                    DBhandler.closeLog();
                    
                    System.exit(100);
                }
                 
		} 
        
        // Normal end of a run: the connection opened by autoLogon and the log are closed before
        // the next run. This also happens when logon failed and -SYSTEMEXIT was not given.
        DBhandler.closeConnection();
        DBhandler.closeLog();
        // With -SYSTEMEXIT the JVM ends here after the first run with the job's error code, so
        // main's PMP passes after an -IMPORT or -ADDLANG run never start in that case.
        if (batchSYSTEMEXIT.equals("1")) System.exit(DBhandler.getErrorCode());
    } // end runBatch
    
    
    
    
    
	// This is use to parse the command line parameters.
    public static int parseArguments(String[] args) {
    	
    	// Only the counter, the logged command line and the command flags are reset. Every option
    	// field keeps its earlier value unless an argument replaces it.
    	count_illegal_params = 0; // reset count.
        commandLine = "";
        // The command flags start unset for the same reason.
        batchEXPORT = batchIMPORT = batchUPDATE = batchADDLANGFLAG = batchUPDATEPMPFLAG = batchCOMPAREFLAG = batchCOMPAREFLAGMAXDEMO = "0";
        batchCHECKDUP = batchREPORTLABFIX = batchEXCLUDEEXPORT = batchADDMAXIMODATA = batchCHECKTRANSLATION = batchCHECKDOMAINS = "0";
        batchRESETSTARTCENTERS = batchFIXTDTVERSION = "0";
            	
        // Every test below is a separate if, not an else-if, so each argument is checked against
        // every prefix. A value is the rest of the argument after its prefix, in its original
        // case, with one leading and one trailing quote removed, so "-sl\"de\"" gives "de".
        for (int i=0;i<args.length;i++) {
            // Example: {"-EXPORT", "-MXE.DB.PASSWORDxyz"} logs as "-EXPORT
            // -MXE.DB.PASSWORD[Password removed] ", so no password text reaches the log through
            // this string.
            if (args[i].toUpperCase().startsWith("-MXE.DB.PASSWORD")) {
                commandLine = commandLine+"-MXE.DB.PASSWORD[Password removed] ";
            } else if (args[i].toUpperCase().startsWith("-MXE.DB.DB2SSLTRUSTSTOREPASSWORD")) {
                commandLine = commandLine+"-MXE.DB.DB2SSLTRUSTSTOREPASSWORD[Password removed] ";
            } else {
                commandLine = commandLine+args[i]+" ";
            }
        	            	
            // The PMP copy drops -IMPORT, -TL, -ADDLANG and -VERSION, because each PMP pass in
            // main writes its own -PMPUPDATE, -VERSION and -LANG in front of this text.
            if (args[i].toUpperCase().startsWith("-MXE.DB.PASSWORD")) {
                commandLinePMP = commandLinePMP+"-MXE.DB.PASSWORD[Password removed] ";
            } else if (args[i].toUpperCase().startsWith("-IMPORT") || args[i].toUpperCase().startsWith("-TL") || args[i].toUpperCase().startsWith("-ADDLANG") || args[i].toUpperCase().startsWith("-VERSION")){
                // skip.
            } else if (args[i].toUpperCase().startsWith("-MXE.DB.DB2SSLTRUSTSTOREPASSWORD")) {
                commandLinePMP = commandLinePMP+"-MXE.DB.DB2SSLTRUSTSTOREPASSWORD[Password removed] ";
            } else {
                commandLinePMP = commandLinePMP+args[i]+" ";
            }
        	
    		// Directory values replace the "[Use_Default]" sentinel, so they skip the TDTConstants
    		// defaults at the end of this method.
    		if (args[i].toUpperCase().startsWith("-DR")) {
    			String lenCount = "-DR";
    			batchDR = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    		} 
    		if (args[i].toUpperCase().startsWith("-DE")) {
    			String lenCount = "-DE";
    			batchDE = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    		}
    		if (args[i].toUpperCase().startsWith("-DI")) {
    			String lenCount = "-DI";
    			batchDI = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    		}  
    		if (args[i].toUpperCase().startsWith("-MXE.DB.DRIVER")) {
    			String lenCount = "-MXE.DB.DRIVER";
    			// Each explicit connection argument sets batchLMP to "0", so giving any one of
    			// them selects the explicit-properties route in autoLogon, unless -LMP comes
    			// later.
    			batchMXE_DB_DRIVER = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchLMP = "0"; // use command line.
    		}
    		if (args[i].toUpperCase().startsWith("-MXE.DB.URL")) {
    			String lenCount = "-MXE.DB.URL";
    			batchMXE_DB_URL = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchLMP = "0"; // use command line.
    		}    
    		if (args[i].toUpperCase().startsWith("-MXE.DB.USER")) {
    			String lenCount = "-MXE.DB.USER";
    			batchMXE_DB_USER = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchLMP = "0"; // use command line.
    			// The schema defaults from the user only while it is still unset, so order
    			// matters. "-MXE.DB.USERu -MXE.DB.SCHEMAOWNERs" ends with "s" because the later
    			// argument overwrites it, and "-MXE.DB.SCHEMAOWNERs -MXE.DB.USERu" also keeps "s"
    			// because the sentinel is already gone. A system property "mxe.db.schemaowner" is
    			// tried before an environment variable of the same name.
    			if (batchMXE_DB_SCHEMA.equals("[Use_Default]")) {
    				System.getProperties();
    				System.getenv(); 
    				if (System.getProperty("mxe.db.schemaowner") != null){  // Test for System property
    					batchMXE_DB_SCHEMA = System.getProperty("mxe.db.schemaowner");
    				} else if (System.getenv("mxe.db.schemaowner") != null){  // or environment variable.    				
            			batchMXE_DB_SCHEMA = System.getenv("mxe.db.schemaowner");
    				} else {    				    			    			           			
	        			batchMXE_DB_SCHEMA = batchMXE_DB_USER;
    				}
    			}   						   			
    		}    
    		if (args[i].toUpperCase().startsWith("-MXE.DB.PASSWORD")) {
    			String lenCount = "-MXE.DB.PASSWORD";
    			batchMXE_DB_PASSWORD = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchLMP = "0"; // use command line.
    		}
    		if (args[i].toUpperCase().startsWith("-MXE.DB.SCHEMAOWNER")) {
    			String lenCount = "-MXE.DB.SCHEMAOWNER";
    			batchMXE_DB_SCHEMA = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchLMP = "0"; // use command line.
    		}  
    		if (args[i].toUpperCase().startsWith("-MXE.MT.ENABLED")) {
    			String lenCount = "-MXE.MT.ENABLED";
    			batchMXE_MT_ENABLED = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchLMP = "0"; // use command line.
    		} 
    		if (args[i].toUpperCase().startsWith("-MXE.MT.DB.ADMINUSER")) {
    			String lenCount = "-MXE.MT.DB.ADMINUSER";
    			batchMXE_MT_DB_ADMINUSER = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchLMP = "0"; // use command line.
    		}  
    		if (args[i].toUpperCase().startsWith("-MXE.DB.DB2SSLCONNECTION")) {
    			String lenCount = "-MXE.DB.DB2SSLCONNECTION";
    			batchMXE_DB_DB2SSLCONNECTION = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchLMP = "0"; // use command line.
    		}   
    		if (args[i].toUpperCase().startsWith("-MXE.DB.DB2SSLTRUSTSTORELOCATION")) {
    			String lenCount = "-MXE.DB.DB2SSLTRUSTSTORELOCATION";
    			batchMXE_DB_DB2SSLTRUSTSTORELOCATION = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchLMP = "0"; // use command line.
    		}  
    		if (args[i].toUpperCase().startsWith("-MXE.DB.DB2SSLTRUSTSTOREPASSWORD")) {
    			String lenCount = "-MXE.DB.DB2SSLTRUSTSTOREPASSWORD";
    			batchMXE_DB_DB2SSLTRUSTSTOREPASSWORD = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchLMP = "0"; // use command line.
    		}
    		// -LMP restores the handler's own settings route, but only until a later explicit
    		// connection argument sets batchLMP to "0" again.
    		if (args[i].toUpperCase().startsWith("-LMP")){
    			batchLMP = "1"; // use Maximo.properties.
    		} 
    		if (args[i].toUpperCase().startsWith("-SL")) {
    			String lenCount = "-SL";
    			batchSL = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    		}
    		if (args[i].toUpperCase().startsWith("-TL")) {
    			String lenCount = "-TL";
    			batchTL = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			// Copies the target language into the locale only the first time, while it still
    			// holds "NONE". Example: "-TLfr -TLde" leaves the locale at "fr" and the target
    			// language at "de".
    			if (batchLOCALE.equals("NONE")) batchLOCALE = batchTL;
    		}
    		if (args[i].toUpperCase().startsWith("-LOCALE")) {
    			String lenCount = "-LOCALE";
    			batchLOCALE = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    		}
    		// Each command flag adds one to the counter. Example: "-EXPORT -IMPORT" gives 2, so
    		// main prints the usage and runs nothing, although the directory clearing below has
    		// already happened.
    		if (args[i].toUpperCase().startsWith("-EXPORT")) {
    			batchEXPORT = "1";
    			count_illegal_params++;
    		}
    		if (args[i].toUpperCase().startsWith("-IMPORT")) {
    			batchIMPORT = "1";
    			count_illegal_params++;
    		}
    		if (args[i].toUpperCase().startsWith("-UPDATE")) {
    			batchUPDATE = "1";
    			count_illegal_params++;
    		}
    		if (args[i].toUpperCase().startsWith("-USEMAXROWSTAMP")) {
    			batchUSEMRS = "1";
    		}    
    		if (args[i].toUpperCase().startsWith("-USEMRS")) {
    			batchUSEMRS = "1";
    		}    
    		if (args[i].toUpperCase().startsWith("-ADDLANG")) {
    			String lenCount = "-ADDLANG";
    			batchADDLANG = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchADDLANGFLAG = "1"; 
    			count_illegal_params++;
    		}
    		if (args[i].toUpperCase().startsWith("-PMPUPDATE")) {
    			String lenCount = "-PMPUPDATE";
    			batchUPDATEPMP = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchUPDATEPMPFLAG = "1";
    			// The PMP name also becomes the product, so a -PRODUCT argument placed before
    			// -PMPUPDATE is overwritten, and one placed after it wins.
    			batchPRODUCT = batchUPDATEPMP;
    			count_illegal_params++;
    		}
    		if (args[i].toUpperCase().startsWith("-PRODUCT")) {
    			String lenCount = "-PRODUCT";
    			batchPRODUCT = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    		}   
    		
    		// version.
    		if (args[i].toUpperCase().startsWith("-VERSION")) {
    			String lenCount = "-VERSION";
    			// The value is upper-cased after the quotes are removed, so "-VERSIONv7610-83"
    			// becomes "V7610-83" and then passes checkVersion.
    			batchVERSION = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    			batchVERSION = batchVERSION.toUpperCase(); // returns a String converted to upper case
    		}   
    		// -SUBYTE switches the size unit from "char" to "byte" for the workers that take a
    		// size unit.
    		if (args[i].toUpperCase().startsWith("-SUBYTE")) {
    			batchSIZEUNIT = "byte";
    		}   
    		
    		if (args[i].toUpperCase().startsWith("-SYSTEMEXIT")) {
    			batchSYSTEMEXIT = "1";
    		} 
    		
    		if (args[i].toUpperCase().startsWith("-COMPARE")) {
    			batchCOMPAREFLAG = "1";
    			count_illegal_params++;
    		}
    		if (args[i].toUpperCase().startsWith("-MAXDEMODNTL")) {
    			batchCOMPAREFLAGMAXDEMO = "1";
    			count_illegal_params++;
    		}

    		if (args[i].toUpperCase().startsWith("-CHECKDUP")) {
    			batchCHECKDUP = "1"; 
    			count_illegal_params++;
    		}
    		
    		// Turns off the MAXMESSAGES fix, which is otherwise passed as true to export, import,
    		// add-language and PMP update.
    		if (args[i].toUpperCase().startsWith("-NOMAXMESSFIX")) {
    			batchMAXMESSFIX = "0"; 
    		}
    		
    		if (args[i].toUpperCase().startsWith("-FIXREPORTLABEL")) {
    			batchREPORTLABFIX = "1"; 
    			count_illegal_params++;
    		}
    		
    		if (args[i].toUpperCase().startsWith("-ADDMAXIMODATA")) {
    			batchADDMAXIMODATA = "1"; 
    			count_illegal_params++;
    		}
    		
    		if (args[i].toUpperCase().startsWith("-CHECKTRANSLATION")) {
    			batchCHECKTRANSLATION = "1"; 
    			count_illegal_params++;
    		}

    		if (args[i].toUpperCase().startsWith("-CHECKDOMAINS")) {
    			batchCHECKDOMAINS = "1"; 
    			count_illegal_params++;
    		}
    		if (args[i].toUpperCase().startsWith("-RESETSTARTCENTERS")) {
    			batchRESETSTARTCENTERS = "1"; 
    			count_illegal_params++;
    		}
    		if (args[i].toUpperCase().startsWith("-VERBOSE")) {
    			batchVERBOSE = "1"; 
    		}
    		
                
    		// max records.
    		if (args[i].toUpperCase().startsWith("-MAXRECORDS")) {
    			String lenCount = "-MAXRECORDS";
                String value = "";
    			value = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
                try {
                    batchMAXRECORDS = Integer.parseInt(value); 
                } catch (Exception e) {
                    batchMAXRECORDS = 0;
                    count_illegal_params = 2;
                }
    		}      
            
            // exclude export
    		if (args[i].toUpperCase().startsWith("-EXCLUDEEXPORT")) {
    			batchEXCLUDEEXPORT = "1"; 
    			count_illegal_params++;
    		}           
            
    		if (args[i].toUpperCase().startsWith("-USEEXCLUDE")) {
    			batchUSEEXCLUDE = "1"; 
    		}     
            
    		if (args[i].toUpperCase().startsWith("-OVERRIDEEN")) {
    			batchOVERRIDEEN = "1"; 
    		}  
            
            if (args[i].toUpperCase().startsWith("-EXITONDOMAINERROR")) {
    			batchEXITONDOMAINERROR = "1"; 
    		}  
            
            
            //-DONTESCAPEVARIABLES
            if (args[i].toUpperCase().startsWith("-DONTESCAPEVARIABLES")) {
    			batchESCAPEVARIABLES = "0"; 
    		}  
            
            // Override version
            if (args[i].toUpperCase().startsWith("-OVERRIDEVERSION")) {
    			String lenCount = "-OVERRIDEVERSION";
    			batchOVERRIDEVERSION = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
    		}

            // override lang
            if (args[i].toUpperCase().startsWith("-LANG")) {
    			// An empty -LANG falls back to "ALL" rather than an empty language list.
    			String lenCount = "-LANG";
    			batchPMPLANG = removeQuote(args[i].substring(lenCount.length(),args[i].length()));
                if (batchPMPLANG.equals("")) batchPMPLANG = "ALL";
    		}
            
            if (args[i].toUpperCase().startsWith("-FIXTDTVERSION")) {
    			batchFIXTDTVERSION = "1"; 
    			count_illegal_params++;
    		}
            
            // Only records the switch. main makes the expander calls, and this flag does not add
            // to the command count.
            if (args[i].toUpperCase().startsWith("-USEEXPANDER")) {
    			batchUSEEXPANDER = "1"; 
    		}

		} // end for loop.
        
        
        // Fall back to the default directories where none were given.
        if (batchDR.equals("[Use_Default]")) batchDR = TDTConstants.getDefaultRerenceDir();
        if (batchDE.equals("[Use_Default]")) batchDE = TDTConstants.getDefaultExportDir();
        if (batchDEE.equals("[Use_Default]")) batchDEE = TDTConstants.getDefaultExcludeDir();
        // A given directory loses one trailing separator before TDTConstants adds the target
        // language, so "/data/in/" becomes "/data/in". Only the last separator is removed, so
        // "/data/in//" becomes "/data/in/".
        if (batchDI.equals("[Use_Default]")) {
            batchDI = TDTConstants.getDefaultImportDir(batchTL);
        } else {
            if (batchDI.endsWith(File.separator)) batchDI = batchDI.substring(0,batchDI.lastIndexOf(File.separator));
            batchDI = TDTConstants.getImportDir(batchDI,batchTL);
        }
        
        // Create the directories if they do not exists.
        File checkDir = new File(batchDR);
        // A directory that cannot be created is only reported on the console. Parsing continues
        // and the job later works with the path as given.
        if (!checkDir.exists()) {
            if (!checkDir.mkdirs()) {
                System.out.println("Unable to create directory "+batchDR);
            }   
        }
        checkDir = new File(batchDE);
        if (!checkDir.exists()) {
	        if (!checkDir.mkdirs()) {
	            System.out.println("Unable to create directory "+batchDE);
	        }
        }
        
        // Export and update first empty the export directory by deleting each entry directly
        // inside it. This is not recursive, and a subdirectory that still holds files fails to
        // delete and is only reported. This happens during parsing, before main checks the command
        // count.
        if (batchEXPORT.equals("1") || batchUPDATE.equals("1")) {
            checkDir = new File(batchDE);
            File[] fileList = checkDir.listFiles();
	        for (int i=0;i<fileList.length;i++){
                if (!fileList[i].delete()){
                    System.out.println("Unable to delete file "+fileList[i].getPath());
                }
            }    
        } 
        
        checkDir = new File(batchDEE);
        if (!checkDir.exists()) {
	        if (!checkDir.mkdirs()) {
	            System.out.println("Unable to create directory "+batchDEE);
	        }
        }
        
        // Exclude export empties the exclude directory in the same way before the job runs.
        if (batchEXCLUDEEXPORT.equals("1")) {
            checkDir = new File(batchDEE);
            File[] fileList = checkDir.listFiles();
	        for (int i=0;i<fileList.length;i++){
                if (!fileList[i].delete()){
                    System.out.println("Unable to delete file "+fileList[i].getPath());
                }
            }    
        }

        // Values above 1 also mean failure to main: more than one command was given, or
        // -MAXRECORDS could not be parsed.
        return count_illegal_params; // 1 = true/good; 0 = false/bad
    } // end parseArguments   
    
    
    
    
	// Check version format and returns true if the format is correct.
    public static boolean checkVersion(String version){
        // Accepts "V", then an integer, then "-", then an integer, with spaces allowed around
        // either number. Example: "V7610-83" gives true, "V7.6-1" fails on "7.6", and "V-5" fails
        // on the empty first number.
        if (version == null) return false;
        if (!version.startsWith("V")) return false;
        if (version.indexOf("-") == -1) return false;
        
        try {
            // Splits at the first dash only, so "V1-2-3" leaves "2-3" as the second number, which
            // fails to parse and returns false.
            String first_num = version.substring(1,version.indexOf('-')).trim();
            String second_num = version.substring(version.indexOf('-')+1).trim();
            Integer.parseInt(first_num);
            Integer.parseInt(second_num);
        } catch (NumberFormatException e){
            return false;
        }
                
        return true;            
    } // end checkVersion    
    
    
	// this removes quote 
    private static String removeQuote(String removeString){
        
        // Strips at most one quote from each end, so "\"a\"" becomes "a" and a lone quote becomes
        // the empty string. Quotes inside the value are left alone.
        if (removeString.startsWith("\"")) {
            removeString = removeString.substring(1,removeString.length());
        }
        
        if (removeString.endsWith("\"")) {
            removeString = removeString.substring(0,removeString.length()-1);            
        }

        return removeString;
    } // end removeQuote

    
    
    
    /**
     * Parses the arguments first and runs a job only when exactly one command was counted. After
     * an import or add-language job it runs PMP update passes, and every path that reaches the end
     * exits with 0.
     */
    public static void main(String args[]) {  
        
        // test the parameters
        if (parseArguments(args) == 1) {
            
            // The expander runs before the first job, with only the arguments matching
            // usedByExpander, and must return here for the batch to continue.
            if (batchUSEEXPANDER.equals("1")) runTDTDynamicTranslationExpander(args);
            
			TDToolkit tdt = new TDToolkit();
			tdt.runBatch();
			// After an import or an add-language run, each PMP is updated for that language. The
			// flags read here survive runBatch because those two branches do not clear them.
			if (batchIMPORT.equals("1") || batchADDLANGFLAG.equals("1")) {
				String batchLang = "";
				
				// This separate handler is kept silent and used only for version lookups and
				// domain resets between passes. Its explicit route passes only user, password,
				// URL, driver and schema, unlike construcProperties.
				TDTDBHandler DBhandlerBatch = new TDTDBHandler();
				DBhandlerBatch.setSilent(true);
				if (batchLMP.equals("1")){
					DBhandlerBatch.connectToMaximoDatabase();
				} else if (!batchMXE_DB_URL.equals("url")) {
					DBhandlerBatch.connectToDatabase(batchMXE_DB_USER,batchMXE_DB_PASSWORD,batchMXE_DB_URL,batchMXE_DB_DRIVER,batchMXE_DB_SCHEMA);
				}
				if (DBhandlerBatch.getConnection() == null) {
					// Without a connection, main returns at once and skips every PMP pass and the
					// exit call at the end of main.
					return;
				}
				// An import uses the target language, and an add-language run uses the language
				// given after -ADDLANG.
				if (batchIMPORT.equals("1")){
					batchLang = batchTL;
				} else {
					batchLang = batchADDLANG;
				}
				
				// update pmps.
				batchIMPORT = "0";
				// Both flags are cleared so that the next runBatch call falls through the earlier
				// import and add-language branches to the PMP update branch.
				batchADDLANGFLAG = "0";
                
                // The job language, upper-cased, becomes the -LANG value for every pass, replacing
                // any -LANG from the command line.
                batchPMPLANG = batchLang.toUpperCase();
                
                // update each PMP listed in the default PMP file.
                ArrayList<String> defaultPMPs = readTDTDefaultPMP(defaultPMP);
                // One pass per entry read from the default PMP file. If the file is missing the
                // list is empty, and only the final pass after this loop runs.
                Iterator itPMP = defaultPMPs.iterator();
                while (itPMP.hasNext()){
                    
                    // Domain tracking on the lookup handler is reset before each pass, so each
                    // pass starts without the previous pass's domains.
                    DBhandlerBatch.resetdomainsToUpdateAfterAnalysis();
                    // The flag is set again on every pass because runBatch clears it after each
                    // PMP update.
                    batchUPDATEPMPFLAG = "1";
                    batchUPDATEPMP = (String)itPMP.next();
                    String lookupVersion = "";
                    String alias = "";
                    // An entry of the form "name:alias", for example "pmpA:aliasB", splits into
                    // the name "pmpA" and the alias "aliasB". A colon at position 0 is not treated
                    // as a separator.
                    if (batchUPDATEPMP.indexOf(":")>0) {
                        alias = batchUPDATEPMP.substring(batchUPDATEPMP.indexOf(":")+1,batchUPDATEPMP.length());
                        batchUPDATEPMP = batchUPDATEPMP.substring(0,batchUPDATEPMP.indexOf(":"));
                        lookupVersion = DBhandlerBatch.getXLIFFVersion(batchUPDATEPMP,batchLang);
                        // If no valid version is found under the name, the version is looked up
                        // under the alias instead.
                        if (!checkVersion(lookupVersion)) {
                            lookupVersion = DBhandlerBatch.getXLIFFVersion(alias,batchLang);
                        }
                    } else {
                        lookupVersion = DBhandlerBatch.getXLIFFVersion(batchUPDATEPMP,batchLang);
                    }
                    batchPRODUCT = batchUPDATEPMP;
                    
ArrayList<String> expanderArgsForPMPs = new ArrayList();
                    // With a valid version, the pass runs the version check in runBatch and logs
                    // it in its command line. Otherwise batchVERSION becomes "None", so runBatch
                    // skips the check and the worker receives "None".
                    if (checkVersion(lookupVersion)) {
                        batchVERSION = lookupVersion;
                        commandLine = "-PMPUPDATE"+batchUPDATEPMP+" -VERSION"+batchVERSION+" -LANG"+batchPMPLANG+" "+commandLinePMP;
expanderArgsForPMPs.add("-PMPUPDATE"+batchUPDATEPMP);
expanderArgsForPMPs.add("-VERSION"+batchVERSION);
expanderArgsForPMPs.add("-LANG"+batchPMPLANG);
                    } else {
                        batchVERSION = "None";
                        commandLine = "-PMPUPDATE"+batchUPDATEPMP+" -LANG"+batchPMPLANG+" "+commandLinePMP;
expanderArgsForPMPs.add("-PMPUPDATE"+batchUPDATEPMP);
expanderArgsForPMPs.add("-LANG"+batchPMPLANG);
                    }

// Before each pass the expander gets this pass's -PMPUPDATE, -VERSION and -LANG first, followed by
// the original arguments that match addToExpander.
if (batchUSEEXPANDER.equals("1")) {runTDTDynamicTranslationExpander(args,expanderArgsForPMPs);}
System.out.println();
                    // The same instance runs again, and autoLogon opens a new connection for its
                    // handler on each call.
                    tdt.runBatch();
                }
				
				// Run the PMP update once more for the current PMP.
				System.out.println();
				// One more pass after the loop uses whatever batchUPDATEPMP now holds. That is the
				// last list entry's name, already split from its alias, or "common_pmp" or its
				// last value when the list was empty.
				DBhandlerBatch.resetdomainsToUpdateAfterAnalysis();
				batchUPDATEPMPFLAG = "1";
                String lookupVersion = "";
                String alias = "";
                if (batchUPDATEPMP.indexOf(":")>0) {
                    alias = batchUPDATEPMP.substring(batchUPDATEPMP.indexOf(":")+1,batchUPDATEPMP.length());
                    batchUPDATEPMP = batchUPDATEPMP.substring(0,batchUPDATEPMP.indexOf(":"));
                    lookupVersion = DBhandlerBatch.getXLIFFVersion(batchUPDATEPMP,batchLang);
                    if (!checkVersion(lookupVersion)) {
                        lookupVersion = DBhandlerBatch.getXLIFFVersion(alias,batchLang);
                    }
                } else {
                    lookupVersion = DBhandlerBatch.getXLIFFVersion(batchUPDATEPMP,batchLang);
                }
                batchPRODUCT = batchUPDATEPMP;
                ArrayList<String> expanderArgsForPMPs = new ArrayList();
                // The version choice and the expander arguments for this pass follow the same
                // rules as in the loop.
                if (checkVersion(lookupVersion)) {
                    batchVERSION = lookupVersion;
                    commandLine = "-PMPUPDATE"+batchUPDATEPMP+" -VERSION"+batchVERSION+" -LANG"+batchPMPLANG+" "+commandLinePMP;
expanderArgsForPMPs.add("-PMPUPDATE"+batchUPDATEPMP);
expanderArgsForPMPs.add("-VERSION"+batchVERSION);
expanderArgsForPMPs.add("-LANG"+batchPMPLANG);
                    
                    
                } else {
                    batchVERSION = "None";
                    commandLine = "-PMPUPDATE"+batchUPDATEPMP+" -LANG"+batchPMPLANG+" "+commandLinePMP;
expanderArgsForPMPs.add("-PMPUPDATE"+batchUPDATEPMP);
expanderArgsForPMPs.add("-LANG"+batchPMPLANG);
                }

if (batchUSEEXPANDER.equals("1")) {runTDTDynamicTranslationExpander(args,expanderArgsForPMPs);}
System.out.println();
                // This pass runs on a new instance, so it uses a new handler.
                TDToolkit tdt2 = new TDToolkit();
                tdt2.runBatch();                
				// Only the lookup handler is closed here, because each runBatch call has already
				// closed its own handler.
				DBhandlerBatch.closeConnection();
			}             
        } else if (batchMAXRECORDS > 0) {
            // no single command given, show the usage.
            System.out.println("TDToolkit");
            System.out.println("For use with Java JDK 1.5 or higher");
            System.out.println("Copyright (c) Sample Vendor 2006.  All rights reserved.");
            System.out.println();
            System.out.println("Commands");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-EXPORT                           |Export the database to XLIFF files.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-DE");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SL");
            System.out.println("                                  |-TL");
            System.out.println("                                  |-USEMAXROWSTAMP");
            System.out.println("                                  |-USEMRS");
            System.out.println("                                  |-PRODUCT");
            System.out.println("                                  |-SUBYTE");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-MAXRECORDS");
            System.out.println("                                  |-USEEXCLUDE");
            System.out.println("                                  |-OVERRIDEVERSION");
            System.out.println("                                  |-DONTESCAPEVARIABLES");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-IMPORT                           |Import a set of XLIFF files.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-DI");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-TL");
            System.out.println("                                  |-USEMAXROWSTAMP");
            System.out.println("                                  |-USEMRS");
            System.out.println("                                  |-VERSION");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-OVERRIDEEN");
            System.out.println("                                  |-NOMAXMESSFIX");
            System.out.println("                                  |-LOCALE");
            System.out.println("                                  |-DONTEXITONDOMAINERROR");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-UPDATE                           |Update a set of XLIFF files.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-DE");
            System.out.println("                                  |-DR");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SL");
            System.out.println("                                  |-TL");
            System.out.println("                                  |-USEMAXROWSTAMP");
            System.out.println("                                  |-USEMRS");
            System.out.println("                                  |-PRODUCT");
            System.out.println("                                  |-SUBYTE");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-MAXRECORDS");
            System.out.println("                                  |-USEEXCLUDE");
            System.out.println("                                  |-OVERRIDEVERSION");
            System.out.println("                                  |-DONTESCAPEVARIABLES");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-ADDLANG<language>                |Add a secondary language to the database.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-DI");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-NOMAXMESSFIX");
            System.out.println("                                  |-VERSION");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-PMPUPDATE<pmp_name>              |Update translation(s) for a PMP.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-DI");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-VERSION");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-NOMAXMESSFIX");
            System.out.println("                                  |-LANG");
            System.out.println("                                  |-LOCALE");
            System.out.println("                                  |-DONTEXITONDOMAINERROR");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-COMPARE                          |Compare a Maximo and Maxdemo database.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-MAXRECORDS");
            System.out.println("                                  |-DONTESCAPEVARIABLES");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-CHECKDUP                         |Check XLIFF files for duplicates.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-FIXREPORTLABEL                   |Add missing Resource name to the ReportLabel");
            System.out.println("                                  |xliff files if necessary.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-DONTESCAPEVARIABLES");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-ADDMAXIMODATA                    |Add Maximo data to Maxdemo XLIFF files.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SUBYTE");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-DONTESCAPEVARIABLES");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-EXCLUDEEXPORT                    |Export exclude files.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-DE");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-USEMAXROWSTAMP");
            System.out.println("                                  |-USEMRS");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-MAXRECORDS");
            System.out.println("                                  |-DONTESCAPEVARIABLES");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MAXDEMODNTL                      |Compare a Maxdemo and Maximo database.");
            System.out.println("                                  |Used to generate TDTDoNotTranslate_Maxdemo.xml");
            System.out.println("                                  |to identify Maxdemo records.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-MAXRECORDS");
            System.out.println("                                  |-DONTESCAPEVARIABLES");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-CHECKTRANSLATION                 |Check database translation aginst XLIFF files.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-MAXRECORDS");
            System.out.println("                                  |-VERBOSE");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-CHECKDOMAINS                     |Check the domain integrity.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("                                  |-MAXRECORDS");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-RESETSTARTCENTERS                |Reset the Start Centers to refresh the labels");
            System.out.println("                                  |from the database.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-FIXTDTVERSION                    |Update the TDTVERSION table.");
            System.out.println("                                  |Valid options are,");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-SYSTEMEXIT");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-USEEXPANDER                      |Run the TDTDynamicTranslationExpander utility.");
            System.out.println("                                  |The utiiity is run to make sure the");
            System.out.println("                                  |translation fit the database.");
            System.out.println("                                  |The following flags are passed along,");
            System.out.println("                                  |-MXE.DB.DRIVER");
            System.out.println("                                  |-MXE.DB.URL");
            System.out.println("                                  |-MXE.DB.USER");
            System.out.println("                                  |-MXE.DB.PASSWORD");
            System.out.println("                                  |-MXE.DB.SCHEMAOWNER");
            System.out.println("                                  |-MXE.MT.ENABLED");
            System.out.println("                                  |-MXE.MT.DB.ADMINUSER");
            System.out.println("                                  |-MXE.DB.DB2SSLCONNECTION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTORELOCATION");
            System.out.println("                                  |-MXE.DB.DB2SSLTRUSTSTOREPASSWORD");
            System.out.println("                                  |-LMP");
            System.out.println("                                  |-IMPORT");
            System.out.println("                                  |-TL");
            System.out.println("                                  |-ADDLANG");
            System.out.println("                                  |-PMPUPDATE");
            System.out.println("                                  |-LANG");
            System.out.println("                                  |-VERSION");
            System.out.println("                                  |-NOUPDATE, not used by TDToolkit");
            System.out.println("                                  |-NOCONFIGURATION, not used by TDToolkit");
            System.out.println("                                  |-NOCONFIG, not used by TDToolkit");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("");
            System.out.println("");
            System.out.println("");
            System.out.println("Parameters");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-DR<reference_dir>                |The Reference directory used for update.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-DE<export_dir>                   |The Export directory.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-DI<import_dir>                   |The Import directory.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MXE.DB.DRIVER<driver>            |Override driver in maximo.properties.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MXE.DB.URL<url>                  |Override url in maximo.properties.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MXE.DB.USER<user>                |Override user in maximo.properties.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MXE.DB.PASSWORD<password>        |Override password in maximo.properties.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MXE.DB.SCHEMAOWNER<schema>       |Override schemaowner in maximo.properties.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MXE.MT.ENABLED<1|0>              |Override Multi-Tenancy flag.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MXE.MT.DB.ADMINUSER<user>        |Override Multi-Tenancy admin user.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MXE.DB.DB2SSLCONNECTION<t/f>     |Override SSL Connection, use true or false.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MXE.DB.DB2SSLTRUSTSTORELOCATION<loc>  |Override SSL Trust store location.");
            System.out.println("---------------------------------------+-----------------------------------------");
            System.out.println("-MXE.DB.DB2SSLTRUSTSTOREPASSWORD<pass> |Override SSL Trust store password.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-SL<source_languange>             |The source language for the XLIFF files.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-TL<target_languange>             |The target language for the XLIFF files.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-USEMAXROWSTAMP                   |Use the Maxrowstamp table.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-USEMRS                           |Use the Maxrowstamp table.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-PRODUCT<pmp_name>                |Specify product to get correct version.");
            System.out.println("                                  |Use this options with PMPs.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-SUBYTE                           |Use byte for size-unit in XLIFF.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-SYSTEMEXIT                       |Exit with System.exit(n) if an error occurs.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-MAXRECORDS                       |Maximum records per XLIFF files.");
            System.out.println("                                  |Defaults to 1000.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-USEEXCLUDE                       |Use exclude files for update or export.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-OVERRIDEEN                       |Force import of English XLIFF files.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-OVERRIDEVERSION<version>         |Use specified version in XLIFF files.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-NOMAXMESSFIX                     |Do not double apostrophes (') in MAXMESSAGES.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-LANG                             |Only process the specified languages.");
            System.out.println("                                  |Separate languages with commas.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-LOCALE<locale>                   |Normally the locale is set by -TL.");
            System.out.println("                                  |Use this parameter to over ride the locale.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-EXITONDOMAINERROR                |Stop import if there are duplicates");
            System.out.println("                                  |in the domains.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-VERBOSE                          |List record details during a check of the DB.");
            System.out.println("----------------------------------+----------------------------------------------");
            System.out.println("-DONTESCAPEVARIABLES              |Don't ecape the :Varables.");
            System.out.println("----------------------------------+----------------------------------------------");
        } else {
            // Reached when the command count is not 1 and the record limit is 0 or less, which
            // includes the 0 set when -MAXRECORDS could not be parsed.
            System.out.println("Unable to parse the value for -MAXRECORDS, please try again with the format -MAXRECORDSnnnn.\nFor example -MAXRECORDS1000 for 1000 records.");
        }
if (batchUSEEXPANDER.equals("1")) {System.exit(0);}
				// Every path that reaches this point exits with 0, so without -SYSTEMEXIT the
				// process exit code does not carry a job's error code.
				System.exit(0);	        
    } 
    
/**
 * Forwards only the arguments whose start matches an entry of usedByExpander, in their original
 * order and case. Example: {"-IMPORT", "-tlFR", "-SYSTEMEXIT"} passes {"-IMPORT", "-tlFR"}.
 */
private static void runTDTDynamicTranslationExpander(String[] args){
    
ArrayList<String> expandBatch = new ArrayList();
        for (String tdtArg : args){
            for (String used : usedByExpander){
                if (tdtArg.toUpperCase().startsWith(used)){
                    expandBatch.add(tdtArg);
                }
            }
        }
        
        String[] argExpand = expandBatch.toArray(new String[expandBatch.size()]);
        TDTDynamicTranslationExpander.main(argExpand);
}

/**
 * Starts from a copy of the pass-specific arguments, so they come first, and then appends the
 * original arguments that match addToExpander. Those are the connection values, -LMP and the
 * switches that only the expander reads.
 */
private static void runTDTDynamicTranslationExpander(String[] args, ArrayList<String> expanderArgsForPMPs){
    
ArrayList<String> expandBatch = new ArrayList(expanderArgsForPMPs);
        for (String tdtArg : args){
            for (String addTo : addToExpander){
                if (tdtArg.toUpperCase().startsWith(addTo)){
                    expandBatch.add(tdtArg);
                }
            }
        }
        
        String[] argExpand = expandBatch.toArray(new String[expandBatch.size()]);
        TDTDynamicTranslationExpander.main(argExpand);
}    
    
/**
 * A relative path, so it is resolved against the working directory the process was started in.
 */
public static String defaultPMP = "classes" + File.separator + "psdi" + File.separator + "xlate"+ File.separator +"TDTDefaultPMP.xml";
    
    /**
     * Returns the products listed in the given UTF-8 file, each as "name" or "name:alias". A
     * missing file gives an empty list, and a read error prints a message and returns the entries
     * collected so far.
     */
    public static ArrayList<String> readTDTDefaultPMP(String fileName){
        
        ArrayList<String> defaultPMPList = new ArrayList();        
        
		File fileExists = new File(fileName);
		if (!fileExists.exists()) {
            return defaultPMPList;
		}
        
        try { 
            String product = "";
            String alias = "";
            FileInputStream fis = new FileInputStream(fileName);
            InputStreamReader isr = new InputStreamReader(fis,"UTF-8");
            BufferedReader bre = new BufferedReader(isr);
            String line = bre.readLine();
            while (line != null) {
                // A plain product tag adds its element text as the entry. The reader is also
                // passed to TDTDBHandler.getElement.
                if (line.indexOf("<product>") > -1) {
                    product = TDTDBHandler.getElement(line,"<product>",bre);    
                    defaultPMPList.add(product);
                }
                // A product tag with an alias adds "element:alias", which main later splits at the
                // first colon.
                if (line.indexOf("<product alias") > -1) {
                    alias = TDTDBHandler.getAttribute(line,"alias");
                    product = TDTDBHandler.getElement(line,"<product alias",bre);
                    product = product + ":" + alias;
                    defaultPMPList.add(product);
                }
                line = bre.readLine();
            }
            bre.close();
            isr.close();
            fis.close();
         }  catch (IOException fnf) {
            System.out.println("Unable to read " + fileName);
         }  
            
        return defaultPMPList;
    }
            
    
} // end TDToolkit
