/*
 * Holds one XLIFF translation unit and writes it as XLIFF 1.2 text; a header instance also writes
 * the file's opening and the static footer closes it. A file needs the calls in order:
 * writeTransHeader on the header, writeTransUnit on each unit, then writeTransFooter, as
 * TDTExport.writeFile does. Unit fields come from the constructors, while the header's table, id
 * column and languages come from the setters. Texts are held already XML-escaped and are written
 * as they are; convertFromXLiff turns them back into plain text for comparing.
 */
package psdi.xlate;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * One translation unit of an XLIFF file: the database row and column it comes from, its source
 * text and its translation. The "HEADER" unit holds the file's table name and languages.
 */
public class TDTXLIFFData
{
    /**
     * Set only by the short constructor or its setter, and written as the MessageID reference when
     * it is not null.
     */
    private String databaseMessageID;
    private String databaseColumn;
    private String sourceString;
    private String targetString;
    /**
     * A deleted unit is written inside an XML comment, so a parser of the file does not see it as
     * a live trans-unit.
     */
    private boolean deleted;
    /**
     * Written as the id attribute; TDTExport.maxUnitID takes the highest of these in a reference
     * file so that new units are numbered after it.
     */
    private int transUnitID;
    /**
     * Written as the maxwidth attribute; its unit is the sizeUnit that the caller passes to
     * writeTransUnit.
     */
    private int maxLen;
    /**
     * Together with databaseColumn this forms the "COLUMN.databaseID" key by which TDTExport
     * matches database records to reference units.
     */
    private String databaseID;
    private String comment;
    private boolean doNotEscape;
    private boolean doNotTranslate;
    private boolean mlSupported;
    private boolean mlInUse;
    private String databaseVersion;
    private String databaseMessagePreFix;
    private String resourceName;
    /**
     * This field and the three after it are used only by writeTransHeader, so only a header
     * instance needs them set.
     */
    private String databaseTable;
    private String databaseIDColumn;
    private String sourceLanguage;
    private String targetLanguage;

    /** An empty unit; the header of a file gets its table and languages by the setters. */
    public TDTXLIFFData()
    {
    }

    /** A unit as a file lists it. */
    public TDTXLIFFData(int transUnitID, int maxLen, String sourceString, String targetString, String databaseColumn, String databaseID,
                        String comment, boolean deleted, boolean doNotEscape, boolean doNotTranslate, boolean mlSupported,
                        boolean mlInUse, String databaseVersion)
    {
        this.transUnitID = transUnitID;
        this.maxLen = maxLen;
        this.sourceString = sourceString;
        this.targetString = targetString;
        this.databaseColumn = databaseColumn;
        this.databaseID = databaseID;
        this.comment = comment;
        this.deleted = deleted;
        this.doNotEscape = doNotEscape;
        this.doNotTranslate = doNotTranslate;
        this.mlSupported = mlSupported;
        this.mlInUse = mlInUse;
        this.databaseVersion = databaseVersion;
    }

    /**
     * Leaves transUnitID and maxLen at 0 and databaseID and databaseVersion null, so such a unit
     * is written with id="0" and maxwidth="0", and without the DatabaseID and Version references.
     */
    public TDTXLIFFData(String databaseMessageID, String databaseColumn, String sourceString, String targetString, boolean deleted)
    {
        this.databaseMessageID = databaseMessageID;
        this.databaseColumn = databaseColumn;
        this.sourceString = sourceString;
        this.targetString = targetString;
        this.deleted = deleted;
    }

    public String getDatabaseMessageID()
    {
        return databaseMessageID;
    }

    public String getDatabaseColumn()
    {
        return databaseColumn;
    }

    public String getSourceString()
    {
        return sourceString;
    }

    public String getTargetString()
    {
        return targetString;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public int getTransUnitID()
    {
        return transUnitID;
    }

    public int getMaxLen()
    {
        return maxLen;
    }

    public String getDatabaseID()
    {
        return databaseID;
    }

    public void setDatabaseID(String databaseID)
    {
        this.databaseID = databaseID;
    }

    public boolean getDoNotEscape()
    {
        return doNotEscape;
    }

    public boolean getMLSupported()
    {
        return mlSupported;
    }

    public boolean getMLInUse()
    {
        return mlInUse;
    }

    public String getDatabaseVersion()
    {
        return databaseVersion;
    }

    public void setDatabaseVersion(String databaseVersion)
    {
        this.databaseVersion = databaseVersion;
    }

    public String getDatabaseMessagePreFix()
    {
        return databaseMessagePreFix;
    }

    public void setDatabaseMessagePreFix(String databaseMessagePreFix)
    {
        this.databaseMessagePreFix = databaseMessagePreFix;
    }

    public String getDatabaseTable()
    {
        return databaseTable;
    }

    public void setDatabaseTable(String databaseTable)
    {
        this.databaseTable = databaseTable;
    }

    public String getDatabaseIDColumn()
    {
        return databaseIDColumn;
    }

    public void setDatabaseIDColumn(String databaseIDColumn)
    {
        this.databaseIDColumn = databaseIDColumn;
    }

    public String getSourceLanguage()
    {
        return sourceLanguage;
    }

    public void setSourceLanguage(String sourceLanguage)
    {
        this.sourceLanguage = sourceLanguage;
    }

    public void setDatabaseMessageID(String databaseMessageID)
    {
        this.databaseMessageID = databaseMessageID;
    }

    public void setTargetString(String targetString)
    {
        this.targetString = targetString;
    }

    public void setResourceName(String resourceName)
    {
        this.resourceName = resourceName;
    }

    public void setTargetLanguage(String targetLanguage)
    {
        this.targetLanguage = targetLanguage;
    }

    public void setDoNotTranslate(boolean doNotTranslate)
    {
        this.doNotTranslate = doNotTranslate;
    }

    /**
     * The negation of doNotTranslate, which defaults to false, so a unit counts as translatable
     * unless setDoNotTranslate(true) was called.
     */
    public boolean isTranslatable()
    {
        return !doNotTranslate;
    }

    /** Writes the start of a file: the languages, and the table and its id column of this header unit. */
    public void writeTransHeader(OutputStreamWriter osw) throws IOException
    {
        osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        osw.write("<xliff version=\"1.2\" xmlns:sup=\"urn:tdt:support\">\n");
        // The header values are concatenated as given, without escaping, so the setters must be
        // called before this method.
        osw.write("<file original=\"" + databaseTable + "\" source-language=\"" + sourceLanguage + "\" target-language=\""
                  + targetLanguage + "\" datatype=\"plaintext\">\n");
        osw.write("<header>\n<sup:Table>" + databaseTable + "</sup:Table>\n<sup:ID-col>" + databaseIDColumn + "</sup:ID-col>\n</header>\n");
        osw.write("<body>\n");
    }

    /**
     * Writes this unit, its texts as they are held (escaped). A unit not to translate is written
     * between the NON-TRANSLATABLE markers, a deleted one inside a comment.
     */
    public void writeTransUnit(OutputStreamWriter osw, String sizeUnit) throws IOException
    {
        // The non-translatable markers enclose the deleted comment and are closed after it, so the
        // nesting of the two stays matched.
        if (doNotTranslate)
            osw.write("<!-- START NON-TRANSLATABLE -->\n");
        if (deleted)
            osw.write("<!--\n");
        osw.write("<trans-unit id=\"" + transUnitID + "\" maxwidth=\"" + maxLen + "\" size-unit=\"" + sizeUnit + "\">\n");
        osw.write("<source>" + sourceString + "</source>\n");
        // The target is omitted when it is null, for example when TDTExport.unit receives no
        // target text.
        if (targetString != null)
            osw.write("<target>" + targetString + "</target>\n");
        reference(osw, "Column", databaseColumn);
        reference(osw, "DatabaseID", databaseID);
        // Comment is the only reference that is always written, as an empty element when it is
        // null; every other reference is dropped when its value is null.
        reference(osw, "Comment", (comment == null) ? "" : comment);
        reference(osw, "NotEscape", doNotEscape ? "1" : "0");
        reference(osw, "MLSupported", mlSupported ? "1" : "0");
        reference(osw, "MLInUse", mlInUse ? "1" : "0");
        reference(osw, "Version", databaseVersion);
        reference(osw, "MessageID", databaseMessageID);
        reference(osw, "MessagePreFix", databaseMessagePreFix);
        reference(osw, "ResourceName", resourceName);
        osw.write("</trans-unit>\n");
        if (deleted)
            osw.write("-->\n");
        if (doNotTranslate)
            osw.write("<!-- END NON-TRANSLATABLE -->\n");
    }

    /**
     * Writes one sup:Reference element only when the value is not null; the value goes out
     * unescaped, like the texts.
     */
    private static void reference(OutputStreamWriter osw, String type, String value) throws IOException
    {
        if (value != null)
            osw.write("<sup:Reference Type=\"" + type + "\">" + value + "</sup:Reference>\n");
    }

    /** Writes the end of a file. */
    public static void writeTransFooter(OutputStreamWriter osw) throws IOException
    {
        osw.write("</body>\n</file>\n</xliff>\n");
    }

    /** Undoes the XML escaping of an XLIFF text. */
    public static String convertFromXLiff(String text)
    {
        // A null text stays null, so callers comparing the result have to handle that case.
        if (text == null)
            return null;
        // &amp; is replaced last so that an escaped entity survives one round: "&amp;lt;" becomes
        // "&lt;", whereas replacing &amp; first would go on to turn it into "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
