package psdi.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Records the level a product's database was brought to: the MAXVARS row of the product's
 * upgrade variable (for example MAXUPG).
 */
public class MaxUpgUtil
{
    /**
     * Only updates. When no row has varName, nothing is written and no error is raised.
     */
    public static void updateMaxvarUpg(Connection con, String value, String varName) throws Exception
    {
        PreparedStatement ps = con.prepareStatement("update maxvars set varvalue = ? where varname = ?");
        try
        {
            ps.setString(1, value);
            ps.setString(2, varName);
            ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }
}
