package psdi.dbmanage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.ibm.tivoli.maximo.dbmanage.SQLUtility;

import psdi.util.MXSystemException;

/**
 * Helpers of the database change scripts: quoting, file extensions, and the resume point of a
 * failed script run kept in MAXVARS (BMXLGSTATEMENT, BMXLGFFLINE).
 */
public class Utility
{
    public static String quoteString(String s)
    {
        // Quotes are doubled, so O'Neil becomes 'O''Neil'. Null gives the unquoted keyword null.
        return s == null ? "null" : "'" + s.replace("'", "''") + "'";
    }

    public static String upperCaseString(String s)
    {
        return s == null ? null : s.toUpperCase();
    }

    /** The extension after the last dot of the file name, or null when it has none. */
    public static String getFileNameExtension(String fileName)
    {
        // A dot before the last slash or backslash belongs to a directory: "dir.v2/run" gives
        // null, "a.dbc" gives "dbc", and "a." gives "".
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        return dot > slash ? fileName.substring(dot + 1) : null;
    }

    public static void updateScriptMaxVar(Connection con, String[] sqls) throws Exception
    {
        // Statements run in order, and a failure stops the rest with the earlier ones already
        // done.
        for (String sql : sqls)
            SQLUtility.doSql(con, sql);
    }

    private static Integer readMaxVar(Connection con, String name) throws Exception
    {
        PreparedStatement ps = con.prepareStatement("select varvalue from maxvars where varname = ?");
        ps.setString(1, name);
        ResultSet rs = ps.executeQuery();
        String v = rs.next() ? rs.getString(1) : null;
        ps.close();
        // A missing or blank value reads as null; any other text that is not a number throws
        // NumberFormatException.
        return v == null || v.trim().length() == 0 ? null : Integer.valueOf(v.trim());
    }

    private static void writeMaxVar(Connection con, String name, Integer value) throws Exception
    {
        // Delete before insert keeps at most one row per name; a null value only clears it.
        PreparedStatement ps = con.prepareStatement("delete from maxvars where varname = ?");
        ps.setString(1, name);
        ps.executeUpdate();
        ps.close();
        if (value == null)
            return;
        ps = con.prepareStatement("insert into maxvars (varname, varvalue) values (?, ?)");
        ps.setString(1, name);
        ps.setString(2, value.toString());
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Runs the script from the resume point a failed earlier run left; on failure the new resume
     * point is stored, on success it is cleared.
     */
    public static void runDbcScriptLastGoodLine(ScriptRun run) throws Exception
    {
        Connection con = run.getConnection();
        Integer statement = readMaxVar(con, "BMXLGSTATEMENT");
        Integer line = readMaxVar(con, "BMXLGFFLINE");
        try
        {
            run.run(statement, line);
            // The resume point is cleared and committed after success, so the next run starts
            // without one.
            writeMaxVar(con, "BMXLGSTATEMENT", null);
            writeMaxVar(con, "BMXLGFFLINE", null);
            con.commit();
        }
        catch (MXSystemException e)
        {
            // The rollback drops the failed run's uncommitted work before the new resume point is
            // written and committed; the error is then rethrown. Other exception types leave
            // MAXVARS as it was.
            con.rollback();
            writeMaxVar(con, "BMXLGSTATEMENT", run.getScript().getLastGoodStatement());
            writeMaxVar(con, "BMXLGFFLINE", run.getScript().getLastGoodFfLine());
            con.commit();
            throw e;
        }
    }

    /** A trigger name base: the root cut so that the name plus its one-letter suffix fits in maxLength. */
    public static String getTriggerNameBase(String root, int maxLength)
    {
        // A root shorter than maxLength is kept whole. Otherwise it is cut to maxLength - 1: with
        // maxLength 10, "ASSETTRIGGER" becomes "ASSETTRIG", so one suffix letter makes 10.
        return root == null || root.length() < maxLength ? root : root.substring(0, maxLength - 1);
    }
}
