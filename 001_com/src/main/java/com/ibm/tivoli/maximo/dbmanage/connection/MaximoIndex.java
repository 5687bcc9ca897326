package com.ibm.tivoli.maximo.dbmanage.connection;

/**
 * Queries on the index metadata (MAXSYSINDEXES, MAXSYSKEYS).
 */
public class MaximoIndex
{
    /** Query for the names of the table's indexes (unique ones only when asked) on exactly these columns. */
    public static String findIndexQuery(String tbname, boolean uniqueOnly, String[] columns)
    {
        return findIndexQuery(tbname, uniqueOnly ? "uniquerule = 'U'" : null, columns);
    }

    /** Query for the names of the table's indexes meeting the condition on exactly these columns. */
    public static String findIndexQuery(String tbname, String condition, String[] columns)
    {
        // Table and column names are upper-cased and their single quotes doubled before they go
        // into the literal.
        StringBuilder sb = new StringBuilder("select i.name from maxsysindexes i where i.tbname = '")
            .append(tbname.toUpperCase().replace("'", "''")).append("'");
        // The condition is appended as raw SQL on the index alias, e.g. "uniquerule = 'U'".
        if (condition != null && condition.length() > 0)
            sb.append(" and i.").append(condition);
        // The key count must equal the column count and each column must be a key. The match is
        // exact but ignores order: {a, b} matches an index on (b, a), not one on (a, b, c).
        sb.append(" and (select count(*) from maxsyskeys k where k.ixname = i.name) = ").append(columns.length);
        for (String c : columns)
            sb.append(" and exists (select 1 from maxsyskeys k where k.ixname = i.name and k.colname = '")
                .append(c.toUpperCase().replace("'", "''")).append("')");
        return sb.toString();
    }
}
