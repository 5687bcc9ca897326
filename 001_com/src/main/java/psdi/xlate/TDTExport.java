package psdi.xlate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The toolkit's export: writes one XLIFF file <export dir>/<TABLE>.xliff per translatable table (TDTDBHandler.getXMLtables),
 * one unit per row and translatable column, source and target the current text, each unit marked with the export version.
 * The update (-UPDATE) writes them against the files of the reference folder, the exclude export (-EXCLUDEEXPORT) to the
 * exclude folder; with -USEEXCLUDE the records of the exclude files are left out.
 */
public class TDTExport
{
    private final TDTDBHandler DBhandler;
    private final String exportDir;
    private final String referenceDir;
    private final String excludeDir;
    private final boolean useExclude;
    private final String sourceLang;
    private final String targetLang;
    private final String product;
    private final String sizeUnit;
    private final String overrideVersion;
    private final boolean escapeVariables;

    public TDTExport(TDTDBHandler DBhandler, String exportDir, String referenceDir, String sourceLang, String targetLang, String product,
                     String sizeUnit, boolean maxMessFix, int maxRecords, String excludeDir, String useExclude, String overrideVersion,
                     String locale, boolean escapeVariables)
    {
        this.DBhandler = DBhandler;
        this.exportDir = exportDir;
        this.referenceDir = referenceDir;
        this.excludeDir = excludeDir;
        // Only the exact string "1" turns the exclude records on; null or any other value leaves
        // them off.
        this.useExclude = "1".equals(useExclude);
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        this.product = product;
        this.sizeUnit = sizeUnit;
        this.overrideVersion = overrideVersion;
        this.escapeVariables = escapeVariables;
    }

    /** Exports every translatable table; a table that cannot be read or written is logged and skipped. */
    public void exportXliff() throws IOException
    {
        exportTo(exportDir, useExclude ? readExclude() : null);
    }

    /**
     * exclude is null when nothing is to be left out. The export version is read once per run, not
     * once per table.
     */
    private void exportTo(String dir, HashMap<String, ArrayList<String>> exclude) throws IOException
    {
        String version = exportVersion(DBhandler, overrideVersion);
        for (String table : DBhandler.getXMLtables().keySet())
        {
            HashMap<String, TDTXLIFFData> units = DBhandler.XLIFFFromTable(table, sourceLang, targetLang, product, false, false, exclude, null,
                                                                           escapeVariables);
            // A table that yields no units gets no file, so an earlier file of that name stays as
            // it is.
            if (units == null)
                continue;
            // The header is taken out first, so it gets no version, is not written as a unit and
            // is not counted in the log.
            TDTXLIFFData header = units.remove("HEADER");
            for (TDTXLIFFData unit : units.values())
                unit.setDatabaseVersion(version);
            File file = new File(dir, table + ".xliff");
            writeFile(file, header, units.values(), sizeUnit);
            DBhandler.writeToLog("export1", "tdtoolkit", new Object[] {file.getPath(), units.size()});
        }
    }

    /** Writes a file: the header, then the units. */
    static void writeFile(File file, TDTXLIFFData header, Collection<TDTXLIFFData> units, String sizeUnit) throws IOException
    {
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))
        {
            header.writeTransHeader(osw);
            for (TDTXLIFFData unit : units)
                unit.writeTransUnit(osw, sizeUnit);
            TDTXLIFFData.writeTransFooter(osw);
        }
    }

    /** A unit of the record of u with the given id, plain texts (escaped here), deleted flag and version. */
    static TDTXLIFFData unit(int id, TDTXLIFFData u, String source, String target, boolean deleted, String version)
    {
        // Texts are escaped here, so callers pass plain text. A null target stays null, and
        // writeTransUnit then leaves the target element out.
        return new TDTXLIFFData(id, u.getMaxLen(), TDTDBHandler.escapeXML(source), target == null ? null : TDTDBHandler.escapeXML(target),
                                u.getDatabaseColumn(), u.getDatabaseID(), null, deleted, u.getDoNotEscape(), false, u.getMLSupported(),
                                u.getMLInUse(), version);
    }

    /** The units of the database's table keyed "COLUMN.databaseID" (texts escaped), the header under "HEADER"; null when it has none. */
    static LinkedHashMap<String, TDTXLIFFData> tableRecords(TDTDBHandler DBhandler, String table, String lang, boolean escapeVariables,
                                                            HashMap<String, ArrayList<String>> exclude)
    {
        // Source and target language are the same, so each unit's target holds the current text as
        // well.
        HashMap<String, TDTXLIFFData> units = DBhandler.XLIFFFromTable(table, lang, lang, "CORE", false, false, exclude, null, escapeVariables);
        if (units == null)
            return null;
        LinkedHashMap<String, TDTXLIFFData> records = new LinkedHashMap<String, TDTXLIFFData>();
        records.put("HEADER", units.remove("HEADER"));
        for (TDTXLIFFData unit : units.values())
            records.put(unit.getDatabaseColumn() + "." + unit.getDatabaseID(), unit);
        return records;
    }

    /**
     * Returns 0 for an empty collection, so a table with no reference file numbers its units from
     * 1.
     */
    static int maxUnitID(Collection<TDTXLIFFData> units)
    {
        int max = 0;
        for (TDTXLIFFData u : units)
            max = Math.max(max, u.getTransUnitID());
        return max;
    }

    /**
     * Writes each table's file to the export folder against the reference folder's file of the table: a record whose
     * text is unchanged keeps the reference's unit (id, translation, version); a new or changed one gets the current
     * text and the export version; a record no longer in the database is written as deleted. A table without a usable
     * reference file is written whole.
     */
    public void updateXliff() throws IOException
    {
        String version = exportVersion(DBhandler, overrideVersion);
        HashMap<String, ArrayList<String>> exclude = useExclude ? readExclude() : null;
        for (String table : DBhandler.getXMLtables().keySet())
        {
            LinkedHashMap<String, TDTXLIFFData> units = tableRecords(DBhandler, table, sourceLang, escapeVariables, exclude);
            if (units == null)
                continue;
            TDTXLIFFData header = units.remove("HEADER");
            // The records were read with the source language on both sides, so the header's target
            // language is set here, in lower case.
            header.setTargetLanguage(targetLang.toLowerCase());
            LinkedHashMap<String, TDTXLIFFData> ref = DBhandler.readXLIFFRecords(new File(referenceDir, table + ".xliff"), table);
            if (ref == null)
                ref = new LinkedHashMap<String, TDTXLIFFData>();
            // New units are numbered after the highest reference id, so they never reuse one.
            // Reference ids 1, 4 and 7 give new units 8, 9, and so on.
            int nextID = maxUnitID(ref.values()) + 1;
            int kept = 0;
            ArrayList<TDTXLIFFData> out = new ArrayList<TDTXLIFFData>();
            for (java.util.Map.Entry<String, TDTXLIFFData> e : units.entrySet())
            {
                TDTXLIFFData u = e.getValue();
                // Removing each match leaves in ref only the records no longer in the database,
                // which are written as deleted below.
                TDTXLIFFData r = ref.remove(e.getKey());
                // The database text arrives escaped. It is unescaped to compare it with the
                // reference's source, and because unit escapes it again.
                String text = TDTXLIFFData.convertFromXLiff(u.getSourceString());
                if (r != null && text.equals(r.getSourceString()))
                {
                    out.add(unit(r.getTransUnitID(), u, text, r.getTargetString(), false, r.getDatabaseVersion()));
                    kept++;
                }
                else
                    out.add(unit(r != null ? r.getTransUnitID() : nextID++, u, text, text, false, version));
            }
            for (TDTXLIFFData r : ref.values())
                out.add(unit(r.getTransUnitID(), r, r.getSourceString(), r.getTargetString(), true, r.getDatabaseVersion()));
            File file = new File(exportDir, table + ".xliff");
            writeFile(file, header, out, sizeUnit);
            // The counts logged are: unchanged, new or changed, and no longer in the database.
            DBhandler.writeToLog("update1", "tdtoolkit", new Object[] {file.getPath(), kept, units.size() - kept, ref.size()});
        }
    }

    /** Writes each table's units (the records to leave out of later exports and updates with -USEEXCLUDE) to the exclude folder. */
    public void excludeExportXliff() throws IOException
    {
        exportTo(excludeDir, null);
    }

    /** The records of the exclude folder's files: table -> its "COLUMN.databaseID" entries. */
    private HashMap<String, ArrayList<String>> readExclude()
    {
        HashMap<String, ArrayList<String>> exclude = new HashMap<String, ArrayList<String>>();
        for (String table : DBhandler.getXMLtables().keySet())
        {
            LinkedHashMap<String, TDTXLIFFData> records = DBhandler.readXLIFFRecords(new File(excludeDir, table + ".xliff"), table);
            if (records != null)
                exclude.put(table, new ArrayList<String>(records.keySet()));
        }
        return exclude;
    }

    /** The version the units carry: -OVERRIDEVERSION, else the database's upgrade level (MAXVARS MAXUPG). */
    static String exportVersion(TDTDBHandler DBhandler, String overrideVersion)
    {
        // An override is returned as given, without the checkVersion test that the database value
        // must pass.
        if (overrideVersion != null)
            return overrideVersion;
        try (PreparedStatement ps = DBhandler.getConnection().prepareStatement("select varvalue from maxvars where varname = ?"))
        {
            ps.setString(1, "MAXUPG");
            ResultSet rs = ps.executeQuery();
            if (rs.next() && TDToolkit.checkVersion(rs.getString(1)))
                return rs.getString(1);
        }
        catch (SQLException e)
        {
            DBhandler.writeToLog("sqlerrormessage", "tdtoolkit", e.getMessage());
        }
        // This fallback is used when there is no override and MAXUPG is missing, fails
        // checkVersion or cannot be read.
        return "V7610-83";
    }
}
