package psdi.dbmanage.connection;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import psdi.dbmanage.FrameworkData;
import psdi.dbmanage.statement.Script;
import psdi.util.MXException;

/**
 * The text search indexes of one table, as a database change script changes them: the columns
 * to index newly and the ones to drop, applied by the database's own model.
 */
public abstract class TextSearchModel
{
    protected final String tableName;
    protected final DatabaseConnection dc;
    protected final FrameworkData fd;
    /**
     * Both lists start empty; the subclasses fill and apply them.
     */
    protected final List<String> newTextSearchList = new ArrayList<String>();
    protected final List<String> dropTextSearchList = new ArrayList<String>();

    public TextSearchModel(String tableName, DatabaseConnection dc)
    {
        this.tableName = tableName;
        this.dc = dc;
        // The framework data is read once here, so dc must not be null.
        this.fd = dc.getFrameworkData();
    }

    public abstract void executeUpdates(Script script) throws Exception;

    public abstract void executeDrops(Script script) throws MXException;

    public abstract void rebuild() throws Exception;

    public abstract boolean isTextSearchEnabled() throws MXException;

    /** True when a persistent attribute of the table is searched as TEXT. */
    protected boolean hasTableTextSearchColumns() throws Exception
    {
        // MAXATTRIBUTE holds object names in upper case. Quotes are doubled so a quote in the name
        // stays inside the SQL literal.
        return fd.exists("select 1 from maxattribute where objectname = '" + tableName.toUpperCase().replace("'", "''")
            + "' and searchtype = 'TEXT' and persistent = 1");
    }

    protected void debugLog(String message)
    {
        // Logged at debug under "script.textsearch", prefixed with the table name.
        Logger.getLogger("script.textsearch").debug(tableName + ": " + message);
    }
}
