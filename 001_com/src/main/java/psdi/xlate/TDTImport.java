/*
 * Imports translated text from per-table XLIFF files in one directory into the database for a
 * single target language. importDatabase checks the language and version, puts the two domain
 * tables first, and builds do-not-translate lists. For each table it then reads the file, filters
 * records by version, translatable column and do-not-translate entries, groups column values per
 * database ID and runs the updates. On a multi-tenant connection it repeats this for each tenant
 * context. Afterwards it refreshes domains, stores the highest applied version, rewrites
 * user-mapping cron task parameters, may switch the base language and updates the text search
 * index; fields set early, such as Version and the do-not-translate maps, are read by later
 * phases.
 */
package psdi.xlate;

import com.ibm.tivoli.maximo.dbmanage.connection.MTConnection;
import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class
TDTImport
{

    /* instance vars */

    private TDTDBHandler DBhandler = null;
    /**
     * Directory holding one TABLE.xliff file per table; importDatabase strips a trailing separator
     * into a local copy before it builds any file name.
     */
    private String ImportDir = "";
    private String TargetLang = "";
    /**
     * Version that record versions are compared against; the string "None" means no version was
     * given, and importDatabase may replace it with the version stored for the package and
     * language.
     */
    private String Version = "";
    /**
     * Highest version among applied records, starting as "None" or as the stored version; it is
     * written back through setXLIFFVersion only when some table reported updated rows.
     */
    private String GreatestVersion = "";
    /**
     * Set once any table reports more than zero updated rows; it gates the version write, the
     * synonym domain reset, the cron task fix and the base language switch at the end.
     */
    private boolean databaseUpdated = false;
    /**
     * When true, SQL failures set an error code on the handler: 1 while updatedRecords is still
     * zero, 2 otherwise.
     */
    private boolean systemExit = false;
    private boolean overrideEN = false;
    /**
     * Counts statements run through the single-statement paths, that is long description rows and
     * the final fix-up updates; grouped record updates are counted per table instead, so this
     * value can stay zero after grouped updates succeed.
     */
    private int updatedRecords = 0;
    /**
     * Turns on quote doubling and length trimming of target strings for the MAXMESSAGES table, and
     * is also passed to readXLIFF for every table file.
     */
    private boolean maxMessFix = false;
    /**
     * Recomputed for each table: true only when maxMessFix is on and the current table is
     * MAXMESSAGES.
     */
    private boolean changeQuotes = false;
    /**
     * Per-table flags saying whether the default or the demo do-not-translate map has an entry for
     * the current table, so the record loop reads a key list only when it belongs to this table.
     */
    private boolean tableInDoNotTranslateList = false;
    private boolean tableInDoNotTranslateList_Maxdemo = false;
    /**
     * Column list for the current table from getXMLcolumns; entries carry a trailing " E", and a
     * record whose column is not in the list in that form is marked do-not-translate and never
     * written.
     */
    private ArrayList<String> translatableColumnsForTable = null;

    /**
     * Map upper-case table names to IDs that must not be updated, given either as a bare database
     * ID or as COLUMN.ID. The _Add maps hold fresh reads that are merged in after a domain table
     * is processed; the Maxdemo pair comes from the package-specific file.
     */
    private HashMap <String, ArrayList<String>> doNotTranslateList = null;
    private HashMap <String, ArrayList<String>> doNotTranslateList_Add = null;
    private HashMap <String, ArrayList<String>> doNotTranslateList_Maxdemo = null;
    private HashMap <String, ArrayList<String>> doNotTranslateList_Add_Maxdemo = null;

    private String PMPName = "";
    private String localeForDomain = "";
    /**
     * Upper-case table names whose records are passed through fixUpgradeIDs before they are
     * updated.
     */
    private ArrayList<String> upgradeTablesList = null;
    /**
     * When true, duplicate values found in the domain XLIFF files stop the import before any table
     * is updated, and error code 2 is set.
     */
    private boolean exitOnDomainErrors = false;
    /**
     * Replaced for each table with the handler's list of tables that are never imported; a table
     * found in it is logged and skipped.
     */
    ArrayList<String> doNotTranslateTables = new ArrayList<String>();

    /* information about mt */
    private boolean mtIsSystem = false;
    /**
     * Master context setting for MT translation, read once per run; it is also passed as the
     * default value when each tenant's own setting is read.
     */
    private boolean useMTTranslationforMaster = true;
    /**
     * Tenant codes whose MT translation setting is false; for these tenants, tables whose storage
     * type the handler marks for exclusion are skipped.
     */
    private HashSet<String> doNotUseMTTranstionForTenant = null;
    /**
     * Cached result of isDatabaseMaxdemo; on a non-demo multi-tenant database, tables with
     * transactional storage are skipped for every context.
     */
    private boolean isDemoDatabase = false;

    /**
     * Filled by getDomainIllegalSwapInXLIFF for the synonym and ALN domain files. When a
     * do-not-translate map has no entry for the domain table, this list object itself becomes the
     * entry, so later additions through that map also change this field and every other map
     * holding it.
     */
    ArrayList<String> swapSynonymDomainDoNotTranslate = new ArrayList<String>();
    ArrayList<String> swapALNDomainDoNotTranslate = new ArrayList<String>();


    /* constructor */

    public
        TDTImport(
            TDTDBHandler DBhandler,
            String ImportDir,
            String TargetLang,
            String Version,
            boolean systemExit,
            boolean maxMessFix,
            boolean overrideEN,
            String PMPName,
            String localeForDomain,
            boolean exitOnDomainErrors)
    {
        // Only stores the arguments; the language code is checked and normalized, and a Version of
        // "None" resolved, when importDatabase runs.
        this.DBhandler = DBhandler;
        this.ImportDir = ImportDir;
        this.TargetLang = TargetLang;
        this.Version = Version;
        this.systemExit = systemExit;
        this.maxMessFix = maxMessFix;
        this.overrideEN = overrideEN;
        this.PMPName = PMPName;
        this.localeForDomain = localeForDomain;
        this.exitOnDomainErrors = exitOnDomainErrors;
    }

    /* update everything from xliff */

    public void
        importDatabase()
    {
        // The import runs in a fixed order: checks, table ordering, domain file checks, per-table
        // updates, domain refresh, then the final fix-ups. The early returns for an invalid
        // language, EN into an EN base, or duplicate domains with exitOnDomainErrors skip every
        // later step, including the text search index update.
        String sql = "";
        String oldQuoteString = "";
        String quoteFix = "";
        Object[] param_msg = null;
        ArrayList<String> doNotTranslateKeys = null;
        ArrayList<String> doNotTranslateKeys_Maxdemo = null;

        // An invalid target language ends the run after logging, before anything in the database
        // is touched.
        if (!this.DBhandler.isLangValid(this.TargetLang))
        {
            this.DBhandler.writeToLog("import1","tdtoolkit");
            return;
        }

        // From here on TargetLang holds the handler's normalized code, which the base language
        // comparisons, the version lookup and the language table query all use.
        this.TargetLang = this.DBhandler.getValidLangcode(this.TargetLang);

        this.GreatestVersion = "None";
        if (this.Version.equals("None")) //no version given - look up the stored one
        {
            // Looks up the stored version for the package and language. The placeholder
            // "Insert_Version_Here" means no real version was stored, so Version stays "None" and
            // each record is only checked for a well-formed version; any other value becomes both
            // the comparison version and the starting GreatestVersion.
            this.Version = this.DBhandler.getXLIFFVersion(this.PMPName, this.TargetLang);

            if (this.Version.equals("Insert_Version_Here"))  //from DB - set to override
            {
                this.Version = "None";
                this.DBhandler.writeToLog("import2","tdtoolkit");
            }
            else
            {
                this.DBhandler.writeToLog("import3","tdtoolkit",this.Version);
                this.GreatestVersion = this.Version;
            }
        }
        else
        {
            this.DBhandler.writeToLog("import4","tdtoolkit",this.Version);
        }

        /* check to see if import into EN DB and if EN is current base */

        if (
            this.TargetLang.equalsIgnoreCase("EN") &&
            this.DBhandler.getBaseLang().equalsIgnoreCase(this.TargetLang) &&
            !this.overrideEN)
        {
            // Importing EN into a database whose base language is already EN is refused unless
            // overrideEN is set.
            this.DBhandler.writeToLog("import5","tdtoolkit");
            this.DBhandler.writeToLog("import6","tdtoolkit");
            return;
        }
        else if (
            !this.DBhandler.isDatabaseMaxdemo() &&
            this.DBhandler.getBaseLang().equalsIgnoreCase(this.TargetLang) &&
            !this.TargetLang.equalsIgnoreCase("EN"))
        {
            // A non-demo database whose base language equals a non-EN target is put into base
            // language update mode on the handler before any table is read.
            this.DBhandler.writeToLogInternally("Target language is not English, but it's equal to base language - Will update without relational tables.");
            this.DBhandler.setBaseLanguageUpdate();
        }

        /* get upgrade table list */

        this.upgradeTablesList = this.DBhandler.readTDTUpgradeFile(this.PMPName);

        /* strip the trailing separator from the import dir */

        String importDir = this.ImportDir;
        // Example: "/data/xliff/" becomes "/data/xliff", so names joined below, such as importDir
        // plus separator plus "ALNDOMAIN.xliff", never contain a doubled separator.
        if (importDir.endsWith(File.separator))         //strip off ending File.separator
            importDir = importDir.substring(0,importDir.lastIndexOf(File.separator));

        /* order the table names with the domain tables first */

        HashMap<String, ArrayList<String>> XMLtables = this.DBhandler.getXMLtables();
        // Builds tableArray with ALNDOMAIN and SYNONYMDOMAIN first. domPos marks the end of the
        // domain prefix; when a domain table arrives after other tables, the table at domPos moves
        // to the free end slot and the domain takes its place. Trace for keys A, ALNDOMAIN, B,
        // SYNONYMDOMAIN: A goes to 0; ALNDOMAIN moves A to 1 and takes 0; B goes to 2;
        // SYNONYMDOMAIN moves A from 1 to 3 and takes 1, giving ALNDOMAIN, SYNONYMDOMAIN, B, A.
        Iterator<String> itTabList = XMLtables.keySet().iterator();
        int arrTableSize = XMLtables.keySet().size();
        int arrPos = 0;
        int domPos = 0;
        // foundDomain is set while a domain table is imported and triggers the do-not-translate
        // refresh at the start of the following table.
        boolean foundDomain = false;
        String[] tableArray = new String[arrTableSize];

        while (itTabList.hasNext())
        {
            String tab = itTabList.next();
            if (tab.equals("ALNDOMAIN") || tab.equals("SYNONYMDOMAIN"))
            {
                if (domPos == arrPos)
                {
                    tableArray[domPos] = tab;
                    arrPos = arrPos + 1;
                    domPos = domPos + 1;
                }
                else
                {
                    tableArray[arrPos] = tableArray[domPos];
                    tableArray[domPos] = tab;
                    arrPos = arrPos + 1;
                    domPos = domPos + 1;
                }

            }
            else
            {
                tableArray[arrPos] = tab;
                arrPos = arrPos + 1;
            }
        }

        /* initialize trans ignore list */

        if (this.doNotTranslateList == null)
            this.doNotTranslateList = this.DBhandler.readDefaultDoNotTranslateFile();

        // Both maps are loaded only while still null, so a second importDatabase call on the same
        // object keeps the entries, including swapped domain IDs, that the first call added.
        if (this.doNotTranslateList_Maxdemo == null)
            this.doNotTranslateList_Maxdemo = this.DBhandler.readMaxdemoDoNotTranslateFile(this.PMPName);

        /* check the domain files for duplicates and illegal swaps */
        ArrayList<String> duplicateDomainData = new ArrayList<String>();
        // Collected from both domain files before any update: duplicates can stop the run, while
        // illegal swaps are only logged and excluded from updates.
        ArrayList<String> swapDomainData = new ArrayList<String>();

        File fileTest = new File(importDir + File.separator + "ALNDOMAIN" + ".xliff");
        if (fileTest.exists())
        {
            // The file is read here only for these checks; the per-table loop reads it again
            // later. The second argument here is true whatever maxMessFix is.
            HashMap<String, TDTXLIFFData> xliffData = TDTDBHandler.readXLIFF(fileTest.getPath(),true);

            /* don't translate the HEADER */

            xliffData.remove("HEADER");

            // getDomainIllegalSwapInXLIFF receives the swap field list; any IDs in it afterwards
            // are added to the ALNDOMAIN entry of both do-not-translate maps, so those values are
            // never updated.
            duplicateDomainData.addAll(this.DBhandler.getDomainDuplicatesInXLIFF(xliffData, "ALN"));
            swapDomainData.addAll(this.DBhandler.getDomainIllegalSwapInXLIFF(xliffData, "ALN", this.swapALNDomainDoNotTranslate));


            /* don't translate swapped domain values */

            if (this.swapALNDomainDoNotTranslate.size() > 0)
            {
                // With no ALNDOMAIN entry, the swap list itself becomes the entry; otherwise its
                // IDs are appended to the existing list.
                ArrayList<String> doNotTranslateALN = this.doNotTranslateList.get("ALNDOMAIN");
                if (doNotTranslateALN == null)
                    this.doNotTranslateList.put("ALNDOMAIN", this.swapALNDomainDoNotTranslate);
                else
                    doNotTranslateALN.addAll(this.swapALNDomainDoNotTranslate);

                doNotTranslateALN = this.doNotTranslateList_Maxdemo.get("ALNDOMAIN");
                if (doNotTranslateALN == null)
                    this.doNotTranslateList_Maxdemo.put("ALNDOMAIN", this.swapALNDomainDoNotTranslate);
                else
                    doNotTranslateALN.addAll(this.swapALNDomainDoNotTranslate);

            }
        }

        fileTest = new File(importDir + File.separator + "SYNONYMDOMAIN" + ".xliff");
        if (fileTest.exists())
        {
            // Same checks as for ALNDOMAIN, using the SYNONYM domain type and the synonym swap
            // list.
            HashMap<String, TDTXLIFFData> xliffData = TDTDBHandler.readXLIFF(fileTest.getPath(),true);

            /* don't translate the HEADER */

            xliffData.remove("HEADER");

            duplicateDomainData.addAll(this.DBhandler.getDomainDuplicatesInXLIFF(xliffData, "SYNONYM"));
            swapDomainData.addAll(this.DBhandler.getDomainIllegalSwapInXLIFF(xliffData, "SYNONYM", this.swapSynonymDomainDoNotTranslate));

        
            /* don't translate swapped domain values */

            if (this.swapSynonymDomainDoNotTranslate.size() > 0)
            {
                ArrayList<String> doNotTranslateSynonym = this.doNotTranslateList.get("SYNONYMDOMAIN");
                if (doNotTranslateSynonym == null)
                    this.doNotTranslateList.put("SYNONYMDOMAIN", this.swapSynonymDomainDoNotTranslate);
                else
                    doNotTranslateSynonym.addAll(this.swapSynonymDomainDoNotTranslate);

                doNotTranslateSynonym = this.doNotTranslateList_Maxdemo.get("SYNONYMDOMAIN");
                if (doNotTranslateSynonym == null)
                    this.doNotTranslateList_Maxdemo.put("SYNONYMDOMAIN", this.swapSynonymDomainDoNotTranslate);
                else
                    doNotTranslateSynonym.addAll(this.swapSynonymDomainDoNotTranslate);

            }

        }

        /* log the duplicates and stop if exit on domain errors */

        if (duplicateDomainData.size() > 0)
        {
            // Duplicates are logged one per line in the Domain:Value:DatabaseID layout announced
            // by the header line.
            this.DBhandler.writeToLog("import7","tdtoolkit");
            this.DBhandler.writeToLogInternally("[Domain]:[Value]:[DatabaseID]");
            Iterator<String> itDups = duplicateDomainData.iterator();
            while(itDups.hasNext())
            {
                this.DBhandler.writeToLogInternally(itDups.next());
            }

            // Returns before bufferDomainsBeforeUpdates and before any table update; error code 2
            // is set whether or not systemExit is on.
            if (this.exitOnDomainErrors)
            {
                this.DBhandler.writeToLog("import8","tdtoolkit");
                this.DBhandler.setErrorCode(2);
                return;
            }

            // Without exitOnDomainErrors the run continues after these warning messages.
            this.DBhandler.writeToLog("import9","tdtoolkit");
            this.DBhandler.writeToLog("import10","tdtoolkit");
            this.DBhandler.writeToLog("import11","tdtoolkit");
            this.DBhandler.writeToLog("import12","tdtoolkit");
        }

        if (swapDomainData.size() > 0)
        {
            // Illegal swaps never stop the run; the affected IDs are already in the
            // do-not-translate maps, so they are left untouched.
            this.DBhandler.writeToLog("import36","tdtoolkit");
            this.DBhandler.writeToLogInternally("[Domain]:[Value]:[DatabaseID]");
            Iterator<String> itDups = swapDomainData.iterator();
            while(itDups.hasNext())
            {
                this.DBhandler.writeToLogInternally(itDups.next());
            }
        }

        /* get all the domain values before we start */

        this.DBhandler.bufferDomainsBeforeUpdates();

        /* get MT translation status for each tenant */
        this.doNotUseMTTranstionForTenant = new HashSet<String>();
        // For a multi-tenant connection, reads the master's MT translation setting first, then
        // each tenant's with the master's value as default, and records the tenant codes whose
        // result is false. setTargetContext narrows the connection to one tenant per call, so the
        // full tenant set is put back as target afterwards.
        if (this.DBhandler.getConnection() instanceof MTConnection)
        {
            MTConnection mtCon = (MTConnection) this.DBhandler.getConnection();
            this.useMTTranslationforMaster = this.DBhandler.getUseMTTranslationForTenantID(mtCon, MTContext.MASTER, true);
            if (!this.useMTTranslationforMaster)
                this.doNotUseMTTranstionForTenant.add(MTContext.MASTER.getTenantCode());
            HashSet<MTContext> fullSet = new HashSet<MTContext>(mtCon.getTenantContexts());
            Iterator<MTContext> itContext = fullSet.iterator();
            while (itContext.hasNext())
            {
                MTContext mtcont = itContext.next();
                mtCon.setTargetContext(mtcont);
                if (!this.DBhandler.getUseMTTranslationForTenantID(mtCon, mtcont, this.useMTTranslationforMaster))
                    this.doNotUseMTTranstionForTenant.add(mtcont.getTenantCode());
            }
            mtCon.setTargetContexts(fullSet);
        }

        // Read once here and reused for every table and every tenant pass below.
        this.isDemoDatabase = this.DBhandler.isDatabaseMaxdemo();

        /* for each table import the translations */

        for (int tablePos = 0; tablePos < tableArray.length; tablePos++)
        {
            // Runs at the start of the table after a domain table. It re-reads the default and
            // demo do-not-translate files, adds the swapped domain IDs to the fresh copies, then
            // appends to each existing table list every freshly read ID not already in it. The
            // TreeSet is a snapshot of the list taken before appending and serves only as a
            // membership check.
            if (foundDomain)
            {
                this.DBhandler.writeToLog("import13","tdtoolkit");

                this.doNotTranslateList_Add = this.DBhandler.readDefaultDoNotTranslateFile();
                if (this.swapALNDomainDoNotTranslate.size() > 0)
                {
                    ArrayList<String> doNotTranslateALN = this.doNotTranslateList_Add.get("ALNDOMAIN");
                    if (doNotTranslateALN == null)
                        this.doNotTranslateList_Add.put("ALNDOMAIN", this.swapALNDomainDoNotTranslate);
                    else
                        doNotTranslateALN.addAll(this.swapALNDomainDoNotTranslate);
                }
                if (this.swapSynonymDomainDoNotTranslate.size() > 0)
                {
                    ArrayList<String> doNotTranslateSynonym = this.doNotTranslateList_Add.get("SYNONYMDOMAIN");
                    if (doNotTranslateSynonym == null)
                        this.doNotTranslateList_Add.put("SYNONYMDOMAIN", this.swapSynonymDomainDoNotTranslate);
                    else
                        doNotTranslateSynonym.addAll(this.swapSynonymDomainDoNotTranslate);
                }
                // Only table keys already in doNotTranslateList are merged; tables found only in
                // the fresh read are not added. Example: existing list A, B and fresh list B, C
                // give A, B, C.
                Iterator<String> itKeys = this.doNotTranslateList.keySet().iterator();

                while (itKeys.hasNext())
                {
                    String doNotTransateTable = itKeys.next();
                    ArrayList<String> doNotTransateIDs_toAdd = this.doNotTranslateList_Add.get(doNotTransateTable);
                    ArrayList<String> doNotTransateIDs = this.doNotTranslateList.get(doNotTransateTable);
                    TreeSet<String> doNotTransateIDs_Check = new TreeSet<String>();
                    doNotTransateIDs_Check.addAll(doNotTransateIDs);

                    Iterator<String> itID = doNotTransateIDs_toAdd.iterator();
                    while (itID.hasNext())
                    {
                        String doNotTransateID = itID.next();
                        if (!doNotTransateIDs_Check.contains(doNotTransateID))
                            doNotTransateIDs.add(doNotTransateID);
                    }
                }

                this.doNotTranslateList_Add_Maxdemo = this.DBhandler.readMaxdemoDoNotTranslateFile(this.PMPName);
                if (this.swapALNDomainDoNotTranslate.size() > 0)
                {
                    ArrayList<String> doNotTranslateALN = this.doNotTranslateList_Add_Maxdemo.get("ALNDOMAIN");
                    if (doNotTranslateALN == null)
                        this.doNotTranslateList_Add_Maxdemo.put("ALNDOMAIN", this.swapALNDomainDoNotTranslate);
                    else
                        doNotTranslateALN.addAll(this.swapALNDomainDoNotTranslate);
                }
                if (this.swapSynonymDomainDoNotTranslate.size() > 0)
                {
                    ArrayList<String> doNotTranslateSynonym = this.doNotTranslateList_Add_Maxdemo.get("SYNONYMDOMAIN");
                    if (doNotTranslateSynonym == null)
                        this.doNotTranslateList_Add_Maxdemo.put("SYNONYMDOMAIN", this.swapSynonymDomainDoNotTranslate);
                    else
                        doNotTranslateSynonym.addAll(this.swapSynonymDomainDoNotTranslate);
                }
                // Same merge for the demo maps, driven by the table keys already in
                // doNotTranslateList_Maxdemo.
                itKeys = this.doNotTranslateList_Maxdemo.keySet().iterator();

                while (itKeys.hasNext())
                {
                    String doNotTransateTable = itKeys.next();
                    ArrayList<String> doNotTransateIDs_toAdd = this.doNotTranslateList_Add_Maxdemo.get(doNotTransateTable);
                    ArrayList<String> doNotTransateIDs = this.doNotTranslateList_Maxdemo.get(doNotTransateTable);
                    TreeSet<String> doNotTransateIDs_Check = new TreeSet<String>();
                    doNotTransateIDs_Check.addAll(doNotTransateIDs);

                    Iterator<String> itID = doNotTransateIDs_toAdd.iterator();
                    while (itID.hasNext())
                    {
                        String doNotTransateID = itID.next();
                        if (!doNotTransateIDs_Check.contains(doNotTransateID))
                            doNotTransateIDs.add(doNotTransateID);
                    }
                }
                // Cleared so the merge runs once after each domain table; the next domain table
                // sets it again.
                foundDomain = false;
            }

            /* write out a status so we know where we are */

            String tab = tableArray[tablePos];
            this.DBhandler.writeToLog("import14", "tdtoolkit", tab);

            /* build the xliff file name */

            String fileName = importDir + File.separator + tab + ".xliff";
            // For the two configuration tables the name is cut by nine characters, which removes
            // ".xliff" plus the last three letters of the table name; MAXATTRIBUTECFG therefore
            // reads MAXATTRIBUTE.xliff and MAXOBJECTCFG reads MAXOBJECT.xliff.
            if (fileName.toUpperCase().indexOf("MAXATTRIBUTECFG") > 0 || fileName.toUpperCase().indexOf("MAXOBJECTCFG") > 0)
                fileName = fileName.substring(0, fileName.length()-9) + ".xliff";
            fileTest = new File(fileName);

            /* if it's the MAXMESSAGES table make sure that single quotes are escaped */

            this.changeQuotes = this.maxMessFix && tab.toUpperCase().equals("MAXMESSAGES");

            /* are there any items to ignore in this table?  yes then load them */

            this.tableInDoNotTranslateList = this.doNotTranslateList.containsKey(tab.toUpperCase());
            // doNotTranslateKeys keeps the previous table's list when this table has no entry,
            // which is why the record loop reads it only while the flag is true.
            if (this.tableInDoNotTranslateList)
            {
                this.DBhandler.writeToLog("import15", "tdtoolkit");
                doNotTranslateKeys = this.doNotTranslateList.get(tab.toUpperCase());
            }
            this.tableInDoNotTranslateList_Maxdemo = this.doNotTranslateList_Maxdemo.containsKey(tab.toUpperCase());
            if (this.tableInDoNotTranslateList_Maxdemo)
            {
                this.DBhandler.writeToLog("import16", "tdtoolkit");
                doNotTranslateKeys_Maxdemo = this.doNotTranslateList_Maxdemo.get(tab.toUpperCase());
            }

            /* check to see if this table is one of the tables we don't want to do */

            this.doNotTranslateTables = this.DBhandler.getNonTranslatableTables();
            // Only logs here; the actual skip comes from the same check in the condition below.
            if (this.doNotTranslateTables.contains(tab.toUpperCase()))
                this.DBhandler.writeToLog("import17", "tdtoolkit", tab.toUpperCase());

            /* does the file exist */

            Connection con = this.DBhandler.getConnection();
            // A table is imported only if its file exists, it is not SCTEMPLATE_XML and it is not
            // in the non-translatable list; any other case logs a skip message.
            if (fileTest.exists() && !tab.equals("SCTEMPLATE_XML") && !this.doNotTranslateTables.contains(tab.toUpperCase()))
            {

                HashMap<String, TDTpreparedBaseUpdateStmtRecord> groupRecords;

                // Read once per table and used for every record of every tenant pass.
                this.translatableColumnsForTable = this.DBhandler.getXMLcolumns(tab);
                Statement stmt = null;
                PreparedStatement pstmt = null;
                int tableRecordCount = 0;
                int updatedRecordsForTable = 0;

                /* if MaximoEnterprise and a tenanted table do updates for all tenants and master */

                int loopTenants = 0;
                // Without a multi-tenant connection numTenants stays 1, so the pass loop below
                // runs once with no context switching.
                int numTenants = 1;
                HashMap<Integer,MTContext> loopMe = new HashMap<Integer,MTContext>();
                ArrayList<Integer> sortMe = new ArrayList<Integer>();

                /*
                 *  for MT, system tables go to master only, landlord tables to landlord only,
                 *  and all other tables to all tenants and master.
                 */

                if (con instanceof MTConnection)
                {

                    MTConnection mtCon = (MTConnection) con;

                    try
                    {
                        // A failure reading the storage type is logged and the table is treated as
                        // non-system, so it goes to all tenants plus master.
                        this.mtIsSystem = mtCon.getStorageType(tab).isSystem();
                    }
                    catch (SQLException sqlErr)
                    {
                        this.logSQLError(this.DBhandler, sqlErr);
                        this.mtIsSystem = false;
                    }

                    HashSet<MTContext> fullSet = new HashSet<MTContext>(mtCon.getTenantContexts());

                    // Target contexts: system tables go to master only; tables the handler marks
                    // for landlord updates go to landlord only, replacing any earlier choice; all
                    // other tables go to every tenant plus master.
                    if (this.mtIsSystem)
                        fullSet = new HashSet<MTContext>();

                    fullSet.add(MTContext.MASTER);
                    if (this.DBhandler.mtUpdateAsLandlord(tab))
                    {
                        fullSet =  new HashSet <MTContext>();
                        fullSet.add(MTContext.LANDLORD);
                    }
                    // Contexts are indexed by tenant ID and the IDs sorted ascending, so passes
                    // run in tenant ID order with loopTenants as the index into sortMe.
                    numTenants = fullSet.size();
                    Iterator<MTContext> itContext = fullSet.iterator();
                    while (itContext.hasNext())
                    {
                        MTContext mtcont = itContext.next();
                        loopMe.put(new Integer(mtcont.getTenantID()),mtcont);
                        sortMe.add(new Integer(mtcont.getTenantID()));
                    }
                    Collections.sort(sortMe);

                    /* write message to log file when maximoentrprise and table is "Transactional", unless it's a demo DB */

                    if (!this.isDemoDatabase)
                    {
                        // Only logs a message for transactional tables on non-demo databases; the
                        // skip itself happens inside each pass.
                        if (this.DBhandler.isStorageTypeTransactional(tab))
                            this.DBhandler.writeToLog("import17", "tdtoolkit", tab.toUpperCase());
                    }

                }

                try
                {
                    // One pass per target context. loopTenants is incremented before the pass does
                    // its work, so inside the pass the current context is sortMe.get(loopTenants -
                    // 1); the skip branches increment it themselves because continue bypasses the
                    // increment below.
                    while (loopTenants < numTenants)
                    {
                        if (con instanceof MTConnection)
                        {
                            MTConnection mtCon = (MTConnection) con;
                            MTContext mtcont = loopMe.get(sortMe.get(loopTenants));
                            // Narrows the multi-tenant connection to this single context for the
                            // statements that follow.
                            mtCon.setTargetContext(mtcont);

                            /* skip excluded storage types for tenants that don't use MT translation */

                            if (this.doNotUseMTTranstionForTenant.contains(mtcont.getTenantCode()))
                            {
                                // For tenants that do not use MT translation, tables with an
                                // excluded storage type are skipped in their pass only.
                                if (this.DBhandler.isStorageTypeForExclude(tab))
                                {
                                    loopTenants = loopTenants + 1;      //to make sure we get out
                                    continue;
                                }
                            }

                            /* update maximo enterprise transactionals only if demo database */

                            if (!this.isDemoDatabase)
                            {
                                if (this.DBhandler.isStorageTypeTransactional(tab))
                                {
                                    loopTenants = loopTenants + 1;      //to make sure we get out
                                    continue;
                                }
                            }
                        }

                        loopTenants = loopTenants + 1;

                        // The table file is read again on every tenant pass rather than once per
                        // table.
                        this.DBhandler.writeToLog("import18", "tdtoolkit", importDir+File.separator+tab+".xliff");

                        /* read the records for this table - use the name from the database which should match the file name */

                        HashMap<String, TDTXLIFFData> translatedRecords = TDTDBHandler.readXLIFF(fileName,this.maxMessFix);

                        /* if upgradeIDs found then use these to generate IDs for import */

                        if (this.upgradeTablesList.contains(tab.toUpperCase()))
                        {
                            this.DBhandler.writeToLog("import19", "tdtoolkit");
                            // fixUpgradeIDs returns the map that is used from here on, with IDs
                            // generated for the upgrade.
                            translatedRecords = this.DBhandler.fixUpgradeIDs(translatedRecords, tab.toUpperCase());
                        }

                        /* fix the domain case for the DBID of domain tables */

                        this.DBhandler.writeToLog("import20", "tdtoolkit");
                        if (tab.equalsIgnoreCase("ALNDOMAIN") || tab.equalsIgnoreCase("SYNONYMDOMAIN"))
                        {
                            this.DBhandler.writeToLog("import21", "tdtoolkit");
                            // Domain record IDs are adjusted with localeForDomain before they are
                            // matched against the do-not-translate lists and grouped.
                            translatedRecords = this.DBhandler.fixDomainCase(translatedRecords, tab.toUpperCase(),this.localeForDomain);
                        }

                        /* remember if we just processed a domain - so we can do the special checks later on */

                        if (tab.equals("ALNDOMAIN") || tab.equals("SYNONYMDOMAIN"))
                            foundDomain = true;

                        if (tab.equalsIgnoreCase("MAXLABELS"))
                            this.DBhandler.writeToLog("import22", "tdtoolkit");

                        /* get the header record so we can check it for key cols and table name */

                        TDTXLIFFData headerXLIFF = translatedRecords.get("HEADER");
                        // The HEADER entry supplies the target table and its ID column for every
                        // record in the file; when checkKeyCols rejects them, all records are
                        // cleared and the pass still sets up statements but updates nothing.
                        String table = headerXLIFF.getDatabaseTable();
                        String idCol = headerXLIFF.getDatabaseIDColumn();

                        /* does it have an id column that we recognize? */

                        if (!this.DBhandler.checkKeyCols(table,idCol))
                        {
                            this.DBhandler.writeToLog("import23", "tdtoolkit", table);
                            translatedRecords.clear();
                        }

                        /* don't translate the HEADER */

                        translatedRecords.remove("HEADER");

                        /* group the updates by record */

                        groupRecords = new HashMap<String, TDTpreparedBaseUpdateStmtRecord>();

                        /* set up the base prepared statement for the table */

                        TDTpreparedBaseUpdateStmtRecord.initBasePrepStatement(this.DBhandler,table,idCol);

                        // isLater starts true each pass and is then set for every record by one of
                        // the two version branches below; the base statement for table and ID
                        // column has already been set up on the record class for this pass.
                        boolean isLater = true;
                        stmt = con.createStatement();

                        /* get a sorted array list of the domains if it's a domain table */

                        Iterator<String> itRecords;

                        // Domain records are visited in the order from sortRecordsForDomain; other
                        // tables follow map key order, which has no fixed sequence.
                        if (tab.equalsIgnoreCase("ALNDOMAIN"))
                        {
                            itRecords = this.DBhandler.sortRecordsForDomain(translatedRecords,"ALN").iterator();
                        }
                        else if (tab.equalsIgnoreCase("SYNONYMDOMAIN"))
                        {
                            itRecords = this.DBhandler.sortRecordsForDomain(translatedRecords,"SYNONYM").iterator();
                        }
                        else
                        {
                            itRecords = translatedRecords.keySet().iterator();
                        }
                        /* loop through the records and update each one */

                        while (itRecords.hasNext())
                        {
                            String sTransUnit = itRecords.next();
                            TDTXLIFFData recordXLIFF = translatedRecords.get(sTransUnit);

                            /* see if we are instructed not to update this based on table and id */

                            if (this.tableInDoNotTranslateList)
                            {
                                // A record is blocked when the list holds its bare database ID or
                                // COLUMN.ID with the column upper-cased; for column description
                                // and ID 123, both "123" and "DESCRIPTION.123" match.
                                String databaseID = recordXLIFF.getDatabaseID();
                                if(doNotTranslateKeys.contains(databaseID))
                                    recordXLIFF.setDoNotTranslate(true);

                                if (doNotTranslateKeys.contains(recordXLIFF.getDatabaseColumn().toUpperCase() + "." + databaseID))
                                    recordXLIFF.setDoNotTranslate(true);
                            }

                            if (this.tableInDoNotTranslateList_Maxdemo)
                            {
                                String databaseID = recordXLIFF.getDatabaseID();
                                if(doNotTranslateKeys_Maxdemo.contains(databaseID))
                                    recordXLIFF.setDoNotTranslate(true);

                                if (doNotTranslateKeys_Maxdemo.contains(recordXLIFF.getDatabaseColumn().toUpperCase() + "." + databaseID))
                                    recordXLIFF.setDoNotTranslate(true);
                            }

                            /* if no version has been specified do a check of the version of all records */

                            if (this.Version.equals("None"))
                            {
                                // With no version given, a record is applied only if its version
                                // string passes checkVersion; a failing record is logged with its
                                // trans-unit ID and skipped.
                                isLater = TDToolkit.checkVersion(recordXLIFF.getDatabaseVersion());
                                if (!isLater)
                                {
                                    /* write message to the log that translation version is missing or incorrect */

                                    param_msg = new Object[2];
                                    param_msg[0] = recordXLIFF.getTransUnitID();
                                    param_msg[1] = recordXLIFF.getDatabaseVersion();
                                    this.DBhandler.writeToLog("import24", "tdtoolkit", param_msg);
                                }
                            }
                            else
                            {
                                /* check each record version against the version of the file.  Skip this record if older */

                                String databaseVersion = recordXLIFF.getDatabaseVersion();
                                // With a version given, a well-formed record version is compared
                                // with TDTConstants.isLater; a malformed one cannot be compared,
                                // so the record is logged and skipped.
                                if (TDToolkit.checkVersion(databaseVersion))
                                    isLater = TDTConstants.isLater(databaseVersion, this.Version);
                                else
                                {
                                    /* write message to the log that existing version is corrupt - so can't compare - going to skip record */

                                    param_msg = new Object[2];
                                    param_msg[0] = recordXLIFF.getTransUnitID();
                                    param_msg[1] = databaseVersion;
                                    this.DBhandler.writeToLog("import24", "tdtoolkit", param_msg);
                                    isLater = false;
                                }
                            }

                            /* if the column is not translatable then make sure not to update it */

                            if (!this.translatableColumnsForTable.contains(recordXLIFF.getDatabaseColumn() + " E"))
                                recordXLIFF.setDoNotTranslate(true);

                            /* if it is not deleted and translatable and version is equal or later */

                            if (!recordXLIFF.isDeleted() && recordXLIFF.isTranslatable() && isLater)
                            {
                                /* if the maxmessages fix is on and you are maxmessage table - fix the quotes */

                                if (this.changeQuotes)
                                {
                                    // Keeps the original string, doubles each single quote and
                                    // trims to getMaxLen, logging the message ID when trimmed.
                                    // Example: "don't" with maximum length 5 becomes "don''t", six
                                    // characters, then "don''". The original is put back after
                                    // grouping; the grouped record already holds the changed
                                    // string.
                                    oldQuoteString = recordXLIFF.getTargetString();
                                    quoteFix = recordXLIFF.getTargetString().replaceAll("'", "''");
                                    if(quoteFix.length() > recordXLIFF.getMaxLen())
                                    {
                                        quoteFix = quoteFix.substring(0,recordXLIFF.getMaxLen());
                                        this.DBhandler.writeToLog("import26", "tdtoolkit",recordXLIFF.getDatabaseMessageID());
                                    }
                                    recordXLIFF.setTargetString(quoteFix);
                                }

                                // GreatestVersion rises to the highest version among applied
                                // records; with no stored version, the first applied record seeds
                                // it.
                                if (this.GreatestVersion.equals("None"))
                                {
                                    this.GreatestVersion = recordXLIFF.getDatabaseVersion();
                                }
                                else if (TDTConstants.isLater(recordXLIFF.getDatabaseVersion(), this.GreatestVersion))
                                {
                                    this.GreatestVersion = recordXLIFF.getDatabaseVersion();
                                }

                                /* long descriptions are updated one record at a time */

                                if (table.equals("LONGDESCRIPTION"))
                                {
                                    // Long description rows are updated one at a time, with column
                                    // and where clause built from the record and the target string
                                    // as the only bound parameter.
                                    sql = "update " + table.toLowerCase() + " set ";
                                    sql = sql + recordXLIFF.getDatabaseColumn().toLowerCase() + " = ? ";
                                    sql = sql + this.DBhandler.whereClauseFromXliff(table, idCol, recordXLIFF.getDatabaseID());

                                    try
                                    {
                                        if (con instanceof MTConnection)
                                        {
                                            MTConnection mtCon = (MTConnection) con;
                                            // loopTenants was advanced at the start of this pass,
                                            // hence the minus one to reach the current context.
                                            MTContext mtcont = loopMe.get(sortMe.get(loopTenants-1));

                                            // The tenant ID filter is appended only when the
                                            // connection targets exactly one context.
                                            if (mtCon.getTargetContext().size() == 1)
                                            {
                                                sql = sql + " and tenantid = " + mtcont.getTenantID();
                                            }

                                            pstmt = mtCon.getContextConnection(mtcont).prepareStatement(sql);
                                        }
                                        else
                                        {
                                            pstmt = con.prepareStatement(sql);
                                        }

                                        pstmt.setString(1, recordXLIFF.getTargetString());
                                        pstmt.executeUpdate();
                                        pstmt.close();
                                        // This is the only table update path that adds to
                                        // updatedRecords.
                                        this.updatedRecords = this.updatedRecords + 1;
                                    }
                                    catch (SQLException e)
                                    {
                                        // Walks the chained SQLExceptions, logging code, message
                                        // and statement for each; only this row is skipped and the
                                        // record loop goes on.
                                        SQLException sqlex = e;
                                        while (sqlex != null)
                                        {
                                            this.DBhandler.writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
                                            this.DBhandler.writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
                                            this.DBhandler.writeToLog("sqlerrorstatement", "tdtoolkit", "" + sql);
                                            sqlex = sqlex.getNextException();
                                        }

                                        /* set the return code */

                                        if (this.systemExit)
                                        {
                                            // Error code 1 when no single-statement update has
                                            // succeeded yet in this run, 2 otherwise.
                                            if (this.updatedRecords == 0)
                                                this.DBhandler.setErrorCode(1);
                                            else
                                                this.DBhandler.setErrorCode(2);
                                        }
                                    }
                                }
                                else
                                {
                                    /* group the columns of each record for a prepared update */

                                    if (groupRecords.containsKey(recordXLIFF.getDatabaseID()))
                                    {
                                        // Further columns for a database ID already seen are added
                                        // to its existing group through setColumnValue.
                                        TDTpreparedBaseUpdateStmtRecord prepitem = groupRecords.get(recordXLIFF.getDatabaseID());
                                        prepitem.setColumnValue(recordXLIFF.getDatabaseColumn().toUpperCase(), recordXLIFF.getTargetString(), this.DBhandler);
                                    }
                                    else
                                    {
                                        // The first column seen for a database ID starts its
                                        // group, so all translated columns of one row end up in
                                        // one update.
                                        TDTpreparedBaseUpdateStmtRecord prepitem = new TDTpreparedBaseUpdateStmtRecord(recordXLIFF.getDatabaseID(),recordXLIFF.getDatabaseColumn().toUpperCase(), recordXLIFF.getTargetString());
                                        groupRecords.put(recordXLIFF.getDatabaseID(), prepitem);
                                    }
                                }
                                if (this.changeQuotes)
                                {
                                    // Restores the unescaped string on the XLIFF record after its
                                    // escaped copy has been used.
                                    recordXLIFF.setTargetString(oldQuoteString);
                                }
                            }
                        } // end of while records loop

                        /* reset the iterator to make sure we handle domains as individual groups instead of one successive group */

                        ArrayList<String> alSort = null;
                        // Rebuilds the iteration order for domain tables as a list of distinct
                        // database IDs. An ID seen again is removed and appended, so each ID sits
                        // at the position of its last record. Example: sorted records with IDs X,
                        // Y, X give [X], then [X, Y], then [Y, X].
                        if (tab.equalsIgnoreCase("ALNDOMAIN"))
                        {
                            alSort = new ArrayList<String>();
                            itRecords = this.DBhandler.sortRecordsForDomain(translatedRecords,"ALN").iterator();
                            while (itRecords.hasNext())
                            {
                                TDTXLIFFData recordForID = translatedRecords.get(itRecords.next());
                                String databaseID = recordForID.getDatabaseID();
                                if (alSort.contains(databaseID))
                                {
                                    alSort.remove(databaseID);
                                    alSort.add(databaseID);
                                }
                                else
                                    alSort.add(databaseID);
                            }

                            itRecords = alSort.iterator();
                        }
                        else if (tab.equalsIgnoreCase("SYNONYMDOMAIN"))
                        {
                            alSort = new ArrayList<String>();
                            itRecords = this.DBhandler.sortRecordsForDomain(translatedRecords,"SYNONYM").iterator();
                            while (itRecords.hasNext())
                            {
                                TDTXLIFFData recordForID = translatedRecords.get(itRecords.next());
                                String databaseID = recordForID.getDatabaseID();
                                if (alSort.contains(databaseID))
                                {
                                    alSort.remove(databaseID);
                                    alSort.add(databaseID);
                                }
                                else
                                    alSort.add(databaseID);
                            }
                            itRecords = alSort.iterator();
                        }
                        else
                        {
                            // Other tables use the group map's key order.
                            itRecords = groupRecords.keySet().iterator();
                        }


                        /* check combinations and see if driver supports batchupdates */

                        boolean suppBatch = false;
                        try
                        {
                            DatabaseMetaData dbMeta = con.getMetaData();
                            suppBatch = dbMeta.supportsBatchUpdates();
                        }
                        catch (SQLException e)
                        {
                            suppBatch = false;
                        }

                        /* batch updates are not used; collect the distinct column combinations */

                        suppBatch = false;
                        pstmt = null;
                        // Each group's getColumnsToUpdate value identifies the columns it sets;
                        // updates run in rounds, one round per distinct value, so one prepared
                        // base statement serves every record in that round.
                        HashSet<Long> distinctCols = new HashSet<Long>();
                        for (TDTpreparedBaseUpdateStmtRecord rec : groupRecords.values())
                        {
                            distinctCols.add(new Long(rec.getColumnsToUpdate()));
                        }

                        Iterator<Long> itDistinctCols = distinctCols.iterator();

                        while (itDistinctCols.hasNext())
                        {
                            long colCombination = itDistinctCols.next().longValue();
                            String prepSQL = TDTpreparedBaseUpdateStmtRecord.getPreparedBaseStatement(colCombination,this.DBhandler);
                            // Starting at -1 forces a new statement for the first matching record
                            // of each round; after that a statement is prepared again whenever a
                            // record's null-column value differs from the previous matching
                            // record.
                            long previousNullColumns = -1;
                            String dbID = "";

                            // Walks every ID in order but acts only on groups whose column value
                            // matches this round; IDs with no group, such as domain IDs whose
                            // records were all filtered out, are passed over.
                            while (itRecords.hasNext())
                            {
                                dbID = itRecords.next();
                                TDTpreparedBaseUpdateStmtRecord prepItem = groupRecords.get(dbID);
                                if (prepItem != null && prepItem.getColumnsToUpdate() == colCombination)
                                {
                                    // Counts each record attempted in this table, across all
                                    // rounds and tenant passes.
                                    tableRecordCount = tableRecordCount + 1;

                                    if (previousNullColumns != prepItem.getNullColumns())
                                    {
                                        /* execute current batch if DB supports it */

                                        if (suppBatch && pstmt != null)
                                        {
                                            try
                                            {
                                                int updateResult[] = null;
                                                updateResult = pstmt.executeBatch();
                                                for (int batchResult : updateResult)
                                                    updatedRecordsForTable = updatedRecordsForTable + batchResult;
                                            }
                                            catch (SQLException sqlex)
                                            {
                                                this.logSQLError(this.DBhandler, sqlex);
                                                if (this.systemExit)
                                                {
                                                    if (this.updatedRecords == 0)
                                                        this.DBhandler.setErrorCode(1);
                                                    else
                                                        this.DBhandler.setErrorCode(2);
                                                }
                                            }
                                        }

                                        // Closes the previous statement before preparing the next;
                                        // the new where clause comes from the record that
                                        // triggered it, in a DB2-specific form when the handler
                                        // reports DB2.
                                        if (pstmt != null)
                                            pstmt.close();

                                        /* change the prepared statement - it's a new null column combination */

                                        String newSQL = prepSQL + " where " + prepItem.getWhereClauseForRecord(this.DBhandler.isDB2());

                                        if (!(con instanceof MTConnection))
                                        {
                                            pstmt = con.prepareStatement(newSQL);
                                        }
                                        else
                                        {
                                            MTConnection mtCon = (MTConnection) con;
                                            MTContext mtcont = loopMe.get(sortMe.get(loopTenants-1));
                                            // On a multi-tenant connection the statement is
                                            // prepared on the connection for the current context.
                                            pstmt = mtCon.getContextConnection(mtcont).prepareStatement(newSQL);
                                        }
                                    }

                                    if (suppBatch)
                                        prepItem.addToBatch(this.DBhandler, pstmt);
                                    else
                                    {
                                        // executePrep binds and runs the update for this record,
                                        // and its return value is added to the table's updated
                                        // count.
                                        updatedRecordsForTable = updatedRecordsForTable + prepItem.executePrep(this.DBhandler, pstmt);
                                    }

                                    previousNullColumns = prepItem.getNullColumns();

                                }
                            }
                            /* last record - execute */

                            if (suppBatch && pstmt != null)
                            {
                                try
                                {
                                    int updateResult[] = null;
                                    updateResult = pstmt.executeBatch();
                                    for (int batchResult : updateResult)
                                        updatedRecordsForTable = updatedRecordsForTable + batchResult;
                                }
                                catch (SQLException sqlex)
                                {
                                    this.logSQLError(this.DBhandler, sqlex);
                                    if (this.systemExit)
                                    {
                                        if (this.updatedRecords == 0)
                                            this.DBhandler.setErrorCode(1);
                                        else
                                            this.DBhandler.setErrorCode(2);
                                    }
                                }
                            }


                            /* close the current statement here then pick up next one if there is one */

                            if (pstmt != null)
                                pstmt.close();

                            /* reset for next combination */

                            if (alSort !=null)
                                itRecords = alSort.iterator();
                            else
                                itRecords = groupRecords.keySet().iterator();

                        } // end of while more column combinations

                    } // end of while loop tenant

                }
                catch (SQLException e)
                {
                    // A SQLException thrown anywhere in the tenant loop lands here and ends the
                    // table's remaining passes; the logged statement is whatever sql last held,
                    // which only the long description path sets inside the loop.
                    SQLException sqlex = e;
                    while (sqlex != null)
                    {
                        this.DBhandler.writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
                        this.DBhandler.writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
                        this.DBhandler.writeToLog("sqlerrorstatement", "tdtoolkit", "" + sql);
                        sqlex = sqlex.getNextException();
                    }

                    /* set the return code */

                    if (this.systemExit)
                    {
                        if (this.updatedRecords == 0)
                            this.DBhandler.setErrorCode(1);
                        else
                            this.DBhandler.setErrorCode(2);
                    }
                }
                finally
                {
                    // Closes the last plain and prepared statements even after a failure, logging
                    // any error raised by close.
                    if (stmt != null)
                    {
                        try
                        {
                            stmt.close();
                            stmt = null;
                        }
                        catch (SQLException sqlex)
                        {
                            this.logSQLError(this.DBhandler,sqlex);
                        }
                    }

                    if (pstmt != null)
                    {
                        try
                        {
                            pstmt.close();
                        }
                        catch (SQLException sqlex)
                        {
                            this.logSQLError(this.DBhandler,sqlex);
                        }
                    }
                }

                /* write number of records to log */
                param_msg = new Object[2];
                // Logs updated rows against records attempted; both counters are local to this
                // table.
                param_msg[0] = updatedRecordsForTable;
                param_msg[1] = tableRecordCount;
                this.DBhandler.writeToLog("import35", "tdtoolkit", param_msg);

                /*
                 * ok if we updated any records then set database is updated flag to true and reset any counters etc.. - this should allow us to update the DB version
                 */

                if (updatedRecordsForTable > 0)
                    this.databaseUpdated = true;

                tableRecordCount = 0;
                updatedRecordsForTable = 0;
            }
            else
            {
                // Logged when the file is missing, the table is SCTEMPLATE_XML, or it is in the
                // non-translatable list.
                this.DBhandler.writeToLog("import27", "tdtoolkit", tab);
            }

        } // end for loop all tables

        /* fix the domains to coincide with the data */

        this.DBhandler.writeToLog("import28", "tdtoolkit");
        // Runs once after all tables, passing the demo do-not-translate map, including any swapped
        // domain IDs added above.
        this.DBhandler.updateAllDomains(true, this.PMPName, this.TargetLang.toLowerCase(), this.localeForDomain, this.doNotTranslateList_Maxdemo);

        /* look up the language name of the target language */

        Connection con = this.DBhandler.getConnection();
        String testLanguage = null;
        String langCode = this.TargetLang;

        sql = "";


        /* read the language from the master context */

        List<MTContext> savedContext = null;

        // The language name is read with the connection targeted at master; the earlier targets
        // are saved here and restored after the final fix-ups.
        if (con instanceof MTConnection)
        {
            MTConnection mtCon = (MTConnection) con;
            savedContext = mtCon.getTargetContext();
            mtCon.setTargetContext(MTContext.MASTER);
        }


        try
        {
            Statement stmt = con.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
            // testLanguage stays null when no language row has this code, which later blocks the
            // base language switch.
            sql = "select languagename from language where maxlangcode = '" + langCode + "'";

            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next())
                testLanguage = rs.getString(1);

            rs.close();
            stmt.close();

        }
        catch (SQLException e)
        {
            // A failed lookup is logged and also leaves testLanguage null.
            SQLException sqlex = e;
            while (sqlex != null)
            {
                this.DBhandler.writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
                this.DBhandler.writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
                this.DBhandler.writeToLog("sqlerrorstatement", "tdtoolkit", "" + sql);
                sqlex = sqlex.getNextException();
            }

            if (this.systemExit)
            {
                if (this.updatedRecords == 0)
                    this.DBhandler.setErrorCode(1);
                else
                    this.DBhandler.setErrorCode(2);
            }
        }

        /* if the target language is already the base lang and the database has been updated - don't switch the base language */

        if (this.DBhandler.getBaseLang().equals(langCode) && this.databaseUpdated)
            testLanguage = null;

        // Contexts for the final fix-ups: every tenant plus master, with no system or landlord
        // filtering, in ascending tenant ID order.
        int loopTenants = 0;
        int numTenants = 1;
        HashMap<Integer,MTContext> loopMe = new HashMap<Integer,MTContext>();
        ArrayList<Integer> sortMe = new ArrayList<Integer>();
        String mtAppend = "";
        boolean isMT = false;

        if (con instanceof MTConnection)
        {
            isMT = true;
            MTConnection mtCon = (MTConnection) con;
            HashSet<MTContext> fullSet = new HashSet<MTContext>(mtCon.getTenantContexts());
            fullSet.add(MTContext.MASTER);
            numTenants = fullSet.size();
            Iterator<MTContext> itContext = fullSet.iterator();
            while (itContext.hasNext())
            {
                MTContext mtcont = itContext.next();
                loopMe.put(new Integer(mtcont.getTenantID()),mtcont);
                sortMe.add(new Integer(mtcont.getTenantID()));
            }
            Collections.sort(sortMe);
        }

        /* is the database updated */

        if (this.databaseUpdated)
        {
            /* set the version */

            while (loopTenants < numTenants)
            {
                // mtAppend is set only when exactly one context is targeted; otherwise it keeps
                // its earlier value, empty on the first pass.
                if (con instanceof MTConnection)
                {
                    MTConnection mtCon = (MTConnection) con;
                    MTContext mtcont = loopMe.get(sortMe.get(loopTenants));
                    mtCon.setTargetContext(mtcont);
                    if (mtCon.getTargetContext().size() == 1)
                        mtAppend = " and tenantid = " + mtcont.getTenantID() + " ";
                }

                loopTenants = loopTenants + 1;
                // setXLIFFVersion runs once per context pass, each time with the same package,
                // language and GreatestVersion.
                this.DBhandler.setXLIFFVersion(this.PMPName, this.TargetLang, this.GreatestVersion);

                try
                {
                    Statement stmt = con.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
                    // Sets the value of the LOCALE|en synonym domain row to en in each context,
                    // counted in updatedRecords.
                    sql = "update synonymdomain set value = 'en' where valueid ='LOCALE|en'";
                    if (isMT)
                        sql = sql + mtAppend;

                    stmt.execute(sql);
                    this.updatedRecords = this.updatedRecords + 1;
                    stmt.close();

                }
                catch (SQLException e)
                {
                    SQLException sqlex = e;
                    while (sqlex != null)
                    {
                        this.DBhandler.writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
                        this.DBhandler.writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
                        this.DBhandler.writeToLog("sqlerrorstatement", "tdtoolkit", "" + sql);
                        sqlex = sqlex.getNextException();
                    }

                    if (this.systemExit)
                    {
                        if (this.updatedRecords == 0)
                            this.DBhandler.setErrorCode(1);
                        else
                            this.DBhandler.setErrorCode(2);
                    }
                }


                /* fix the email and phone type values in the user mapping */

                this.DBhandler.writeToLog("import29", "tdtoolkit");

                // Old and new user-mapping types both default to WORK and HOME; the new values are
                // replaced by the translated targets of the EMAILTYPE|WORK, PHONETYPE|HOME and
                // PHONETYPE|WORK VALUE rows in the ALNDOMAIN file when that file exists.
                String oldPhoneWork = "WORK";
                String oldPhoneHome = "HOME";
                String oldEmailWork = "WORK";

                String newPhoneWork = "WORK";
                String newPhoneHome = "HOME";
                String newEmailWork = "WORK";

                fileTest = new File(importDir + File.separator + "ALNDOMAIN" + ".xliff");
                if (fileTest.exists())
                {
                    this.DBhandler.writeToLog("import30", "tdtoolkit");
                    HashMap<String, TDTXLIFFData> xliffData = TDTDBHandler.readXLIFF(fileTest.getPath(),true);

                    /* don't translate the HEADER */

                    xliffData.remove("HEADER");
                    Iterator<String> itDomainData = xliffData.keySet().iterator();
                    while (itDomainData.hasNext())
                    {
                        String xliffID = itDomainData.next();
                        TDTXLIFFData xliffRecord = xliffData.get(xliffID);
                        // The map key is the trans-unit ID; matching uses the record's database ID
                        // instead.
                        xliffID = xliffRecord.getDatabaseID();
                        if (xliffID.equals("EMAILTYPE|WORK") && xliffRecord.getDatabaseColumn().equals("VALUE"))
                            newEmailWork = xliffRecord.getTargetString();

                        if (xliffID.equals("PHONETYPE|HOME") && xliffRecord.getDatabaseColumn().equals("VALUE"))
                            newPhoneHome = xliffRecord.getTargetString();

                        if (xliffID.equals("PHONETYPE|WORK") && xliffRecord.getDatabaseColumn().equals("VALUE"))
                            newPhoneWork = xliffRecord.getTargetString();
                    }
                }

                try
                {
                    ArrayList<String> alUpdates = new ArrayList<String>();
                    int findPos = 0;
                    Statement stmt = con.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
                    sql = "select crontaskname, instancename, parameter, value from crontaskparam where crontaskname in ('LAPSYNC','VMMSYNC') and parameter = 'UserMapping'";
                    if (isMT)
                        sql = sql + mtAppend;
                    ResultSet rs = stmt.executeQuery(sql);
                    while (rs.next())
                    {
                        String crontaskname = rs.getString("crontaskname");
                        String instancename = rs.getString("instancename");
                        String parameter = rs.getString("parameter");
                        String value = rs.getString("value");

                        // Each fix replaces the first type="UPPER">{...} placeholder found from
                        // the previous match onward, so the value is expected to list phone work,
                        // phone home, then email work. A search that finds nothing leaves findPos
                        // at -1, which indexOf treats as a start of 0. With both WORK defaults,
                        // phone work takes the first {WORK} and email work the next one after the
                        // home placeholder.
                        String replaceString = null;

                        /* fix phone work */

                        findPos = value.indexOf("type=\"UPPER\">{" + oldPhoneWork + "}");
                        if (findPos > -1)
                        {
                            String findString = "type=\"UPPER\">{" + oldPhoneWork + "}";
                            replaceString = "type=\"UPPER\">{" + newPhoneWork + "}";
                            findPos = value.indexOf(findString,findPos);
                            if (findPos > -1)
                            {
                                // Example: a value containing type="UPPER">{WORK} with new value
                                // OFFICE becomes type="UPPER">{OFFICE}, the rest unchanged.
                                value = value.substring(0,findPos) + replaceString + value.substring(findPos+findString.length(),value.length());
                            }
                        }

                        /* phone home */

                        findPos = value.indexOf("type=\"UPPER\">{" + oldPhoneHome + "}", findPos);
                        if (findPos > -1)
                        {
                            String findString = "type=\"UPPER\">{" + oldPhoneHome + "}";
                            replaceString = "type=\"UPPER\">{" + newPhoneHome + "}";
                            findPos = value.indexOf(findString,findPos);
                            if (findPos > -1)
                            {
                                value = value.substring(0,findPos) + replaceString + value.substring(findPos+findString.length(),value.length());
                            }
                        }

                        /* email */

                        findPos = value.indexOf("type=\"UPPER\">{" + oldEmailWork + "}", findPos);
                        if (findPos > -1)
                        {
                            String findString = "type=\"UPPER\">{" + oldEmailWork + "}";
                            replaceString = "type=\"UPPER\">{" + newEmailWork + "}";
                            findPos = value.indexOf(findString,findPos);
                            if (findPos > -1)
                            {
                                value = value.substring(0,findPos) + replaceString + value.substring(findPos+findString.length(),value.length());
                            }

                        }

                        /* save the update for that record */

                        sql = "update crontaskparam set value = '" + this.DBhandler.SQLit(value) + "' where crontaskname = '" + this.DBhandler.SQLit(crontaskname) + "' and instancename = '" + this.DBhandler.SQLit(instancename) + "' and parameter = '" + this.DBhandler.SQLit(parameter) + "'";
                        if (isMT)
                            sql = sql + mtAppend;

                        // Updates are stored and run only after the result set has been read,
                        // because executing on the same Statement would close its open ResultSet.
                        alUpdates.add(sql);

                    }

                    /* complete any updates that we need to do */

                    this.DBhandler.writeToLog("import31", "tdtoolkit");
                    Iterator<String> itSQL = alUpdates.iterator();
                    while (itSQL.hasNext())
                    {
                        sql = itSQL.next();

                        // A failure jumps to the catch, so later updates in the list are not run
                        // for this context.
                        stmt.execute(sql);
                        this.updatedRecords = this.updatedRecords + 1;
                    }
                    rs.close();
                    stmt.close();
                }
                catch (SQLException e)
                {
                    SQLException sqlex = e;
                    while (sqlex != null)
                    {
                        this.DBhandler.writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
                        this.DBhandler.writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
                        this.DBhandler.writeToLog("sqlerrorstatement", "tdtoolkit", "" + sql);
                        sqlex = sqlex.getNextException();
                    }

                    if (this.systemExit)
                    {
                        if (this.updatedRecords == 0)
                            this.DBhandler.setErrorCode(1);
                        else
                            this.DBhandler.setErrorCode(2);
                    }
                }

                /* need to unset the base language and reset base language - if we arrived here we should have a good lang code to use */

                if (testLanguage != null)
                {
                    // Switches the base language: disables the current base language, enables the
                    // target, sets BASELANGUAGE and LOCAL_LANGUAGE in maxvars and their defaults
                    // in maxvartype, then has the handler update language-specific columns. This
                    // runs in every context pass, with the base language read fresh each time.
                    this.DBhandler.writeToLog("import33", "tdtoolkit");
                    try
                    {
                        Statement stmt = con.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);

                        String baseLang = this.DBhandler.getBaseLang();
                        sql = "update language set enabled = 0 where maxlangcode ='" + baseLang + "'";
                        if (isMT)
                            sql = sql + mtAppend;

                        stmt.execute(sql);

                        this.updatedRecords = this.updatedRecords + 1;
                        sql = "update language set enabled = 1 where maxlangcode ='" + langCode + "'";
                        if (isMT)
                            sql = sql + mtAppend;

                        stmt.execute(sql);

                        this.updatedRecords = this.updatedRecords + 1;
                        sql = "update maxvars set varvalue ='" + langCode + "' where varname = 'BASELANGUAGE'";
                        if (isMT)
                            sql = sql + mtAppend;

                        stmt.execute(sql);
                        this.updatedRecords = this.updatedRecords + 1;

                        sql = "update maxvars set varvalue ='" + this.DBhandler.SQLit(testLanguage) + "' where varname = 'LOCAL_LANGUAGE'";
                        if (isMT)
                            sql = sql + mtAppend;

                        stmt.execute(sql);
                        this.updatedRecords = this.updatedRecords + 1;

                        /* update the same values in maxvartype */

                        sql = "update maxvartype set defaultvalue ='" + this.DBhandler.SQLit(testLanguage) + "' where varname = 'LOCAL_LANGUAGE'";
                        if (isMT)
                            sql = sql + mtAppend;

                        stmt.execute(sql);
                        this.updatedRecords = this.updatedRecords + 1;

                        sql = "update maxvartype set defaultvalue ='" + langCode + "' where varname = 'BASELANGUAGE'";
                        if (isMT)
                            sql = sql + mtAppend;

                        stmt.execute(sql);
                        this.updatedRecords = this.updatedRecords + 1;

                        stmt.close();

                        /* update the language specific columns */

                        this.DBhandler.writeToLog("import32", "tdtoolkit");
                        this.DBhandler.updateSpecialLangcodeColumns(langCode,baseLang,true);

                    }
                    catch (SQLException e)
                    {
                        SQLException sqlex = e;
                        while (sqlex != null)
                        {
                            this.DBhandler.writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
                            this.DBhandler.writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
                            this.DBhandler.writeToLog("sqlerrorstatement", "tdtoolkit", "" + sql);
                            sqlex = sqlex.getNextException();
                        }

                        if (this.systemExit)
                        {
                            if (this.updatedRecords == 0)
                                this.DBhandler.setErrorCode(1);
                            else
                                this.DBhandler.setErrorCode(2);
                        }
                    }
                }
            }
        }

        /* reset the original target context if we have to */

        if (con instanceof MTConnection && savedContext != null)
        {
            // Restores the targets saved before the master-context lookup; savedContext stays null
            // for other connections.
            MTConnection mtCon = (MTConnection) con;
            mtCon.setTargetContexts(savedContext);
        }

        /* update the language specific columns for a base language other than EN */

        if (!this.DBhandler.getBaseLang().equals("EN"))
        {
            // When the base language is not EN, the handler updates language-code columns for the
            // current base language against EN, with false as the last flag, unlike the call in
            // the switch above.
            this.DBhandler.updateSpecialLangcodeColumns(this.DBhandler.getBaseLang(),"EN",false);
        }

        /* always update the text search index */

        this.DBhandler.updateTextSearchIndex();

        this.DBhandler.writeToLog("import34", "tdtoolkit");
    }


    private void
        logSQLError(
            TDTDBHandler dbHand,
            SQLException sqlex)
    {
        // Walks the SQLException chain through getNextException, logging code and message for
        // each; unlike the inline handlers it logs no statement text and sets no error code.
        while (sqlex != null)
        {
            dbHand.writeToLog("sqlerror", "tdtoolkit", "" + sqlex.getErrorCode());
            dbHand.writeToLog("sqlerrormessage", "tdtoolkit", "" + sqlex.getMessage());
            sqlex = sqlex.getNextException();
        }
    }

} // end of class
