package psdi.xlate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**  This utility will analyze a previous version of xliff files, a 
  translated version of the same files, and determine what the version
  number should be.  Then it will update the returned xliff files with
  that version number.

  We start with three directories.

  The First, (-p command line parameter) which is the previous version 
  of the xliff contains files named MAXINTEG.xliff, MAXVAR.xliff, etc...

  The second, (-r command line parameter), contains the returned
  translated xliff files.

  The third, (-u command line parameter), contains the version updated
  xliff files.  The files have the same name as found in the second
  directory.

  This utility will load all the files in the first directory and then load
  all the files in the second directory to determine what has changed.  
  When changes have been calculated, it will write out the updated files.
  Sub-directories are processed the same way.
 */

public class PIIVersionUpdater  
{

    private String logDir = "." + File.separator + "log";
    private File logFile;
    private OutputStreamWriter logFileWriter;
    private long startTime = 0;
    private long endTime = 0;
    private String newLine = "\r\n";

    private String previousDir = "";
    private String returnedDir = "";
    private String updatedDir = "";
    private String newVersion = "";


    public PIIVersionUpdater() 
    { 
    } 

    /** Set the previous, returned and updated directories. Any of them that
      * does not exist yet is created; the program exits if that fails.
      */
    public void setDirectories(String previousDir, String returnedDir,
                                                        String updatedDir)
    {
        this.previousDir = previousDir;
        this.returnedDir = returnedDir;
        this.updatedDir = updatedDir;
        File checkDir;

        checkDir = new File(previousDir);
        if (!checkDir.exists())
        {
            if (!checkDir.mkdirs())
            {
                System.out.println("Unable to create directory " +previousDir);
                System.exit(1);
            }
        }

        checkDir = new File(returnedDir);
        if (!checkDir.exists())
        {
            if (!checkDir.mkdirs())
            {
                System.out.println("Unable to create directory " +returnedDir);
                System.exit(1);
            }
        }

        checkDir = new File(updatedDir);
        if (!checkDir.exists())
        {
            if (!checkDir.mkdirs())
            {
                System.out.println("Unable to create directory " +updatedDir);
                System.exit(1);
            }
        }
    }

    /** Set the new version to be supplied for all changes.
      */
    public void setVersion(String newVersion)
    {
        this.newVersion = newVersion;
    }


    /**
     * Processes one directory level. Every .xliff file in the returned directory is compared
     * record by record with the previous version of the same file, and the result is written to
     * the updated directory.
     */
    public void updateVersions()
        throws Exception
    {
        String mainXLIFFfile;
        String databaseID;
        File testPrevious;
        File deleteDir;
        File returnedFiles;

        File[] fileList;

        // Only plain files are removed. Sub-directories stay, because analyzeDirectory processes
        // them afterwards. If a delete fails it is logged and the run goes on.
        writeToLogInternally("Emptying directory " + updatedDir);
        // Delete files in the output directory specified
        deleteDir = new File(updatedDir);
        // listFiles returns null if the directory cannot be listed, and the loop then throws a
        // NullPointerException.
        fileList = deleteDir.listFiles();
        for (File deleteMe : fileList) 
        {
            if (deleteMe.isFile())
            {
                if (!deleteMe.delete())
                {
                    writeToLogInternally("Unable to delete file " + deleteMe.getPath());
                    continue;
                }
            }
        }

        // The literal "XLIFF" is a request to take the version from the files. It is replaced
        // here, so this method overwrites newVersion for each directory, and analyzeDirectory
        // resets it before every call.
        if (newVersion.equals("XLIFF"))
        {
            writeToLogInternally("Analyzing the XLIFF files to find the highest version.");
            // find the highest version from the XLIFF to update the current version
            newVersion = getHighestVersionFromXLIFF(returnedDir);
            if (newVersion == null)
            {
                writeToLogInternally("No valid XLIFF version found in the returned XLIFF files.");
                throw new Exception("No valid XLIFF version found in the returned XLIFF files.");
            }
            writeToLogInternally("Highest version found in returned XLIFF files, " + newVersion);
        }
        else
        {
            writeToLogInternally("Version used to update the XLIFF files, " + newVersion);
        }

        returnedFiles = new File(returnedDir);
        // process - get a list of files in the directory, load them into the Hashmaps and build the file 
        // with out the appended _xxxx
        fileList = returnedFiles.listFiles();
        mainXLIFFfile = "";
        for (File updateMe : fileList) 
        {
            // Go through all the files in the directory.
            if (!updateMe.isFile())              continue;
            if (updateMe.getName().toUpperCase().endsWith(".XLIFF") == false) 
                                                 continue;
            
            mainXLIFFfile = updateMe.getName();

            // Only names containing "_" are treated as numbered parts; the underscore and the four
            // characters after it are cut out. For example "MAXINTEG_0002.xliff" becomes
            // "MAXINTEG" + ".xliff" = "MAXINTEG.xliff", so the previous version is looked up under
            // the base name that readXLIFF combines with all its parts.
            if (mainXLIFFfile.indexOf("_") > -1)
            {
                // this is a multi-part xliff file.
                // if the name is MAXINTEG_9999.xliff, change it to MAXINTEG.xliff
                mainXLIFFfile = mainXLIFFfile.substring(0, 
                                mainXLIFFfile.indexOf("_")) + 
                                mainXLIFFfile.substring(
                                mainXLIFFfile.indexOf("_")+5,
                                mainXLIFFfile.length());
            }

            boolean isTableMaxmessages = (mainXLIFFfile.toUpperCase().indexOf("MAXMESSAGES") >= 0);

            writeToLogInternally("Processing file " + updateMe.getName());

            // The returned file is read on its own with readXLIFFFile, not with readXLIFF, so each
            // numbered part is compared and written out under its own name.
            HashMap<String, TDTXLIFFData> returnedXLIFFfile = readXLIFFFile(updateMe.getPath());
            writeToLogInternally("Comparing " + returnedXLIFFfile.size() + " records.");

            // Start loading up old version if this xliff file exists in previous directory.
            testPrevious = new File(previousDir + File.separator + 
                                    mainXLIFFfile);
            // With no previous file there is nothing to compare against, so the returned records
            // are written out unchanged.
            if (testPrevious.exists() == false)
            {
                // Since there is no previous version of this xliff file, 
                // just write out the returned translated file.
                writeXLIFF(updatedDir + File.separator + updateMe.getName(),
                            returnedXLIFFfile, "char");
            }
            else
            {
                // load the previous version
                HashMap<String, TDTXLIFFData> previousXLIFFfile = readXLIFF(testPrevious.getPath());
                // Records are re-keyed by database ID and column, because trans-unit ids are not
                // used to pair a returned record with its previous one. Deleted previous records
                // are left out, so a record that was deleted before counts as new and keeps its
                // returned version.
                HashMap<String, TDTXLIFFData> previousXLIFFfileCompare = new HashMap<String, TDTXLIFFData>();
                TDTXLIFFData XliffTemp;
                TDTXLIFFData Xliffreturned;
                // build a new map so we can use the database id and column 
                // to uniquely identify the record
                databaseID = "";
                for (TDTXLIFFData Xtemp1 : previousXLIFFfile.values())
                {
                    XliffTemp = Xtemp1;
                    if (XliffTemp.isDeleted() == false)
                    {
                               databaseID = XliffTemp.getDatabaseID() + "*" 
                                            + XliffTemp.getDatabaseColumn();
                        previousXLIFFfileCompare.put (databaseID, XliffTemp);
                    }
                }
                TDTXLIFFData XliffPrevious;
                for (TDTXLIFFData Xtemp2 : returnedXLIFFfile.values())
                {
                    Xliffreturned = Xtemp2;
                    if (Xliffreturned.isDeleted())
                        continue;
                    if (Xliffreturned.getSourceLanguage() != null)
                        continue; // only compare those that are not the header
                    databaseID = Xliffreturned.getDatabaseID() + "*" + 
                                 Xliffreturned.getDatabaseColumn();
                    
                    XliffPrevious = previousXLIFFfileCompare.get(databaseID);
                    // A record with no previous match keeps the version that was read from the
                    // returned file.
                    if (XliffPrevious == null)
                        continue; // its a new record, nothing to compare to

                    // Compare the records 
                    if (Xliffreturned.getSourceString().equals(
                        XliffPrevious.getSourceString()) == true)
                    {
                        // String values are the same, reuse the version from
                        // the previous xliff file that was loaded up.
                        Xliffreturned.setDatabaseVersion(
                            XliffPrevious.getDatabaseVersion());
                    }
                    // This runs even when the source differs. If the source changed but the target
                    // and all other fields match, the returned record keeps whatever version it
                    // was read with.
                    if (Xliffreturned.getTargetString().equals(
                        XliffPrevious.getTargetString()) == false)
                    {
                        // String valuse are different. Set the database version
                        // to the new version.
                        Xliffreturned.setDatabaseVersion( newVersion );
                    }
                    if (Xliffreturned.getMaxLen() != XliffPrevious.getMaxLen())
                    {
                        Xliffreturned.setDatabaseVersion( newVersion );
                    }

                    if (Xliffreturned.getDoNotEscape() != 
                        XliffPrevious.getDoNotEscape())
                    {
                        Xliffreturned.setDatabaseVersion( newVersion );
                    }

                    if (Xliffreturned.getMLInUse() != 
                        XliffPrevious.getMLInUse())
                    {
                        Xliffreturned.setDatabaseVersion( newVersion );
                    }

                    if (Xliffreturned.getMLSupported() != 
                        XliffPrevious.getMLSupported())
                    {
                        Xliffreturned.setDatabaseVersion( newVersion );
                    }

                    // Only compare the messageid and prefix for the table MAXMESSAGES.
                    // Don't compare these fields for other tables/xlif files
                    if(isTableMaxmessages)
                    {
                        if (Xliffreturned.getDatabaseMessageID() == null)
                        {
                            if (XliffPrevious.getDatabaseMessageID() != null)
                            {
                                Xliffreturned.setDatabaseVersion( newVersion );
                            }
                        }
                        else
                        {
                            if (XliffPrevious.getDatabaseMessageID() == null)
                            {
                                if (Xliffreturned.getDatabaseMessageID() != null)
                                {
                                    Xliffreturned.setDatabaseVersion( newVersion );
                                }
                            }
                            else // both of them have a messageid
                            {
                                if (!Xliffreturned.getDatabaseMessageID().equals(
                                    XliffPrevious.getDatabaseMessageID() ) )
                                {
                                    Xliffreturned.setDatabaseVersion( newVersion );
                                }
                            }
                        }
                        if (Xliffreturned.getDatabaseMessagePreFix() == null)
                        {
                            if (XliffPrevious.getDatabaseMessagePreFix() != null)
                            {
                                Xliffreturned.setDatabaseVersion( newVersion );
                            }
                        }
                        else
                        {
                            if (XliffPrevious.getDatabaseMessagePreFix() == null)
                            {
                                if (Xliffreturned.getDatabaseMessagePreFix() != null)
                                {
                                    Xliffreturned.setDatabaseVersion( newVersion );
                                }
                            }
                            else // Both of them have a messageid prefix
                            {
                                if (!Xliffreturned.getDatabaseMessagePreFix().equals(
                                    XliffPrevious.getDatabaseMessagePreFix() ) )
                                {
                                    Xliffreturned.setDatabaseVersion( newVersion );
                                }
                            }
                        }
                    }
                } // end for loop for each xliff record
                writeXLIFF(updatedDir + File.separator + updateMe.getName(), 
                                     returnedXLIFFfile, "char");
            }          
        } // for - next returned xliff file 
    }

    /**
     * Returns the latest version found on a translatable, non-deleted record across the base files
     * in dirName. It starts from "V10-0", so that value is returned when no record is later. It
     * returns null only when the directory cannot be listed.
     */
    private String getHighestVersionFromXLIFF(String dirName)
    {
        File[] listDir;       // list of xliff files in directory
        File checkFile;       // individual file in directory being checked

        boolean isFileValid = true;
        String highestVersion = null;
        String fileName = "";
        String xliffVersion = "";

        highestVersion = "V10-0";
        listDir = new File(dirName).listFiles();
        if (listDir == null)
        {
            return null;
        }
        // loop through all the files in the target directory
        for (int i = 0; i < listDir.length; i++)
        {
            checkFile = listDir[i];
            fileName = checkFile.getName();
            // skip files that don't end with .xliff
            isFileValid = fileName.toUpperCase().endsWith(".XLIFF") && 
                          checkFile.isFile();
            // skip the numbered parts of multi-part files, readXLIFF loads them
            if (fileName.indexOf("_") > -1)
                isFileValid = false;

            if (isFileValid)
            {
                HashMap<String, TDTXLIFFData> xliffData;
                xliffData = readXLIFF(checkFile.getPath());
                TDTXLIFFData XliffRecord;

                // The header has no record version, so it is taken out before the comparison.
                xliffData.remove("HEADER");
                Iterator<TDTXLIFFData> itXliff = xliffData.values().iterator();
                while (itXliff.hasNext())
                {
                    XliffRecord = itXliff.next();
                    xliffVersion = XliffRecord.getDatabaseVersion();
                    if (TDTConstants.isLater(xliffVersion, highestVersion) &&
                        XliffRecord.isTranslatable() &&
                        XliffRecord.isDeleted() == false)
                    {
                        highestVersion = xliffVersion;
                    }
                } // for each xliff record
            } // if this is a valid xliff file
        } //for each file in the directory
        return highestVersion;
    }


    public static void main( String argv[] )
    {
        String previousDir = "";
        String returnedDir = "";
        String updatedDir = "";
        String newVersion = "";

        PIIVersionUpdater piivu = null;

        try 
        {
            if (argv.length == 0)
            {              
                System.out.println("Usage : -p<Previous XLIFF version directory>");
                System.out.println("        -r<Returned XLIFF from translators directory>");
                System.out.println("        -u<Updated XLIFF directory>");
                System.out.println("        -v<New XLIFF version, specify XLIFF to get version from files>");
                System.out.println("        -h<help>");
                System.exit(0);           
            }

            for (int i = 0; i < argv.length; i++) 
            {
                // substring(0,2) throws on an argument shorter than two characters. That exception
                // is caught below and ends the run with exit code 1.
                String paramName = argv[i].substring(0,2);
                String paramValue = argv[i].substring(2);

                // substring never returns null, so this only guards the empty case.
                if (paramValue == null || paramValue.length() <= 0)
                {
                    paramValue = "";
                }


                if (paramName.equalsIgnoreCase("-h") ||
                    paramName.equalsIgnoreCase("-help"))
                {              
                    System.out.println("Usage : -p<Previous XLIFF version directory>");
                    System.out.println("        -r<Returned XLIFF from translators directory>");
                    System.out.println("        -u<Updated XLIFF directory>");
                    System.out.println("        -v<New XLIFF version, specify XLIFF to get version from files>");
                    System.out.println("        -h<help>");
                    System.exit(0);           
                }
                else if (paramName.equalsIgnoreCase("-p"))
                {
                    if (paramValue.equals(""))
                    {
                       throw new Exception("-p parameter was specified but no previous subdirectory was specified.");
                    }
                    previousDir = paramValue;
                }
                else if (paramName.equalsIgnoreCase("-r"))
                {
                    if (paramValue.equals(""))
                    {
                       throw new Exception("-r parameter was specified but no returned subdirectory was specified.");
                    }
                    returnedDir = paramValue;
                }
                else if (paramName.equalsIgnoreCase("-u"))
                {
                    if (paramValue.equals(""))
                    {
                       throw new Exception("-u parameter was specified but no updated subdirectory was specified.");
                    }
                    updatedDir = paramValue;
                }
                else if (paramName.equalsIgnoreCase("-v"))
                {
                    // "XLIFF" is accepted as-is. Any other value must pass TDToolkit.checkVersion.
                    if (!paramValue.equals("XLIFF") && !TDToolkit.checkVersion(paramValue))
                    {
                       throw new Exception("-v parameter was specified but no valid version was specified.");
                    }
                    newVersion = paramValue;
                }
                else 
                {
                    throw new Exception("Invalid parameter: " + paramName);
                }
            }

            piivu = new PIIVersionUpdater();
            piivu.initLogFile();

            piivu.setDirectories(previousDir, returnedDir,updatedDir);
            piivu.setVersion(newVersion);

            // Directories that were not given stay "": setDirectories cannot create "" and stops the run
            // with "Unable to create directory" (exit code 1).
            piivu.updateAllXLIFF();
                                                                                
        } 
        catch (Exception e) 
        {
            System.out.println("Error: " +e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
        finally
        {
            //Close the log file and writer
            if (piivu != null)
            {
                piivu.closeLog();
            }

        }
        // This is only reached after a normal run, since the catch exits with 1 first.
        System.exit(0);
    }


    /**
     * The values are saved before updateVersions runs, because it can replace newVersion, and
     * setDirectories changes the directory fields during the recursion. Every sub-directory
     * therefore starts from the command-line values.
     */
    private void updateAllXLIFF()
        throws Exception
    {
        String orgPreviousDir = previousDir;
        String orgReturnedDir = returnedDir;
        String orgUpdatedDir = updatedDir;
        String orgNewVersion = newVersion;

        // Update the core xliff translation files
        writeToLogInternally("Analyzing Core XLIFF files.");
        updateVersions();

        analyzeDirectory(orgPreviousDir, orgReturnedDir, orgUpdatedDir, orgNewVersion);
    }

    /**
     * Walks the previous tree depth-first. Each sub-directory found there is processed against the
     * same relative path under the returned and updated roots, and setDirectories creates any of
     * those paths that are missing. Sub-directories that exist only in the returned tree are never
     * visited.
     */
    private void analyzeDirectory(String baseDirPrevious, String baseDirReturned, String baseDirUpdated, String commandLineVersion)
        throws Exception
    {
        File[] fileList;
        File returnedFiles;
        // find all PMP directories and process them
        returnedFiles = new File(baseDirPrevious);
        fileList = returnedFiles.listFiles();
        for (File pmpDir : fileList) 
        {   
            if (!pmpDir.isDirectory()) continue;
            writeToLogInternally("Analyzing PMP files for " + pmpDir.getPath());
            setDirectories( baseDirPrevious  + File.separator + pmpDir.getName(), 
                            baseDirReturned  + File.separator + pmpDir.getName(), 
                            baseDirUpdated   + File.separator + pmpDir.getName());
            setVersion(commandLineVersion);
            updateVersions();

            // check to see if the sub-directory has additional sub-directories for PMPs
            analyzeDirectory(baseDirPrevious  + File.separator + pmpDir.getName(), 
                            baseDirReturned  + File.separator + pmpDir.getName(), 
                            baseDirUpdated   + File.separator + pmpDir.getName(),
                            commandLineVersion);
        }   
    }

    /** This subroutine will read in the xliff file and return a hashmap of all
     *  records found in the file regardless of whether or not they are translatable.
     *  The records are keyed by their id; the header is stored under "HEADER".
     */
    private static HashMap<String, TDTXLIFFData> readXLIFFFile(String fileName)
    {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bre = null;
        String line = null;
        String temp = null;

        String supTable = null;
        String supIDcol = null;
        String Source = "";
        String Target = "";
        String Column = "";
        String DatabaseID = "";
        String Comment = "";
        String notEscape = "";
        String MessID = null;
        String preFix = null;
        // These values carry over from one trans-unit to the next. Fields a unit does not set keep
        // the previous unit's values, except message id, prefix and resource name, which are
        // cleared after each record.
        String version = "0.0";
        String ResourceName = null;
        boolean recordDeleted = false;
        boolean doNotEscape = false;
        boolean doNotTranslate = false;
        boolean MLSupported = false;
        boolean MLInUse = false;
        int id = 0;
        int maxlen = 0;

        String sourceLanguage;
        String targetLanguage;
        
        HashMap<String, TDTXLIFFData> XliffRecords = new HashMap<String, TDTXLIFFData>(); // map to return to the caller
        TDTXLIFFData XliffHeader = new TDTXLIFFData(); // contains the <file> xml attributes
        TDTXLIFFData XliffRecord;

        try 
        {
            fis = new FileInputStream(fileName);
            isr = new InputStreamReader(fis, "UTF-8");
            bre = new BufferedReader(isr);                                   
            line = bre.readLine();

            while (line != null) 
            {
                if (line.indexOf("<file") > -1)
                {
                    sourceLanguage = TDTDBHandler.getAttribute(line, "source-language");
                    targetLanguage = TDTDBHandler.getAttribute(line, "target-language");
                    XliffHeader.setSourceLanguage(sourceLanguage);
                    XliffHeader.setTargetLanguage(targetLanguage); 
                }

                if (line.indexOf("<sup:Table>") > -1)
                {
                    supTable = TDTDBHandler.getElement(line, "<sup:Table>", bre);
                    XliffHeader.setDatabaseTable(supTable);
                }
                if (line.indexOf("<sup:ID-col>") > -1)
                {
                    supIDcol = TDTDBHandler.getElement(line, "<sup:ID-col>", bre);
                    XliffHeader.setDatabaseIDColumn(supIDcol);
                }

                // id and maxlen stay 0 when an attribute fails to parse. Records that share an id
                // overwrite each other in the returned map.
                if (line.indexOf("<trans-unit") > -1)
                {
                    temp = TDTDBHandler.getAttribute(line, "id");
                    try 
                    {
                        id = Integer.parseInt(temp);
                    } 
                    catch (NumberFormatException nfe) 
                    {
                        nfe.printStackTrace(System.out);
                        id = 0;
                    }
                    temp = TDTDBHandler.getAttribute(line, "maxwidth");
                    try 
                    {
                        maxlen = Integer.parseInt(temp);
                    } 
                    catch (NumberFormatException nfe) 
                    {
                        nfe.printStackTrace(System.out);
                        maxlen = 0;
                    }
                }

                if (line.indexOf("<source>") > -1)
                {
                    Source = TDTDBHandler.getElement(line, "<source>", bre);
                }
                if (line.indexOf("<target>") > -1)
                {
                    Target = TDTDBHandler.getElement(line, "<target>", bre);
                }

                if (line.indexOf("<sup:Reference Type") > -1)
                {
                    temp = TDTDBHandler.getAttribute(line, "Type");
                    if (temp.indexOf("Column") > -1)
                    {
                        Column = TDTDBHandler.getElement(line, 
                                 "<sup:Reference Type", bre);
                    }
                    if (temp.indexOf("DatabaseID") > -1)
                    {
                        DatabaseID = TDTDBHandler.getElement(line, 
                                 "<sup:Reference Type", bre);
                    }
                    if (temp.indexOf("Comment") > -1)
                    {
                        Comment = TDTDBHandler.getElement(line, 
                                 "<sup:Reference Type", bre);
                    }
                    if (temp.indexOf("NotEscape") > -1)
                    {
                        notEscape = TDTDBHandler.getElement(line, 
                                 "<sup:Reference Type", bre);
                        if (notEscape.equals("1"))
                            doNotEscape = true;
                        else
                            doNotEscape = false;
                    }
                    if (temp.indexOf("MLSupported") > -1)
                    {
                        notEscape = TDTDBHandler.getElement(line, 
                                 "<sup:Reference Type", bre);
                        if (notEscape.equals("1"))
                            MLSupported = true;
                        else
                            MLSupported = false;
                    }
                    if (temp.indexOf("MLInUse") > -1)
                    {
                        notEscape = TDTDBHandler.getElement(line, 
                                 "<sup:Reference Type", bre);
                        if (notEscape.equals("1"))
                            MLInUse = true;
                        else
                            MLInUse = false;
                    }
                    if (temp.indexOf("Version") > -1)
                    {
                        version = TDTDBHandler.getElement(line, 
                                 "<sup:Reference Type", bre);
                        // The exact value "7100-001" gets a leading "V", matching the V-prefixed
                        // form used for versions elsewhere, such as "V10-0".
                        if (version.equals("7100-001"))
                            version = "V7100-001";
                    }

                    // Get the messageid and prefix for the table MAXMESSAGES
                    if (temp.indexOf("MessageID") > -1)
                    {
                                   MessID = TDTDBHandler.getElement(line,
                                            "<sup:Reference Type", bre);
                    }

                    if (temp.indexOf("MessagePreFix") > -1)
                    {
                                   preFix = TDTDBHandler.getElement(line,
                                            "<sup:Reference Type", bre);
                    }

                    if (temp.indexOf("ResourceName") > -1)
                    {
                                   ResourceName = TDTDBHandler.getElement(line,
                                            "<sup:Reference Type", bre);
                    }
                }

                // check for the don't translate tag
                if (line.indexOf("<!-- START NON-TRANSLATABLE -->") > -1)
                {
                    doNotTranslate = true;
                }
                if (line.indexOf("<!-- END NON-TRANSLATABLE -->") > -1)
                {
                    doNotTranslate = false;
                }

                // A comment opened on a line other than the non-translatable markers marks the
                // records inside it as deleted, until a line that closes the comment. A unit whose
                // "<!--" and "-->" fall on the same line ends up not deleted.
                if (line.indexOf("<!--") > -1 && 
                   (line.indexOf("NON-TRANSLATABLE") == -1) )
                {
                    recordDeleted = true;
                }
                if (line.indexOf("-->") > -1 &&
                   (line.indexOf("NON-TRANSLATABLE") == -1) )
                {
                    recordDeleted = false;
                }

                if (line.indexOf("</trans-unit") > -1)
                {
                    XliffRecord = new TDTXLIFFData(id, maxlen, Source, Target, 
                                                Column, DatabaseID, Comment, 
                                                recordDeleted, doNotEscape, 
                                                doNotTranslate, MLSupported, 
                                                MLInUse, version);
                    if(MessID != null)
                    {
                        XliffRecord.setDatabaseMessageID(MessID);
                        MessID = null;
                    }

                    if(preFix != null)
                    {
                        XliffRecord.setDatabaseMessagePreFix(preFix);
                        preFix = null;
                    }

                    if(ResourceName != null)
                    {
                        XliffRecord.setResourceName(ResourceName);
                        ResourceName = null;
                    }

                    XliffRecords.put(id+"", XliffRecord);
                }

                line = bre.readLine();
            } // while there are records in the input file to read
            
            bre.close();
            isr.close();
            fis.close();
            // The header is only added after a complete read. When the file is missing or
            // unreadable, the records read so far come back without a "HEADER" entry.
            XliffRecords.put("HEADER", XliffHeader);
        } 
        catch (FileNotFoundException fnfe) 
        {
            System.out.println("Unable to find file " +fileName);
        }
        catch (IOException ioe) 
        {
            System.out.println("Unable to read file " +fileName);
        }

        return XliffRecords;
    } // end of readXLIFFFile

    /** This subroutine will read in the xliff file, together with its numbered
     *  parts (name_0001.xliff, name_0002.xliff, ...), and return a hashmap of all 
     *  records found regardless of whether or not they are translatable.
     *  The records are keyed by their id; the header is stored under "HEADER".
     */
    public static HashMap<String, TDTXLIFFData> readXLIFF(String fileName)
    {
        HashMap<String, TDTXLIFFData> XliffRecords;
        HashMap<String, TDTXLIFFData> multiXliffRecords;
        int      fileNum = 1;
        String   newFile = "";
        String   fileNumString = "";
        File     testFile;
        boolean  changeToCfgFile = false;

        // For MAXATTRIBUTECFG or MAXOBJECTCFG, read the base xliff file
        // (without CFG) and mark its header with the cfg table afterwards.
        if ( (fileName.toUpperCase().indexOf("MAXATTRIBUTECFG") > 0) ||
             (fileName.toUpperCase().indexOf("MAXOBJECTCFG") > 0) )
        {
            changeToCfgFile = true;
            fileName = fileName.substring(0, fileName.length()-9)+ ".xliff";
        }

        XliffRecords = readXLIFFFile(fileName);
        newFile = fileName.substring(0, fileName.length()-6);
        // The part number is padded to four digits: 1 gives "0001" and 12 gives "00012" cut to
        // "0012". Parts are read in order until the first missing number, so a gap stops the
        // merge.
        fileNumString = "000" + fileNum;
        fileNumString = fileNumString.substring(fileNumString.length()-4, 
                                                fileNumString.length());
        newFile = newFile + "_" + fileNumString + ".xliff";

        testFile = new File(newFile);
        while(testFile.exists())
        {
            multiXliffRecords = readXLIFFFile(newFile);
            // Entries from later parts replace earlier entries with the same key, including
            // "HEADER".
            XliffRecords.putAll(multiXliffRecords);
            fileNum++;
            newFile = fileName.substring(0, fileName.length()-6);
            fileNumString = "000" + fileNum;
            fileNumString = fileNumString.substring(fileNumString.length()-4, 
                                                    fileNumString.length());
            newFile = newFile + "_" + fileNumString + ".xliff";
            testFile = new File(newFile);
        }

        if ( (fileName.toUpperCase().indexOf("MAXATTRIBUTE") > 0) && 
            (changeToCfgFile))
        {
            TDTXLIFFData XliffHeader = XliffRecords.get("HEADER");
            XliffHeader.setDatabaseTable("MAXATTRIBUTECFG");
        }

        if ( (fileName.toUpperCase().indexOf("MAXOBJECT") > 0) && 
            (changeToCfgFile))
        {
            TDTXLIFFData XliffHeader = XliffRecords.get("HEADER");
            XliffHeader.setDatabaseTable("MAXOBJECTCFG");
        }

                                                                                
        return XliffRecords; 
    } // end readXLIFF

    /** This routine will write out to an XLIFF file the records specified in the 
     *  map.  It writes out the header first and then the XLIFF records,
     *  sorted by key.
     */
    public static void writeXLIFF(String fileName, HashMap<String, TDTXLIFFData> XliffRecords, String sizeUnit)
    {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;

        if (fileName == null)             return;

        // MAXATTRIBUTECFG and MAXOBJECTCFG files are not written out here.
        if ( (fileName.toUpperCase().indexOf("MAXATTRIBUTECFG") > 0) ||
             (fileName.toUpperCase().indexOf("MAXOBJECTCFG") > 0) )
            return;

        // A map that holds only the header, or nothing, is not written out. No output file is
        // created in that case.
        if (XliffRecords == null || XliffRecords.size()<=1) return;

        TDTXLIFFData XliffHeader = XliffRecords.get("HEADER");
        TDTXLIFFData XliffRecord;

        // Do not write out the header as an xliff record
        XliffRecords.remove("HEADER");

        try 
        {
            fos = new FileOutputStream(fileName);
            osw = new OutputStreamWriter(fos, "UTF-8");

            // write the header record
            XliffHeader.writeTransHeader(osw);

            // write out each trans unit to the file
            ArrayList<String> XliffSort = new ArrayList<String> (XliffRecords.keySet());
            // Keys are sorted as strings, so "10" comes before "9".
            Collections.sort(XliffSort);
            
            Iterator<String> itXliff = XliffSort.iterator();
            while(itXliff.hasNext())
            {
                XliffRecord = XliffRecords.get(itXliff.next());
                XliffRecord.writeTransUnit(osw, sizeUnit);
            }

            // Write out the footer for the file.
            TDTXLIFFData.writeTransFooter(osw); // write the final xliff tags
            osw.close();
            fos.close();
        } 
        catch (Exception e) 
        {
            e.printStackTrace(System.out);
        }
    } // end writeXLIFF

    public boolean initLogFile()
    {
        String fileName;

        boolean status = true;

        // The timestamp to the second makes each run's log name unique, unless two runs start in
        // the same second.
        Date keyDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        //Check if the log file directory exists and attempt to create it if it does not
        File checkDir;
        checkDir = new File(logDir);
        if (!checkDir.exists())
        {
            if (!checkDir.mkdirs())
            {
                System.out.println("Unable to create " + logDir);
            }
        }
        fileName = logDir + File.separator + "PIIVersionUpdater" + sdf.format(keyDate) + ".log";

        logFile = new File(fileName);

        //Try to open a file stream
        try
        {
            FileOutputStream fos = new FileOutputStream(logFile);
            logFileWriter = new OutputStreamWriter(fos, "UTF-8");
        }
        catch (Exception e)
        {
            // When the log cannot be opened, messages still go to standard output, because
            // writeToLogInternally checks for a null writer.
            status = false;
            logFileWriter = null;
        }

        startTime = Calendar.getInstance().getTimeInMillis();

        return status;
    }

    public void writeToLogInternally(String message)
    {
        Date keyDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        message = sdf.format(keyDate) + " - " + message;

        System.out.println(message);

        try 
        {
            if (logFileWriter != null)
            {
                logFileWriter.write(message + newLine);
                logFileWriter.flush();
            }
        }
        catch (Exception e)
        {
            System.out.println("Unable to write to log file...");
        }
    }

    public void closeLog()
    {
        endTime = Calendar.getInstance().getTimeInMillis();

        // The time is shown as hours:minutes:seconds without zero padding. For example 3725 s
        // shows as "1:2:5".
        Long elapsed = (endTime - startTime)/1000;
        
        long seconds = elapsed%60;
        
        elapsed = elapsed/60;
        
        long minutes = elapsed%60;
        
        elapsed = elapsed/60;
        
        String elapsedTime = "Operation took: " +elapsed +":" +minutes +":" +seconds;
        
        writeToLogInternally(elapsedTime);
        
        try 
        {
            if (logFileWriter != null)
            {
                logFileWriter.close();
                logFileWriter = null;
            }
        }
        catch (Exception e)
        {
        }
    }
}
