package psdi.xlate;

import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/*
 * The toolkit commands this build does not carry out (package updates, database comparisons, duplicate and
 * translation checks, report label fixes, version fixes): each logs that it is not available. Also the expander's
 * per-language parameters and its log appender.
 */

class TDTUpdatePMP
{
    private final TDTDBHandler DBhandler;

    TDTUpdatePMP(TDTDBHandler DBhandler, String pmp, String version, boolean systemExit, boolean maxMessFix, boolean overrideEN,
                 String langs, String locale, boolean exitOnDomainError)
    {
        this.DBhandler = DBhandler;
    }

    void updatePMP()
    {
        DBhandler.writeToLogInternally("Package (PMP) update is not available in this build.");
    }
}

class TDTDatabaseDiff
{
    private final TDTDBHandler DBhandler;

    TDTDatabaseDiff(TDTDBHandler DBhandler, String sizeUnit, int maxRecords, boolean escapeVariables)
    {
        this.DBhandler = DBhandler;
    }

    void compare()
    {
        DBhandler.writeToLogInternally("Database comparison is not available in this build.");
    }
}

class TDTMaxdemoDoNotTranslateList
{
    private final TDTDBHandler DBhandler;

    TDTMaxdemoDoNotTranslateList(TDTDBHandler DBhandler, String sizeUnit, int maxRecords, boolean escapeVariables)
    {
        this.DBhandler = DBhandler;
    }

    void compare()
    {
        DBhandler.writeToLogInternally("The demo database do-not-translate list is not available in this build.");
    }
}

class TDTDupCheck
{
    private final TDTDBHandler DBhandler;

    TDTDupCheck(TDTDBHandler DBhandler)
    {
        this.DBhandler = DBhandler;
    }

    void checkDup()
    {
        DBhandler.writeToLogInternally("Duplicate check is not available in this build.");
    }
}

class TDTReportLabelFix
{
    private final TDTDBHandler DBhandler;

    TDTReportLabelFix(TDTDBHandler DBhandler, String sizeUnit, int maxRecords, boolean escapeVariables)
    {
        this.DBhandler = DBhandler;
    }

    void fixLabels()
    {
        DBhandler.writeToLogInternally("Report label fix is not available in this build.");
    }
}

class TDTAddMaximoData
{
    private final TDTDBHandler DBhandler;

    TDTAddMaximoData(TDTDBHandler DBhandler, String sizeUnit, int maxRecords, boolean escapeVariables)
    {
        this.DBhandler = DBhandler;
    }

    void addData()
    {
        DBhandler.writeToLogInternally("Adding data to the demo XLIFF files is not available in this build.");
    }
}

class TDTCheckTranslation
{
    private final TDTDBHandler DBhandler;

    TDTCheckTranslation(TDTDBHandler DBhandler, boolean verbose)
    {
        this.DBhandler = DBhandler;
    }

    void checkDatabase()
    {
        DBhandler.writeToLogInternally("Translation check is not available in this build.");
    }

    void checkDomains()
    {
        DBhandler.writeToLogInternally("Domain check is not available in this build.");
    }
}

class TDTUpdateTDTVersion
{
    private final TDTDBHandler DBhandler;

    TDTUpdateTDTVersion(TDTDBHandler DBhandler)
    {
        this.DBhandler = DBhandler;
    }

    void updateTDTVersion()
    {
        DBhandler.writeToLogInternally("Fixing the stored XLIFF versions is not available in this build.");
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
            writer.write(event.getRenderedMessage() + System.lineSeparator());
        }
        catch (IOException e)
        {
        }
    }

    @Override
    public boolean requiresLayout()
    {
        return false;
    }

    @Override
    public void close()
    {
    }
}
