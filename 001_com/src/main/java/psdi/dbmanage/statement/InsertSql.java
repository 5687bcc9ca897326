package psdi.dbmanage.statement;

import java.sql.Connection;

/**
 * An insert of one row into a table: the columns and their values, written as an insert ... values
 * statement or as the head of an insert ... select.
 */
public class InsertSql extends WhereSql
{
    private String table;
    private final Connection con;

    public InsertSql(String table, Connection con)
    {
        this.table = table;
        this.con = con;
    }

    private String columnList()
    {
        return String.join(", ", columns);
    }

    public String generateInsertSql()
    {
        // Columns and values pair by position; each value is SQL text placed as written, e.g.
        // "'A'" or "sysdate".
        return "insert into " + table + " (" + columnList() + ") values (" + String.join(", ", values) + ")";
    }

    /** "insert into t (cols) select values from" — the caller adds the table to select from. */
    public String generateInsertSelectSql()
    {
        // Ends at "from" so the caller's table name completes it, e.g. "insert into t (a) select
        // 'A' from" + " dual".
        return "insert into " + table + " (" + columnList() + ") select " + String.join(", ", values) + " from";
    }

    /** The same columns and values for another table. */
    public void changeTable(String table)
    {
        this.table = table;
    }
}
