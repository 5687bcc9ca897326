package psdi.dbmanage.connection;

import java.sql.SQLException;

/**
 * An insert refused by a unique index: the index and table, and whether the key clashes with rows
 * already in the table (rather than within the rows inserted).
 */
public class MXUniqueKeyException extends SQLException
{
    private final String ixname;
    private final String table;
    private final boolean conflictWithExistingRows;

    public MXUniqueKeyException(String ixname, String table, boolean conflictWithExistingRows, SQLException cause)
    {
        // Without a cause, the message names the index and table, the SQLState is "23000" (the SQL
        // standard integrity-constraint class) and the error code is 0. With a cause, all three
        // come from it.
        super(cause == null ? "unique index " + ixname + " on " + table : cause.getMessage(), cause == null ? "23000" : cause.getSQLState(),
            cause == null ? 0 : cause.getErrorCode(), cause);
        this.ixname = ixname;
        this.table = table;
        this.conflictWithExistingRows = conflictWithExistingRows;
    }

    public String getIxname()
    {
        return ixname;
    }

    public String getTable()
    {
        return table;
    }

    public boolean isConflictWithExistingRows()
    {
        return conflictWithExistingRows;
    }
}
