package psdi.dbmanage.statement;

import java.sql.SQLException;

import psdi.dbmanage.connection.DatabaseConnection;

/**
 * Re-issues an insert into a table through a temporary copy of it: the rows of the insert go to the
 * copy first, then into the table, so the table's unique ids can be given again in between.
 */
public class TempTableModel
{
    private final DatabaseConnection dc;
    private final String table;
    private final String tempTable;
    private boolean created = false;

    public TempTableModel(DatabaseConnection dc, String table)
    {
        this.dc = dc;
        this.table = table.toLowerCase();
        this.tempTable = "tmp_" + this.table;
    }

    /** Runs the insert statement (insert into <table> ...) into the copy, then moves its rows into the table; answers the rows moved. */
    public int insertRows(String insertSql) throws SQLException
    {
        // "where 1 = 0" copies the columns without rows. tmp_<table> must not exist already.
        dc.doSql("create table " + tempTable + " as select * from " + table + " where 1 = 0");
        // Set as soon as the copy exists, so dropTemporaryTable removes it even when the insert
        // below fails.
        created = true;
        // Only the first "insert into <table>" is redirected, case and spacing ignored, and \b
        // keeps table asset from matching assetx: "INSERT INTO asset (a) values (1)" becomes
        // "insert into tmp_asset (a) values (1)".
        String sql = insertSql.replaceFirst("(?i)insert\\s+into\\s+" + java.util.regex.Pattern.quote(table) + "\\b", "insert into " + tempTable);
        dc.doSql(sql);
        try (java.sql.Statement s = dc.createStatement())
        {
            // The copy was made with select *, so its columns line up with the table's. The copy
            // is neither emptied nor dropped here.
            return s.executeUpdate("insert into " + table + " select * from " + tempTable);
        }
    }

    public void dropTemporaryTable() throws SQLException
    {
        // Drops only a copy this object made; the reset makes a second call do nothing.
        if (created)
            dc.doSql("drop table " + tempTable);
        created = false;
    }
}
