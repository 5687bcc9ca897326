package psdi.xlate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * The toolkit's export: writes one XLIFF file <export dir>/<TABLE>.xliff per translatable table (TDTDBHandler.getXMLtables),
 * one unit per row and translatable column, source and target the current text, each unit marked with the export version.
 */
public class TDTExport
{
    private final TDTDBHandler DBhandler;
    private final String exportDir;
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
        String version = exportVersion();
        for (String table : DBhandler.getXMLtables().keySet())
        {
            HashMap<String, TDTXLIFFData> units = DBhandler.XLIFFFromTable(table, sourceLang, targetLang, product, false, false, null, null,
                                                                           escapeVariables);
            if (units == null)
                continue;
            TDTXLIFFData header = units.remove("HEADER");
            File file = new File(exportDir, table + ".xliff");
            try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))
            {
                header.writeTransHeader(osw);
                for (TDTXLIFFData unit : units.values())
                {
                    unit.setDatabaseVersion(version);
                    unit.writeTransUnit(osw, sizeUnit);
                }
                TDTXLIFFData.writeTransFooter(osw);
            }
            DBhandler.writeToLog("export1", "tdtoolkit", new Object[] {file.getPath(), units.size()});
        }
    }

    /** The version the units carry: -OVERRIDEVERSION, else the database's upgrade level (MAXVARS MAXUPG). */
    private String exportVersion()
    {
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
        return "V7610-83";
    }

    /** Updating files against a reference folder is not part of this build: logged only. */
    public void updateXliff()
    {
        DBhandler.writeToLogInternally("Update of XLIFF files against the reference folder is not available in this build.");
    }

    /** Exporting exclude files is not part of this build: logged only. */
    public void excludeExportXliff()
    {
        DBhandler.writeToLogInternally("Export of exclude files is not available in this build.");
    }
}
