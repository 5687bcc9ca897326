package psdi.dbmanage.connection;

import psdi.dbmanage.statement.Script;
import psdi.util.MXException;

/**
 * Text search of a DB2 table. Plain: DB2 text search indexes are not built on this database.
 */
class DB2TextSearchModel extends TextSearchModel
{
    DB2TextSearchModel(String tableName, DatabaseConnection dc)
    {
        super(tableName, dc);
    }

    /**
     * Every operation does nothing and isTextSearchEnabled gives false, so no text search work
     * happens on DB2.
     */
    public void executeUpdates(Script script) throws Exception
    {
    }

    public void executeDrops(Script script) throws MXException
    {
    }

    public void rebuild() throws Exception
    {
    }

    public boolean isTextSearchEnabled() throws MXException
    {
        return false;
    }
}
