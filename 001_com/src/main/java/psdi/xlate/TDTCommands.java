/*
 * Command classes of the translation toolkit, each driven by a TDTDBHandler that runs the queries,
 * reads the XLIFF files and writes the log. TDTUpdatePMP sends each requested language either to
 * TDTImport or to TDTAddLanguage. TDTReferenceCompare reads, per translatable table, the
 * database's units and the matching reference file, then hands both to one of three subclasses
 * through table(); TDTMaxdemoDoNotTranslateList collects results over those calls and writes them
 * after the loop. TDTXliffFiles finds and parses the files for the duplicate check and the report
 * label fix, while the remaining classes compare or repair database contents. Findings are
 * reported by setting the handler's error code to 1.
 */
package psdi.xlate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Updates the translations of a package (PMP): for each language, its files in xliff/&lt;lang&gt;/&lt;pmp&gt;. */
class TDTUpdatePMP
{
    /**
     * These settings are passed on unchanged: all of them go to each base-language TDTImport,
     * while TDTAddLanguage gets only systemExit, maxMessFix, locale and version, with the package
     * set through setPMPName.
     */
    private final TDTDBHandler DBhandler;
    private final String pmp;
    private final String version;
    private final boolean systemExit;
    private final boolean maxMessFix;
    private final boolean overrideEN;
    private final String langs;
    private final String locale;
    private final boolean exitOnDomainError;

    TDTUpdatePMP(TDTDBHandler DBhandler, String pmp, String version, boolean systemExit, boolean maxMessFix, boolean overrideEN,
                 String langs, String locale, boolean exitOnDomainError)
    {
        this.DBhandler = DBhandler;
        this.pmp = pmp;
        this.version = version;
        this.systemExit = systemExit;
        this.maxMessFix = maxMessFix;
        this.overrideEN = overrideEN;
        this.langs = langs;
        this.locale = locale;
        this.exitOnDomainError = exitOnDomainError;
    }

    /**
     * Each language of -LANG (ALL: the enabled languages) that has the package's folder: the base language is imported
     * into the base tables (as -IMPORT), another language into the language tables (as -ADDLANG).
     */
    void updatePMP()
    {
        // "ALL" is matched case-insensitively; any other value is split on commas, so "DE, FR"
        // gives "DE" and " FR".
        List<String> languages = langs.equalsIgnoreCase("ALL") ? DBhandler.getLanguagesEnabled() : Arrays.asList(langs.split(","));
        for (String lang : languages)
        {
            // The trim is needed because split keeps the spaces after commas, and " FR" would not
            // match a language code.
            lang = lang.trim();
            if (!DBhandler.isLangValid(lang))
            {
                DBhandler.writeToLog("addlang1", "tdtoolkit", lang);
                continue;
            }
            // The code is replaced with the LANGUAGE table's spelling, and the folder uses its
            // lower case: with a package PKG, "de" gives xliff/de/pkg, and CORE gives xliff/de.
            lang = DBhandler.getValidLangcode(lang);
            File dir = new File(TDTConstants.getPMPDir(lang.toLowerCase(), pmp));
            // A language without the folder is only logged and skipped; no error code is set, so
            // the other languages still run.
            if (!dir.isDirectory())
            {
                DBhandler.writeToLog("pmpupdate1", "tdtoolkit", new Object[] {pmp, lang, dir.getPath()});
                continue;
            }
            DBhandler.writeToLog("pmpupdate2", "tdtoolkit", new Object[] {pmp, lang});
            // The base language from MAXVARS (EN when unset) is compared case-insensitively, and
            // it alone goes through the base-table import.
            if (lang.equalsIgnoreCase(DBhandler.getBaseLang()))
                new TDTImport(DBhandler, dir.getPath(), lang, version, systemExit, maxMessFix, overrideEN, pmp, locale, exitOnDomainError)
                    .importDatabase();
            else
            {
                TDTAddLanguage add = new TDTAddLanguage(DBhandler, lang, systemExit, maxMessFix, locale, version);
                add.setPMPName(pmp);
                add.addLanguage();
            }
        }
    }
}

/**
 * The work of the commands that compare the connected database with the XLIFF files of another database in the
 * reference folder (xliff/reference, as -EXPORT wrote them there) and write to the export folder (xliff/export).
 */
abstract class TDTReferenceCompare
{
    final TDTDBHandler DBhandler;
    final String sizeUnit;
    final boolean escapeVariables;
    /**
     * Both folders are relative to the working directory (./xliff/reference and ./xliff/export)
     * and are fixed when the object is built.
     */
    final File referenceDir = new File(TDTConstants.getDefaultRerenceDir());
    final File exportDir = new File(TDTConstants.getDefaultExportDir());

    TDTReferenceCompare(TDTDBHandler DBhandler, String sizeUnit, boolean escapeVariables)
    {
        this.DBhandler = DBhandler;
        this.sizeUnit = sizeUnit;
        this.escapeVariables = escapeVariables;
    }

    /** For each translatable table with a usable reference file: the database's units (with "HEADER") and the file's. */
    void eachTable() throws IOException
    {
        // The export folder is created before the loop so that each table() can write its file
        // there; if the folder already exists, mkdirs does nothing.
        exportDir.mkdirs();
        for (String table : DBhandler.getXMLtables().keySet())
        {
            // The subclasses look up ref by the keys of units, and readXLIFFRecords keys ref as
            // COLUMN.databaseID, so matching needs units keyed the same way.
            LinkedHashMap<String, TDTXLIFFData> units = TDTExport.tableRecords(DBhandler, table, DBhandler.getBaseLang(), escapeVariables, null);
            File refFile = new File(referenceDir, table + ".xliff");
            // The reference is read before units is checked, so an unreadable or mismatched
            // reference file is logged by readXLIFFRecords even for a table whose database units
            // are null.
            LinkedHashMap<String, TDTXLIFFData> ref = DBhandler.readXLIFFRecords(refFile, table);
            if (units == null)
                continue;
            // A null ref that has a file was already logged inside readXLIFFRecords; only a
            // missing file is logged here, so no file is reported twice.
            if (ref == null)
            {
                if (!refFile.exists())
                    DBhandler.writeToLog("compare2", "tdtoolkit", refFile.getPath());
                continue;
            }
            // HEADER is taken out so that units holds only records for matching, and the header is
            // passed on to be written at the top of the output file.
            table(table, units.remove("HEADER"), units, ref);
        }
    }

    /**
     * Called once per table that has both maps; implementations may change ref, as TDTDatabaseDiff
     * removes every matched entry.
     */
    abstract void table(String table, TDTXLIFFData header, LinkedHashMap<String, TDTXLIFFData> units,
                        LinkedHashMap<String, TDTXLIFFData> ref) throws IOException;
}

/**
 * -COMPARE, on the full database, the demo database's files in the reference folder: writes to the export folder, for
 * each table, the records the demo database lacks or holds with another text, and (as deleted units) those only it has.
 */
class TDTDatabaseDiff extends TDTReferenceCompare
{
    TDTDatabaseDiff(TDTDBHandler DBhandler, String sizeUnit, int maxRecords, boolean escapeVariables)
    {
        super(DBhandler, sizeUnit, escapeVariables);
    }

    void compare() throws IOException
    {
        eachTable();
    }

    @Override
    void table(String table, TDTXLIFFData header, LinkedHashMap<String, TDTXLIFFData> units, LinkedHashMap<String, TDTXLIFFData> ref)
        throws IOException
    {
        // The version is looked up per table and stamped on every new or changed unit of the
        // output.
        String version = TDTExport.exportVersion(DBhandler, null);
        ArrayList<TDTXLIFFData> out = new ArrayList<TDTXLIFFData>();
        int id = 0;
        for (Map.Entry<String, TDTXLIFFData> e : units.entrySet())
        {
            // Removing each match from ref leaves in it only records the database lacks. For
            // example, database {A,B} and reference {B,C} leave ref = {C}, which the second loop
            // writes as deleted.
            TDTXLIFFData r = ref.remove(e.getKey());
            // The database text is converted with convertFromXLiff before it is compared with the
            // reference source, and it is written as both source and target.
            String text = TDTXLIFFData.convertFromXLiff(e.getValue().getSourceString());
            // A record is written when the reference lacks its key or holds other text; an
            // identical record is left out.
            if (r == null || !text.equals(r.getSourceString()))
                out.add(TDTExport.unit(++id, e.getValue(), text, text, false, version));
        }
        // Units found only in the reference keep their own texts and version, are flagged deleted,
        // and number on after the changed ones.
        for (TDTXLIFFData r : ref.values())
            out.add(TDTExport.unit(++id, r, r.getSourceString(), r.getTargetString(), true, r.getDatabaseVersion()));
        File file = new File(exportDir, table + ".xliff");
        TDTExport.writeFile(file, header, out, sizeUnit);
        // Out holds the changed units plus the deleted ones, so out.size() - ref.size() is the
        // changed count: 3 changed and 2 deleted gives out = 5 and logs 3 and 2.
        DBhandler.writeToLog("compare1", "tdtoolkit", new Object[] {table, out.size() - ref.size(), ref.size(), file.getPath()});
    }
}

/**
 * -MAXDEMODNTL, on the demo database, the full database's files in the reference folder: writes the records only
 * the demo database has to TDTDoNotTranslate_Maxdemo.xml (read by the import and the added language).
 */
class TDTMaxdemoDoNotTranslateList extends TDTReferenceCompare
{
    /**
     * Table names map to sorted, duplicate-free database ids, filled by table() during eachTable
     * and read by compare afterwards; it is never cleared, so it holds every table this object has
     * seen.
     */
    private final TreeMap<String, TreeSet<String>> demoRecords = new TreeMap<String, TreeSet<String>>();

    TDTMaxdemoDoNotTranslateList(TDTDBHandler DBhandler, String sizeUnit, int maxRecords, boolean escapeVariables)
    {
        super(DBhandler, sizeUnit, escapeVariables);
    }

    void compare() throws IOException
    {
        // On a database not marked as demo, nothing is compared or written; a log line is written
        // and the error code is set to 1.
        if (!DBhandler.isDatabaseMaxdemo())
        {
            DBhandler.writeToLog("maxdemo1", "tdtoolkit");
            DBhandler.setErrorCode(1);
            return;
        }
        eachTable();
        File file = TDTDBHandler.maxdemoDoNotTranslateFile();
        // The list folder is created as needed; the FileOutputStream replaces any earlier list
        // instead of appending to it.
        file.getParentFile().mkdirs();
        int count = 0;
        // The file is written as UTF-8 through try-with-resources, so the writer is closed before
        // the count is logged.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))
        {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<donottranslate>\n");
            for (Map.Entry<String, TreeSet<String>> e : demoRecords.entrySet())
            {
                w.write("<table name=\"" + e.getKey() + "\">\n");
                for (String id : e.getValue())
                    w.write("<databaseid>" + TDTDBHandler.escapeXML(id) + "</databaseid>\n");
                w.write("</table>\n");
                count += e.getValue().size();
            }
            w.write("</donottranslate>\n");
        }
        DBhandler.writeToLog("maxdemo2", "tdtoolkit", new Object[] {file.getPath(), count});
    }

    @Override
    void table(String table, TDTXLIFFData header, LinkedHashMap<String, TDTXLIFFData> units, LinkedHashMap<String, TDTXLIFFData> ref)
    {
        // Matching is by database id alone, ignoring the column: a demo unit DESCRIPTION.1001
        // counts as present when the full database's file has any unit with id 1001.
        HashSet<String> fullIDs = new HashSet<String>();
        for (TDTXLIFFData r : ref.values())
            fullIDs.add(r.getDatabaseID());
        for (TDTXLIFFData u : units.values())
            if (!fullIDs.contains(u.getDatabaseID()))
                demoRecords.computeIfAbsent(table, k -> new TreeSet<String>()).add(u.getDatabaseID());
    }
}

/**
 * -ADDMAXIMODATA, on the full database, the demo database's files in the reference folder: writes each demo file to
 * the export folder with the full database's records it lacks added (new unit ids, the export version).
 */
class TDTAddMaximoData extends TDTReferenceCompare
{
    TDTAddMaximoData(TDTDBHandler DBhandler, String sizeUnit, int maxRecords, boolean escapeVariables)
    {
        super(DBhandler, sizeUnit, escapeVariables);
    }

    void addData() throws IOException
    {
        eachTable();
    }

    @Override
    void table(String table, TDTXLIFFData header, LinkedHashMap<String, TDTXLIFFData> units, LinkedHashMap<String, TDTXLIFFData> ref)
        throws IOException
    {
        String version = TDTExport.exportVersion(DBhandler, null);
        ArrayList<TDTXLIFFData> out = new ArrayList<TDTXLIFFData>();
        // Every reference unit is kept first, with its own unit id, texts and version, and none is
        // flagged deleted.
        for (TDTXLIFFData r : ref.values())
            out.add(TDTExport.unit(r.getTransUnitID(), r, r.getSourceString(), r.getTargetString(), false, r.getDatabaseVersion()));
        // New units number on from the highest reference unit id: with ids up to 57, the added
        // units get 58, 59 and so on.
        int id = TDTExport.maxUnitID(ref.values());
        for (Map.Entry<String, TDTXLIFFData> e : units.entrySet())
            if (!ref.containsKey(e.getKey()))
            {
                String text = TDTXLIFFData.convertFromXLiff(e.getValue().getSourceString());
                out.add(TDTExport.unit(++id, e.getValue(), text, text, false, version));
            }
        File file = new File(exportDir, table + ".xliff");
        TDTExport.writeFile(file, header, out, sizeUnit);
        // Out.size() - ref.size() is the number of records added to the file.
        DBhandler.writeToLog("addmaximo1", "tdtoolkit", new Object[] {file.getPath(), out.size() - ref.size()});
    }
}

/** The XLIFF files under the toolkit's xliff folder, subfolders included. */
class TDTXliffFiles
{
    static List<File> find(String name)
    {
        ArrayList<File> files = new ArrayList<File>();
        // The search starts at ./xliff under the working directory, which includes the export and
        // reference subfolders.
        find(new File("." + File.separator + "xliff"), name, files);
        return files;
    }

    private static void find(File dir, String name, List<File> files)
    {
        // ListFiles returns null for a path that is not a readable folder, which ends that branch
        // with nothing found.
        File[] list = dir.listFiles();
        if (list == null)
            return;
        // Sorting makes the order stable across runs: entries are taken in name order, and a
        // subfolder is searched at its place in that order.
        Arrays.sort(list);
        for (File f : list)
            if (f.isDirectory())
                find(f, name, files);
            else if (name == null ? f.getName().endsWith(".xliff") : f.getName().equalsIgnoreCase(name))
                files.add(f);
    }

    /** The file as a document; null (logged) when it cannot be read. */
    static Document parse(TDTDBHandler DBhandler, File file)
    {
        try
        {
            // External general and parameter entities are switched off before parsing; any
            // failure, including a missing file, is logged as xliff1 and yields null.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return dbf.newDocumentBuilder().parse(file);
        }
        catch (Exception e)
        {
            DBhandler.writeToLog("xliff1", "tdtoolkit", file.getPath());
            return null;
        }
    }

    /** The text of the unit's sup:Reference of the type, null when it has none. */
    static String reference(Element unit, String type)
    {
        // GetElementsByTagName searches every descendant and matches the literal name
        // "sup:Reference"; the first reference of the type wins.
        NodeList refs = unit.getElementsByTagName("sup:Reference");
        for (int i = 0; i < refs.getLength(); i++)
            if (type.equals(((Element) refs.item(i)).getAttribute("Type")))
                return refs.item(i).getTextContent();
        return null;
    }
}

/**
 * -CHECKDUP: checks the XLIFF files under xliff for units of the same record and column twice, and the domain files
 * for two values of a domain translated alike.
 */
class TDTDupCheck
{
    private final TDTDBHandler DBhandler;

    TDTDupCheck(TDTDBHandler DBhandler)
    {
        this.DBhandler = DBhandler;
    }

    void checkDup()
    {
        // Files counts only the files that parsed, and dups counts both unit duplicates and domain
        // duplicates.
        int files = 0;
        int dups = 0;
        for (File file : TDTXliffFiles.find(null))
        {
            Document doc = TDTXliffFiles.parse(DBhandler, file);
            if (doc == null)
                continue;
            files++;
            // Seen is new for each file, so the same key in two different files is not reported.
            HashSet<String> seen = new HashSet<String>();
            NodeList list = doc.getElementsByTagName("trans-unit");
            for (int i = 0; i < list.getLength(); i++)
            {
                Element unit = (Element) list.item(i);
                String column = TDTXliffFiles.reference(unit, "Column");
                // A unit with a Column reference is keyed "COLUMN.databaseID" (DESCRIPTION with id
                // 1001 gives "DESCRIPTION.1001"); a unit without one is keyed by its id and
                // resname attributes.
                String key = (column == null) ? unit.getAttribute("id") + "." + unit.getAttribute("resname")
                                              : column + "." + TDTXliffFiles.reference(unit, "DatabaseID");
                // Add returns false from the second occurrence on: three copies of a key log and
                // count 2 duplicates.
                if (!seen.add(key))
                {
                    DBhandler.writeToLog("dup1", "tdtoolkit", new Object[] {file.getPath(), unit.getAttribute("id"), key});
                    dups++;
                }
            }
            // The name is upper-cased so that AlnDomain.xliff is checked too.
            String name = file.getName().toUpperCase();
            if (name.equals("ALNDOMAIN.XLIFF") || name.equals("SYNONYMDOMAIN.XLIFF"))
            {
                // The file is read a second time through readXLIFF with targetRequired true, so
                // untranslated units are left out of the domain check.
                HashMap<String, TDTXLIFFData> records = TDTDBHandler.readXLIFF(file.getPath(), true);
                records.remove("HEADER");
                // The domain type is taken from the file name: names starting with ALN check as
                // ALN, and the rest as SYNONYM.
                for (String dup : DBhandler.getDomainDuplicatesInXLIFF(records, name.startsWith("ALN") ? "ALN" : "SYNONYM"))
                {
                    DBhandler.writeToLog("dup2", "tdtoolkit", new Object[] {file.getPath(), dup});
                    dups++;
                }
            }
        }
        DBhandler.writeToLog("dup3", "tdtoolkit", new Object[] {files, dups});
        if (dups > 0)
            DBhandler.setErrorCode(1);
    }
}

/** -FIXREPORTLABEL: adds to the units of the REPORTLABEL.xliff files under xliff the resource name of their record. */
class TDTReportLabelFix
{
    private final TDTDBHandler DBhandler;

    TDTReportLabelFix(TDTDBHandler DBhandler, String sizeUnit, int maxRecords, boolean escapeVariables)
    {
        this.DBhandler = DBhandler;
    }

    void fixLabels() throws Exception
    {
        for (File file : TDTXliffFiles.find("REPORTLABEL.xliff"))
        {
            Document doc = TDTXliffFiles.parse(DBhandler, file);
            if (doc == null)
                continue;
            // The file's first sup:ID-col gives the key columns; REPORTLABELID is the default when
            // the file has none.
            NodeList idCol = doc.getElementsByTagName("sup:ID-col");
            String idCols = (idCol.getLength() == 0) ? "REPORTLABELID" : idCol.item(0).getTextContent();
            int added = 0;
            NodeList list = doc.getElementsByTagName("trans-unit");
            for (int i = 0; i < list.getLength(); i++)
            {
                Element unit = (Element) list.item(i);
                String databaseID = TDTXliffFiles.reference(unit, "DatabaseID");
                // Units without a DatabaseID, or that already carry a ResourceName, are skipped,
                // so a second run adds nothing twice.
                if (databaseID == null || TDTXliffFiles.reference(unit, "ResourceName") != null)
                    continue;
                ArrayList<Object> params = new ArrayList<Object>();
                // KeyWhere fills params in placeholder order: idCols "REPORTLABELID" and id "17"
                // give "reportlabelid = ?" with params ["17"]; a "{null}" value becomes "is null"
                // with no parameter.
                String resource = DBhandler.queryString("select resourcename from reportlabel where " + DBhandler.keyWhere(idCols, databaseID, params),
                                                        params.toArray());
                // Null here means no row, a null resourcename, or a logged SQL error; the unit is
                // left unchanged.
                if (resource == null)
                {
                    DBhandler.writeToLog("label2", "tdtoolkit", new Object[] {file.getPath(), unit.getAttribute("id"), databaseID});
                    continue;
                }
                // The reference is appended as the unit's last child, followed by a newline text
                // node so the added element ends its own line.
                Element ref = doc.createElement("sup:Reference");
                ref.setAttribute("Type", "ResourceName");
                ref.setTextContent(resource);
                unit.appendChild(ref);
                unit.appendChild(doc.createTextNode("\n"));
                added++;
            }
            // The file is rewritten only when something was added, so unchanged files are not
            // touched; the count is still logged for every file.
            if (added > 0)
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
            DBhandler.writeToLog("label1", "tdtoolkit", new Object[] {file.getPath(), added});
        }
    }
}

/**
 * -CHECKTRANSLATION: compares the texts of the database with the XLIFF files of each enabled language (the base
 * language's files in xliff/&lt;lang&gt; against the tables, another language's in xliff/&lt;lang&gt;/multilang against
 * its language tables). -CHECKDOMAINS: checks the domain tables.
 */
class TDTCheckTranslation
{
    private final TDTDBHandler DBhandler;
    private final boolean verbose;

    TDTCheckTranslation(TDTDBHandler DBhandler, boolean verbose)
    {
        this.DBhandler = DBhandler;
        this.verbose = verbose;
    }

    void checkDatabase()
    {
        String base = DBhandler.getBaseLang();
        int wrong = 0;
        for (String lang : DBhandler.getLanguagesEnabled())
        {
            boolean isBase = lang.equalsIgnoreCase(base);
            // The base language's files are read from xliff/<lang> and checked against the tables;
            // any other language's files are read from xliff/<lang>/multilang and checked against
            // its language table.
            String dir = isBase ? TDTConstants.getImportDir("." + File.separator + "xliff", lang) : TDTConstants.getMultiLangDir(lang.toLowerCase());
            for (String table : DBhandler.getXMLtables().keySet())
            {
                // A missing file skips the table silently; a wrong or unreadable file was already
                // logged by readXLIFFRecords.
                LinkedHashMap<String, TDTXLIFFData> records = DBhandler.readXLIFFRecords(new File(dir, table + ".xliff"), table);
                if (records == null)
                    continue;
                // The key columns are joined with ":", the same form keyWhere splits and that each
                // database id uses.
                String idCols = String.join(":", keyColumns(table));
                int same = 0;
                int differ = 0;
                int missing = 0;
                for (TDTXLIFFData r : records.values())
                {
                    // Units without a target are skipped and counted nowhere.
                    if (r.getTargetString() == null)
                        continue;
                    ArrayList<Object> params = new ArrayList<Object>();
                    String where = DBhandler.keyWhere(idCols, r.getDatabaseID(), params);
                    String col = r.getDatabaseColumn().toLowerCase();
                    ArrayList<String[]> rows;
                    if (isBase)
                        rows = DBhandler.queryRows("select " + col + " from " + table.toLowerCase() + " where " + where, params.toArray());
                    else
                    {
                        // The language code goes first in params because "langcode = ?" comes
                        // before the key placeholders of the subquery.
                        params.add(0, lang);
                        // The subquery finds the base row by its key and matches the language
                        // row's ownerid to that row's unique column.
                        rows = DBhandler.queryRows("select " + col + " from " + DBhandler.getLangTableName(table).toLowerCase()
                                                   + " where langcode = ? and ownerid = (select " + DBhandler.getUniqueColumnName(table).toLowerCase()
                                                   + " from " + table.toLowerCase() + " where " + where + ")", params.toArray());
                    }
                    if (rows.isEmpty())
                    {
                        missing++;
                        if (verbose)
                            DBhandler.writeToLog("check2", "tdtoolkit", new Object[] {lang, table, r.getDatabaseID(), r.getDatabaseColumn()});
                    }
                    else if (!r.getTargetString().replace("''", "'").equals(rows.get(0)[0] == null ? null : rows.get(0)[0].replace("''", "'")))
                    {
                        differ++;
                        if (verbose)
                            DBhandler.writeToLog("check3", "tdtoolkit",
                                                 new Object[] {lang, table, r.getDatabaseID(), r.getDatabaseColumn(), rows.get(0)[0], r.getTargetString()});
                    }
                    else
                        same++;
                }
                DBhandler.writeToLog("check1", "tdtoolkit", new Object[] {lang, table, same, differ, missing});
                // Differing and missing units of every language and table add up, and any of them
                // sets the error code.
                wrong += differ + missing;
            }
        }
        if (wrong > 0)
            DBhandler.setErrorCode(1);
    }

    private ArrayList<String> keyColumns(String table)
    {
        ArrayList<String> keys = new ArrayList<String>();
        // A key entry reads "ITEMNUM K", and dropping the last two characters leaves "ITEMNUM", in
        // the order getXMLcolumns gives.
        for (String c : DBhandler.getXMLcolumns(table))
            if (c.endsWith(" K"))
                keys.add(c.substring(0, c.length() - 2));
        return keys;
    }

    /**
     * Domain values whose domain MAXDOMAIN does not hold, values twice in one domain, and synonym internal values
     * without exactly one default; each finding logged (its rows with -VERBOSE).
     */
    void checkDomains()
    {
        // There are five queries: values whose domain is not in MAXDOMAIN, values found twice in a
        // domain, and synonym internal values whose defaults do not add up to 1.
        String[][] checks = {
            {"ALNDOMAIN", "select distinct domainid from alndomain a where not exists (select 1 from maxdomain m where m.domainid = a.domainid)"},
            {"SYNONYMDOMAIN", "select distinct domainid from synonymdomain a where not exists (select 1 from maxdomain m where m.domainid = a.domainid)"},
            {"ALNDOMAIN", "select domainid, value from alndomain group by domainid, value having count(*) > 1"},
            {"SYNONYMDOMAIN", "select domainid, value from synonymdomain group by domainid, value having count(*) > 1"},
            {"SYNONYMDOMAIN", "select domainid, maxvalue from synonymdomain group by domainid, maxvalue having sum(defaults) <> 1"}};
        int errors = 0;
        for (int i = 0; i < checks.length; i++)
        {
            // A failing query is logged by queryRows and returns no rows, so it adds 0 errors.
            ArrayList<String[]> rows = DBhandler.queryRows(checks[i][1]);
            // Indexes 0–1 log domaincheck1, 2–3 log domaincheck2 and 4 logs domaincheck3; for
            // example, i = 3 gives domaincheck2.
            String key = "domaincheck" + (i < 2 ? 1 : i < 4 ? 2 : 3);
            DBhandler.writeToLog(key, "tdtoolkit", new Object[] {checks[i][0], rows.size()});
            if (verbose)
                for (String[] row : rows)
                    DBhandler.writeToLogInternally(checks[i][0] + ": " + String.join(":", row));
            // Errors counts rows, not failed checks: two duplicate values add 2.
            errors += rows.size();
        }
        DBhandler.writeToLog("domaincheck4", "tdtoolkit", String.valueOf(errors));
        if (errors > 0)
            DBhandler.setErrorCode(1);
    }
}

/** -FIXTDTVERSION: brings TDTVERSION in line with the XLIFF versions the imports stored (MAXVARS XLIFF&lt;lang&gt;[_&lt;pmp&gt;]). */
class TDTUpdateTDTVersion
{
    private final TDTDBHandler DBhandler;

    TDTUpdateTDTVersion(TDTDBHandler DBhandler)
    {
        this.DBhandler = DBhandler;
    }

    void updateTDTVersion()
    {
        int fixed = 0;
        for (String[] row : DBhandler.queryRows("select varname, varvalue from maxvars where varname like ? order by varname", "XLIFF%"))
        {
            // Substring(5) drops "XLIFF". "XLIFFDE_PKG" gives language DE and package PKG, and
            // "XLIFFDE" gives DE with package CORE.
            String name = row[0].substring(5);
            String lang = name.contains("_") ? name.substring(0, name.indexOf('_')) : name;
            String pmp = name.contains("_") ? name.substring(name.indexOf('_') + 1) : "CORE";
            // Values that TDToolkit.checkVersion rejects are logged and left out of TDTVERSION.
            if (!TDToolkit.checkVersion(row[1]))
            {
                DBhandler.writeToLog("fixversion2", "tdtoolkit", new Object[] {row[0], row[1]});
                continue;
            }
            String stored = DBhandler.queryString("select version from tdtversion where pmp = ? and langcode = ?", pmp, lang);
            // A stored version equal to the MAXVARS value is left alone and not counted.
            if (row[1].equals(stored))
                continue;
            // When no version is found for the package and language, a row is inserted; otherwise
            // the stored row is updated.
            if (stored == null)
                DBhandler.update("insert into tdtversion (pmp, langcode, version) values (?, ?, ?)", pmp, lang, row[1]);
            else
                DBhandler.update("update tdtversion set version = ? where pmp = ? and langcode = ?", row[1], pmp, lang);
            // "-" is logged as the old version when there was none.
            DBhandler.writeToLog("fixversion1", "tdtoolkit", new Object[] {pmp, lang, stored == null ? "-" : stored, row[1]});
            fixed++;
        }
        DBhandler.writeToLog("fixversion3", "tdtoolkit", String.valueOf(fixed));
    }
}

/** One language the expander analyses: its code, whether it is the base language, and its package. */
class expandParams
{
    private final String lang;
    private final boolean baseLang;
    private final String pmpName;

    expandParams(TDTDynamicTranslationExpander expander, String lang, boolean baseLang, String pmpName)
    {
        this.lang = lang;
        this.baseLang = baseLang;
        this.pmpName = pmpName;
    }

    String getLang()
    {
        return lang;
    }

    boolean isBaseLang()
    {
        return baseLang;
    }

    String getPmpName()
    {
        return pmpName;
    }
}

/** Writes the log events to the expander's log file. */
class TDTLogAppender extends AppenderSkeleton
{
    /**
     * The writer belongs to the caller: close() does nothing, so whoever created the writer must
     * close it.
     */
    private final Writer writer;

    TDTLogAppender(Writer writer)
    {
        this.writer = writer;
    }

    @Override
    protected void append(LoggingEvent event)
    {
        try
        {
            // Only the rendered message is written, one per line and without a layout; an
            // IOException is dropped, so logging never throws.
            writer.write(event.getRenderedMessage() + System.lineSeparator());
        }
        catch (IOException e)
        {
        }
    }

    @Override
    public boolean requiresLayout()
    {
        // Returning false tells log4j that this appender needs no layout.
        return false;
    }

    @Override
    public void close()
    {
    }
}
