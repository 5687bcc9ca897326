package psdi.xlate;

/**
 * One translation unit of an XLIFF file: the database row and column it comes from, its source
 * text and its translation. The "HEADER" unit holds the file's table name and languages.
 */
public class TDTXLIFFData
{
    private final String databaseMessageID;
    private final String databaseColumn;
    private final String sourceString;
    private final String targetString;
    private final boolean deleted;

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

    /** Undoes the XML escaping of an XLIFF text. */
    public static String convertFromXLiff(String text)
    {
        if (text == null)
            return null;
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
