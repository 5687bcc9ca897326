/*
 * Runs a list of database consistency checks against a connection built from a properties file and
 * tallies what they find. main sets up the log directory and the log and listing streams, builds
 * the checker, turns on repair mode when the first argument is "-r", and calls process, exiting
 * with 1 if anything throws. process opens the connection, wraps it in DatabaseInformation and
 * hands that and the checker itself, as ReportCollector, to each check, then runs every check's
 * doCheck in list order. report is the ReportCollector callback: it logs each Report, counts
 * errors and warnings by log4j level into fields shared across the run, and either runs the
 * attached Repair or logs a hint to use repair mode.
 */
package com.ibm.tivoli.maximo.integrity;

import com.ibm.tivoli.maximo.dbmanage.MXExceptionWithDefault;
import com.ibm.tivoli.maximo.dbmanage.MaximoMessage;
import com.ibm.tivoli.maximo.dbmanage.ScriptDBConnect;
import com.ibm.tivoli.maximo.integrity.check.AllPersistentColumnsHaveTables;
import com.ibm.tivoli.maximo.integrity.check.AncestorCheck;
import com.ibm.tivoli.maximo.integrity.check.CheckConfigurations;
import com.ibm.tivoli.maximo.integrity.check.CheckDomains;
import com.ibm.tivoli.maximo.integrity.check.CheckForBackupTables;
import com.ibm.tivoli.maximo.integrity.check.CheckGroupPrivs;
import com.ibm.tivoli.maximo.integrity.check.CheckMaxTableConfig;
import com.ibm.tivoli.maximo.integrity.check.CheckMaxVars;
import com.ibm.tivoli.maximo.integrity.check.CheckMaxViewColumnConfig;
import com.ibm.tivoli.maximo.integrity.check.CheckMaxViewConfig;
import com.ibm.tivoli.maximo.integrity.check.CheckPendingChanges;
import com.ibm.tivoli.maximo.integrity.check.CheckSearchTypes;
import com.ibm.tivoli.maximo.integrity.check.CheckSequences;
import com.ibm.tivoli.maximo.integrity.check.CheckTextSearchTables;
import com.ibm.tivoli.maximo.integrity.check.CheckUserPrivs;
import com.ibm.tivoli.maximo.integrity.check.CheckWorkflowLoop;
import com.ibm.tivoli.maximo.integrity.check.MaxAppsHaveTables;
import com.ibm.tivoli.maximo.integrity.check.MaxUserGroupsAreGroups;
import com.ibm.tivoli.maximo.integrity.check.ValidAuditTable;
import com.ibm.tivoli.maximo.integrity.check.ValidExtends;
import com.ibm.tivoli.maximo.integrity.check.VerifyAppMenuPositions;
import com.ibm.tivoli.maximo.integrity.check.VerifyAttributeNumbers;
import com.ibm.tivoli.maximo.integrity.check.VerifyAttributeObject;
import com.ibm.tivoli.maximo.integrity.check.VerifyAttributeType;
import com.ibm.tivoli.maximo.integrity.check.VerifyAutoKeyColumns;
import com.ibm.tivoli.maximo.integrity.check.VerifyAutoKeys;
import com.ibm.tivoli.maximo.integrity.check.VerifyGLAccountColumns;
import com.ibm.tivoli.maximo.integrity.check.VerifyIndexRequired;
import com.ibm.tivoli.maximo.integrity.check.VerifyMTExtensionViews;
import com.ibm.tivoli.maximo.integrity.check.VerifyMaximoColumns;
import com.ibm.tivoli.maximo.integrity.check.VerifyMaximoTables;
import com.ibm.tivoli.maximo.integrity.check.VerifyPrimaryKeyColumnSequence;
import com.ibm.tivoli.maximo.integrity.check.VerifySameAs;
import com.ibm.tivoli.maximo.integrity.check.VerifyUniqueColumnIndex;
import com.ibm.tivoli.maximo.integrity.check.VerifyValueListColumns;
import com.ibm.tivoli.maximo.integrity.check.WogenCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import psdi.util.MXApplicationException;
import psdi.util.MXProperties;

/**
 * main entry for integrity checker.
 */

public class IntegrityChecker implements ReportCollector, ICConstants
{

    
    /**
     * Incremented by report for each Report at level ERROR or above, and printed once all checks
     * have run.
     */
    int errorCount = 0;        

    /**
     * Incremented by report for Reports at WARN or above but below ERROR; INFO and lower levels
     * are not counted anywhere.
     */
    int warnCount = 0;    
    
    /**
     * Set only in main from the command line and false by default, so a Repair runs only when the
     * tool is started with "-r".
     */
    boolean doRepairs;
    /**
     * This class is the main entry point into the integrity checker.
     */
	public static void main(String[] args)
	{
        // Stays 0 unless an exception reaches the catch block, making it the process exit code.
        int exitLevel = 0;
        try {                              
            // The log directory is resolved relative to the working directory, so the tool must be
            // started from the matching folder.
            File logFile = new File("." + File.separator + ".." + File.separator + ".." + File.separator + "tools" + File.separator + "maximo" + File.separator + "log");
                        
            ICLogger.setup(logFile);

            File f = new File(logFile,"IntegCheck.log");
            // PrintStream(File) creates or truncates the file and throws FileNotFoundException if
            // the directory does not exist; that lands in the catch and gives exit code 1.
            PrintStream log = new PrintStream(f);
            File f1 = new File(logFile,"IntegCheck.lis");
            PrintStream lis = new PrintStream(f1);
                            
            ValidateLogger.setup(log,lis);

            IntegrityChecker checker = new IntegrityChecker();
            // Only an exact "-r" as the first argument enables repairs; any other arguments are
            // ignored.
            checker.doRepairs = (args.length > 0 && args[0].equals("-r"));
            checker.process();
		} catch (Exception e) {   
            exitLevel = 1;       
			e.printStackTrace();
		} finally {
            // The finally block logs to the "close" logger whether the run succeeded or failed,
            // before the process exits.
            Logger.getLogger("close").info("close");
        }
        // Runs after the finally block, so the "close" message is logged before the JVM stops with
        // 0 or 1.
        System.exit(exitLevel);
	}


    /**
     * Processes all the checks on the current connection.
     */
	private void process() throws Exception
	{
        // The absolute working directory is printed because both the properties path and the log
        // path are relative to it.
        File whereAmI = new File(".");
        System.out.println("at " + whereAmI.getAbsolutePath());
        String propdir = "." + File.separator + "properties";
        String propfile = "maximo.properties";
        
        // A missing file throws here; the exception propagates to main, which exits with 1.
        FileInputStream fis = new FileInputStream(propdir + File.separator + propfile);

        Properties properties = MXProperties.loadProperties(fis, false);

        Connection con = ScriptDBConnect.getConnection(properties);
        // With auto-commit on, every statement issued through this connection commits as soon as
        // it executes.
        con.setAutoCommit(true);
        // Message lookup is given the same connection the checks use.
        MaximoMessage.setDatabaseConnection(con);

        DatabaseInformation mdi = new DatabaseInformation(con);
        // If the properties do not define the schema owner, the literal default "MAXIMO" is used.
        mdi.setSchema( properties.getProperty("mxe.db.schemaowner", "MAXIMO"));
        
        // LinkedList keeps insertion order, so the checks run exactly in the order they are added
        // below.
        List<IntegrityCheck> checklist = new LinkedList<IntegrityCheck>();
        // Checks guarded by this flag only run when it is true.
        boolean all = false;
        checklist.add(new CheckPendingChanges(mdi,this));
        checklist.add(new CheckSearchTypes(mdi,this));
        if (all) checklist.add(new VerifyAttributeNumbers(mdi,this));
        if (all) checklist.add(new VerifyIndexRequired(mdi,this));
        if (all) checklist.add(new AncestorCheck(mdi,this));
        if (all) checklist.add(new CheckDomains(mdi,this));
        if (all) checklist.add(new VerifyAutoKeys(mdi,this));
        if (all) checklist.add(new MaxAppsHaveTables(mdi,this));
        if (all) checklist.add(new VerifyAppMenuPositions(mdi,this));
        if (all) checklist.add(new WogenCheck(mdi,this));
        if (all) checklist.add(new CheckWorkflowLoop(mdi,this));
        if (all) checklist.add(new CheckConfigurations(mdi,this));
        if (all) checklist.add(new MaxUserGroupsAreGroups(mdi,this));
        if (all) checklist.add(new CheckForBackupTables(mdi,this));
        if (all) checklist.add(new CheckGroupPrivs(mdi,this));
        if (all) checklist.add(new CheckUserPrivs(mdi,this));
        if (all) checklist.add(new CheckMaxVars(mdi,this));
        if (all) checklist.add(new CheckSequences(mdi,this));
        if (all) checklist.add(new ValidExtends(mdi,this));
        if (all) checklist.add(new ValidAuditTable(mdi,this));
        if (all) checklist.add(new AllPersistentColumnsHaveTables(mdi,this));
        if (all) checklist.add(new VerifyPrimaryKeyColumnSequence(mdi,this));
        if (all) checklist.add(new VerifyUniqueColumnIndex(mdi,this));
        if (all) checklist.add(new CheckTextSearchTables(mdi,this));
        if (all) checklist.add(new CheckMaxTableConfig(mdi,this));
        if (all) checklist.add(new CheckMaxViewConfig(mdi,this));
        if (all) checklist.add(new CheckMaxViewColumnConfig(mdi,this));
        if (all) checklist.add(new VerifyMaximoTables(mdi,this));
        if (all) checklist.add(new VerifyAttributeType(mdi,this));
        if (all) checklist.add(new VerifyAttributeObject(mdi,this));
        if (all) checklist.add(new VerifyMaximoColumns(mdi,this));
        if (all) checklist.add(new VerifyGLAccountColumns(mdi,this));
        if (all) checklist.add(new VerifySameAs(mdi,this));
        if (all) checklist.add(new VerifyValueListColumns(mdi,this));
        if (all) checklist.add(new VerifyAutoKeyColumns(mdi,this));
        if (all) checklist.add(new VerifyMTExtensionViews(mdi,this));
        System.out.println("Starting tests");
        long start = new Date().getTime();
        // An exception from any doCheck ends the loop, skips the summary and propagates to main.
        for (IntegrityCheck ic : checklist)
        {
            ic.doCheck();
        }
        // Elapsed wall-clock milliseconds across all checks, e.g. start 1000 and stop 3500 print
        // "checks took 2500 milliseconds".
        long stop = new Date().getTime();
        System.out.println("checks took " + (stop - start) + " milliseconds");
        // The counts include every report callback made while the loop ran.
        System.out.println("Found " + errorCount + " errors.");
        System.out.println("Found " + warnCount + " warnings.");
        
    }

    /**
     * The Report is logged before it is counted, e.g. a WARN report is logged, adds 1 to
     * warnCount, and leaves errorCount unchanged. In repair mode the repair runs right here,
     * inside the callback, before control returns to the check; an exception from doRepair
     * propagates back through the check.
     */
    public void report(Report report) throws Exception {
        report.logReport();
        Level level = report.getLevel();
        if (level.isGreaterOrEqual(Level.ERROR))
        {
            errorCount += 1;
        }
        else if (level.isGreaterOrEqual(Level.WARN))
        {
            warnCount += 1;
        }
        if (doRepairs)
        {
            Repair repair = report.getRepair();
            if (repair != null)
            {
                // The info message carries a default text so it can still be logged if the key
                // cannot be resolved.
                Logger.getLogger("comment").info(new MXExceptionWithDefault("configdb","Repairing", "BMXAA8791I - Executing repair."));
                repair.doRepair();
            }
        }
        else
        {
            // Without "-r", a report that has a repair only produces the hint to rerun in repair
            // mode; nothing is changed.
            if (report.getRepair() != null)
            {
                Logger.getLogger("comment").info(new MXApplicationException("configdb","UseRepairMode"));
                
            }
        }
    }
}
