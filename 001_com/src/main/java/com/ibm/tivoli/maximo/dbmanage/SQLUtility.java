/*
 * Small JDBC helpers for running statements and queries. Update-style calls go through doSql,
 * which skips blank text, logs the statement and can swallow errors. Queries come in single-value
 * forms built on firstValue, a list-of-strings form, and row forms that read columns by an
 * AttributeStorageDefinition into AttributeStorage records. Each helper closes its statement in a
 * finally block and none commits, so the caller owns the transaction.
 */
package com.ibm.tivoli.maximo.dbmanage;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.ibm.tivoli.maximo.dbmanage.statement.AttributeClass;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorage;
import com.ibm.tivoli.maximo.dbmanage.statement.AttributeStorageDefinition;

/**
 * Statement helpers of the database tools. Each statement is written to the "sql" logger before
 * it runs.
 */
public class SQLUtility
{
    /**
     * Shared logger: info carries each statement that doSql and doCall run, and warn carries the
     * errors doSql ignores.
     */
    private static final Logger sqlLog = Logger.getLogger("sql");

    public static void doSql(Connection con, String sql) throws SQLException
    {
        doSql(con, sql, false);
    }

    /** Runs one statement and returns its update count (0 for none); when ignoreErrors is set a failure is logged and passed over. */
    public static int doSql(Connection con, String sql, boolean ignoreErrors) throws SQLException
    {
        // Null or blank text is a no-op that returns 0, so a list of generated statements may hold
        // empty entries.
        if (sql == null || sql.trim().length() == 0)
            return 0;
        sqlLog.info(sql);
        Statement s = con.createStatement();
        try
        {
            s.execute(sql);
            // getUpdateCount is -1 when the statement produced a result set or no count, and
            // Math.max turns that into 0.
            return Math.max(s.getUpdateCount(), 0);
        }
        catch (SQLException e)
        {
            // With ignoreErrors a failed statement is logged at warn and counts as 0 rows; without
            // it the original exception is rethrown once the finally has closed the statement.
            if (!ignoreErrors)
                throw e;
            sqlLog.warn(e.getMessage());
            return 0;
        }
        finally
        {
            s.close();
        }
    }

    public static void doSql(Connection con, List<String> sqls) throws SQLException
    {
        doSql(con, sqls, false);
    }

    public static void doSql(Connection con, List<String> sqls, boolean ignoreErrors) throws SQLException
    {
        // A null list does nothing; statements run in list order and, without ignoreErrors, the
        // first failure stops the rest.
        if (sqls == null)
            return;
        for (String sql : sqls)
            doSql(con, sql, ignoreErrors);
    }

    public static void doCall(Connection con, String sql) throws SQLException
    {
        // Unlike doSql, blank call text is not skipped and errors always propagate.
        sqlLog.info(sql);
        CallableStatement c = con.prepareCall(sql);
        try
        {
            c.execute();
        }
        finally
        {
            c.close();
        }
    }

    public static boolean exists(Connection con, String sql) throws SQLException
    {
        Statement s = con.createStatement();
        try
        {
            // True when the query returns at least one row; closing the statement also closes its
            // result set.
            return s.executeQuery(sql).next();
        }
        finally
        {
            s.close();
        }
    }

    private static Object firstValue(Connection con, String sql) throws SQLException
    {
        Statement s = con.createStatement();
        try
        {
            ResultSet rs = s.executeQuery(sql);
            // Only the first column of the first row is read; an empty result gives null, which
            // the typed wrappers below turn into null, 0 or false.
            return rs.next() ? rs.getObject(1) : null;
        }
        finally
        {
            s.close();
        }
    }

    public static String selectFirstString(Connection con, String sql) throws SQLException
    {
        Object v = firstValue(con, sql);
        return v == null ? null : v.toString();
    }

    public static int selectFirstInteger(Connection con, String sql) throws SQLException
    {
        Object v = firstValue(con, sql);
        // Numbers are narrowed with intValue, so a decimal 7.9 gives 7; other values are trimmed
        // and parsed, and non-numeric text throws NumberFormatException.
        return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
    }

    public static long selectFirstLong(Connection con, String sql) throws SQLException
    {
        Object v = firstValue(con, sql);
        return v == null ? 0 : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public static boolean selectFirstBoolean(Connection con, String sql) throws SQLException
    {
        Object v = firstValue(con, sql);
        if (v == null)
            return false;
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        if (v instanceof Number)
            return ((Number) v).intValue() != 0;
        String s = v.toString().trim();
        // Text is true only for "1", "true" or "y" in any case after trimming; anything else, such
        // as "N" or "yes", is false.
        return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y");
    }

    public static List<String> listAllStrings(Connection con, String sql) throws SQLException
    {
        List<String> list = new ArrayList<String>();
        Statement s = con.createStatement();
        try
        {
            ResultSet rs = s.executeQuery(sql);
            while (rs.next())
                list.add(rs.getString(1));
        }
        finally
        {
            s.close();
        }
        return list;
    }

    /** Every row, its columns read in the order and as the classes of the definition. */
    public static List<AttributeStorage> selectAll(Connection con, String sql, AttributeStorageDefinition asd)
        throws SQLException
    {
        List<AttributeStorage> list = new ArrayList<AttributeStorage>();
        Statement s = con.createStatement();
        try
        {
            ResultSet rs = s.executeQuery(sql);
            while (rs.next())
                list.add(readRow(rs, asd));
        }
        finally
        {
            s.close();
        }
        return list;
    }

    public static AttributeStorage selectFirst(Connection con, String sql, AttributeStorageDefinition asd)
        throws SQLException
    {
        Statement s = con.createStatement();
        try
        {
            ResultSet rs = s.executeQuery(sql);
            return rs.next() ? readRow(rs, asd) : null;
        }
        finally
        {
            s.close();
        }
    }

    private static AttributeStorage readRow(ResultSet rs, AttributeStorageDefinition asd) throws SQLException
    {
        AttributeStorage as = new AttributeStorage(asd);
        // Columns are read by position, so definition entry i is result column i+1, whatever the
        // column names are.
        for (int i = 0; i < asd.size(); i++)
        {
            Object v;
            AttributeClass c = asd.getAttributeClass(i);
            if (c == AttributeClass.Integer)
            {
                int n = rs.getInt(i + 1);
                // wasNull tells SQL NULL apart from a stored zero, keeping null instead of 0.
                v = rs.wasNull() ? null : Integer.valueOf(n);
            }
            else if (c == AttributeClass.Long)
            {
                long n = rs.getLong(i + 1);
                v = rs.wasNull() ? null : Long.valueOf(n);
            }
            else if (c == AttributeClass.Boolean)
            {
                String b = rs.getString(i + 1);
                // Booleans are read as text with the same true spellings as selectFirstBoolean, so
                // a numeric column holding 2 reads as "2" and gives false.
                v = b == null ? null : Boolean.valueOf(b.trim().equals("1") || b.trim().equalsIgnoreCase("true")
                    || b.trim().equalsIgnoreCase("y"));
            }
            else
                v = rs.getString(i + 1);
            as.setValue(asd.getName(i), v);
        }
        return as;
    }
}
