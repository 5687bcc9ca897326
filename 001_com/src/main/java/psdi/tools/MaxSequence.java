package psdi.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Hands out the next unique id of a table column from MAXSEQUENCE (row tbname/name), reserving it
 * by raising maxreserved. A column without a sequence row gets one more than its highest value.
 */
public class MaxSequence
{
    /**
     * Static synchronized, so two calls in this JVM do not interleave between reading maxreserved
     * and writing it back.
     */
    public static synchronized long generateKey(Connection con, String tbname, String colname) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement(
            "select sequencename, maxreserved from maxsequence where tbname = ? and name = ?");
        String seqname = null;
        long next = 0;
        try
        {
            // The lookup uses upper case names, so callers may pass any case.
            ps.setString(1, tbname.toUpperCase());
            ps.setString(2, colname.toUpperCase());
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                seqname = rs.getString(1);
                next = rs.getLong(2) + 1;
            }
        }
        finally
        {
            ps.close();
        }
        // With no sequence row, nothing is reserved and the result is the highest value plus one
        // (41 gives 42). On an empty table max() is SQL NULL, getLong gives 0 and the result is 1.
        if (seqname == null)
        {
            ps = con.prepareStatement("select max(" + colname + ") from " + tbname);
            try
            {
                ResultSet rs = ps.executeQuery();
                return rs.next() ? rs.getLong(1) + 1 : 1;
            }
            finally
            {
                ps.close();
            }
        }
        // Stores the value handed out: a maxreserved of 500 returns 501 and stores 501. The row is
        // matched by sequence name, not by table and column.
        ps = con.prepareStatement("update maxsequence set maxreserved = ? where sequencename = ?");
        try
        {
            ps.setLong(1, next);
            ps.setString(2, seqname);
            ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
        return next;
    }
}
